/*
 * Collects hCaptcha settings in the app's own config type and turns them into the SDK's config on
 * demand.
 */
package com.quasavio.ee.core_ui.security

import com.hcaptcha.sdk.HCaptchaSize
import com.hcaptcha.sdk.HCaptchaTheme
import com.hcaptcha.sdk.IHCaptchaRetryPredicate

/**
 * Defaults give a compact, light widget, tokenExpiration 300, and a predicate that retries on
 * no error.
 */
class HCaptchaConfig(
    val siteKey: String,
    val size: HCaptchaSize = HCaptchaSize.COMPACT,
    val locale: String,
    val theme: HCaptchaTheme = HCaptchaTheme.LIGHT,
    val tokenExpiration: Long = 300,
    val retryPredicate: IHCaptchaRetryPredicate = IHCaptchaRetryPredicate { _, _ -> false },
) {
    // The SDK type is fully qualified because it shares this class's simple name; each call builds
    // a fresh SDK config.
    fun asSdkConfig(): com.hcaptcha.sdk.HCaptchaConfig =
        com.hcaptcha.sdk.HCaptchaConfig
            .builder()
            .siteKey(siteKey)
            .size(size)
            .locale(locale)
            .theme(theme)
            .tokenExpiration(tokenExpiration)
            .retryPredicate(retryPredicate)
            .build()
}
