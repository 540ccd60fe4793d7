package com.quasavio.ee.shared.categories.domain.model

/**
 * Domain representation of a set of categories.
 */
data class Categories(
    val isDirectRequestEnabled: Boolean,
    val isAutoSearchEnabled: Boolean,
    val isFixPriceEnabled: Boolean,
    val queueId: Long,
    val fixPriceHash: String?,
    val routePolyline: String?,
    val items: List<Category>,
)
