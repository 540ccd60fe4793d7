/*
 * Declares the account network operations as suspend calls and leaves the transport to
 * implementers. Login returns AuthTokensDTO, and register also needs a SecurityTokenParam. Profile
 * and agreement acceptance calls are addressed by a Long id. Unaccepted agreements can be listed
 * with an optional Int type. clearClientTokens is the only member that does not suspend.
 */
package com.quasavio.ee.shared.account.data.api

import com.quasavio.ee.shared.account.data.api.dto.SyncLocationBodyDTO
import com.quasavio.ee.shared.account.data.api.dto.UpdateProfileBodyDTO
import com.quasavio.ee.shared.core.data.api.model.AuthTokensDTO
import com.quasavio.ee.shared.core.data.api.model.SecurityTokenParam

internal interface AccountApi {
    public suspend fun login(body: LoginBodyDTO): AuthTokensDTO
    public suspend fun register(body: RegisterBodyDTO, token: SecurityTokenParam)

    public suspend fun fetchProfile(id: Long): ProfileDTO

    public suspend fun updateProfile(id: Long, body: UpdateProfileBodyDTO)

    public suspend fun getCommunicationPreferences(): CommunicationPreferencesDTO

    public suspend fun updateCommunicationPreferences(body: CommunicationPreferencesBodyDTO)

    public suspend fun requestAccountDeletion()

    public suspend fun acceptAgreement(id: Long, body: AcceptAgreementBodyDTO)

    public suspend fun getUnacceptedAgreements(type: Int?): List<AgreementDTO>

    public fun clearClientTokens()
    public suspend fun syncLocation(body: SyncLocationBodyDTO)
}
