/*
 * Forwards in-app messages to collectors: pushMessage logs each message, then emits it into a
 * shared flow exposed as messages, from a coroutine on the injected scope.
 */
package com.quasavio.ee.shared.core.domain.message

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class InAppMessageManager(
    private val scope: CoroutineScope,
    private val log: Logger
) {

    /**
     * With no replay or buffer, emit waits for current collectors, and a message pushed before
     * anyone collects is dropped.
     */
    private val _messagesFlow = MutableSharedFlow<InAppMessage>()
    val messages: CommonFlow<InAppMessage> = _messagesFlow.cFlow()

    fun pushMessage(message: InAppMessage) {
        scope.launch {
            log(message)
            _messagesFlow.emit(message)
        }
    }

    private fun log(message: InAppMessage) {
        when (message) {
            is InAppMessage.SnackBar -> log.i { "Pushing SnackBar. SoundAndVibrate: ${message.soundAndVibrate}. AutoDismiss: ${message.autoDismiss}" }
        }
    }
}
