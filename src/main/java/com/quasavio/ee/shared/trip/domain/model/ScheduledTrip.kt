/*
 * Holds a trip booked for later: its route, optional pricing and payment details, and whether it
 * can be edited.
 */
package com.quasavio.ee.shared.trip.domain.model

import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.payment.domain.model.PaymentMethodTypeId
import kotlinx.datetime.Instant

data class ScheduledTrip(
    val id: Long,
    val source: TripSource,
    val category: Category?,
    /** always UTC */
    val scheduledAt: Instant,
    val price: Float?,
    val currency: Currency?,
    val paymentTypeId: PaymentMethodTypeId?,
    val comment: String?,
    val routePoints: List<Waypoint>,
    val routePolyline: String?
) {
    /**
     * Only App-sourced trips are editable; Dispatcher and Street give false.
     */
    val editAllowed: Boolean
        get() = source == TripSource.App
}
