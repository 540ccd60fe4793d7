/*
 * Defines the serializable request body for creating a need, mapping initialPrice and referenceId
 * to snake_case field names through SerialName.
 */
package com.quasavio.ee.shared.deal.data.api

import com.quasavio.ee.shared.core.data.api.model.LatLngBodyDTO
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class CreateNeedBodyDTO(
    val price: Float,
    @SerialName("initial_price") val initialPrice: Float,
    val currency: String,
    @SerialName("reference_id") val referenceId: String,
    val location: LatLngBodyDTO,
    val type: Int,
    val data: Data? = null,
) {
    /**
     * Optional extra payload; both it and its comment default to null, so callers may omit them.
     */
    @Serializable
    class Data(
        val comment: String? = null,
    )
}
