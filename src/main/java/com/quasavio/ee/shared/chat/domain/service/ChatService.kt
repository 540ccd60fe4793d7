/*
 * Holds chat state shared by subclasses: whether a user should be connected, setup progress, the
 * current user and the connection status. Each value lives in a private MutableStateFlow that only
 * its setter changes. Each is exposed read-only through a CommonStateFlow wrapper, built once when
 * the object is constructed. Subclasses supply connecting and disconnecting a user, an
 * unread-count stream per chat type, and a ping. Nothing here links those calls to the flows, so
 * the state changes only when someone calls the setters.
 */
package com.quasavio.ee.shared.chat.domain.service

import com.quasavio.ee.shared.chat.domain.model.ChatConnectionState
import com.quasavio.ee.shared.chat.domain.model.ChatType
import com.quasavio.ee.shared.chat.domain.model.ChatUser
import com.quasavio.ee.shared.chat.domain.model.InitializationState
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

abstract class ChatService {
    private val mShouldConnectUser = MutableStateFlow(false)
    val shouldConnectUser: CommonStateFlow<Boolean> = cStateFlow(mShouldConnectUser)
    fun setShouldConnectUser(value: Boolean) {
        // update with a fixed value simply replaces the current one; a StateFlow emits nothing
        // when the new value equals the old.
        mShouldConnectUser.update { value }
    }

    private val mInitializationState =
        MutableStateFlow(InitializationState.NotInitialized)
    val initializationState: CommonStateFlow<InitializationState> = cStateFlow(mInitializationState)

    fun setInitializationState(state: InitializationState) {
        mInitializationState.update { state }
    }

    /**
     * Null means no user is set, which is also the starting value.
     */
    private val mUser: MutableStateFlow<ChatUser?> = MutableStateFlow(null)
    val user: CommonStateFlow<ChatUser?> = cStateFlow(mUser)

    fun setUser(user: ChatUser?) {
        mUser.update { user }
    }

    private val mConnectionState =
        MutableStateFlow<ChatConnectionState>(ChatConnectionState.Offline)
    val connectionState: CommonStateFlow<ChatConnectionState> = cStateFlow(mConnectionState)

    fun setConnectionState(state: ChatConnectionState) {
        mConnectionState.update { state }
    }

    abstract fun connectUser(user: ChatUser)

    abstract fun disconnectUser(flushPersistence: Boolean)

    abstract fun unreadMessagesCount(type: ChatType): CommonFlow<Int>

    abstract fun ping()
}
