/*
 * Shows the Stream Chat Compose channel list and message screens inside a fragment. onCreateView
 * builds a full-size white ComposeView whose content switches screens on a remembered channelId.
 * Tapping a channel stores its cid and opens its messages. Back from the messages clears the id
 * and returns to the list. Back from the list goes to the host activity's back handling.
 */
package com.quasavio.ee.presentation.us_token.community

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.quasavio.ee.presentation.BaseFragment
import io.getstream.chat.android.compose.ui.channels.ChannelsScreen
import io.getstream.chat.android.compose.ui.messages.MessagesScreen
import io.getstream.chat.android.compose.ui.theme.ChatTheme
import io.getstream.chat.android.compose.viewmodel.messages.MessagesViewModelFactory

class UsTokenCommunityChatFragment : BaseFragment() {

    companion object {
        fun create(): UsTokenCommunityChatFragment {
            return UsTokenCommunityChatFragment()
        }
    }

    private lateinit var composeView: ComposeView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = inflater.context
        composeView = ComposeView(context).apply {
            // Disposes the composition when the view tree's lifecycle is destroyed, so it is
            // released along with the fragment's view rather than only on detach.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(Color.WHITE)

            setContent { ViewContent() }
        }

        return composeView
    }

    @Composable
    private fun ViewContent() {
        // The state lives only in this composition, so a recreated view starts again at the
        // channel list.
        var channelId: String? by remember { mutableStateOf(null) }

        ChatTheme {
            // Show the selected channel's messages, otherwise the channel list
            val currentChannelId = channelId
            if (currentChannelId != null) {
                val context = LocalContext.current
                val viewModelFactory = MessagesViewModelFactory(
                    context = context,
                    channelId = currentChannelId,
                )

                MessagesScreen(
                    viewModelFactory = viewModelFactory,
                    onBackPressed = { channelId = null },
                )
            } else {
                ChannelsScreen(
                    onItemClick = { channel -> channelId = channel.cid },
                    onBackPressed = { this.activity?.onBackPressed() }
                )
            }
        }
    }
}
