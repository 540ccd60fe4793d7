/*
 * Serializable body with one required price field and no default.
 */
package com.quasavio.ee.shared.deal.data.api

import kotlinx.serialization.Serializable

@Serializable
internal class UpdateNeedBodyDTO(
    val price: Float
)
