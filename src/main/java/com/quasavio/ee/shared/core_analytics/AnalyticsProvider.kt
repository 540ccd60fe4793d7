/*
 * Contract that each analytics backend implements; AnalyticsSender passes property values to it
 * already converted to strings.
 */
package com.quasavio.ee.shared.core_analytics

interface AnalyticsProvider {

    fun logEvent(eventName: String, parameters: Map<String, Any>)
    fun setUserProperty(propertyName: String, propertyValue: String?)
    fun identifyUser(phone: String)

}
