/*
 * Screen state while searching, carrying only the status message to show.
 */
package com.quasavio.ee.shared.trip.presentation.auto_search

import com.quasavio.ee.shared.core.util.UiText

data class SearchingUiState(
    val statusText: UiText,
) : AutoSearchUiState
