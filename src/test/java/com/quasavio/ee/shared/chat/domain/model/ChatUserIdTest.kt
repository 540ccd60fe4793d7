/*
 * Checks that getChatUserId on a Long id yields "client" followed by the decimal id, zero
 * included.
 */
package com.quasavio.ee.shared.chat.domain.model

import org.junit.Assert.assertEquals
import org.junit.Test

class ChatUserIdTest {
    @Test
    fun `chat user id is the client id with the client prefix`() {
        assertEquals("client42", 42L.getChatUserId())
        assertEquals("client0", 0L.getChatUserId())
    }
}
