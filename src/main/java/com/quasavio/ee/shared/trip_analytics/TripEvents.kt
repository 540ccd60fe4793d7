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
        eventName = "rider_ride-hailing_request_made",
        params = mapOf<String, Any?>(
            "payment_method" to paymentMethod,
            "car_category" to categoryName,
        ) as Map<String, Any>,
        providers = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP),
    )

    /**
     * cancel_reason is sent as the numeric reasonId, not as text, and car_category may be null as
     * in RequestMade.
     */
    class TripCancelled(paymentMethod: String, category: String?, reasonId: Int) : AnalyticsEvent(
        eventName = "rider_ride-hailing_trip_cancelled",
        params = mapOf<String, Any?>(
            "payment_method" to paymentMethod,
            "car_category" to category,
            "cancel_reason" to reasonId,
        ) as Map<String, Any>,
        providers = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP),
    )

    /** Rating event for a 5-star trip rating. */
    object Rating5Sent : AnalyticsEvent(
        eventName = "rider_ride-hailing_rating_5_sent",
        providers = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP),
    )

    /** Rating event for a 1-3 star trip rating. */
    object Rating1To3Sent : AnalyticsEvent(
        eventName = "rider_ride-hailing_rating_1-3_sent",
        providers = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP),
    )

    /** Rating event that carries the actual rating value as a property. */
    class RatingSent(rating: Int) : AnalyticsEvent(
        eventName = "rider_ride-hailing_rating_sent",
        params = mapOf("rating" to rating),
        providers = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP),
    )
}
