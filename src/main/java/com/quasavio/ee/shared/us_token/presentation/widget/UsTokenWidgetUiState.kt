/*
 * Widget state: nullable token data plus a minimize-animation flag and its end callback.
 */
package com.quasavio.ee.shared.us_token.presentation.widget

data class UsTokenWidgetUiState(
    val usTokenState: UsTokenState? = null,
    val shouldAnimateMinimize: Boolean = false,
    val onAnimationEnded: () -> Unit = {}
)
