package com.quasavio.ee.data.entity

/**
 * Basic fields of category concept for the application
 */
data class QueueAppCategory(
    val id: Long,
    val flag: String,
    val title: String?,
    val description: String?,
    val position: Int,
    val non_preferable: Boolean?
)
