/*
 * Immutable sign-in screen snapshot; onResendPinClick takes a SecurityToken, which the caller must
 * supply on each click.
 */
package com.quasavio.ee.shared.account.presentation.sign_in

import com.quasavio.ee.shared.core.domain.model.SecurityToken
import com.quasavio.ee.shared.core.util.UiText

data class SignInUiState(
    val phoneNumber: String,
    val loading: Boolean,
    val resendEnabled: Boolean,
    val resendText: UiText,
    val onResendPinClick: (SecurityToken) -> Unit
)
