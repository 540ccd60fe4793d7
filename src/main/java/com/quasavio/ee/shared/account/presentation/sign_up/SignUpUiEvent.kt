/*
 * Single sign-up event type; its phoneNumber payload travels with the navigation request.
 */
package com.quasavio.ee.shared.account.presentation.sign_up

sealed class SignUpUiEvent {

    data class OnNavigateToSignIn(val phoneNumber: String) : SignUpUiEvent()
}
