/*
 * Keeps the signed-in account's state in one shared StateFlow and serves the AccountRepository
 * operations through AccountApi calls. Stored tokens at startup or a successful login set the
 * account id. A collector started in init reacts to each new non-null id by launching background
 * fetches of the profile and communication preferences; these retry with doubling delays and write
 * their results into that state. Every suspend operation wraps its API call in a Result, rethrows
 * coroutine cancellation, converts other errors with ManagedException.transform and logs the
 * outcome. Successful updates patch the cached state locally instead of refetching, and logout
 * cancels the fetches and clears the state and tokens.
 */
package com.quasavio.ee.shared.account.data.repository

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.account.data.api.AcceptAgreementBodyDTO
import com.quasavio.ee.shared.account.data.api.AccountApi
import com.quasavio.ee.shared.account.data.api.CommunicationPreferencesBodyDTO
import com.quasavio.ee.shared.account.data.api.LoginBodyDTO
import com.quasavio.ee.shared.account.data.api.RegisterBodyDTO
import com.quasavio.ee.shared.account.data.api.dto.SyncLocationBodyDTO
import com.quasavio.ee.shared.account.data.api.dto.UpdateProfileBodyDTO
import com.quasavio.ee.shared.account.data.mapper.toAgreement
import com.quasavio.ee.shared.account.data.mapper.toApiCategory
import com.quasavio.ee.shared.account.data.mapper.toApiValue
import com.quasavio.ee.shared.account.data.mapper.toCommunicationPreferencesGroups
import com.quasavio.ee.shared.account.data.mapper.toProfile
import com.quasavio.ee.shared.account.domain.model.Agreement
import com.quasavio.ee.shared.account.domain.model.AgreementType
import com.quasavio.ee.shared.account.domain.model.CommunicationPreferences
import com.quasavio.ee.shared.account.domain.model.CommunicationPreferencesGroups
import com.quasavio.ee.shared.account.domain.model.CommunicationPreferencesType
import com.quasavio.ee.shared.account.domain.model.Profile
import com.quasavio.ee.shared.account.domain.model.UpdateProfileData
import com.quasavio.ee.shared.account.domain.repository.AccountRepository
import com.quasavio.ee.shared.core.AppInfo
import com.quasavio.ee.shared.core.data.ManagedException
import com.quasavio.ee.shared.core.data.getApiResLog
import com.quasavio.ee.shared.core.data.mapper.toLatLngBodyDTO
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.NotAuthorizedError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.domain.model.SecurityToken
import com.quasavio.ee.shared.core.domain.model.toSecurityTokenParam
import com.quasavio.ee.shared.core.domain.repository.TokenRepository
import com.quasavio.ee.shared.core.util.RetryConfig
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Both fetch jobs and the id collector are launched in coroutineScope, so they run independently
 * of the suspend callers.
 */
