/*
 * On every Boolean emission, whatever its value, connects a ChatUser built from the stored id and
 * name, then sets up the chat ping.
 */
package com.quasavio.ee.shared.feature.app.presentation

import com.quasavio.ee.shared.chat.domain.model.ChatUser
import kotlinx.coroutines.flow.FlowCollector

internal class AppViewModelImplConnectChatUserCollector<T>(
    private val userId: String,
    private val name: String,
    private val viewModel: AppViewModelImpl,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel.chatService.connectUser(ChatUser(userId, name))
        // Reached only if connectUser returns without throwing.
        viewModel.setUpChatPing()
    }
}
