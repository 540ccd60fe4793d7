/*
 * Base class for analytics events: a name, parameters, and target providers that default to both
 * Firebase and CleverTap.
 */
package com.quasavio.ee.shared.core_analytics

abstract class AnalyticsEvent(
    val eventName: String,
    val params: Map<String, Any> = mapOf(),
    val providers: List<AnalyticsProviderKind> = listOf(
        AnalyticsProviderKind.ANALYTICS_FIREBASE,
        AnalyticsProviderKind.ANALYTICS_CLEVERTAP
    )
)
