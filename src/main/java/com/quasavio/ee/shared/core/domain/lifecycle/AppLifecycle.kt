/*
 * Holds foreground/background state in a state flow that starts at Foregrounded; each callback
 * logs and sets the new state.
 */
package com.quasavio.ee.shared.core.domain.lifecycle

import co.touchlab.kermit.Logger

import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

public class AppLifecycle(
    private val log: Logger
) {
    private val _status = MutableStateFlow<AppLifecycleStatus>(AppLifecycleStatus.Foregrounded)
    val status: CommonStateFlow<AppLifecycleStatus> = _status.cStateFlow()

    fun onForegrounded() {
        log.i("app foregrounded")
        // A StateFlow drops equal values, so a repeated call logs again but collectors see no new
        // emission.
        _status.update { AppLifecycleStatus.Foregrounded }
    }

    fun onBackgrounded() {
        log.i("app backgrounded")
        _status.update { AppLifecycleStatus.Backgrounded }
    }
}
