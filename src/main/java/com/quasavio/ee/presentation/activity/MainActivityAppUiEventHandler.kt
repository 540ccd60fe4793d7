/*
 * Wraps the activity as a suspending callback that hands each app UI event to handleAppUiEvent.
 */
package com.quasavio.ee.presentation.activity

import com.quasavio.ee.shared.feature.app.presentation.AppUiEvent

private class MainActivityAppUiEventHandler(
    private val activity: MainActivity,
) : suspend (AppUiEvent) -> Unit {
    override suspend fun invoke(event: AppUiEvent) {
        activity.handleAppUiEvent(event)
    }
}
