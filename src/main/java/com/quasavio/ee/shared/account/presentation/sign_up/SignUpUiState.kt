/*
 * Immutable sign-up screen snapshot; onSignUpClick needs a SecurityToken from the caller on each
 * click.
 */
package com.quasavio.ee.shared.account.presentation.sign_up

import com.quasavio.ee.shared.core.domain.model.SecurityToken

data class SignUpUiState(
    val loading: Boolean,
    val signUpButtonEnabled: Boolean,
    val onSignUpClick: (SecurityToken) -> Unit
)
