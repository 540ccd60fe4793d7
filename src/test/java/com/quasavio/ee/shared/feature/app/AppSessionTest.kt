/*
 * Tests session handling in two parts. RefreshTokensInFuture runs a scheduled, forced token
 * refresh with a retry. AppViewModelImpl keeps an isLoggedIn state and emits a session-terminated
 * event as tokens are saved and cleared. Tokens live in the repository from the account test
 * helpers. A scripted TokenManager answers each getTokens from a queue of lambdas and records
 * every force flag. Reflection proxies answer empty flows for the repositories the view model only
 * reads.
 */
package com.quasavio.ee.shared.feature.app

import com.quasavio.ee.shared.account.domain.repository.AccountRepository
import com.quasavio.ee.shared.account.domain.use_case.GetCommunicationPreferencesFlow
import com.quasavio.ee.shared.account.domain.use_case.GetProfileFlow
import com.quasavio.ee.shared.account.domain.use_case.GetTokenConfigUseCase
import com.quasavio.ee.shared.account.domain.use_case.HasActiveSessionFlow
import com.quasavio.ee.shared.account.domain.use_case.IsCommunicationPreferencesOnboardingRequiredFlow
import com.quasavio.ee.shared.account.inSeconds
import com.quasavio.ee.shared.account.jwt
import com.quasavio.ee.shared.account.testLogger
import com.quasavio.ee.shared.account.tokenRepository
import com.quasavio.ee.shared.core.data.api.http.TokenManager
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.repository.TokenRepository
import com.quasavio.ee.shared.feature.app.domain.RefreshTokensInFuture
import com.quasavio.ee.shared.feature.app.presentation.AppUiEvent
import com.quasavio.ee.shared.feature.app.presentation.AppViewModelImpl
import com.quasavio.ee.shared.us_token.domain.repository.UsTokenRepository
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokenEventsFlow
import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respondOk
import io.ktor.client.plugins.auth.providers.BearerTokens
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

class AppSessionTest {
    private val dispatcher = UnconfinedTestDispatcher()
    private val tokens = tokenRepository()
    private val forced = mutableListOf<Boolean>()
    /**
     * Each call runs the next scripted answer, which may return tokens or null, or throw. An empty
     * queue makes removeFirst throw NoSuchElementException.
     */
    private val answers = ArrayDeque<() -> BearerTokens?>()
    private val tokenManager = object : TokenManager {
        override suspend fun getTokens(force: Boolean): BearerTokens? {
            forced += force
            return answers.removeFirst()()
        }
    }
    /**
     * The MockEngine answers every request with 200 OK.
     */
    private val refresh = RefreshTokensInFuture(tokens, tokenManager, HttpClient(MockEngine { respondOk() }), testLogger)

    /** Every call answers an empty flow; the view model only reads flows here. */
    private inline fun <reified T> flows(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> emptyFlow<Any>() } as T

    /**
     * The access token expires accessIn seconds from now and the refresh token in two hours, both
     * for id 1.
     */
    private fun login(accessIn: Long) =
        tokens.save(tokens.createTokens(jwt(1, inSeconds(accessIn)), jwt(1, inSeconds(7200)), null))

    @After
    fun tearDown() {
        stopKoin()
        Dispatchers.resetMain()
    }

    @Test
    fun `refresh waits until 10 s before expiry, forces it and retries a network error`() = runTest {
        // The access token ends in 100 s. With the refresh due 10 s before that, about 90 s of
        // virtual time pass before the first forced call.
        login(accessIn = 100)
        // The first answer throws a network error, which is retried, and the second returns tokens
        // and ends the attempts.
        answers += { throw NetworkingError("offline") }
        answers += { BearerTokens("a", "r") }

        // runTest's virtual clock skips the delays, so currentTime measures the scheduled waits.
        refresh()

        // Both the scheduled call and its retry pass force = true.
        assertEquals(listOf(true, true), forced)
        // 89-90 s of scheduled wait (second rounding) plus one 200 ms backoff.
        assertTrue(testScheduler.currentTime in 89_200L..90_200L)
    }

    @Test
    fun `only an ended session is reported as terminated`() = runTest(dispatcher) {
        // Main uses the test dispatcher, so the view model's collection runs eagerly and state
        // changes show up right after each save.
        Dispatchers.setMain(dispatcher)
        val account = flows<AccountRepository>()
        // Session flows read the real token repository while account and token-event flows are
        // empty, so only saving or clearing tokens changes the state.
        startKoin {
            modules(module {
                single<TokenRepository> { tokens }
                single { HasActiveSessionFlow(get()) }
                single { GetTokenConfigUseCase(get()) }
                single { GetProfileFlow(account) }
                single { IsCommunicationPreferencesOnboardingRequiredFlow(GetCommunicationPreferencesFlow(account)) }
                single { GetUsTokenEventsFlow(flows<UsTokenRepository>()) }
                single { ErrorManager(CoroutineScope(dispatcher), testLogger) }
                single { refresh }
                factory { testLogger }
            })
        }
        val vm = AppViewModelImpl()
        val events = mutableListOf<AppUiEvent>()
        backgroundScope.launch { vm.eventFlow.collect { events += it } }
        // No tokens saved yet, so the user is not logged in.
        assertEquals(false, vm.stateFlow.value.isLoggedIn)

        login(accessIn = 3600)
        assertEquals(true, vm.stateFlow.value.isLoggedIn)
        // Logging in raises no event.
        assertTrue(events.isEmpty())

        // Clearing the tokens flips isLoggedIn and emits exactly one OnSessionTerminated.
        tokens.save(null)
        assertEquals(false, vm.stateFlow.value.isLoggedIn)
        assertEquals(listOf<AppUiEvent>(AppUiEvent.OnSessionTerminated), events)
        vm.clear()
    }
}
