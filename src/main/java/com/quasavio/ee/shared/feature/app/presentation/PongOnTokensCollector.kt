/*
 * Terminal collector that reacts to token events by asking the view model to send a pong tagged
 * UsTokenTokensReceived. It emits nothing further.
 */
package com.quasavio.ee.shared.feature.app.presentation

import com.quasavio.ee.shared.core.data.ws.SocketEventName
import com.quasavio.ee.shared.us_token.domain.model.OnTokensReceived
import com.quasavio.ee.shared.us_token.domain.model.UsTokenEvent
import kotlinx.coroutines.flow.FlowCollector

internal class PongOnTokensCollector(
    private val viewModel: AppViewModelImpl,
) : FlowCollector<UsTokenEvent> {

    override suspend fun emit(value: UsTokenEvent) {
        // Every event other than OnTokensReceived is ignored.
        if (value is OnTokensReceived) {
            viewModel.sendPong(SocketEventName.UsTokenTokensReceived)
        }
    }
}
