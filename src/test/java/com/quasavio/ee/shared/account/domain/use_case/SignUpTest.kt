/*
 * Checks SignUp while a session for user 7 is stored. It must register the phone number with the
 * app language and the security token's error, then clear the stored tokens. It must also mark
 * payment onboarding as not completed.
 */
package com.quasavio.ee.shared.account.domain.use_case

import com.quasavio.ee.shared.account.FakeAccountApi
import com.quasavio.ee.shared.account.accountRepository
import com.quasavio.ee.shared.account.inSeconds
import com.quasavio.ee.shared.account.jwt
import com.quasavio.ee.shared.account.tokenRepository
import com.quasavio.ee.shared.account.data.api.RegisterBodyDTO
import com.quasavio.ee.shared.account.domain.repository.PaymentRepository
import com.quasavio.ee.shared.core.data.model.TokenPair
import com.quasavio.ee.shared.core.domain.model.SecurityToken
import kotlinx.coroutines.test.runTest
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SignUpTest {

    @Test
    fun signUpDropsTheOldSessionSendsPhoneLanguageAndTokenErrorAndResetsPaymentOnboarding() = runTest {
        val api = FakeAccountApi()
        val tokens = tokenRepository(TokenPair(jwt(7, inSeconds(600)), jwt(7, inSeconds(3600)), null))
        // Stays null until SignUp reaches the repository, so false shows it was called with false
        // and not skipped.
        var onboardingCompleted: Boolean? = null
        val payments = object : PaymentRepository {
            override fun setOnBoardingCompleted(completed: Boolean) { onboardingCompleted = completed }
        }

        SignUp(accountRepository(api, tokens, backgroundScope), payments)(
            "+37251234567", SecurityToken.AppCheck("token", "no-play-services"),
        ).getOrThrow()

        // Language comes from appInfo's "et", and the AppCheck's second argument appears as
        // token_error; the token itself is recorded after the body in the fake's sent list.
        assertEquals(
            """{"username":"+37251234567","language":"et","token_error":"no-play-services"}""",
            Json.encodeToString(api.sent.first() as RegisterBodyDTO),
        )
        // The old session is gone after sign-up.
        assertNull(tokens.tokens())
        assertEquals(false, onboardingCompleted)
    }
}
