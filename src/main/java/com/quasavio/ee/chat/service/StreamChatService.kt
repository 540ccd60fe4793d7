/*
 * Connects the signed-in chat user to the Stream chat client and reports progress through the
 * user, initialization and connection states inherited from ChatService. connectUser sets the user
 * and Initializing before the token request. The token callback then checks that the same user is
 * still set before connecting, so a disconnectUser or a later connectUser made in the meantime
 * wins. The client's connection state is mirrored in the given scope from construction onwards,
 * ping reconnects when it reads Offline, and unread counts follow the current user id.
 */
package com.quasavio.ee.chat.service

import co.touchlab.kermit.Logger
import com.quasavio.ee.chat.domain.channelsFilter
import com.quasavio.ee.shared.chat.domain.model.ChatConnectionState
import com.quasavio.ee.shared.chat.domain.model.ChatType
import com.quasavio.ee.shared.chat.domain.model.ChatUser
import com.quasavio.ee.shared.chat.domain.model.InitializationState
import com.quasavio.ee.shared.chat.domain.service.ChatService
import com.quasavio.ee.shared.chat.domain.usecase.GetAccessToken
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.models.ConnectionState
import io.getstream.chat.android.models.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * ChatService over the Stream ChatClient: the user is connected with a token fetched through
 * GetAccessToken, and the client's connection state is mirrored into connectionState.
 */
class StreamChatService(
    private val scope: CoroutineScope,
    private val client: ChatClient,
    private val getAccessToken: GetAccessToken,
    private val logger: Logger,
) : ChatService() {

    init {
        client.clientState.connectionState
            .onEach { state ->
                setConnectionState(
                    when (state) {
                        is ConnectionState.Connected -> ChatConnectionState.Connected
                        ConnectionState.Connecting -> ChatConnectionState.Connecting
                        ConnectionState.Offline -> ChatConnectionState.Offline
                    }
                )
            }
            .launchIn(scope)
    }

    /**
     * Does nothing while the same user is connected or being connected; another user is
     * disconnected first.
     */
    override fun connectUser(user: ChatUser) {
        // Returns early only while the same user is set and the state is anything but
        // NotInitialized. After a failure the state is NotInitialized, so calling again retries.
        if (this.user.value == user && initializationState.value != InitializationState.NotInitialized) return
        // A different user still logged into the client is disconnected first without flushing
        // persistence; execute blocks until that finishes.
        if (client.getCurrentUser()?.let { it.id != user.id } == true) client.disconnect(false).execute()
        // Set before the token request so the callbacks can tell whether they still belong to the
        // current user.
        setUser(user)
        setInitializationState(InitializationState.Initializing)
        getAccessToken(
            onSuccess = { token ->
                // The user may have been disconnected or replaced while the token was fetched.
                if (this.user.value != user) return@getAccessToken
                client.connectUser(User(id = user.id, name = user.name), token)
                    .execute()
                    .onSuccess {
                        logger.d { "Connected chat user ${user.id}" }
                        setInitializationState(InitializationState.Complete)
                    }
                    .onFailure { error ->
                        logger.e { "Failed to connect chat user ${user.id}: ${error.message}" }
                        // NotInitialized lets a later connectUser for the same user retry instead
                        // of returning early.
                        setInitializationState(InitializationState.NotInitialized)
                    }
            },
            onFailure = { failure ->
                logger.e { "Failed to get chat token for ${user.id}: $failure" }
                if (this.user.value == user) setInitializationState(InitializationState.NotInitialized)
            },
        )
    }

    override fun disconnectUser(flushPersistence: Boolean) {
        // Cleared before the blocking disconnect, so a token callback still pending sees another
        // user and does not connect.
        setUser(null)
        setInitializationState(InitializationState.NotInitialized)
        // A failure is only logged; the local state stays cleared.
        client.disconnect(flushPersistence).execute()
            .onFailure { error -> logger.e { "Failed to disconnect chat user: ${error.message}" } }
    }

    /**
     * The sum of the unread counts of the user's channels of [type]; 0 while no user is set.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun unreadMessagesCount(type: ChatType): CommonFlow<Int> =
        user
            .map { it?.id }
            .distinctUntilChanged()
            .flatMapLatest { userId ->
                if (userId == null) {
                    // With no user the count is 0 and no channels are queried.
                    flowOf(0)
                } else {
                    // flatMapLatest drops the previous user's channel query when the id changes.
                    // The distinctUntilChanged on ids keeps a name-only change from restarting it,
                    // and the final one stops repeats of the same sum, e.g. unread counts 2+1 and
                    // then 1+2 emit 3 once.
                    client.observeChannels(channelsFilter(type, userId))
                        .map { channels -> channels.sumOf { it.unreadCount } }
                }
            }
            .distinctUntilChanged()
            .cFlow()

    /**
     * Connects the current user again if the client has gone offline.
     */
    override fun ping() {
        val current = user.value ?: return
        // Only Offline triggers a reconnect; Connecting and Connected are left alone.
        if (client.clientState.connectionState.value == ConnectionState.Offline) {
            // Reset first, since connectUser returns early for the same user unless the state is
            // NotInitialized.
            setInitializationState(InitializationState.NotInitialized)
            connectUser(current)
        }
    }
}
