package com.quasavio.ee.data.entity

/**
 * Info about route which Passenger or Driver is available to take part in.
 */
data class CurrentTaskInfoEntity(
    val id: Long,
    val state_id: Int,
    val comment: String? = null,
    val odrd_trip_id: String? = null,
    val app_web_ui_url: String? = null,
    val category: Category? = null,
    val tips: Float? = null
) {
    /**
     * Known state_id values. The codes do not follow ride order, so compare by equality, never by
     * range.
     */
    companion object {
        const val STATE_ASKING = 0
        const val STATE_DRIVER_ARRIVED = 12
        const val STATE_ON_BOARD = 3
        const val STATE_DRAFT = 13
    }

    class Category(val id: Long, val type: Int, val title: String?)
}
