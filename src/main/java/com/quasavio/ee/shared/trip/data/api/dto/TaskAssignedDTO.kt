/*
 * Serializable payload holding a single Long task id, mapped to the name task_id.
 */
package com.quasavio.ee.shared.trip.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class TaskAssignedDTO(
    @SerialName("task_id") val taskId: Long
)
