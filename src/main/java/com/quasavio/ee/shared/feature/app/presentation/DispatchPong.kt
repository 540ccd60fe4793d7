package com.quasavio.ee.shared.feature.app.presentation

import com.quasavio.ee.shared.core.data.ws.SocketEventName
import com.quasavio.ee.shared.core.domain.use_case.SendPong

/**
 * Wraps the action and username into SendPong.Params and completes when the use case returns.
 */
internal suspend fun dispatchPong(action: SocketEventName, username: String, viewModel: AppViewModelImpl) {
    // The result of the use case is ignored.
    viewModel.sendPong.invoke(SendPong.Params(action, username))
}
