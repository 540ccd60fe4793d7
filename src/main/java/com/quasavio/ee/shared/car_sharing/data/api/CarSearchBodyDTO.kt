/*
 * Describes the JSON body of a car search: a two-corner map viewport, an expand string and an
 * availability date window.
 */
package com.quasavio.ee.shared.car_sharing.data.api

import com.quasavio.ee.shared.core.data.api.model.LatLngBodyDTO
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class CarSearchBodyDTO(
    @SerialName("viewport")
    val viewport: Viewport,
    @SerialName("expand")
    val expand: String,
    @SerialName("filters")
    val filters: Filters,
) {
    /**
     * Nothing here orders the corners or checks which is which.
     */
    @Serializable
    class Viewport(
        @SerialName("corner1")
        val corner1: LatLngBodyDTO,
        @SerialName("corner2")
        val corner2: LatLngBodyDTO,
    ) {
        /**
         * An empty companion lets extension functions be declared on Viewport.Companion.
         */
        companion object;
    }

    @Serializable
    class Filters(
        @SerialName("availability")
        val availability: Availability,
    ) {
        companion object;

        @Serializable
        class Availability(
            @SerialName("start_date")
            val startDate: String,
            @SerialName("end_date")
            val endDate: String
        ) {
            companion object;
        }
    }
}
