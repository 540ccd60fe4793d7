/*
 * Forwards analytics calls to the Firebase and CleverTap providers given at construction. Events
 * and properties go only to the providers named in their own providers list, while identifyUser
 * always reaches both. The sender holds no mutable state of its own; it only checks each item's
 * list and delegates.
 */
package com.quasavio.ee.shared.core_analytics

import co.touchlab.kermit.Logger

class AnalyticsSender(
    private val analyticsFirebase: AnalyticsProvider,
    private val analyticsClevertap: AnalyticsProvider,
    private val log: Logger
) {

    /**
     * Each provider is checked on its own with contains, so an empty list sends nothing, a
     * duplicate entry still sends once, and a list with both sends to Firebase first.
     */
    fun sendEvent(event: AnalyticsEvent) {
        if (event.providers.contains(AnalyticsProviderKind.ANALYTICS_FIREBASE)) {
            analyticsFirebase.logEvent(
                eventName = event.eventName,
                parameters = event.params
            )
        }

        if (event.providers.contains(AnalyticsProviderKind.ANALYTICS_CLEVERTAP)) {
            analyticsClevertap.logEvent(
                eventName = event.eventName,
                parameters = event.params
            )
        }

        // Only events that go to Firebase are logged
        if (event.providers.contains(AnalyticsProviderKind.ANALYTICS_FIREBASE)) {
            // The message is built inside a lambda, so the string is only formed if the logger
            // emits debug output.
            log.d {
                "Event was sent: ${event.eventName}. Params: ${event.params}. Providers: ${event.providers}"
            }
        }
    }

    /**
     * A null value stays null; any other value is converted with toString, so Boolean true arrives
     * as "true".
     */
    fun setUserProperty(property: AnalyticsProperty) {

        if (property.providers.contains(AnalyticsProviderKind.ANALYTICS_FIREBASE)) {
            analyticsFirebase.setUserProperty(
                propertyName = property.propertyName,
                propertyValue = property.propertyValue?.toString()
            )
        }

        if (property.providers.contains(AnalyticsProviderKind.ANALYTICS_CLEVERTAP)) {
            analyticsClevertap.setUserProperty(
                propertyName = property.propertyName,
                propertyValue = property.propertyValue?.toString()
            )
        }
    }

    /**
     * Not filtered by any providers list: the phone goes to Firebase first, then to CleverTap.
     */
    fun identifyUser(phone: String) {
        analyticsFirebase.identifyUser(phone)
        analyticsClevertap.identifyUser(phone)
    }
}
