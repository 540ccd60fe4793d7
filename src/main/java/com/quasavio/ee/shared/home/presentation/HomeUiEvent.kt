package com.quasavio.ee.shared.home.presentation

/**
 * One-off navigation and update signals, delivered through eventFlow apart from HomeUiState.
 */
sealed interface HomeUiEvent {

    data class NavigateToExternalBrowser(val url: String) : HomeUiEvent

    data object NavigateToCarSharing : HomeUiEvent

    data object NavigateToDeliveryOnboarding : HomeUiEvent

    data object NavigateToDeliveryTripRoute : HomeUiEvent

    data object NavigateToTokenOnboarding : HomeUiEvent

    data object OnNavigateToTokens : HomeUiEvent

    data object OnNavigateToScheduledTrips : HomeUiEvent

    data object OnNavigateToScheduledTripDateTime : HomeUiEvent

    /**
     * These are two independent flags, so both may be true at once.
     */
    data class OnCheckAppUpdate(
        val usageForbidded: Boolean,
        val updateRecommended: Boolean
    ) : HomeUiEvent

}
