/*
 * Declares the two suspend operations on promo data, each returning its outcome wrapped in a
 * Result.
 */
package com.quasavio.ee.shared.promo.domain.repository

import com.quasavio.ee.shared.promo.domain.entity.PromoCampaign
import com.quasavio.ee.shared.promo.domain.entity.PromoCode

interface PromoRepository {
    suspend fun applyCode(code: PromoCode): Result<Unit>
    suspend fun getCampaigns(): Result<List<PromoCampaign>>
}
