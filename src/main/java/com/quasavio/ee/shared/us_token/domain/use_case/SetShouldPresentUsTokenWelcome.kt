/*
 * Persists whether the us-token welcome should be shown, under the same key that
 * ShouldPresentUsTokenWelcome reads.
 */
package com.quasavio.ee.shared.us_token.domain.use_case

import com.russhwolf.settings.Settings

class SetShouldPresentUsTokenWelcome(private val settings: Settings) {
    operator fun invoke(params: Params) {
        settings.putBoolean(key = "us_token.present_welcome", value = params.shouldPresent)
    }

    class Params(val shouldPresent: Boolean)
}
