/*
 * Defines payment analytics events as AnalyticsEvent subclasses; each fixes its event name, builds
 * its params map from its constructor arguments, and lists only the CleverTap provider.
 */
package com.quasavio.ee.shared.payment_analytics

import com.quasavio.ee.shared.core_analytics.AnalyticsEvent
import com.quasavio.ee.shared.core_analytics.AnalyticsProviderKind

object PaymentEvents {

    /**
     * The expiry date and card type are passed into the params map as given, with no format check.
     */
    class CardAdded (
        expiryDate: String,
        cardType : String
    ) : AnalyticsEvent(
        eventName = "rider_ride-hailing_card_added",
        params = mapOf(
            "card_expiration_date" to expiryDate,
            "card_type" to cardType
        ),
        providers = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP)
    )

    class PaymentMethodChanged (
        paymentMethod: String
    ) : AnalyticsEvent(
        eventName = "rider_ride-hailing_payment_method_changed",
        params = mapOf(
            "payment_method" to paymentMethod
        ),
        providers = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP)
    )
}
