/*
 * Holds the home screen's whole state as one value, with a separate sub-state for each section.
 */
package com.quasavio.ee.shared.home.presentation

import com.quasavio.ee.shared.trip.presentation.auto_search.AutoSearchUiState
import com.quasavio.ee.shared.trip.presentation.categories.CategoriesUiState
import com.quasavio.ee.shared.trip.presentation.scheduled.widget.ScheduledWidgetUiState
import com.quasavio.ee.shared.us_token.presentation.onboarding.TokenOnboardingBadgeUiState
import com.quasavio.ee.shared.us_token.presentation.widget.UsTokenState

/**
 * Every section defaults to null except categories, which starts from a default
 * CategoriesUiState(). Because this is a data class, changes are made with copy(), so each update
 * produces a new instance to publish.
 */
data class HomeUiState(
    val usTokenState: UsTokenState? = null,
    val servicesState: ServicesUiState? = null,
    val categoriesState: CategoriesUiState = CategoriesUiState(),
    val autoSearchState: AutoSearchUiState? = null,
    val scheduledWidgetState: ScheduledWidgetUiState? = null,
    val scheduledLaterState: ScheduledWidgetUiState? = null,
    val tokenOnboardingBadgeState: TokenOnboardingBadgeUiState? = null,
)
