package com.quasavio.ee.shared.feature.app.presentation

/**
 * Represents the UI state of the main application.
 *
 * @property isLoggedIn A boolean flag indicating whether the user is currently logged in.
 * @property deepLinkSource An optional string holding the source of a deep link.
 * @property isCommunicationPreferencesOnboardingRequired A nullable boolean that determines if
 *                  the user needs to go through the communication preferences onboarding flow.
 */
data class AppUiState constructor(
    val isLoggedIn: Boolean = false,
    val deepLinkSource: String? = null,
    val isCommunicationPreferencesOnboardingRequired: Boolean? = null
)
