/*
 * Supplies a chat token wrapped in a Result, so a failure comes back as a value and is not thrown.
 */
package com.quasavio.ee.shared.chat.domain.repository

interface ChatRepository {
    suspend fun token(): Result<String>
}
