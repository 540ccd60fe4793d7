/*
 * Wraps AnalyticsSender with one method per trip analytics event. Each method builds the matching
 * TripEvents value from its arguments and sends it at once.
 */
package com.quasavio.ee.shared.trip.domain.use_case

import com.quasavio.ee.shared.core_analytics.AnalyticsSender
import com.quasavio.ee.shared.trip_analytics.TripEvents

class TripAnalyticsUseCase(private val sender: AnalyticsSender) {

    /**
     * categoryName defaults to null, so callers without a category can still send the event.
     */
    fun sendRequestMadeEvent(paymentMethod: String, categoryName: String? = null) {
        sender.sendEvent(TripEvents.RequestMade(paymentMethod, categoryName))
    }

    fun sendTripCancelledEvent(paymentMethod: String, category: String?, reasonId: Int) {
        sender.sendEvent(
            TripEvents.TripCancelled(paymentMethod, category, reasonId)
        )
    }

    fun sendRatingEvents(rating: Int) {
        sender.sendEvent(TripEvents.RatingSent(rating))
    }
}
