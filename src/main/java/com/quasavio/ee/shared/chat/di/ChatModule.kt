/*
 * Wires the chat stack as Koin singletons: an HttpClient-backed ChatApi feeds ChatRepositoryImpl,
 * which GetAccessToken uses with the app scope. A supplied factory then builds ChatService from
 * that use case.
 */
package com.quasavio.ee.shared.chat.di

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.chat.data.api.ChatApi
import com.quasavio.ee.shared.chat.data.api.ChatApiImpl
import com.quasavio.ee.shared.chat.data.repository.ChatRepositoryImpl
import com.quasavio.ee.shared.chat.domain.repository.ChatRepository
import com.quasavio.ee.shared.chat.domain.service.ChatService
import com.quasavio.ee.shared.chat.domain.usecase.GetAccessToken
import com.quasavio.ee.shared.core.di.CoreModule
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import org.koin.core.module.Module
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

/**
 * Koin module for chat.
 */
object ChatModule {
    /**
     * Koin calls the factory lazily, once, when ChatService is first resolved.
     */
    fun createModule(
        chatServiceFactory: (GetAccessToken, Logger) -> ChatService
    ): Module = module {
        single<ChatApi> { ChatApiImpl(get<HttpClient>()) }
        // Each Logger is resolved with its consumer's name as a parameter.
        single<ChatRepository> {
            ChatRepositoryImpl(
                get<ChatApi>(),
                get<Logger> { parametersOf("ChatRepository") },
            )
        }
        single<ChatService> {
            chatServiceFactory(
                get<GetAccessToken>(),
                get<Logger> { parametersOf("ChatService") },
            )
        }
        // Declared after ChatService, yet still resolvable, since Koin looks dependencies up at
        // creation.
        single<GetAccessToken> {
            GetAccessToken(
                get<ChatRepository>(),
                get<CoroutineScope>(CoreModule.appScopeQualifier),
            )
        }
    }
}
