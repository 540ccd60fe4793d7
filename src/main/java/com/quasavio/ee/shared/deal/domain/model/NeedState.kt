package com.quasavio.ee.shared.deal.domain.model

/**
 * Transport need state.
 */
enum class NeedState {
    /**
     * Declaration order fixes each ordinal, so reordering changes ordinal-based comparisons.
     */
    Draft,
    Confirmed,
    OfferAccepted,
    Done,
}
