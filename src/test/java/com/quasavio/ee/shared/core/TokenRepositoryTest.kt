/*
 * Uses Robolectric to get a real SharedPreferences store behind TokenStorageImpl. Each step builds
 * a fresh TokenRepositoryImpl, so what is read back must come from storage rather than memory.
 * Tokens are three dot-separated segments whose middle one is Base64 JSON with id and exp, decoded
 * with the JDK decoder.
 */
package com.quasavio.ee.shared.core

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.quasavio.ee.shared.core.data.api.buildJson
import com.quasavio.ee.shared.core.data.repository.TokenRepositoryImpl
import com.quasavio.ee.shared.core.data.repository.TokenStorageImpl
import com.quasavio.ee.shared.core.util.Base64Decoder
import com.russhwolf.settings.SharedPreferencesSettings
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TokenRepositoryTest {
    private val storage = TokenStorageImpl(
        SharedPreferencesSettings(
            ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("test", Context.MODE_PRIVATE), true
        )
    )
    private val base64 = object : Base64Decoder {
        override fun decode(source: String) = String(java.util.Base64.getDecoder().decode(source))
    }

    private fun repository() = TokenRepositoryImpl(storage, buildJson(), base64)

    /**
     * Only the middle segment holds data; the outer segments are fixed text.
     */
    private fun jwt(id: Long, exp: Long) =
        "h." + java.util.Base64.getEncoder().encodeToString("""{"id":$id,"exp":$exp}""".toByteArray()) + ".s"

    /**
     * Current time in whole seconds, the unit that exp uses.
     */
    private val now get() = System.currentTimeMillis() / 1000

    @Test
    fun storedSessionIsRestoredOnlyWhileTheRefreshTokenLives() = runTest {
        // The access token expired 10 s ago and the refresh token lives another hour, so the
        // session is still restorable.
        val tokens = repository().createTokens(jwt(42, now - 10), jwt(42, now + 3600), null)
        assertTrue(tokens.isAccessExpired())
        assertFalse(tokens.isRefreshExpired())
        repository().save(tokens)

        val restored = repository()
        assertEquals(42L, restored.tokens()?.accessPayload?.id)
        assertTrue(restored.hasSession().first())

        // Once the refresh token has also expired, a new repository reads no tokens and reports no
        // session.
        restored.save(restored.createTokens(jwt(42, now - 10), jwt(42, now - 5), null))
        assertNull(repository().tokens())
        assertFalse(repository().hasSession().first())

        // Saving null clears the stored tokens themselves, not only the repository's view of them.
        repository().save(null)
        assertNull(storage.tokens())
    }
}
