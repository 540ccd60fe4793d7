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

    /** Scheduled widget tap: the list of booked trips. */
    data object NavigateToHistory : HomeUiEvent

    /** "Later" tap with at most one app-booked trip: book a scheduled trip. */
    data object NavigateToScheduled : HomeUiEvent

    /** "Later" tap with more than one app-booked trip: the scheduled trips log. */
    data object NavigateToScheduledLog : HomeUiEvent

    /**
     * These are two independent flags, so both may be true at once.
     */
    data class OnCheckAppUpdate(
        val forbidAppUsage: Boolean,
        val suggestAppUpdate: Boolean
    ) : HomeUiEvent

}
