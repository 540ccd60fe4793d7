package com.quasavio.ee.shared.home_analytics

import com.quasavio.ee.shared.core_analytics.AnalyticsEvent
import com.quasavio.ee.shared.core_analytics.AnalyticsProviderKind

/**
 * Every event here is sent only to the CleverTap provider kind.
 */
object HomeEvents {

    object CarSharingServiceOpened : AnalyticsEvent(
        name = "carsharing_service_opened",
        providerKinds = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP)
    )

    /**
     * Events with parameters are classes, so each call builds a new instance with its own params
     * map.
     */
    class DeliveryServiceOpened(isAgreementAccepted: Boolean) : AnalyticsEvent(
        name = "delivery_service_opened",
        params = mapOf("is_agreement_accepted" to isAgreementAccepted),
        providerKinds = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP)
    )

    object FoodServiceOpened : AnalyticsEvent(
        name = "food_service_opened",
        providerKinds = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP)
    )

    class RequestStart(paymentMethod: String, finalDestinationAddress: String) : AnalyticsEvent(
        name = "rider_ride-hailing_request_start",
        params = mapOf(
            "payment_method" to paymentMethod,
            "final_destination_address" to finalDestinationAddress
        ),
        providerKinds = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP)
    )

    /**
     * location is nullable, so the params map can carry a null value.
     */
    class ScootersServiceOpened(location: String?, time: String) : AnalyticsEvent(
        name = "scooter_service_opened",
        params = mapOf(
            "location" to location,
            "time" to time
        ),
        providerKinds = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP)
    )
}
