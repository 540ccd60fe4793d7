package com.quasavio.ee.data.entity

/**
 * Object represents grouped by category set of data
 */
data class QueueCategorizedEntity(
    val category: QueueAppCategory,
    val settings: QueueCategorySettings?,
    val tariff: QueueCategoryTariffEntity?,
    val queue: List<QueueItemEntity>,
    val estimation: QueueCategoryEstimation?
)
