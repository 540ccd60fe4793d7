/*
 * Immutable token data the widget renders, with a click callback that defaults to a no-op.
 */
package com.quasavio.ee.shared.us_token.presentation.widget

data class UsTokenState(
    val collectingEnabled: Boolean,
    val tokensText: String,
    val progress: Float,
    val showOnboarding: Boolean,
    val showRegistrationBadge: Boolean,
    val onClick: () -> Unit = {}
)
