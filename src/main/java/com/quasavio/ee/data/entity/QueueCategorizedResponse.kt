package com.quasavio.ee.data.entity

/**
 * Response object for queue request supports queue with categories
 */
data class QueueCategorizedResponse(
    val settings: QueueSettings,
    val queue_id: Long,
    val fixprice_hash: String?,
    val route_data: QueueRouteData?,
    val categories: List<QueueCategorizedEntity>?,
)
