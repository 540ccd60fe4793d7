/*
 * Tags which backends an event or property is routed to.
 */
package com.quasavio.ee.shared.core_analytics

enum class AnalyticsProviderKind {
    ANALYTICS_FIREBASE, ANALYTICS_CLEVERTAP
}
