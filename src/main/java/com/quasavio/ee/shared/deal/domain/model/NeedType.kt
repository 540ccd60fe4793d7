package com.quasavio.ee.shared.deal.domain.model

/**
 * Transport need type.
 */
enum class NeedType {
    /**
     * Constant names are what valueOf matches, so renaming breaks name-based lookups.
     */
    Taxi,
    Delivery,
}
