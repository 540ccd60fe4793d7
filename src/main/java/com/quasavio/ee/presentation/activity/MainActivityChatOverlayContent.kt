/*
 * Renders the chat messages screen for one channel inside the app theme, and calls back into the
 * activity to remove the chat overlay when the user navigates up.
 */
package com.quasavio.ee.presentation.activity

import androidx.compose.runtime.Composable
import com.quasavio.ee.chat.presentation.MessagesScreen
import com.quasavio.ee.core_ui.theme.ForusTheme

internal class MainActivityChatOverlayContent(
    private val channelId: String,
    private val activity: MainActivity,
) {
    @Composable
    operator fun invoke() {
        ForusTheme {
            MessagesScreen(
                channelId = channelId,
                onNavigateUp = activity::removeChatConversationOverlay,
            )
        }
    }
}
