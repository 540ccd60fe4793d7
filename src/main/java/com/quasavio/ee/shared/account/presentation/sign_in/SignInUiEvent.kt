/*
 * Sign-in outcomes as payload-free singletons, so observers match them by type alone.
 */
package com.quasavio.ee.shared.account.presentation.sign_in

sealed class SignInUiEvent {

    data object OnNavigateToAppInitializer : SignInUiEvent()
    data object OnNavigateBack : SignInUiEvent()
    data object OnAppVersionTooOld : SignInUiEvent()
}
