/*
 * Declares the US token data contract: a flow of token details, a two-step transfer (transfer,
 * then confirmTransfer with an id and code), agreement lookup, registration, and several
 * onboarding and badge flags exposed both as setters and as flows.
 */
package com.quasavio.ee.shared.us_token.domain.repository

import com.quasavio.ee.shared.us_token.data.api.UsTokenAgreementDTO
import com.quasavio.ee.shared.us_token.data.api.UsTokenTransferResponseDTO
import com.quasavio.ee.shared.us_token.domain.model.RegisterInKoosData
import com.quasavio.ee.shared.us_token.domain.model.UsTokenEvent
import com.quasavio.ee.shared.us_token.domain.model.UsTokensDetails
import kotlinx.coroutines.flow.Flow

interface UsTokenRepository {
    fun getUsToken(): Flow<UsTokensDetails?>

    suspend fun transfer(
        recipientFirstname: String,
        recipientLastname: String,
        recipientPhone: String,
        amount: Float,
    ): Result<UsTokenTransferResponseDTO>

    suspend fun confirmTransfer(
        id: String,
        code: String,
    ): Result<Unit>

    fun events(): Flow<UsTokenEvent>

    suspend fun getUsTokenAgreement(id: Long): Result<UsTokenAgreementDTO>

    suspend fun registerInKoos(data: RegisterInKoosData): Result<Unit>

    fun toggleCollecting(collecting: Boolean)

    fun reload()
    fun isOnboardingShownFlow(): Flow<Boolean>

    /**
     * Unlike the other onboarding setters, this one suspends and takes whether the user
     * registered.
     */
    suspend fun finishOnboarding(registered: Boolean)

    fun setOnboardingShown()

    fun setOnboardingBadgeClosed()

    fun isOnboardingBadgeClosedFlow(): Flow<Boolean>

    /**
     * This badge setter suspends while the badge-closed setter does not; each flag has a matching
     * flow.
     */
    suspend fun setOnboardingBadgeShown()

    fun isOnboardingBadgeShownFlow(): Flow<Boolean>

    fun isStakeholderOnboardingDoneFlow(): Flow<Boolean>

    fun finishStakeholderOnboarding()
}
