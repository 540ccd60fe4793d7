/*
 * Serializable payload with one Long task id; the serialized name is task_id, not taskId.
 */
package com.quasavio.ee.shared.trip.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class TaskCancelledDTO(
    @SerialName("task_id") val taskId: Long
)
