/*
 * Serializable wrapper holding a needs list that defaults to null when absent.
 */
package com.quasavio.ee.shared.deal.data.api

import kotlinx.serialization.Serializable

@Serializable
class NeedsDTO(
    val needs: List<NeedDTO>? = null
)
