/*
 * Serializable error payload; code and message have no defaults, so decoding requires both.
 */
package com.quasavio.ee.shared.payment.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
class EveryPayErrorDTO(
    val code: Int,
    val message: String
)
