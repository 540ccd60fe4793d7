/*
 * Common sealed type implemented by SearchingUiState and RequestingUiState for the auto-search
 * screen.
 */
package com.quasavio.ee.shared.trip.presentation.auto_search

sealed interface AutoSearchUiState
