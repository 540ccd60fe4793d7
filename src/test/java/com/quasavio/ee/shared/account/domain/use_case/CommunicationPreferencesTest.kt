/*
 * Tests two communication-preference use cases against a signed-in AccountRepositoryImpl over
 * FakeAccountApi. One decides whether onboarding is still required, judged from the fetched
 * preferences. The other accepts everything and must send one update per category with every
 * channel on.
 */
package com.quasavio.ee.shared.account.domain.use_case

import com.quasavio.ee.shared.account.FakeAccountApi
import com.quasavio.ee.shared.account.accountRepository
import com.quasavio.ee.shared.account.inSeconds
import com.quasavio.ee.shared.account.jwt
import com.quasavio.ee.shared.account.tokenRepository
import com.quasavio.ee.shared.account.data.api.CommunicationPreferencesBodyDTO
import com.quasavio.ee.shared.account.data.api.CommunicationPreferencesDTO
import com.quasavio.ee.shared.account.data.api.CommunicationPreferencesDTO.Group
import com.quasavio.ee.shared.core.data.model.TokenPair
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.runTest
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

class CommunicationPreferencesTest {

    /**
     * Stores tokens for user 7, with the access token valid ten minutes and the refresh token
     * valid an hour. Repository work runs in backgroundScope, which is cancelled when the test
     * ends.
     */
    private fun TestScope.signedIn(api: FakeAccountApi) = accountRepository(
        api, tokenRepository(TokenPair(jwt(7, inSeconds(600)), jwt(7, inSeconds(3600)), null)), backgroundScope,
    )

    @Test
    fun onboardingIsRequiredOnlyWhileNoCategoryHasAnyChannelSet() = runTest {
        // Builds a fresh api and repository for each case, so fetched preferences never carry over
        // between cases.
        suspend fun required(dto: CommunicationPreferencesDTO): Boolean {
            val api = FakeAccountApi().apply { preferences = { dto } }
            return IsCommunicationPreferencesOnboardingRequiredFlow(GetCommunicationPreferencesFlow(signedIn(api)))().first()
        }
        // An empty DTO and a marketing group with no channels set both still require onboarding. A
        // single sms = false counts as a set channel, so an explicit false ends it.
        assertEquals(true, required(CommunicationPreferencesDTO()))
        assertEquals(true, required(CommunicationPreferencesDTO(marketing = Group())))
        assertEquals(false, required(CommunicationPreferencesDTO(promotions = Group(sms = false))))
    }

    @Test
    fun acceptAllSendsEveryChannelOnForEveryCategory() = runTest {
        val api = FakeAccountApi()
        AcceptAllCommunicationPreferences(UpdateCommunicationPreferences(signedIn(api)))().getOrThrow()

        // Compared as sets, so the order of the requests does not matter. The cast fails if
        // anything other than a preferences body was sent.
        assertEquals(
            listOf("marketing", "promotions", "recommendations").map {
                """{"category":"$it","data":{"email":true,"sms":true,"push_notification":true}}"""
            }.toSet(),
            api.sent.map { Json.encodeToString(it as CommunicationPreferencesBodyDTO) }.toSet(),
        )
    }
}
