/*
 * Keeps an in-memory cache of driver queues, per-category data, queue settings, route data, driver
 * visibility flags and favorite drivers, filled from ApiService responses. Every network call goes
 * through withExpBackDelayOnError, which retries some failures with a doubling delay before the
 * Result is logged and inspected. refreshGroupedDrivers writes the per-category maps, and the
 * synchronous getters read those maps. Until a refresh has succeeded, those getters return null,
 * empty or default values. Visibility is keyed by driver login and is consulted by the
 * visible-driver queries, while favorites are keyed by driver id. removeAll clears the queue state
 * but leaves the favorite data in place.
 */
package com.quasavio.ee.data.drivers

import com.quasavio.ee.data.entity.FavoriteDriverEntity
import com.quasavio.ee.data.entity.QueueAppCategory
import com.quasavio.ee.data.entity.QueueCategorizedEntity
import com.quasavio.ee.data.entity.QueueCategorizedResponse
import com.quasavio.ee.data.entity.QueueCategorySettings
import com.quasavio.ee.data.entity.QueueCategoryTariffEntity
import com.quasavio.ee.data.entity.QueueItemEntity
import com.quasavio.ee.data.entity.QueueRouteData
import com.quasavio.ee.data.entity.QueueSettings
import com.quasavio.ee.data.network.ApiService
import com.quasavio.ee.shared.core.data.getApiResLog
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.payment.domain.model.PaymentMethodType
import com.quasavio.ee.util.log.L
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class DriverRepositoryImpl(private val api: ApiService) : DriverRepository {

    companion object {
        private const val TAG = "DriverRepository"
    }

    init {
        L.d(TAG, "init")
    }

    override suspend fun refreshGroupedDrivers(
        categoryId: Long?,
        params: DriverRepository.SearchParams,
    ): Result<QueueCategorizedResponse> {
        L.d(TAG, "refreshGroupedDrivers[categoryId:$categoryId]")

        // The payment method supplies a filter for every type, while the contract company and
        // group ids are sent only when the type is PaymentMethodType.Contract and are null
        // otherwise.
        val result = withExpBackDelayOnError {
            api.searchDriversGrouped(
                route = params.waypoints,
                paymentMethod = params.paymentMethod.type.filter,
                contractCompanyId = (params.paymentMethod.type as? PaymentMethodType.Contract)?.contractCompanyId,
                contractGroupId = (params.paymentMethod.type as? PaymentMethodType.Contract)?.contractGroupId,
                appCategoryId = categoryId,
                useClientBonus = params.useClientBonus,
                appCategoryTypes = params.appCategoryTypes,
            )
        }

        result
            .onSuccess { L.d(TAG, "refreshGroupedDrivers[categoryId:$categoryId] Success") }
            .onFailure { L.d(TAG, "refreshGroupedDrivers[categoryId:$categoryId] Failure: ${getApiResLog(it)}") }

        // Cached state changes only on success, so a failed refresh returns the failure and leaves
        // every map as it was. Settings are replaced in both branches.
        result.getOrNull()?.let { data ->
            settings = data.settings

            // update a single category queue
            if (categoryId != null) {
                // The category's old entries are dropped before the lookup. If the response no
                // longer lists this category, it disappears from the cache instead of keeping
                // stale data.
                groupedByClassesQueue.remove(key = categoryId)
                groupedByClassesQueueId.remove(key = categoryId)
                groupedByClassesFixPriceHash.remove(key = categoryId)
                data.categories
                    ?.firstOrNull { item -> item.category.id == categoryId }
                    ?.also { categorized ->
                        groupedByClassesQueue.put(key = categoryId, value = categorized)
                        groupedByClassesQueueId.put(key = categoryId, value = data.queue_id)

                        // When fix price is not enabled no hash is stored, so fixPriceHash returns
                        // null for this category after the removal above.
                        if (data.settings.is_fixprice_enabled == true) {
                            groupedByClassesFixPriceHash.put(key = categoryId, value = data.fixprice_hash)
                        }

                        // Drivers in the refreshed queue lose their explicit visibility flag. This
                        // makes them visible again, since isHidden treats a missing entry as not
                        // hidden.
                        categorized.queue.forEach { visibility.remove(it.driver.login) }
                    }
            }
            // update every category queue
            else {
                // A full refresh wipes all visibility flags and category maps. Route data is
                // replaced only here, not on a single-category refresh.
                visibility.clear()
                groupedByClassesQueue.clear()
                groupedByClassesQueueId.clear()
                groupedByClassesFixPriceHash.clear()
                routeData = data.route_data

                // When autosearch is not enabled the maps stay empty, so categories() returns an
                // empty list and queue lookups by id return null.
                if (data.settings.is_autosearch_enabled == true) {
                    data.categories?.forEach {
                        groupedByClassesQueue[it.category.id] = it
                        groupedByClassesQueueId[it.category.id] = data.queue_id

                        if (data.settings.is_fixprice_enabled == true) {
                            groupedByClassesFixPriceHash[it.category.id] = data.fixprice_hash
                        }
                    }
                }
            }
        }

        return result
    }

    /**
     * The favorite map and favoriteDrivers are not touched here, so favorite flags survive a reset
     * of the queue state.
     */
    override fun removeAll() {
        L.d(TAG, "removeAll")

        visibility.clear()
        defaultQueueId = null
        defaultFixPriceHash = null
        defaultQueue = emptyList()
        settings = null
        groupedByClassesQueue.clear()
        groupedByClassesQueueId.clear()
        groupedByClassesFixPriceHash.clear()
        routeData = null
    }

    override suspend fun book(id: Long): Long? {
        L.d(TAG, "book:$id")

        return withExpBackDelayOnError {
            api.tryBookDriver(id = id)
        }
            .onSuccess { L.d(TAG, "book:$id Success") }
            .onFailure { L.d(TAG, "book:$id Failure: ${getApiResLog(it)}") }
            .getOrNull()?.let {
                // booking_expires_after is multiplied by 1000 and added to the millisecond clock,
                // giving an absolute expiry time; for example, 90 becomes now plus 90000 ms. A
                // failed call yields null.
                System.currentTimeMillis() + it.booking_expires_after * 1000
            }
    }

    override suspend fun cancelBooking(id: Long): Boolean {
        L.d(TAG, "cancelBooking:$id")

        return withExpBackDelayOnError {
            api.cancelDriverBooking(id = id)
        }
            .onSuccess { L.d(TAG, "cancelBooking:$id Success") }
            .onFailure { L.d(TAG, "cancelBooking:$id Failure: ${getApiResLog(it)}") }.isSuccess
    }

    override fun makeVisible(username: String): Boolean {
        L.d(TAG, "makeVisible[username:$username]")

        // Returns false when the login is in no cached queue or already has an explicit visible
        // flag. A driver with no entry is already visible, yet it still gets an explicit true
        // stored and the method returns true.
        return when {
            !foundInAnyQueue(username) -> return false
            visibility.entries.any { (u, v) -> u == username && v } -> return false
            else -> {
                visibility[username] = true
                true
            }
        }
    }

    override fun makeHidden(username: String): Boolean {
        L.d(TAG, "makeHidden[username:$username]")

        // Mirrors makeVisible: returns false for an unknown or already hidden login, otherwise
        // stores false so that isHidden and visibleFilter exclude the driver.
        return when {
            !foundInAnyQueue(username) -> return false
            visibility.entries.any { (u, v) -> u == username && !v } -> return false
            else -> {
                visibility[username] = false
                true
            }
        }
    }

    /**
     * Only an explicit false counts as hidden. Logins with no entry, including those whose flag a
     * refresh removed, are treated as visible.
     */
    override fun isHidden(username: String): Boolean = visibility.entries.any { (u, v) ->
        u == username && !v
    }

    override fun settings(): QueueSettings? = settings

    /**
     * Sorted ascending by the category position field.
     */
    override fun categories(): List<QueueAppCategory> = groupedByClassesQueue
        .values
        .map { it.category }
        .sortedBy(QueueAppCategory::position)

    override fun routeData(): QueueRouteData? = routeData

    /**
     * A null categoryId selects the default queue fields, which removeAll resets. A non-null id
     * reads the per-category map and yields null for an uncached category.
     */
    override fun queueId(categoryId: Long?): Long? = when (categoryId != null) {
        true -> groupedByClassesQueueId[categoryId]
        else -> defaultQueueId
    }

    override fun fixPriceHash(categoryId: Long?): String? = when (categoryId != null) {
        true -> groupedByClassesFixPriceHash[categoryId]
        else -> defaultFixPriceHash
    }

    override fun queue(categoryId: Long?): List<QueueItemEntity>? = when (categoryId != null) {
        true -> groupedByClassesQueue[categoryId]?.queue
        else -> defaultQueue
    }

    /**
     * Picks the cached category with the smallest position value, or null when none is cached. On
     * a tie, the first one met in map iteration order wins.
     */
    override fun cheapestCategoryId(): Long? = groupedByClassesQueue.values
        .minByOrNull {
            it.category.position
        }
        ?.category
        ?.id

    override fun queueTariff(categoryId: Long): QueueCategoryTariffEntity? =
        groupedByClassesQueue[categoryId]?.tariff

    override fun categoryEta(categoryId: Long): Float? =
        groupedByClassesQueue[categoryId]?.estimation?.time

    override fun categoryAverageEta(categoryId: Long): Float? =
        groupedByClassesQueue[categoryId]?.estimation?.average_time

    override fun queueOfVisible(categoryId: Long): List<QueueItemEntity>? =
        queue(categoryId)?.filter(visibleFilter)

    override fun firstVisible(categoryId: Long): QueueItemEntity? =
        queue(categoryId)?.firstOrNull(visibleFilter)

    override fun isCategoryAlwaysRequestable(categoryId: Long): Boolean =
        groupedByClassesQueue[categoryId]?.settings?.is_autosearch_always_enabled ?: false

    override fun isCategoryDeal(categoryId: Long): Boolean =
        groupedByClassesQueue[categoryId]?.settings?.is_deal_category ?: false

    /**
     * True only when settings exist, the category is a deal category and its type equals
     * CATEGORY_TYPE_DELIVERY; missing settings give false.
     */
    override fun isCategoryDelivery(categoryId: Long): Boolean =
        groupedByClassesQueue[categoryId]?.settings.let {
            it?.is_deal_category == true && it.category_type == QueueCategorySettings.CATEGORY_TYPE_DELIVERY
        }

    /**
     * True when no driver in the cached queue passes visibleFilter, which includes an empty queue.
     * An uncached category also counts as busy.
     */
    override fun isCategoryBusy(categoryId: Long): Boolean =
        groupedByClassesQueue[categoryId]?.queue?.any(predicate = visibleFilter)?.not() ?: true

    /**
     * Searches every category queue first, then the default queue, matching on driver login.
     * makeVisible and makeHidden use it to refuse logins that are not cached.
     */
    private fun foundInAnyQueue(username: String): Boolean {
        for ((_, q) in groupedByClassesQueue.entries) {
            q.queue.firstOrNull { it.driver.login == username }?.let {
                return true
            }
        }

        defaultQueue.firstOrNull { it.driver.login == username }?.let {
            return true
        }

        return false
    }

    /**
     * Goes through isHidden on each call, so changes from makeHidden or a refresh apply to later
     * queue queries without rebuilding anything.
     */
    private var visibleFilter: (QueueItemEntity) -> Boolean = { !isHidden(it.driver.login) }

    override suspend fun favoriteDrivers(): List<FavoriteDriverEntity> {
        L.d(TAG, "favoriteDrivers")

        withExpBackDelayOnError {
            api.favoriteDrivers()
        }
            .onSuccess { L.d(TAG, "favoriteDrivers Success") }
            .onFailure { L.d(TAG, "favoriteDrivers Failure: ${getApiResLog(it)}") }
            .takeIf(Result<List<FavoriteDriverEntity>>::isSuccess)
            ?.also {
                // On success the list is replaced and each returned id is marked favorite. Ids
                // missing from the new list keep whatever flag they had before.
                favoriteDrivers = it.getOrThrow()
                favoriteDrivers.forEach { favDriver -> favorite[favDriver.driver_id] = true }
            }

        // On failure the previously cached list is returned, which is empty before the first
        // success.
        return favoriteDrivers
    }

    override suspend fun addToFavorites(driverId: Long): Boolean {
        L.d(TAG, "addToFavorites[$driverId]")

        return withExpBackDelayOnError {
            api.addDriverToFavourites(driverId = driverId)
        }
            .onSuccess { L.d(TAG, "addToFavorites[$driverId] Success") }
            .onFailure { L.d(TAG, "addToFavorites[$driverId] Failure: ${getApiResLog(it)}") }
            .apply {
                // A ClientOrigin conflict also sets the flag to true, but the method still returns
                // false because only isSuccess is returned.
                when {
                    isSuccess -> favorite[driverId] = true
                    else -> exceptionOrNull().apply {
                        if (this is RemoteApiError.ClientOrigin && isConflict) {
                            favorite[driverId] = true
                        }
                    }
                }
            }.isSuccess
    }

    override suspend fun removeFromFavorites(driverId: Long): Boolean {
        L.d(TAG, "removeFromFavorites[$driverId]")

        return withExpBackDelayOnError {
            api.removeDriverFromFavourites(driverId = driverId)
        }
            .onSuccess { L.d(TAG, "removeFromFavorites[$driverId] Success") }
            .onFailure { L.d(TAG, "removeFromFavorites[$driverId] Failure: ${getApiResLog(it)}") }
            .apply {
                // As in addToFavorites, a ClientOrigin conflict clears the flag even though the
                // returned value is false.
                when {
                    isSuccess -> favorite[driverId] = false
                    else -> exceptionOrNull().apply {
                        if (this is RemoteApiError.ClientOrigin && isConflict) {
                            favorite[driverId] = false
                        }
                    }
                }
            }.isSuccess
    }

    /**
     * Null means no add, remove or favorites load has touched this id yet.
     */
    override fun isFavorite(driverId: Long): Boolean? = favorite[driverId]

    // Repeats the call with an exponentially growing delay while the error is retryable
    // (network error, too many requests or server error) and its retry budget is not used up.
    private suspend inline fun <T> withExpBackDelayOnError(
        config: RetryConfig = RetryConfig.default,
        block: () -> Result<T>,
    ): Result<T> {
        // Each retryable kind has its own counter, so their budgets are separate, but all kinds
        // share one backoff value.
        var networkRetries = 0
        var tooManyRequestsRetries = 0
        var serverErrorRetries = 0
        // Delays double from 200 ms whatever the error kind: 200, 400, 800 ms. With a network
        // budget of 3, the block runs four times, after waits totaling 1400 ms, before the last
        // failure is returned.
        var backoff = 200L
        while (true) {
            val result = block()
            if (result.isSuccess) return result
            // A cancellation is returned at once, so a cancelled coroutine does not keep retrying.
            when (val error = result.exceptionOrNull()) {
                null -> Unit
                is CancellationException -> return result
                is NetworkingError -> {
                    // The counter is compared before it is increased, so the budget counts retries
                    // after the first call. A budget of 0 returns the first failure.
                    if (networkRetries == config.retriesOnNetworkError) return result
                    networkRetries++
                }
                is RemoteApiError.ClientOrigin -> {
                    // Client errors other than too many requests are never retried.
                    if (!error.isTooManyRequests ||
                        tooManyRequestsRetries == config.retriesOnTooManyRequests
                    ) return result
                    tooManyRequestsRetries++
                }
                else -> {
                    // Only RemoteSystem errors with status 500 or above are retried. Every other
                    // failure, including a RemoteSystem error below 500, is returned at once.
                    if (error !is RemoteApiError.RemoteSystem ||
                        error.status.value < HttpStatusCode.InternalServerError.value ||
                        serverErrorRetries == config.retriesOnServerError
                    ) return result
                    serverErrorRetries++
                }
            }
            delay(backoff)
            backoff *= 2
        }
    }

    private var defaultQueueId: Long? = null
    private var defaultFixPriceHash: String? = null
    private var defaultQueue: List<QueueItemEntity> = emptyList()
    /**
     * Maps a login to its explicit visibility flag, and a missing login means visible. A full
     * refresh clears all entries, and a category refresh clears them per driver.
     */
    private var visibility: MutableMap<String, Boolean> = mutableMapOf()
    private var settings: QueueSettings? = null
    /**
     * Maps a category id to its cached entry. This map, the queue id map and the fix price hash
     * map are cleared and filled together by refreshGroupedDrivers.
     */
    private var groupedByClassesQueue: MutableMap<Long, QueueCategorizedEntity> = mutableMapOf()
    private var groupedByClassesQueueId: MutableMap<Long, Long> = mutableMapOf()
    private var groupedByClassesFixPriceHash: MutableMap<Long, String?> = mutableMapOf()
    private var routeData: QueueRouteData? = null
    private var favoriteDrivers: List<FavoriteDriverEntity> = emptyList()
    /**
     * Maps a driver id to its favorite flag. The flag is set by favoriteDrivers, addToFavorites
     * and removeFromFavorites and is not cleared by removeAll.
     */
    private var favorite = mutableMapOf<Long, Boolean>()
}
