/*
 * Declares the data operations for deals. These are a shared config state with an explicit
 * refresh, creating, listing, reading, repricing and deleting needs, reading and accepting offers
 * on a need, and a stream of deal events. Suspending operations report their outcome as a Result,
 * which the use cases inspect to decide whether to retry.
 */
package com.quasavio.ee.shared.deal.domain.repository

import com.quasavio.ee.shared.deal.data.api.CreateNeedResponseDTO
import com.quasavio.ee.shared.deal.data.api.DealConfigDTO
import com.quasavio.ee.shared.deal.data.api.NeedDTO
import com.quasavio.ee.shared.deal.data.api.NeedOffersDTO
import com.quasavio.ee.shared.deal.data.api.NeedsDTO
import com.quasavio.ee.shared.deal.domain.model.DealEvent
import com.quasavio.ee.shared.deal.domain.model.NeedState
import com.quasavio.ee.shared.deal.domain.model.NeedType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface DealRepository {
    /**
     * Nullable, so readers must handle the case where no config value is present.
     */
    val configFlow: StateFlow<DealConfigDTO?>
    suspend fun refreshConfig(): Result<DealConfigDTO>
    suspend fun createNeed(
        price: Float,
        initialPrice: Float,
        currency: String,
        referenceId: String,
        latitude: Double,
        longitude: Double,
        type: NeedType,
        comment: String?,
    ): Result<CreateNeedResponseDTO>
    suspend fun fetchMyNeeds(
        states: List<NeedState>,
        types: List<NeedType>,
    ): Result<NeedsDTO>
    suspend fun fetchNeed(needId: Long): Result<NeedDTO>
    suspend fun updateNeed(needId: Long, price: Float): Result<Unit>
    suspend fun deleteNeed(needId: Long): Result<Unit>
    suspend fun fetchNeedOffers(needId: Long): Result<NeedOffersDTO>
    suspend fun acceptNeedOffer(offerId: Long): Result<Unit>
    fun events(): Flow<DealEvent>
}
