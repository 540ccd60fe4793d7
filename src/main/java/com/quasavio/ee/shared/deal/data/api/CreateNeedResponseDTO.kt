/*
 * Serializable result of DealApi.createNeed, carrying only the new need's numeric id.
 */
package com.quasavio.ee.shared.deal.data.api

import kotlinx.serialization.Serializable

@Serializable
class CreateNeedResponseDTO(val id: Long)
