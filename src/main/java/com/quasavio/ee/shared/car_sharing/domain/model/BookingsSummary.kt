/*
 * Wraps the list of per-status booking counts; the list may be empty.
 */
package com.quasavio.ee.shared.car_sharing.domain.model

data class BookingsSummary(
    val groups: List<BookingGroup>,
)
