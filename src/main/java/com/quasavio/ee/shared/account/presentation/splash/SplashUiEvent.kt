/*
 * Lists the four navigation outcomes the splash screen can emit, each a stateless singleton
 * object.
 */
package com.quasavio.ee.shared.account.presentation.splash

sealed class SplashUiEvent {
    data object OnNavigateToSignUp : SplashUiEvent()
    data object OnNavigateToAppInitializer : SplashUiEvent()
    data object OnAppVersionTooOld : SplashUiEvent()
    data object OnNavigateToProfileData: SplashUiEvent()
}
