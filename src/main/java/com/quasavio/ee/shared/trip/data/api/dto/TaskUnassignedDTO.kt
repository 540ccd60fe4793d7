/*
 * Serializable payload carrying only a Long task id, serialized under the name task_id.
 */
package com.quasavio.ee.shared.trip.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class TaskUnassignedDTO(
    @SerialName("task_id") val taskId: Long
)
