/*
 * Models the chat connection as one of three singleton states: connected, connecting or offline.
 */
package com.quasavio.ee.shared.chat.domain.model

sealed class ChatConnectionState {
    data object Connected : ChatConnectionState()
    data object Connecting : ChatConnectionState()
    data object Offline : ChatConnectionState()
}
