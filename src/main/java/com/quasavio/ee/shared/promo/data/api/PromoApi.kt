/*
 * Declares suspend calls to fetch promo campaigns and to submit a code.
 */
package com.quasavio.ee.shared.promo.data.api

interface PromoApi {
    suspend fun getCampaigns(): List<PromoCampaignDTO>
    suspend fun applyCode(body: PromoCodeBodyDTO)
}
