package com.quasavio.ee.shared.categories.domain.model

/**
 * Domain representation of a category.
 */
data class Category(
    val id: Long,
    val flag: String,
    val type: CategoryType,
    val title: String?,
    val description: String?,
    val position: Int,
    val eta: Float?,
    val averageEta: Float?,
    val tariff: CategoryTariff?,
    val isAutoSearchAlwaysEnabled: Boolean,
    val isDealCategory: Boolean,
    val isBusy: Boolean,
)
