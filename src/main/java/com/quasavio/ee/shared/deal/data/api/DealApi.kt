/*
 * Declares suspending calls that must run in a coroutine, covering creating, listing, reading,
 * updating and deleting needs, reading and accepting offers, and fetching the deal configuration.
 */
package com.quasavio.ee.shared.deal.data.api

internal interface DealApi {
    suspend fun createNeed(body: CreateNeedBodyDTO): CreateNeedResponseDTO
    suspend fun getNeeds(my: Boolean?, states: List<Int>, types: List<Int>): NeedsDTO
    suspend fun getNeed(id: Long): NeedDTO
    suspend fun updateNeed(id: Long, body: UpdateNeedBodyDTO)
    suspend fun deleteNeed(id: Long)
    suspend fun getNeedOffers(id: Long): NeedOffersDTO
    suspend fun acceptNeedOffer(offerId: Long)

    suspend fun getDealConfig(): DealConfigDTO
}
