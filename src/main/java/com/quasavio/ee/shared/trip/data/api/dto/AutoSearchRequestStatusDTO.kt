/*
 * Holds the kotlinx.serialization shape of an auto-search request status, which nests a task id,
 * the assigned driver with location, and the car.
 */
package com.quasavio.ee.shared.trip.data.api.dto

import com.quasavio.ee.shared.core.data.api.model.LatLngDTO
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class AutoSearchRequestStatusDTO(
    val task: Task,
    val driver: Driver,
    val car: Car,
) {

    @Serializable
    class Task(val id: Long)

    /**
     * The "photo" key fills photoSmallUrl, and a missing name or photo becomes null, but location
     * must be present.
     */
    @Serializable
    class Driver(
        val id: Long,
        val name: String? = null,
        @SerialName("photo")
        val photoSmallUrl: String? = null,
        val location: LatLngDTO,
    )

    /**
     * The "carPhotoSmallUrl" key fills photoSmallUrl and may be absent.
     */
    @Serializable
    class Car(
        val id: Long,
        @SerialName("carPhotoSmallUrl")
        val photoSmallUrl: String? = null,
    )
}
