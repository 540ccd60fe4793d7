/*
 * Sets the injected chat service's connect-user flag to true once, when this composable enters the
 * composition.
 */
package com.quasavio.ee.chat.presentation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.quasavio.ee.shared.chat.domain.service.ChatService
import org.koin.compose.koinInject

@Composable
fun ChatConnectUserEffect() {
    val chatService = koinInject<ChatService>()

    // The constant Unit key means recompositions never relaunch this effect.
    LaunchedEffect(Unit) {
        chatService.setShouldConnectUser(true)
    }
}
