/*
 * Turns raw socket callbacks, a name plus an optional payload, into typed SocketEvent values and
 * broadcasts them to subscribers through events. Each onEvent call launches its own coroutine in
 * the injected scope, so emission order follows that scope's dispatcher.
 */
package com.quasavio.ee.shared.core.data.ws

import co.touchlab.kermit.Logger

import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.cFlow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class SocketEventsManager(
    private val scope: CoroutineScope,
    private val log: Logger,
) {

    /**
     * With replay 0 and no buffer, emit waits until every current collector takes the event, and
     * events emitted while nobody collects are lost.
     */
    private val _eventsFlow = MutableSharedFlow<SocketEvent>(replay = 0)
    val events: CommonFlow<SocketEvent> = _eventsFlow.cFlow()

    fun onEvent(name: String, data: String?) {
        // The log records only whether data is non-blank, never its content.
        scope.launch {
            log.i {
                "onEvent: [name:$name][hasData:${data.isNullOrBlank().not()}]"
            }
            // Unknown event names are ignored
            val eventName = SocketEventName.values()
                .firstOrNull { it.value == name } ?: return@launch

            _eventsFlow.emit(SocketEvent(eventName, data))
        }
    }

}
