/*
 * Reads whether the us-token welcome should be presented, defaulting to true until
 * SetShouldPresentUsTokenWelcome stores a value.
 */
package com.quasavio.ee.shared.us_token.domain.use_case

import com.russhwolf.settings.Settings

private const val PRESENT_WELCOME_KEY = "us_token.present_welcome"

class ShouldPresentUsTokenWelcome(private val settings: Settings) {
    operator fun invoke(): Boolean = settings.getBoolean(
        key = PRESENT_WELCOME_KEY,
        defaultValue = true,
    )
}
