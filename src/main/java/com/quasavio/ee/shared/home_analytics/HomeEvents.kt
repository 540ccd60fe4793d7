/*
 * Defines the analytics events for opening individual services and for starting a ride request.
 * Each event is an AnalyticsEvent subclass with a fixed event name and is sent only to the
 * CleverTap provider. Events without parameters are singleton objects. Events with parameters are
 * classes whose constructor arguments become the params map, so each firing needs a new instance.
 */
package com.quasavio.ee.shared.home_analytics

import com.quasavio.ee.shared.core_analytics.AnalyticsEvent
import com.quasavio.ee.shared.core_analytics.AnalyticsProviderKind

object HomeEvents {

    object CarSharingServiceOpened : AnalyticsEvent(
        eventName = "carsharing_service_opened",
        providers = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP)
    )

    /**
     * The Boolean is stored as-is in params, not converted to a string.
     */
    class DeliveryServiceOpened(isAgreementAccepted: Boolean) : AnalyticsEvent(
        eventName = "delivery_service_opened",
        params = mapOf("is_agreement_accepted" to isAgreementAccepted),
        providers = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP)
    )

    object FoodServiceOpened : AnalyticsEvent(
        eventName = "food_service_opened",
        providers = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP)
    )

    /**
     * Both values go into params exactly as passed, with no trimming or null handling since
     * neither parameter is nullable.
     */
    class RequestStart(paymentMethod: String, finalDestinationAddress: String) : AnalyticsEvent(
        eventName = "rider_ride-hailing_request_start",
        params = mapOf(
            "payment_method" to paymentMethod,
            "final_destination_address" to finalDestinationAddress
        ),
        providers = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP)
    )

    /**
     * location is nullable; a null location leaves its key out of the params map.
     */
    class ScootersServiceOpened(location: String?, time: String) : AnalyticsEvent(
        eventName = "scooter_service_opened",
        params = listOfNotNull(
            location?.let { "location" to it },
            "time" to time
        ).toMap(),
        providers = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP)
    )
}
