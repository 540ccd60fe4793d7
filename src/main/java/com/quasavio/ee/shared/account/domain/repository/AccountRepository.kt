/*
 * Declares the account operations the domain layer relies on: identity lookups, profile and
 * communication-preference reads and updates, login, registration, logout, deletion request,
 * location sync and agreement handling. Plain accessors are synchronous. Operations that may be
 * slow are suspend functions returning Result, so callers handle failure as a value. The two Flow
 * getters expose state that callers observe over time.
 */
package com.quasavio.ee.shared.account.domain.repository

import com.quasavio.ee.shared.account.domain.model.Agreement
import com.quasavio.ee.shared.account.domain.model.AgreementType
import com.quasavio.ee.shared.account.domain.model.CommunicationPreferences
import com.quasavio.ee.shared.account.domain.model.CommunicationPreferencesGroups
import com.quasavio.ee.shared.account.domain.model.CommunicationPreferencesType
import com.quasavio.ee.shared.account.domain.model.Profile
import com.quasavio.ee.shared.account.domain.model.UpdateProfileData
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.domain.model.SecurityToken
import kotlinx.coroutines.flow.Flow

/**
 * Username, the user id and the WP user id may all be null.
 */
interface AccountRepository {
    val username: String?
    fun userId(): Long?
    fun autoleviWpUserId(): Long?

    fun updateAutoleviUserId(wpUserId: Long)
    /**
     * The element type allows null, so collectors must handle a missing profile.
     */
    fun profileFlow(): Flow<Profile?>
    suspend fun getProfile(): Result<Profile>
    suspend fun updateProfile(data: UpdateProfileData): Result<Unit>
    suspend fun updateCommunicationPreferences(type: CommunicationPreferencesType, preferences: CommunicationPreferences): Result<Unit>
    fun communicationPreferences(): Flow<CommunicationPreferencesGroups?>
    /**
     * Returns nothing, so any refreshed preferences are read through communicationPreferences()
     * instead.
     */
    fun reloadCommunicationPreferences()
    /**
     * Yields a Long on success, and the full profile is fetched separately through getProfile.
     */
    suspend fun login(username: String, password: String): Result<Long>
    suspend fun register(username: String, token: SecurityToken): Result<Unit>
    suspend fun requestAccountDeletion(): Result<Unit>
    suspend fun logout(): Result<Unit>
    suspend fun syncLocation(latLng: LatLng): Result<Unit>
    /**
     * Two overloads: one filters by agreement type, and the other takes a forceReload flag instead
     * of a type.
     */
    suspend fun getUnacceptedAgreements(type: AgreementType): Result<List<Agreement>>
    suspend fun getUnacceptedAgreements(forceReload: Boolean): Result<List<Agreement>>
    /**
     * The accepted flag carries the user's choice, so a refusal is sent through the same call.
     */
    suspend fun acceptAgreement(id: Long, accepted: Boolean): Result<Unit>
}
