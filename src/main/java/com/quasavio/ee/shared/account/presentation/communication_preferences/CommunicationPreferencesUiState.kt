/*
 * Holds what the communication preferences screen renders: a loading flag, a group state for each
 * preference type, onboarding flags, and callbacks for closing onboarding and checking or
 * unchecking all. Extension properties map each preference type to its title and description
 * string keys.
 */
package com.quasavio.ee.shared.account.presentation.communication_preferences

import com.quasavio.ee.shared.account.domain.model.CommunicationPreferencesGroups
import com.quasavio.ee.shared.account.domain.model.CommunicationPreferencesType

/**
 * Callbacks travel inside the state, so the screen calls them straight from what it renders; data
 * defaults to null and is visible only within this module.
 */
data class CommunicationPreferencesUiState(
	val loading: Boolean,
	val marketing: CommunicationPreferencesGroupUiState,
	val promotion: CommunicationPreferencesGroupUiState,
	val recommendation: CommunicationPreferencesGroupUiState,
	val isOnboarding: Boolean,
	val onboardingState: CommunicationPreferencesOnboardingUiState?,
	val showOnboardingCompletedAlert: Boolean,
	val onCloseOnboardingClick: () -> Unit,
	val onCheckAllClick: () -> Unit,
	val onUncheckAllClick: () -> Unit,
	internal val data: CommunicationPreferencesGroups? = null
)



/**
 * The when has no else branch, so a new preference type will not compile until it gets a key here
 * and in descriptionKey.
 */
val CommunicationPreferencesType.titleKey: String
	get() = when (this) {
		CommunicationPreferencesType.MARKETING -> "communication_preferences_marketing_title"
		CommunicationPreferencesType.PROMOTIONS -> "communication_preferences_promotions_title"
		CommunicationPreferencesType.RECOMMENDATIONS -> "communication_preferences_recommendations_title"
	}

val CommunicationPreferencesType.descriptionKey: String
	get() = when (this) {
		CommunicationPreferencesType.MARKETING -> "communication_preferences_marketing_description"
		CommunicationPreferencesType.PROMOTIONS -> "communication_preferences_promotions_description"
		CommunicationPreferencesType.RECOMMENDATIONS -> "communication_preferences_recommendations_description"
	}
