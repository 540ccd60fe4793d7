/*
 * Defines driver search by route and payment, then per-category lookups of queue, tariff, ETA and
 * flags, plus booking and cancelling, hiding drivers by username, and favorites. Search, booking,
 * cancelling and favorite-list calls suspend; the lookups and hide calls do not.
 */
package com.quasavio.ee.data.drivers

import com.quasavio.ee.data.entity.FavoriteDriverEntity
import com.quasavio.ee.data.entity.QueueAppCategory
import com.quasavio.ee.data.entity.QueueCategorizedResponse
import com.quasavio.ee.data.entity.QueueCategoryTariffEntity
import com.quasavio.ee.data.entity.QueueItemEntity
import com.quasavio.ee.data.entity.QueueRouteData
import com.quasavio.ee.data.entity.QueueSettings
import com.quasavio.ee.models.Address
import com.quasavio.ee.shared.payment.domain.model.PaymentMethod

interface DriverRepository {
    /**
     * Search input: ordered waypoints, a payment method, and a nullable bonus flag and
     * category-type list.
     */
    data class SearchParams(
        val waypoints: List<Address>,
        val paymentMethod: PaymentMethod,
        val useClientBonus: Boolean?,
        val appCategoryTypes: List<Int>?,
    )

    /**
     * Accepts a null categoryId and reports success or failure as a Kotlin Result holding the
     * grouped response.
     */
    suspend fun refreshGroupedDrivers(categoryId: Long?, params: SearchParams): Result<QueueCategorizedResponse>
    fun categories(): List<QueueAppCategory>

    fun cheapestCategoryId(): Long?

    fun firstVisible(categoryId: Long): QueueItemEntity?
    fun queueOfVisible(categoryId: Long): List<QueueItemEntity>?
    fun queue(categoryId: Long?): List<QueueItemEntity>?
    fun queueId(categoryId: Long?): Long?
    fun queueTariff(categoryId: Long): QueueCategoryTariffEntity?
    fun fixPriceHash(categoryId: Long?): String?
    fun categoryEta(categoryId: Long): Float?
    fun categoryAverageEta(categoryId: Long): Float?
    fun isCategoryBusy(categoryId: Long): Boolean
    fun isCategoryAlwaysRequestable(categoryId: Long): Boolean
    fun isCategoryDelivery(categoryId: Long): Boolean
    fun isCategoryDeal(categoryId: Long): Boolean
    /**
     * Yields a nullable id, so callers must handle a booking that returns none.
     */
    suspend fun book(id: Long): Long?

    fun makeHidden(username: String): Boolean
    fun makeVisible(username: String): Boolean
    fun isHidden(username: String): Boolean
    fun removeAll()

    fun settings(): QueueSettings?
    fun routeData(): QueueRouteData?

    suspend fun cancelBooking(id: Long): Boolean

    // Favorite drivers
    suspend fun favoriteDrivers(): List<FavoriteDriverEntity>
    suspend fun addToFavorites(driverId: Long): Boolean
    suspend fun removeFromFavorites(driverId: Long): Boolean
    /**
     * Returns a nullable Boolean, so callers must handle a third outcome besides true and false.
     */
    fun isFavorite(driverId: Long): Boolean?
}
