/*
 * One-shot signal telling the welcome screen to move on.
 */
package com.quasavio.ee.shared.account.presentation.welcome

sealed class WelcomeUiEvent {
    data object OnNavigateNext : WelcomeUiEvent()
}
