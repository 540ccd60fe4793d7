package com.quasavio.ee.data.entity

/**
 * Settings of a queue category
 */
data class QueueCategorySettings(
    val is_autosearch_always_enabled: Boolean,
    val is_deal_category: Boolean?,
    val category_type: Int?
) {
    /**
     * Known values for category_type; a null type matches none of them.
     */
    companion object {
        /**
         * Category type for delivery
         */
        const val CATEGORY_TYPE_DELIVERY = 2
    }
}
