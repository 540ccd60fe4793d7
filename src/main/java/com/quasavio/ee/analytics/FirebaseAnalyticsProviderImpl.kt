package com.quasavio.ee.analytics

import android.os.Bundle
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import com.quasavio.ee.shared.core_analytics.AnalyticsProvider

/**
 * Sends events and user properties to Firebase Analytics. The instance is looked up on first use,
 * so the provider can be built before FirebaseApp is initialised.
 */
class FirebaseAnalyticsProviderImpl : AnalyticsProvider {

    private val firebaseAnalytics: FirebaseAnalytics by lazy { Firebase.analytics }

    override fun logEvent(eventName: String, parameters: Map<String, Any>) {
        // Firebase takes text, whole and decimal numbers; any other value is sent as its text.
        val bundle = Bundle()
        parameters.forEach { (key, value) ->
            when (value) {
                is String -> bundle.putString(key, value)
                is Int -> bundle.putLong(key, value.toLong())
                is Long -> bundle.putLong(key, value)
                is Float -> bundle.putDouble(key, value.toDouble())
                is Double -> bundle.putDouble(key, value)
                else -> bundle.putString(key, value.toString())
            }
        }
        firebaseAnalytics.logEvent(eventName, bundle)
    }

    override fun setUserProperty(propertyName: String, propertyValue: String?) {
        firebaseAnalytics.setUserProperty(propertyName, propertyValue)
    }

    override fun identifyUser(phone: String) {
        // Firebase user ids must not carry personal data such as a phone number, so users are
        // identified only in CleverTap.
    }
}
