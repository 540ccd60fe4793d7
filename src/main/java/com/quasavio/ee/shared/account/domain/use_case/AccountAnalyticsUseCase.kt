/*
 * Tags the analytics user with a phone-based identity plus user properties, and records
 * token-terms acceptance; every call goes straight to the injected AnalyticsSender.
 */
package com.quasavio.ee.shared.account.domain.use_case

import com.quasavio.ee.shared.core.AppInfo
import com.quasavio.ee.shared.core_analytics.AnalyticsSender
import com.quasavio.ee.shared.core_analytics.UserProperties

class AccountAnalyticsUseCase(
    private val sender: AnalyticsSender,
    private val appInfo: AppInfo
) {

    fun identifyUser(phone: String) {
        sender.identifyUser(phone)
        // Only the four listed codes pass through as they are; any other app language code, such
        // as "de", is reported as "en".
        val lang = listOf("et", "lv", "lt", "ru")
            .find { it == appInfo.languageCode }
            ?: "en"
        sender.setUserProperty(UserProperties.DeviceLanguageProperty(lang))
        sender.setUserProperty(UserProperties.UserTypeProperty("rider"))
    }

    fun changeTokenTermsAccepted(accepted: Boolean) {
        sender.setUserProperty(UserProperties.TokenTermsAcceptedProperty(accepted))
    }
}
