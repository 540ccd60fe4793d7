/*
 * Defines car-sharing analytics events, each an AnalyticsEvent subclass that fixes an event name,
 * builds its parameter map from constructor arguments and fixes the providers list, which for
 * every event here holds only the CleverTap provider.
 */
package com.quasavio.ee.shared.car_sharing_analytics

import com.quasavio.ee.shared.core_analytics.AnalyticsEvent
import com.quasavio.ee.shared.core_analytics.AnalyticsProviderKind

object CarSharingEvents {

    /**
     * Make and model become the car_make and car_model values unchanged; StartBooking below reuses
     * the same keys.
     */
    class CarOpened(make: String, model: String) : AnalyticsEvent(
        eventName = "carsharing_car_opened",
        params = mapOf(
            "car_make" to make,
            "car_model" to model
        ),
        providers = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP)
    )

    class StartBooking(make: String, model: String) : AnalyticsEvent(
        eventName = "carsharing_start_booking",
        params = mapOf(
            "car_make" to make,
            "car_model" to model
        ),
        providers = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP)
    )

    class WebOpened(phoneNumber: String) : AnalyticsEvent(
        eventName = "carsharing_web_opened",
        params = mapOf(
            "phone_number" to phoneNumber
        ),
        providers = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP)
    )
}
