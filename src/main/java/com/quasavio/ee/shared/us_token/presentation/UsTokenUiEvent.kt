/*
 * Navigation requests sent from the token screens; every case except the external-browser one is a
 * singleton object, so receivers can match them by identity alone.
 */
package com.quasavio.ee.shared.us_token.presentation

sealed interface UsTokenUiEvent {
    data object OnNavigateToMarketplace : UsTokenUiEvent
    data object NavigateToRegistry : UsTokenUiEvent
    data object NavigateToTransfer : UsTokenUiEvent
    data object NavigateToEvents : UsTokenUiEvent
    data object NavigateToOnboarding : UsTokenUiEvent
    data object NavigateToFaq : UsTokenUiEvent
    data object NavigateToNews : UsTokenUiEvent
    data object NavigateToFeedback : UsTokenUiEvent
    data object NavigateBack : UsTokenUiEvent
    /**
     * The only event carrying data: the URL the receiver should open in a browser.
     */
    data class OnNavigateToExternalBrowser(val url: String) : UsTokenUiEvent
}
