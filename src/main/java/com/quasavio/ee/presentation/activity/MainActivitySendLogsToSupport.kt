/*
 * Builds a SendLogsToSupport use case on each call, from the app-wide feedback service and shared
 * preferences, then runs it. Any exception it throws reaches the caller.
 */
package com.quasavio.ee.presentation.activity

import com.quasavio.ee.App
import com.quasavio.ee.business.usecase.intercom.SendLogsToSupport
import kotlinx.coroutines.CoroutineScope

private class MainActivitySendLogsToSupport : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val sendLogsToSupport =
            SendLogsToSupport(
                App.serviceProvider.feedback(),
                App.sharedPrefs,
            )

        sendLogsToSupport()
    }
}
