/*
 * Both fields may be null, so an estimate can lack minutes, the flag, or both.
 */
package com.quasavio.ee.data.entity

data class CurrentTaskEstimationEntity(
    val minutes: Int?,
    val isDriverFinishingOtherTasks: Boolean?,
)
