/*
 * Defines concrete user properties, each with a fixed property name. The phone number keeps the
 * default routing to both Firebase and CleverTap, while the other three go only to CleverTap.
 */
package com.quasavio.ee.shared.core_analytics

object UserProperties {

    class PhoneNumberProperty(phoneNumber: String) : AnalyticsProperty(
        propertyName = "phone_number",
        propertyValue = phoneNumber
    )

    class DeviceLanguageProperty(languageCode: String) : AnalyticsProperty(
        propertyName = "device_language",
        propertyValue = languageCode,
        providers = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP)
    )

    /**
     * The Boolean reaches CleverTap as "true" or "false" through AnalyticsSender.setUserProperty.
     */
    class TokenTermsAcceptedProperty(accepted: Boolean) : AnalyticsProperty(
        propertyName = "token_terms_accepted",
        propertyValue = accepted,
        providers = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP)
    )

    class UserTypeProperty(userType: String) : AnalyticsProperty(
        propertyName = "user_type",
        propertyValue = userType,
        providers = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP)
    )
}