internal class AccountRepositoryImpl(
    private val api: AccountApi,
    private val tokenRepository: TokenRepository,
    private val coroutineScope: CoroutineScope,
    private val appInfo: AppInfo,
    private val log: Logger,
) : AccountRepository {
    /**
     * Null means no account is signed in. Each change replaces the whole AccountState through
     * update or copy, so readers of value always see a consistent snapshot of id, username,
     * profile and preferences.
     */
    internal val _state: MutableStateFlow<AccountState?> = MutableStateFlow(null)

    /**
     * Cache for the unfiltered agreement list only. Null means not loaded or invalidated, while an
     * empty list is a loaded result that is served from cache.
     */
    private val _unacceptedAgreements = MutableStateFlow<List<Agreement>?>(null)

    /**
     * Kept so that starting a new fetch cancels the previous one, and so logout can cancel it.
     */
    private var fetchCommunicationPreferencesJob: Job? = null

    /**
     * getProfile and updateProfile join this job to wait for a fetch that is in flight.
     */
    internal var fetchProfileJob: Job? = null

    init {
        // Scaffold state if access tokens are stored
        tokenRepository.tokens()?.let { tokens ->
            val id = tokens.accessPayload.id
            // Only the id is known here, so username and profile stay null until fetchProfile
            // fills them. The collector started next sees this id and starts both fetches.
            _state.update {
                AccountState(id)
            }
        }

        listenUserId()
    }

    override fun userId(): Long? = _state.value?.id
    /**
     * After a restore from stored tokens this is null until a profile fetch copies the username
     * from the profile; login sets it from its argument.
     */
    override val username: String? get() = _state.value?.username

    /**
     * Emits null while signed out or before a profile is loaded. Because it maps every state
     * change, it can emit the same profile again when only the preferences change.
     */
    override fun profileFlow(): Flow<Profile?> = _state.map { spec ->
        spec?.profile
    }

    override suspend fun getProfile(): Result<Profile> {
        val job = fetchProfileJob

        // If we are fetching profile - wait for completed
        if (job != null && job.isActive) {
            // join only waits; a fetch that gave up is not reported here, so the profile check
            // below decides the result.
            job.join()

            // If we are not currently fetching profile and profile is null - start fetching and wait for completed
        } else if (_state.value?.profile == null) {
            // fetchProfile starts no job when there is no id, so the old fetchProfileJob may still
            // be null or finished, and the isActive check covers both cases.
            fetchProfile()
            fetchProfileJob?.also { job ->
                if (job.isActive) {
                    job.join()
                }
            }
        }

        // Read after any waiting. When the retries were exhausted, the profile is still null and
        // the caller gets a generic failure.
        val profile = _state.value?.profile

        return when {
            profile != null -> Result.success(profile)
            else -> Result.failure(Exception("Failed to fetch profile"))
        }
    }

    override suspend fun updateProfile(data: UpdateProfileData): Result<Unit> {
        // A signed-out caller gets NotAuthorizedError without any API call.
        val spec = _state.value ?: return Result.failure(NotAuthorizedError())

        val id = spec.id

        log.i { "Update profile. Id: $id." }

        val job = fetchProfileJob
        // The update waits for any running fetch, so a profile read from the server before this
        // update cannot be written over the patched fields afterwards.
        if (job != null && job.isActive) job.join()

        val result = try {
            val dto = UpdateProfileBodyDTO(data.firstName, data.lastName, data.email)
            api.updateProfile(id, dto)
            Result.success(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }

        if (result.isSuccess) {
            log.i { "Update profile succeeded" }
            // The patch applies only when a profile is already cached. If none is loaded or the
            // account signed out meanwhile, the state keeps its null profile or stays null.
            _state.update { state ->
                val profile = state?.profile
                val p = profile?.copy(
                    firstName = data.firstName,
                    lastName = data.lastName,
                    email = data.email
                )

                state?.copy(profile = p)
            }
        }

        result.exceptionOrNull()?.let { e -> log.e { "Update profile failed: ${e.getApiResLog()}" } }

        return result
    }

    override suspend fun syncLocation(latLng: LatLng): Result<Unit> {
        val latLngDTO = latLng.toLatLngBodyDTO(6)

        log.i { "Sync location. LatLng: ${latLngDTO.lat},${latLngDTO.lng}." }

        val result = try {
            val dto = SyncLocationBodyDTO(latLngDTO)
            api.syncLocation(dto)
            Result.success(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }

        if (result.isSuccess) {
            log.i { "Sync location succeeded" }
        }

        result.exceptionOrNull()?.let { e -> log.e { "Sync location failed: ${e.getApiResLog()}" } }

        return result
    }

    override fun autoleviWpUserId(): Long? {
        val profile = _state.value?.profile

        return profile?.autoleviWpUserId
    }

    /**
     * This changes only the cached profile and makes no API call. It is a no-op while signed out
     * or before the profile is loaded.
     */
    override fun updateAutoleviUserId(wpUserId: Long) {
        _state.update { state ->
            val profile = state?.profile
            val p = profile?.copy(autoleviWpUserId = wpUserId)

            state?.copy(profile = p)
        }
    }

    override suspend fun register(username: String, token: SecurityToken): Result<Unit> {
        log.d { "Sign Up" }

        val dto = RegisterBodyDTO(
            username = username,
            language = appInfo.languageCode,
            tokenError = token.error,
        )

        // Stored tokens are dropped before the request, so whether registration succeeds or fails,
        // no previous session's tokens stay saved. Registration itself saves no tokens and leaves
        // the state untouched.
        tokenRepository.save(null)
        api.clearClientTokens()

        val result = try {
            api.register(dto, token.toSecurityTokenParam())
            Result.success(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }

        if (result.isSuccess) {
            log.d { "Sign Up Response Success" }
        }

        result.exceptionOrNull()?.let { e -> log.d { "Sign Up Response Failure: ${e.getApiResLog()}" } }

        return result
    }

    override suspend fun login(username: String, password: String): Result<Long> {
        log.i { "signing in" }

        val dto = LoginBodyDTO(username, password, "client")

        // As in register, the old tokens are cleared first, so a failed login leaves no tokens
        // saved.
        tokenRepository.save(null)
        api.clearClientTokens()

        val loginResult = try {
            Result.success(api.login(dto))
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }

        // mapCatching turns a failure in createTokens or save into a failed Result. On success the
        // value is the account id read from the new access token.
        val result = loginResult
            .mapCatching { dto ->
                val tokens = tokenRepository.createTokens(
                    access = dto.accessToken,
                    refresh = dto.refreshToken,
                    id = dto.idToken
                )

                tokenRepository.save(tokens)

                tokens.accessPayload.id
            }

        if (result.isSuccess) {
            val id = result.getOrThrow()

            log.i { "successfully signed in" }
            // A changed id reaches listenUserId, which starts the profile and communication
            // preference fetches; the same id, kept from stored tokens, starts them here.
            val sameId = _state.value?.id == id
            // The whole state is replaced, dropping any cached profile and preferences from the
            // earlier session; only the id and username are set.
            _state.update {
                AccountState(id, username)
            }
            if (sameId) {
                fetchProfile()
                fetchCommunicationPreferences()
            }
        }

        result.exceptionOrNull()?.let { e -> log.e { "failed to sign in: ${e.getApiResLog()}" } }

        return result
    }

    /**
     * Filtered by type and never cached: this overload neither reads nor writes the
     * unaccepted-agreements cache.
     */
    override suspend fun getUnacceptedAgreements(type: AgreementType): Result<List<Agreement>> {
        log.i { "Get unaccepted agreements. Type: $type." }

        val result = try {
            val apiType = type.toApiValue()
            val response = api.getUnacceptedAgreements(apiType)
            // Agreements whose content is null or blank are dropped before mapping, so they never
            // reach callers.
            Result.success(response.filterNot { it.content.isNullOrBlank() }.map { it.toAgreement() })
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }

        result.getOrNull()?.let { list ->
            log.i { "Get unaccepted agreements succeeded. (${list.size})${list.map { "'${it.title}'" }}." }
        }

        result.exceptionOrNull()?.let { e -> log.e { "Get unaccepted agreements failed: ${e.getApiResLog()}" } }

        return result
    }

    override suspend fun getUnacceptedAgreements(forceReload: Boolean): Result<List<Agreement>> {
        log.i { "Get unaccepted agreements. ForceReload: $forceReload. CachedCount: ${_unacceptedAgreements.value?.size}." }

        return when {
            forceReload || _unacceptedAgreements.value == null -> {
                // The cache is cleared before the request, so a failed reload leaves it null and
                // the next call goes to the network again.
                _unacceptedAgreements.value = null

                val result = try {
                    val response = api.getUnacceptedAgreements(null)

                    Result.success(response.filterNot { it.content.isNullOrBlank() }.map { it.toAgreement() })
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    Result.failure(ManagedException.transform(e))
                }

                result.getOrNull()?.let { list ->
                    _unacceptedAgreements.value = list

                    log.i { "Get unaccepted agreements succeeded. (${list.size})${list.map { "'${it.title}'" }}" }
                }

                result.exceptionOrNull()?.let { e -> log.e { "Get unaccepted agreements failed: ${e.getApiResLog()}" } }

                result
            }

            else -> {
                // The cached list is returned without a request; a cached empty list counts as
                // loaded.
                val list = _unacceptedAgreements.value!!

                log.i { "Get unaccepted agreements from cache. (${list.size})${list.map { "'${it.title}'" }}" }

                Result.success(list)

            }
        }
    }

    override suspend fun acceptAgreement(id: Long, accepted: Boolean): Result<Unit> {
        log.i { "Accept agreement. Id: $id. Accepted: $accepted." }

        val result = try {
            val dto = AcceptAgreementBodyDTO(accepted)
            api.acceptAgreement(id, dto)
            Result.success(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }

        if (result.isSuccess) {
            log.i { "Accept agreement succeeded" }

            // On success the agreement is removed from the cache by id whatever the accepted flag.
            // An unloaded cache stays null.
            _unacceptedAgreements.update {
                it?.filterNot { it.id == id }
            }
        }

        result.exceptionOrNull()?.let { e -> log.e { "Accept agreement failed: ${e.getApiResLog()}" } }

        return result
    }

    /**
     * Each change to a non-null id starts both fetches, including the id from stored tokens in
     * init and the one from login.
     */
    private fun listenUserId() = coroutineScope.launch {
        // Null ids pass through distinctUntilChanged before being filtered, so a logout between
        // two logins resets it. Example: ids 42, null, 42 start the fetches twice, while 42
        // followed by 42 starts them once.
        _state.map { it?.id }.distinctUntilChanged().filterNotNull().collect {
            // Logged in
            fetchProfile()
            fetchCommunicationPreferences()
        }
    }

    internal fun fetchProfile() {
        // The previous job is cancelled even when there is no id, and in that case fetchProfileJob
        // keeps pointing at the cancelled job.
        fetchProfileJob?.cancel()

        _state.value?.id?.let { id ->
            fetchProfileJob = coroutineScope.launch {
                val retryConfig = RetryConfig.default

                // Each error kind has its own counter, compared with its own limit in
                // RetryConfig.default, and all kinds share one delay that doubles after every
                // retry. Example: with a network-error limit of 2, the attempts run at 0 ms, then
                // after 200 ms, then after 400 ms more, and the third failure stops the loop.
                var delayMs = 200L
                var errorRetries = 0
                var clientTooManyRequests = 0
                var serverErrorRetries = 0

                while (true) {
                    log.i { "Fetching profile" }

                    val response = try {
                        Result.success(api.fetchProfile(id))
                    } catch (e: Throwable) {
                        if (e is CancellationException) throw e
                        Result.failure(ManagedException.transform(e))
                    }

                    // A failure in toProfile becomes the error too. It matches none of the
                    // retryable kinds, so it ends the loop.
                    val error = response
                        .mapCatching { dto -> dto.toProfile(id) }
                        .onFailure { e -> log.e { "Failed to fetch profile: ${e.getApiResLog()}" } }
                        .onSuccess { profile ->
                            log.i { "Successfully fetched profile" }

                            // If the account signed out during the request, the state stays null.
                            // Otherwise the username is taken from the fetched profile.
                            _state.update { state ->
                                state?.copy(username = profile.username, profile = profile)
                            }
                        }
                        .exceptionOrNull()

                    when (error) {
                        null -> break

                        is CancellationException -> break

                        is NetworkingError ->
                            if (errorRetries != retryConfig.retriesOnNetworkError) {
                                errorRetries++
                            } else {
                                break
                            }

                        is RemoteApiError.ClientOrigin ->
                            if (error.isTooManyRequests &&
                                clientTooManyRequests != retryConfig.retriesOnTooManyRequests
                            ) {
                                clientTooManyRequests++
                            } else {
                                break
                            }

                        is RemoteApiError.RemoteSystem ->
                            if (error.status.value >= HttpStatusCode.InternalServerError.value &&
                                serverErrorRetries != retryConfig.retriesOnServerError
                            ) {
                                serverErrorRetries++
                            } else {
                                break
                            }

                        else -> break
                    }

                    delay(delayMs)
                    delayMs *= 2
                }
            }
        }
    }

    override suspend fun logout(): Result<Unit> {
        log.d { "Log Out" }

        // The fetches are cancelled before the state is cleared, so they stop retrying and make no
        // further requests for the signed-out account.
        fetchProfileJob?.cancel()
        fetchCommunicationPreferencesJob?.cancel()

        // Clean state
        _state.value = null

        tokenRepository.save(null)
        api.clearClientTokens()

        // Logout always reports success; it makes no API call.
        return Result.success(Unit)
    }

    /**
     * Null while signed out or before the first successful fetch.
     */
    override fun communicationPreferences(): Flow<CommunicationPreferencesGroups?> =
        _state.map { it?.communicationPreferences }

    override fun reloadCommunicationPreferences() {
        // A signed-out call is ignored here because fetchCommunicationPreferences itself does not
        // check for an account.
        if (_state.value == null) {
            return
        }

        fetchCommunicationPreferences()
    }

    override suspend fun updateCommunicationPreferences(
        type: CommunicationPreferencesType,
        preferences: CommunicationPreferences
    ): Result<Unit> {
        log.i { "Updating communication preferences. Type: $type. Preferences: $preferences." }

        val category = type.toApiCategory()

        val result = try {
            val dto = CommunicationPreferencesBodyDTO(
                category = category,
                data = CommunicationPreferencesBodyDTO.Data(
                    email = preferences.email,
                    sms = preferences.sms,
                    push = preferences.push,
                )
            )

            api.updateCommunicationPreferences(dto)

            Result.success(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }

        if (result.isSuccess) {
            log.i { "Successfully updated communication preferences." }

            // Only the group matching type is replaced. Example: PROMOTIONS replaces promotions
            // and keeps marketing and recommendations. If no groups are loaded yet, they stay
            // null.
            _state.update { state ->
                val p = state?.communicationPreferences?.let { p ->
                    p.copy(
                        marketing =
                        if (type == CommunicationPreferencesType.MARKETING)
                            preferences
                        else
                            p.marketing,

                        promotions =
                        if (type == CommunicationPreferencesType.PROMOTIONS)
                            preferences
                        else
                            p.promotions,

                        recommendations =
                        if (type == CommunicationPreferencesType.RECOMMENDATIONS)
                            preferences
                        else
                            p.recommendations,
                    )
                }

                state?.copy(communicationPreferences = p)
            }
        }

        result.exceptionOrNull()?.let { e -> log.e { "Failed to update communication preferences: ${e.getApiResLog()}" } }

        return result
    }

    /**
     * Unlike fetchProfile, this reads no id from the state. Its request carries no id, and a
     * result that arrives while signed out leaves the state null.
     */
    internal fun fetchCommunicationPreferences() {
        fetchCommunicationPreferencesJob?.cancel()

        fetchCommunicationPreferencesJob = coroutineScope.launch {
            val retryConfig = RetryConfig.default

            var delayMs = 200L
            var errorRetries = 0
            var clientTooManyRequests = 0
            var serverErrorRetries = 0

            while (true) {
                log.i { "Fetching communication preferences." }

                val result = try {
                    // A failure in toCommunicationPreferencesGroups is caught along with the
                    // request error and follows the same retry rules below.
                    Result.success(api.getCommunicationPreferences().toCommunicationPreferencesGroups())
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    Result.failure(ManagedException.transform(e))
                }

                result.exceptionOrNull()?.let { e ->
                    log.e { "Failed to fetch communication preferences: ${e.getApiResLog()}" }
                }

                val preferencesGroups = result.getOrNull()

                if (preferencesGroups != null) {
                    log.i {
                        with(preferencesGroups) {
                            buildString {
                                append("Successfully fetched communication preferences.")
                                append(" Marketing: $marketing.")
                                append(" Promotions: $promotions.")
                                append(" Recommendations: $recommendations.")
                            }
                        }
                    }

                    _state.update { state ->
                        state?.copy(communicationPreferences = preferencesGroups)
                    }

                    // Success leaves the whole coroutine, so the final failure log is reached only
                    // by a break.
                    return@launch
                }

                val error = result.exceptionOrNull()

                // Same retry rules, counters and doubling delay as the profile fetch: network
                // errors, too-many-requests and statuses of 500 or above are retried up to their
                // limits, and anything else stops.
                when (error) {
                    null -> break

                    is CancellationException -> break

                    is NetworkingError ->
                        if (errorRetries != retryConfig.retriesOnNetworkError) {
                            errorRetries++
                        } else {
                            break
                        }

                    is RemoteApiError.ClientOrigin ->
                        if (error.isTooManyRequests &&
                            clientTooManyRequests != retryConfig.retriesOnTooManyRequests
                        ) {
                            clientTooManyRequests++
                        } else {
                            break
                        }

                    is RemoteApiError.RemoteSystem ->
                        if (error.status.value >= HttpStatusCode.InternalServerError.value &&
                            serverErrorRetries != retryConfig.retriesOnServerError
                        ) {
                            serverErrorRetries++
                        } else {
                            break
                        }

                    else -> break
                }

                delay(delayMs)
                delayMs *= 2
            }

            // Reached only after the retries give up, so the preferences already in the state
            // remain as they were.
            log.e { "Failed to fetch communication preferences. Not updating state." }
        }
    }

    /**
     * Only the request is sent; state and tokens are left as they are, whatever the result.
     */
    override suspend fun requestAccountDeletion(): Result<Unit> {
        log.i { "Request account deletion" }

        val result = try {
            api.requestAccountDeletion()
            Result.success(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }

        if (result.isSuccess) {
            log.i { "Request account deletion succeeded" }
        }

        result.exceptionOrNull()?.let { e -> log.e { "Request account deletion failed: ${e.getApiResLog()}" } }

        return result
    }
}
