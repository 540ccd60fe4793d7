/*
 * Declares the token endpoints: reads of the token, the overview and one agreement by id, a
 * transfer and its confirmation, registerInKoos, and marking a notice as viewed.
 */
package com.quasavio.ee.shared.us_token.data.api

import com.quasavio.ee.shared.us_token.data.api.dto.NoticeViewedBodyDTO
import com.quasavio.ee.shared.us_token.data.api.dto.RegisterInKoosBodyDTO
import com.quasavio.ee.shared.us_token.data.api.dto.TokensOverviewDTO

internal interface UsTokenApi {
    suspend fun getUsToken(): UsTokenDTO
    suspend fun getOverview(): TokensOverviewDTO
    suspend fun getUsTokenAgreement(id: Long): UsTokenAgreementDTO
    suspend fun transfer(body: UsTokenTransferBodyDTO): UsTokenTransferResponseDTO
    suspend fun confirmTransfer(body: UsTokenTransferConfirmBodyDTO)
    suspend fun registerInKoos(body: RegisterInKoosBodyDTO)
    suspend fun setNoticeViewed(body: NoticeViewedBodyDTO)
}
