package com.quasavio.ee.chat.presentation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import com.quasavio.ee.shared.chat.domain.model.InitializationState
import com.quasavio.ee.shared.chat.domain.service.ChatService
import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.compose.ui.messages.MessagesScreen as StreamMessagesScreen
import io.getstream.chat.android.compose.ui.theme.ChatTheme
import io.getstream.chat.android.compose.viewmodel.messages.MessagesViewModelFactory
import org.koin.compose.koinInject

/**
 * Shows the messages of the channel identified by [channelId] once the chat
 * has finished initializing.
 *
 * @param client The Stream Chat client that will be used, injected from Koin by default.
 * @param channelId Specifies which channel is being shown right now.
 */
@Composable
fun MessagesScreen(
    client: ChatClient = koinInject<ChatClient>(),
    service: ChatService = koinInject<ChatService>(),
    channelId: String,
    onNavigateUp: () -> Unit,
) {
    // Recomposes on each state change, so the messages appear as soon as Complete is emitted.
    val initializationState by service.initializationState.collectAsState()

    // Every other state renders nothing, leaving the screen blank until initialization reaches
    // Complete.
    if (initializationState == InitializationState.Complete) {
        ChatTheme(isInDarkMode = false) {
            val messageFactory = MessagesViewModelFactory(
                context = LocalContext.current,
                channelId = channelId,
                client = client,
            )

            StreamMessagesScreen(
                viewModelFactory = messageFactory,
                onBackPressed = onNavigateUp,
            )
        }
    }

    // Sits outside the check so the connect request is made even while initialization is
    // incomplete and nothing is drawn.
    ChatConnectUserEffect()
}
