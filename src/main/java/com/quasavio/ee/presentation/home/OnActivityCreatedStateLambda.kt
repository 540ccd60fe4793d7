package com.quasavio.ee.presentation.home

import com.quasavio.ee.shared.home.presentation.HomeUiState

/**
 * Passes each collected HomeUiState to the fragment, one at a time.
 */
private class OnActivityCreatedStateLambda(
    private val fragment: HomeFragment,
) {
    suspend operator fun invoke(state: HomeUiState) {
        fragment.handleUiState(state)
    }
}
