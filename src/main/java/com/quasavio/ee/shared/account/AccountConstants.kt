/*
 * Holds the string constants for account screens under the nested Text object. Each preference
 * kind has a title key and a description key. Because the values are const val, the compiler
 * inlines them wherever they are used.
 */
package com.quasavio.ee.shared.account

public object AccountConstants {
    public object Text {
        public const val ProfileName: String = "name"
        public const val ProfileNameDescription: String = "welcome_name_input_description"
        public const val ProfileEmail: String = "email"
        public const val ProfileEmailDescription: String = "welcome_email_input_description"

        /**
         * The active and inactive resend keys form a pair, so callers choose one of the two
         * depending on whether resending is allowed.
         */
        public const val SignInResendPinActive: String = "auth_pin_resend_active"
        public const val SignInResendPinInactive: String = "auth_pin_resend_inactive"
        public const val SignInPinExpired: String = "account_sign_in_pin_expired"

        public const val MarketingPrefsTitle: String = "communication_preferences_marketing_title"
        public const val MarketingPrefsDescription: String = "communication_preferences_marketing_description"
        public const val PromotionsPrefsTitle: String = "communication_preferences_promotions_title"
        public const val PromotionsPrefsDescription: String = "communication_preferences_promotions_description"
        public const val RecommendationsPrefsTitle: String = "communication_preferences_recommendations_title"
        public const val RecommendationsPrefsDescription: String = "communication_preferences_recommendations_description"
    }
}
