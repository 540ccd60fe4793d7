/*
 * Serializable body carrying a username and password under their own property names.
 */
package com.quasavio.ee.shared.car_sharing.data.api

import kotlinx.serialization.Serializable

@Serializable
class SyncAutoleviAccountRequestBodyDTO(
    val username: String,
    val password: String
)
