/*
 * Serializable body holding one Long, carried under the JSON key task_id.
 */
package com.quasavio.ee.shared.trip.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class RefreshScheduledTasksListDTO(
    @SerialName("task_id") val taskId: Long
)
