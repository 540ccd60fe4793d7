/*
 * Forwards analytics calls to a CleverTap client that may be null, in which case every call does
 * nothing. Construction clears the opt-out flag, login sends the phone number as the profile
 * identity, and each user property is pushed as a one-entry profile.
 */
package com.quasavio.ee.analytics

import com.clevertap.android.sdk.CleverTapAPI
import com.quasavio.ee.shared.core_analytics.AnalyticsProvider

class ClevertapAnalyticsProviderImpl(
    private val cleverTapApi: CleverTapAPI?,
) : AnalyticsProvider {

    init {
        cleverTapApi?.setOptOut(false)
    }

    override fun identifyUser(phone: String) {
        val profileUpdate = HashMap<String, Any>()
        profileUpdate["Identity"] = phone
        cleverTapApi?.onUserLogin(profileUpdate)
    }

    override fun logEvent(eventName: String, parameters: Map<String, Any>) {
        cleverTapApi?.pushEvent(eventName, parameters)
    }

    override fun setUserProperty(propertyName: String, propertyValue: String?) {
        // The value type allows null, so a property can be pushed with a null value.
        val profileUpdate = HashMap<String, Any?>()
        profileUpdate[propertyName] = propertyValue
        cleverTapApi?.pushProfile(profileUpdate)
    }
}
