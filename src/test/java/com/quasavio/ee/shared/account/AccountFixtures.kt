/*
 * Shared fixtures for the account tests: a scripted AccountApi, builders for JWT-shaped tokens and
 * expiry times, a TokenRepositoryImpl over in-memory storage, a reflective AppInfo and a logger
 * with no writers. accountRepository wires these into AccountRepositoryImpl. Tests script the
 * fake's answers, build tokens with jwt and inSeconds, and then read back what the repository sent
 * through the api or saved in the token repository.
 */
package com.quasavio.ee.shared.account

import co.touchlab.kermit.Logger
import co.touchlab.kermit.StaticConfig
import com.quasavio.ee.shared.account.data.api.AcceptAgreementBodyDTO
import com.quasavio.ee.shared.account.data.api.AccountApi
import com.quasavio.ee.shared.account.data.api.AgreementDTO
import com.quasavio.ee.shared.account.data.api.CommunicationPreferencesBodyDTO
import com.quasavio.ee.shared.account.data.api.CommunicationPreferencesDTO
import com.quasavio.ee.shared.account.data.api.LoginBodyDTO
import com.quasavio.ee.shared.account.data.api.ProfileDTO
import com.quasavio.ee.shared.account.data.api.RegisterBodyDTO
import com.quasavio.ee.shared.account.data.api.dto.SyncLocationBodyDTO
import com.quasavio.ee.shared.account.data.api.dto.UpdateProfileBodyDTO
import com.quasavio.ee.shared.account.data.repository.AccountRepositoryImpl
import com.quasavio.ee.shared.core.AppInfo
import com.quasavio.ee.shared.core.data.api.model.AuthTokensDTO
import com.quasavio.ee.shared.core.data.api.model.SecurityTokenParam
import com.quasavio.ee.shared.core.data.model.TokenPair
import com.quasavio.ee.shared.core.data.repository.TokenRepositoryImpl
import com.quasavio.ee.shared.core.domain.repository.TokenStorage
import com.quasavio.ee.shared.core.util.Base64Decoder
import java.lang.reflect.Proxy
import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json

/** Account API answering from scripted results; each login answer is taken once, in order. */
internal class FakeAccountApi : AccountApi {
    /**
     * Each entry is a thunk so it can either return tokens or throw; login pops the head, so a
     * call made when the deque is empty throws NoSuchElementException.
     */
    val logins = ArrayDeque<() -> AuthTokensDTO>()
    /**
     * The default thunks throw, so any fetch a test has not scripted fails inside the repository's
     * call.
     */
    var profile: () -> ProfileDTO = { error("no profile") }
    var preferences: () -> CommunicationPreferencesDTO = { error("no preferences") }
    /**
     * Records request bodies in call order; register adds the body and then the security token, so
     * tests reading first() get the body.
     */
    val sent = mutableListOf<Any>()

    override suspend fun login(body: LoginBodyDTO): AuthTokensDTO = logins.removeFirst()()
    override suspend fun register(body: RegisterBodyDTO, token: SecurityTokenParam) { sent += body; sent += token }
    override suspend fun fetchProfile(id: Long): ProfileDTO = profile()
    override suspend fun updateProfile(id: Long, body: UpdateProfileBodyDTO) { sent += body }
    override suspend fun getCommunicationPreferences(): CommunicationPreferencesDTO = preferences()
    override suspend fun updateCommunicationPreferences(body: CommunicationPreferencesBodyDTO) { sent += body }
    /**
     * These throw IllegalStateException when called, so a test that reaches them fails.
     */
    override suspend fun requestAccountDeletion() = error("unused")
    override suspend fun acceptAgreement(id: Long, body: AcceptAgreementBodyDTO) = error("unused")
    override suspend fun getUnacceptedAgreements(type: Int?): List<AgreementDTO> = error("unused")
    override fun clearClientTokens() {}
    override suspend fun syncLocation(body: SyncLocationBodyDTO) = error("unused")
}

/** A JWT whose payload carries the user id and expiry (epoch seconds); only the payload is read. */
fun jwt(id: Long, expiry: Long): String =
    "h." + Base64.getEncoder().encodeToString("""{"id":$id,"exp":$expiry}""".toByteArray()) + ".s"

/**
 * Epoch seconds relative to now; a negative argument gives a time already passed, e.g.
 * inSeconds(-60) is one minute ago.
 */
fun inSeconds(seconds: Long): Long = System.currentTimeMillis() / 1000 + seconds

/**
 * The storage is a plain var created per call, so each repository starts from its own stored pair
 * (null by default) and its saves are seen only by itself.
 */
fun tokenRepository(stored: TokenPair? = null) = TokenRepositoryImpl(
    object : TokenStorage {
        private var pair = stored
        override fun tokens() = pair
        override fun save(tokens: TokenPair?) { pair = tokens }
    },
    Json,
    object : Base64Decoder {
        // Uses the standard Base64 decoder, the same alphabet jwt encodes with, so payloads built
        // by jwt decode back to their JSON.
        override fun decode(source: String) = String(Base64.getDecoder().decode(source))
    },
)

/** AppInfo answering only the language code and the debug flag (off). */
fun appInfo(languageCode: String = "et"): AppInfo =
    Proxy.newProxyInstance(AppInfo::class.java.classLoader, arrayOf(AppInfo::class.java)) { _, method, _ ->
        when (method.name) {
            "getLanguageCode" -> languageCode
            "getDebug" -> false
            else -> error("unused: ${method.name}")
        }
    } as AppInfo

/** Writes nowhere: kermit's default writer is Logcat, which is not there on the JVM. */
val testLogger = Logger(StaticConfig(logWriterList = emptyList()), "test")

/**
 * Fixes appInfo at its defaults (language "et") and the silent logger, so tests vary only the api,
 * the tokens and the scope the repository launches its background work in.
 */
internal fun accountRepository(
    api: AccountApi,
    tokens: TokenRepositoryImpl,
    scope: CoroutineScope,
) = AccountRepositoryImpl(api, tokens, scope, appInfo(), testLogger)
