/*
 * Builds the Stream ChatClient and wraps a built client in the app's ChatService. chatClient
 * enables the state plugin and Firebase push, and its notification handler opens the app's
 * launcher activity with the tapped channel's cid as an extra under CHAT_CHANNEL_ID.
 * chatServiceFactory takes an already built client, so chatClient has to produce it first. The
 * debug flag controls request logging and log verbosity.
 */
package com.quasavio.ee.chat.di

import android.content.Context
import co.touchlab.kermit.Logger
import com.quasavio.ee.chat.service.StreamChatService
import com.quasavio.ee.shared.chat.domain.service.ChatService
import com.quasavio.ee.shared.chat.domain.usecase.GetAccessToken
import io.getstream.android.push.firebase.FirebasePushDeviceGenerator
import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.client.logger.ChatLogLevel
import io.getstream.chat.android.client.notifications.handler.NotificationConfig
import io.getstream.chat.android.client.notifications.handler.NotificationHandlerFactory
import io.getstream.chat.android.state.plugin.config.StatePluginConfig
import io.getstream.chat.android.state.plugin.factory.StreamStatePluginFactory
import kotlinx.coroutines.CoroutineScope

object ChatModule {
    /**
     * Extra key for the channel cid in the launch intent; any code that reads the extra must use
     * this same key.
     */
    const val CHAT_CHANNEL_ID: String = "chat_channel_id"

    fun chatClient(
        context: Context,
        apiKey: String,
        firebaseProvider: String,
        debug: Boolean,
    ): ChatClient {
        // Turns on the state plugin's background sync and user presence tracking, bound to the
        // given context.
        val statePluginFactory = StreamStatePluginFactory(
            config = StatePluginConfig(
                backgroundSyncEnabled = true,
                userPresence = true,
            ),
            appContext = context,
        )
        val notificationConfig = NotificationConfig(
            true,
            pushDeviceGenerators = listOf(
                FirebasePushDeviceGenerator(
                    providerName = firebaseProvider,
                )
            ),
        )
        val notificationHandler =
            NotificationHandlerFactory.createNotificationHandler(
                context = context,
                newMessageIntent = { _, channel ->
                    // Open the app's launcher activity with the channel to show
                    context.packageManager!!
                        .getLaunchIntentForPackage(context.packageName)!!
                        .apply {
                            putExtra(CHAT_CHANNEL_ID, channel.cid)
                        }
                },
            )
        val chatClient = ChatClient.Builder(apiKey, context)
            .debugRequests(debug)
            .withPlugins(statePluginFactory)
            .notifications(notificationConfig, notificationHandler)
            .logLevel(if (debug) ChatLogLevel.ALL else ChatLogLevel.ERROR)
            .build()
        return chatClient
    }

    /**
     * Each call creates a new StreamChatService that uses the given scope, client, token use case
     * and logger.
     */
    fun chatServiceFactory(
        scope: CoroutineScope,
        client: ChatClient,
        getAccessToken: GetAccessToken,
        logger: Logger,
    ): ChatService =
        StreamChatService(
            scope = scope,
            client = client,
            getAccessToken = getAccessToken,
            logger = logger,
        )
}
