/*
 * Serializable login request body whose username, password and namespace are all required.
 */
package com.quasavio.ee.shared.account.data.api

import kotlinx.serialization.Serializable

@Serializable
internal class LoginBodyDTO(
    val username: String,
    val password: String,
    val namespace: String,
)
