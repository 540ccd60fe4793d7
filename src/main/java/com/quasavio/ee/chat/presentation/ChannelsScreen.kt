/*
 * Shows the app bar and, once the chat service reports a user and initialization Complete, the
 * library channel list filtered by channelsFilter. Tapping a channel passes its cid to
 * onNavigateToMessages, and both back and the app bar icon call onNavigateUp.
 * ChatConnectUserEffect is called on every composition, whatever the state.
 */
package com.quasavio.ee.chat.presentation

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.quasavio.ee.chat.domain.channelsFilter
import com.quasavio.ee.core_ui.appbar.ForusTopAppBar
import com.quasavio.ee.shared.chat.domain.model.ChatType
import com.quasavio.ee.shared.chat.domain.model.InitializationState
import com.quasavio.ee.shared.chat.domain.service.ChatService
import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.compose.ui.theme.ChatTheme
import io.getstream.chat.android.compose.viewmodel.channels.ChannelViewModelFactory
import org.koin.compose.koinInject

@Composable
fun ChannelsScreen(
    client: ChatClient = koinInject(),
    service: ChatService = koinInject(),
    title: String,
    type: ChatType,
    onNavigateUp: () -> Unit,
    onNavigateToMessages: (String) -> Unit,
) {
    val initializationState by service.initializationState.collectAsState()
    val user by service.user.collectAsState()

    // Stays null until the service has a user, which keeps the list hidden.
    val userId = user?.id

    Column {
        ForusTopAppBar(
            title = title,
            onNavigationIconClick = onNavigateUp,
        )

        // The filter needs the user id, so the list is composed only after both the user and
        // initialization are ready.
        if (userId != null && initializationState == InitializationState.Complete) {
            ChatTheme {
                // The call is fully qualified so it reaches the library composable and not this
                // same-named function.
                io.getstream.chat.android.compose.ui.channels.ChannelsScreen(
                    viewModelFactory = ChannelViewModelFactory(
                        chatClient = client,
                        filters = channelsFilter(type, userId),
                    ),
                    isShowingHeader = false,
                    onChannelClick = { channel ->
                        onNavigateToMessages(channel.cid)
                    },
                    onBackPressed = onNavigateUp,
                )
            }
        }
    }

    ChatConnectUserEffect()
}
