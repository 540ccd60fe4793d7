/*
 * Fetches a chat access token through ChatApi and returns it as a Result, turning non-cancellation
 * errors into ManagedException failures and logging start, success and failure.
 */
package com.quasavio.ee.shared.chat.data.repository

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.chat.data.api.ChatApi
import com.quasavio.ee.shared.chat.domain.repository.ChatRepository
import com.quasavio.ee.shared.core.data.ManagedException
import com.quasavio.ee.shared.core.data.getApiResLog
import java.util.concurrent.CancellationException

/**
 * Chat repository implementation.
 */
class ChatRepositoryImpl(
    private val api: ChatApi,
    private val log: Logger,
) : ChatRepository {
    override suspend fun token(): Result<String> {
        log.i { "Get access token" }
        return try {
            Result.success(api.getToken().token)
        } catch (e: Throwable) {
            // Cancellation must propagate; other errors are wrapped as managed failures
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }.onSuccess {
            log.i { "Get access token succeeded" }
        }.onFailure {
            log.e {
                "Get access token failed: ${it.getApiResLog()}"
            }
        }
    }
}
