/*
 * Holds one app-wide connection state that starts as Connected. Callers switch it with onOffline
 * and onOnline, and observers read it through the wrapped state flow.
 */
package com.quasavio.ee.shared.core.data.network

import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

object ConnectionStateMonitor {

    private val _state = MutableStateFlow<ConnectionState>(Connected)
    val state: CommonStateFlow<ConnectionState> = _state.cStateFlow()

    fun onOffline() {
        _state.update { Disconnected }
    }

    fun onOnline() {
        _state.update { Connected }
    }
}
