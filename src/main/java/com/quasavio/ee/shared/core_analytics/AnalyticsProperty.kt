/*
 * Base class for user properties: a name, a nullable value, and providers that default to both
 * Firebase and CleverTap.
 */
package com.quasavio.ee.shared.core_analytics

abstract class AnalyticsProperty(
    val propertyName: String,
    val propertyValue: Any?,
    val providers: List<AnalyticsProviderKind> = listOf(
        AnalyticsProviderKind.ANALYTICS_FIREBASE,
        AnalyticsProviderKind.ANALYTICS_CLEVERTAP
    )
)
