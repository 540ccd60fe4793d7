package com.quasavio.ee.shared.trip_analytics

import com.quasavio.ee.shared.core_analytics.AnalyticsEvent
import com.quasavio.ee.shared.core_analytics.AnalyticsProviderKind

/** Trip lifecycle events (request, cancellation, rating), sent to CleverTap. */
object TripEvents {

    /**
     * categoryName may be null; the "car_category" key is still put in the map, with a null value,
     * not left out.
     */
    class RequestMade(paymentMethod: String, categoryName: String?) : AnalyticsEvent(
        name = "rider_ride-hailing_request_made",
        properties = mapOf(
            "payment_method" to paymentMethod,
            "car_category" to categoryName,
        ),
        destinations = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP),
    )

    /**
     * cancel_reason is sent as the numeric reasonId, not as text, and car_category may be null as
     * in RequestMade.
     */
    class TripCancelled(paymentMethod: String, category: String?, reasonId: Int) : AnalyticsEvent(
        name = "rider_ride-hailing_trip_cancelled",
        properties = mapOf(
            "payment_method" to paymentMethod,
            "car_category" to category,
            "cancel_reason" to reasonId,
        ),
        destinations = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP),
    )

    /** Rating event for a 5-star trip rating. */
    object Rating5Sent : AnalyticsEvent(
        name = "rider_ride-hailing_rating_5_sent",
        destinations = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP),
    )

    /** Rating event for a 1-3 star trip rating. */
    object Rating1To3Sent : AnalyticsEvent(
        name = "rider_ride-hailing_rating_1-3_sent",
        destinations = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP),
    )

    /** Rating event that carries the actual rating value as a property. */
    class RatingSent(rating: Int) : AnalyticsEvent(
        name = "rider_ride-hailing_rating_sent",
        properties = mapOf("rating" to rating),
        destinations = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP),
    )
}
