/*
 * Wraps the activity as a suspending callback that hands each app UI state to handleAppUiState.
 */
package com.quasavio.ee.presentation.activity

import com.quasavio.ee.shared.feature.app.presentation.AppUiState

private class MainActivityAppUiStateHandler(
    private val activity: MainActivity,
) : suspend (AppUiState) -> Unit {
    override suspend fun invoke(state: AppUiState) {
        activity.handleAppUiState(state)
    }
}
