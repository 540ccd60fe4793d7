/*
 * Declares the suspending remote call that returns a chat token DTO.
 */
package com.quasavio.ee.shared.chat.data.api

import com.quasavio.ee.shared.chat.data.api.dto.ChatTokenDTO

interface ChatApi {
    suspend fun getToken(): ChatTokenDTO
}
