/*
 * Builds the home screen's view of ride booking from four repositories and a location service.
 * Pickup and destination addresses live in AddressRepository, and the chosen category id lives in
 * EnvironmentRepository. loadDrivers refreshes DriverRepository for the current waypoints and then
 * corrects the selected category. categories() reads that refreshed state into CarClassInfo
 * entries, with price and fare text taken from queue tariffs or from the cheapest and dearest
 * listed drivers. createTask and cancelTask go through TripRepository and expect the addresses and
 * category to be set already.
 */
package com.quasavio.ee.business.home

import com.google.android.gms.maps.model.LatLng
import com.quasavio.ee.App
import com.quasavio.ee.AppComponent
import com.quasavio.ee.api.typeadapters.GeoRouteResponseTypeAdapter
import com.quasavio.ee.business.categories.CategoryStaticResources
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.data.address.AddressRepository
import com.quasavio.ee.data.drivers.DriverRepository
import com.quasavio.ee.data.entity.CreatedTaskInfoEntity
import com.quasavio.ee.data.entity.CurrentTaskEntity
import com.quasavio.ee.data.entity.QueueAppCategory
import com.quasavio.ee.data.entity.QueueItemEntity
import com.quasavio.ee.data.environment.EnvironmentRepository
import com.quasavio.ee.data.trip.TripRepository
import com.quasavio.ee.models.Address
import com.quasavio.ee.shared.account.domain.use_case.GetProfile
import com.quasavio.ee.shared.account.domain.use_case.GetUsername
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.location.LocationService
import com.quasavio.ee.shared.core.presentation.errors.toDisplayMessage
import com.quasavio.ee.shared.core.util.DateUtils
import com.quasavio.ee.shared.core.util.asString
import com.quasavio.ee.shared.core.util.changeTimeZone
import com.quasavio.ee.shared.core.util.getCurrentLocalDateTime
import com.quasavio.ee.shared.payment.domain.use_case.GetPaymentSettings
import com.quasavio.ee.shared.trip.domain.model.RideReasonData
import com.quasavio.ee.util.log.L
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlin.math.roundToInt

/**
 * Holds no booking state of its own; every read goes back to the injected repositories, so results
 * reflect whatever they hold at call time.
 */
class HomeServiceImpl(
    private val addressRepository: AddressRepository,
    private val environmentRepository: EnvironmentRepository,
    private val driverRepository: DriverRepository,
    private val tripRepository: TripRepository,
    private val locationService: LocationService
) : HomeService {

    /**
     * Resolved from Koin on first use and then reused; it is called as a function to get the
     * current payment settings each time.
     */
    private val getPaymentSettings: GetPaymentSettings by lazy {
        AppComponent.koin.get()
    }

    companion object {
        private const val TAG = "HomeService"
    }

    /**
     * Read from resources on every access and used as the prefix wherever the shown amount is a
     * lower bound, such as a starting price or the cheapest driver's fare.
     */
    private val fromString: String
        get() = App.instance.resources
            .getString(R.string.home_category_price_not_determined_prefix)

    init {
        L.d(TAG, "init")
    }

    override fun requestingTripId(): Long? {
        return tripRepository.requestingTripId()
    }

    override fun activeTrip(): CurrentTaskEntity? {
        return tripRepository.activeTrip()
    }

    /**
     * Converts the location service's own coordinate pair into a Maps LatLng; null until the
     * service has reported a location.
     */
    override fun getLastLocation(): LatLng? =
        locationService.lastLocation.value?.latLng?.let {
            LatLng(
                it.lat,
                it.lng
            )
        }

    /**
     * This address is written by createTask just before it sends a trip request.
     */
    override fun getLastTaskLocation(): LatLng? =
        environmentRepository.lastTaskPickAddress.value?.latLng

    override fun initLocationServices() {
        locationService.init()
    }

    /**
     * Returns null when no last trip id can be found or that trip is not in the unrated list;
     * otherwise it packs the trip, driver and tip details for the rating prompt.
     */
    override suspend fun checkUnratedTrip(): UnratedTripInfo? {
        // Refreshes unrated trips first so the unratedTrip lookup below sees current data.
        tripRepository.fetchUnratedTrips()
        val getProfile = AppComponent.koin.get<GetProfile>()
        // The repository's id wins; the profile's lastTripId is only a fallback, and a failed
        // profile call counts as no id.
        val lastTripId = tripRepository.lastTripId()
            ?: getProfile.invoke().getOrNull()?.lastTripId
            ?: return null
        val unratedTrip = tripRepository.unratedTrip(lastTripId) ?: return null
        // Tips count as given only when the amount is present and nonzero, so 0f means not given.
        val isTipsGiven = unratedTrip.task.tips != null && unratedTrip.task.tips != 0f
        // Any step returning null, such as an unparsable or missing deadline, leaves the deadline
        // null.
        val tipsAvailableUntilDate =
            DateUtils.parseDateTime(unratedTrip.options?.tips_available_until_at)
                ?.changeTimeZone()?.toInstant(TimeZone.currentSystemDefault())?.toEpochMilliseconds()
        val currentTime =
            getCurrentLocalDateTime().toInstant(TimeZone.currentSystemDefault())
                .toEpochMilliseconds()
        // A null deadline becomes 0 epoch millis, which is never after the current time, so tips
        // are then unavailable.
        val isTipsAvailable = (tipsAvailableUntilDate ?: 0) > currentTime
        return UnratedTripInfo(
            lastTripId,
            unratedTrip.task.price,
            unratedTrip.currency?.code,
            isTipsAvailable && !isTipsGiven,
            unratedTrip.task.payment_method_id,
            unratedTrip.driver?.id,
            unratedTrip.driver?.name,
            unratedTrip.driver?.photo,
            unratedTrip.driver?.is_favorite,
            unratedTrip.driver?.phone,
            unratedTrip.tokens?.amount
        )
    }

    override fun selectedPickupAddress(): Address? {
        return addressRepository.pickupAddress()
    }

    override fun setSelectedPickupAddress(address: Address?) {
        addressRepository.updatePickupAddress(address)
    }

    override fun selectedDestinationAddresses(): List<Address> {
        return addressRepository.destinationAddresses()
    }

    override fun setSelectedDestinationAddresses(address: List<Address>?) {
        // A null list is stored as empty, so the repository never receives null destinations.
        addressRepository.updateDestinationAddresses(address.orEmpty())
    }

    /**
     * Only fills the pickup when none is chosen; an existing pickup is never overwritten.
     */
    override suspend fun maybeUpdateEnvironmentOptions(address: Address) {
        L.d(
            TAG,
            "maybeUpdateEnvironmentOptions address = ${address.street}"
        )

        if (selectedPickupAddress() == null) {
            setSelectedPickupAddress(address)
        }
    }

    override suspend fun loadDrivers(
        delivery: Boolean,
        resetNonPreferableCategory: Boolean
    ): Result<Unit> {
        L.d(
            TAG,
            "loadDrivers: delivery = $delivery, " +
                    "resetNonPreferableCategory = $resetNonPreferableCategory"
        )

        // Without a pickup there is nothing to search from, so it fails with a bare Exception and
        // touches no repository state.
        val pickupAddress = addressRepository.pickupAddress() ?: return Result.failure(Exception())
        // The pickup is always the first waypoint, followed by the destinations in stored order.
        val addresses = listOf(pickupAddress) + addressRepository.destinationAddresses()

        val paymentMethod = getPaymentSettings().getSelectedPaymentMethod()
        // Credits are sent as true or left null, never false.
        val useCredits = if (getPaymentSettings().credits.isOn) true else null

        // Try to load items
        val searchParams = DriverRepository.SearchParams(
            waypoints = addresses,
            paymentMethod = paymentMethod,
            useClientBonus = useCredits,
            appCategoryTypes = if (delivery) listOf(2) else null
        )

        // The refresh result is kept, but the category correction below runs whether the refresh
        // succeeded or failed.
        val result = driverRepository.refreshGroupedDrivers(null, searchParams)
        val selectedCategoryId = environmentRepository.selectedCategory.value
        val queueCategories = driverRepository.categories()
        // The stored selection may point at a category that the latest search no longer returns;
        // in that case the cheapest category, if any, replaces it.
        val isSelectedCategoryPresent = queueCategories.any { it.id == selectedCategoryId }
        // no selected category, select cheapest one
        if (!isSelectedCategoryPresent) {
            driverRepository.cheapestCategoryId()
                ?.let { environmentRepository.updateSelectedCategory(it) }
        }

        if (resetNonPreferableCategory) {
            resetNonPreferableCategory(queueCategories)
        }

        // On failure exceptionOrNull is non-null, so the non-null assertion holds and the original
        // exception is passed on.
        return if (result.isSuccess) Result.success(Unit)
        else Result.failure(result.exceptionOrNull()!!)
    }

    /**
     * Runs resetNonActiveCategory first, so the non-preferable check works on a selection that may
     * already have moved.
     */
    private fun resetNonPreferableCategory(categories: List<QueueAppCategory>) {
        resetNonActiveCategory()
        val selectedCategoryId = environmentRepository.selectedCategory.value
        val currentCat =
            categories.firstOrNull { selectedCategoryId == it.id }
                ?: return
        // Only a category explicitly flagged non_preferable triggers a move; null or false leaves
        // the selection alone.
        if (currentCat.non_preferable != true) return

        val queueCategory = categories.firstOrNull { it.id == currentCat.id } ?: return
        val currentCategoryPosition = queueCategory.position

        // Calls categories() to get fresh CarClassInfo values, so requestability here uses the
        // same busy rules as the UI.
        val orderedCategories = this.categories().categories.sortedBy { it.position }
        // Searches upward first, in ascending position order, so the first match is the closest
        // higher position that is requestable and not a deal.
        val nearestCategory =
            orderedCategories
                .firstOrNull {
                    it.position > currentCategoryPosition &&
                            it.isRequestable &&
                            !driverRepository.isCategoryDeal(it.id)
                }
        if (nearestCategory != null) {
            environmentRepository.updateSelectedCategory(nearestCategory.id)
            return
        }
        // Reached only when no higher match exists; in ascending order this takes the lowest
        // qualifying position below the current one, and if none qualifies the selection stays.
        val prevCategory =
            orderedCategories
                .firstOrNull {
                    it.position < currentCategoryPosition &&
                            it.isRequestable &&
                            !driverRepository.isCategoryDeal(it.id)
                }
        if (prevCategory != null) {
            environmentRepository.updateSelectedCategory(prevCategory.id)
        }
    }

    /**
     * Sorting by descending position makes the first match below the current position the nearest
     * lower one. For positions 5, 4, 3 with 4 selected and not requestable, 3 is chosen if
     * requestable, otherwise any lower requestable one.
     */
    private fun resetNonActiveCategory() {
        val currentCategoryId = environmentRepository.selectedCategory.value
        val orderedCategories = this.categories().categories.sortedByDescending { it.position }
        val currentCategory =
            orderedCategories.firstOrNull { currentCategoryId == it.id } ?: return

        // A requestable selection, or a selection not found among the categories, is left
        // unchanged.
        if (currentCategory.isRequestable) return

        val leftCategory = orderedCategories.firstOrNull {
            it.isRequestable && it.position < currentCategory.position
        } ?: return

        environmentRepository.updateSelectedCategory(leftCategory.id)
    }

    override fun removeDrivers() {
        L.d(TAG, "removeDrivers")
        driverRepository.removeAll()
    }

    /**
     * Builds one CarClassInfo per category that has a queue id; a null settings object marks the
     * result as still loading.
     */
    override fun categories(): CarClassesInfo {
        L.d(TAG, "categories")
        val allCategories = driverRepository.categories()
        val settings = driverRepository.settings()
        val noSettings = settings == null
        val isDirectRequestEnabled = settings?.is_direct_request_enabled == true
        val isAutosearchEnabled = settings?.is_autosearch_enabled == true
        val allCategoriesInfo = mutableListOf<CarClassInfo>()
        allCategories.forEach { category ->
            val queueId = driverRepository.queueId(category.id)
            val fixPriceHash = driverRepository.fixPriceHash(category.id)
            // A category without a queue id is skipped entirely and never appears in the result.
            val info = (queueId ?: return@forEach).let { id ->
                buildCategory(category, id, fixPriceHash)
            }
            allCategoriesInfo.add(info)
        }
        // a single deal category never counts as all busy
        var isAllBusy = !(allCategoriesInfo.size == 1 && allCategoriesInfo.first().isDeal)
        allCategoriesInfo.forEach { category ->
            if (!category.isBusy) {
                isAllBusy = false
            }
        }

        // One requestable entry is enough for canRequest, even if all entries are busy.
        val isSomethingRequestable = allCategoriesInfo.any { it.isRequestable }

        return CarClassesInfo(
            isLoading = noSettings,
            isDirectRequestEnabled = isDirectRequestEnabled,
            isAutoSearchEnabled = isAutosearchEnabled,
            allBusy = isAllBusy,
            canRequest = isSomethingRequestable,
            categories = allCategoriesInfo
        )
    }

    override fun routePoints(): List<LatLng> {
        // Empty when there is no route or no polyline.
        return driverRepository.routeData()?.polyline
            ?.let { GeoRouteResponseTypeAdapter.listFromEncodedPath(it) }.orEmpty()
    }

    override fun setSelectedCategory(category: CarClassInfo?) {
        this.environmentRepository.updateSelectedCategory(category?.id)
    }

    /**
     * Returns the new trip id with a null message on success; on refusal or failure the id is null
     * and the message may also be null.
     */
    override suspend fun createTask(
        category: CarClassInfo,
        pickupAddress: Address,
        partnerSource: String?,
        comment: String?,
        rideReasonData: RideReasonData?
    ): Pair<Long?, String?> {
        L.d(TAG, "createTask")

        // Refuses while a request is being created, a requested trip exists or an active trip
        // exists, returning (null, null) without calling the server.
        if (
            tripRepository.isCreatingRequest() ||
            tripRepository.requestingTripId() != null ||
            tripRepository.activeTripId() != null
        ) {
            val error = "trying to create task while having active task"
            L.error(TAG, error)
            return Pair(null, null)
        }
        val destinationAddress = selectedDestinationAddresses()
        if (destinationAddress.isEmpty()) {
            val error = "trying to create task without destination address"
            L.error(TAG, error)
            // This message is hard-coded English rather than a string resource.
            return Pair(null, "Destination address is required")
        }

        val queueTariff = driverRepository.queueTariff(category.id)
        val settings = getPaymentSettings()
        val useCredit = if (settings.credits.isOn) true else null
        // The pickup is stored as the last task address before the request, so it is kept even if
        // the request then fails.
        environmentRepository.updateLastTaskPickAddress(pickupAddress)
        val createTripRequest = TripRepository.TripRequestParams(
            queueId = category.queueId,
            fixPriceHash = category.fixPriceHash,
            categoryId = category.id,
            tariffId = queueTariff?.id,
            driverId = null,
            driverUsername = null,
            draft = category.isDeal,
            waypoints = listOf(pickupAddress) + destinationAddress,
            cost = null,
            useClientBonus = useCredit,
            paymentMethod = settings.getSelectedPaymentMethod(),
            partnerSource = partnerSource,
            comment = comment,
            rideReasonData = rideReasonData
        )

        val result = tripRepository.requestTrip(createTripRequest)
        if (result.isSuccess) {
            return Pair(result.getOrThrow().id, null)
        } else {
            val error = result.exceptionOrNull()
            var errorMessage: String? = null
            if (error != null) {
                // A bad-request fix price error yields a null message, so the caller gets (null,
                // null), the same pair as the refusal case above.
                errorMessage = if (error is RemoteApiError.ClientOrigin &&
                    error.isBadRequest &&
                    error.errorCode == CreatedTaskInfoEntity.FIX_PRICE_ERROR_CODE
                ) {
                    null
                } else {
                    // Other errors become a display message resolved against the application
                    // context; a null conversion also leaves the message null.
                    error.toDisplayMessage()?.asString(App.instance)
                }
            }
            return Pair(null, errorMessage)
        }
    }

    override suspend fun cancelTask(): Boolean {
        L.d(TAG, "cancelTask[isCreatingRequest:${tripRepository.isCreatingRequest()}]")
        val result = tripRepository.cancelTrip(null, null)
        // Reports success only when the cancel call succeeded and no trip creation is still
        // running afterwards.
        return result && !tripRepository.isCreatingRequest()
    }

    override fun clearTripData() {
        tripRepository.clearActiveTripData()
    }

    override suspend fun reloadPaymentMethods(address: Address?) {
        L.d(TAG, "reloadPaymentMethods: $address")
        // With a non-null address it only fills a missing pickup via
        // maybeUpdateEnvironmentOptions; a null address does nothing.
        address?.let { maybeUpdateEnvironmentOptions(it) }
    }

    override fun getUserPhoneNumber(): String? =
        AppComponent.koin.get<GetUsername>().invoke()

    /**
     * Reads destinations and the selection on every call, so building all categories re-queries
     * them per category.
     */
    private fun buildCategory(
        queueCategory: QueueAppCategory,
        queueId: Long,
        fixPriceHash: String?
    ): CarClassInfo {
        val staticResources =
            CategoryStaticResources.forAppCategory(queueCategory)

        val hasDestination = selectedDestinationAddresses().isNotEmpty()
        val isSelected = environmentRepository.selectedCategory.value == queueCategory.id

        // Rounded to whole minutes, and values of zero or less become null; an ETA of 0.4 rounds
        // to 0 and is dropped.
        val etaMinutes: Int? = driverRepository.categoryEta(queueCategory.id)
            ?.roundToInt()
            ?.takeIf { it > 0 }
        val averageEtaMinutes: Int? = driverRepository.categoryAverageEta(queueCategory.id)
            ?.roundToInt()
            ?.takeIf { it > 0 }

        val isDeal = driverRepository.isCategoryDeal(queueCategory.id)
        val isDelivery = driverRepository.isCategoryDelivery(queueCategory.id)
        val isBusyForce = driverRepository.isCategoryBusy(queueCategory.id)
        // A deal needs a destination, so without one it is shown busy even when drivers are free.
        val isBusy = isBusyForce || (isDeal && !hasDestination)
        // Always-requestable overrides busy, except for a deal without a destination. For example,
        // a deal with the flag set and no destination gives isBusy true, isAlwaysRequestable false
        // and isRequestable false.
        val isAlwaysRequestable =
            driverRepository.isCategoryAlwaysRequestable(queueCategory.id) && (!isDeal || hasDestination)
        val isRequestable = !isBusy || isAlwaysRequestable

        // Without repository settings the price is an all-null placeholder.
        val price = driverRepository.settings()?.let {
            priceText(queueCategory.id, isBusy, isAlwaysRequestable, it.is_fixprice_enabled == true)
        } ?: CarClassPrice(null, null, null, null, null, null)

        val screenedDeal = isDeal && !hasDestination

        val categoryInfo = CarClassInfo(
            id = queueCategory.id,
            flag = queueCategory.flag,
            queueId = queueId,
            fixPriceHash = fixPriceHash,
            position = queueCategory.position,
            isDeal = isDeal,
            isDelivery = isDelivery,
            isDisabledByNoDestination = screenedDeal,
            selected = isSelected,
            iconBgColor = staticResources.iconBgColor,
            title = staticResources.title,
            description = staticResources.description,
            isBusy = isBusy,
            isRequestable = isRequestable,
            price = price,
            eta = etaMinutes,
            averageEta = averageEtaMinutes,
            startFare = categoryStartFare(queueCategory.id),
            kmFare = categoryKmFare(queueCategory.id),
            timeFare = categoryTimeFare(queueCategory.id),
            waitingFare = categoryWaitingFare(queueCategory.id),
            additionalFee = categoryAdditionalFee(queueCategory.id),
            minimumFare = categoryMinimumFare(queueCategory.id)
        )

        return categoryInfo
    }

    /**
     * Chooses price text in a fixed order: the busy path, then the queue tariff's fixed price,
     * then a range or single price from the listed drivers.
     */
    private fun priceText(
        queueCategoryId: Long,
        isBusy: Boolean,
        isAlwaysRequestable: Boolean,
        isFixPriceEnabled: Boolean
    ): CarClassPrice {
        // The prefix is only set when fix price is disabled; with fix price enabled it is null.
        val defaultPrefix = if (!isFixPriceEnabled) {
            App.instance.resources.getString(R.string.home_category_price_determined_prefix)
        } else {
            null
        }
        // A busy category shows a price only when it is still always requestable and has a queue
        // tariff; otherwise every field is null.
        if (isBusy) {
            val tariff = driverRepository.queueTariff(queueCategoryId)
                ?: return CarClassPrice(null, null, null, null, null, null)
            if (!isAlwaysRequestable) {
                return CarClassPrice(null, null, null, null, null, null)
            }

            val currencySign = tariff.currency.sign
            val currencyCode = tariff.currency.code
            var nextFixPrice: Float? = null
            var nextFixPriceText: String? = null

            val fixedPrice = tariff.fixed_price
            val fullPrice = tariff.full_price

            return if (fixedPrice != null) {
                // One decimal with the sign appended, in the default locale; a fixed price of
                // 12.34 with sign € gives "12.3€".
                nextFixPriceText = String.format("%.1f%s", fixedPrice, currencySign)
                nextFixPrice = fixedPrice
                CarClassPrice(currencyCode, defaultPrefix, nextFixPriceText, nextFixPrice, fullPrice?.let { String.format("%.1f%s", it, currencySign) }, tariff.full_price)
            } else {
                tariff.starting_from?.let {
                    nextFixPriceText = String.format("%.1f%s", it, currencySign)
                    nextFixPrice = it
                }
                // With no fixed price this shows the starting price with the lower-bound prefix; a
                // missing starting price gives empty text rather than null.
                CarClassPrice(currencyCode, fromString, nextFixPriceText.orEmpty(), nextFixPrice, fullPrice?.let { String.format("%.1f%s", it, currencySign) }, tariff.full_price)
            }
        }

        val queueTariff = driverRepository.queueTariff(queueCategoryId)
        val fixedPrice = queueTariff?.fixed_price
        // When not busy, a queue tariff with a fixed price takes precedence over any driver
        // prices.
        if (queueTariff != null && fixedPrice != null) {
            val currencySign = queueTariff.currency.sign
            val currencyCode = queueTariff.currency.code
            val nextFixPrice = fixedPrice
            val fixPriceText = String.format("%.1f%s", fixedPrice, currencySign)
            val fullPrice = queueTariff.full_price?.let { String.format("%.1f%s", it, currencySign) }
            return CarClassPrice(currencyCode, defaultPrefix, fixPriceText, nextFixPrice, fullPrice, queueTariff.full_price)
        }

        // take the cheapest and the most expensive visible drivers of this category
        // and form the price display from their tariffs:
        // differing fixed prices are displayed in range format,
        // otherwise the cheapest driver's fixed price or starting price is shown

        val carClassDrivers = mostCheapAndMostExpensiveDrivers(queueCategoryId)
            ?: return CarClassPrice(null, null, null, null, null, null)

        val mostCheapDriver = carClassDrivers.first
        val mostExpensiveDriver = carClassDrivers.second

        val mostCheapFixPrice: Float? = mostCheapDriver.tariff.fixed_price
        val mostCheapFullPriceNumber: Float? = mostCheapDriver.tariff.full_price
        val mostExpensiveFixPrice: Float? = mostExpensiveDriver.tariff.fixed_price
        val mostExpensiveFullPriceNumber: Float? = mostExpensiveDriver.tariff.full_price

        val currencySign = mostCheapDriver.tariff.currency.sign
        val currencyCode = mostCheapDriver.tariff.currency.code
        var nextFixPriceText: String? = null

        // The range is used only when both ends have fixed prices that differ after rounding. For
        // example, 9.6 and 12.2 round to 10 and 12 and give "10 – 12€", but 9.8 and 10.2 both
        // round to 10 and fall through to a single price.
        if (mostCheapFixPrice != null &&
            mostExpensiveFixPrice != null &&
            mostCheapFixPrice.roundToInt() != mostExpensiveFixPrice.roundToInt()
        ) {
            nextFixPriceText = String.format(
                "%d – %d%s",
                mostCheapFixPrice.roundToInt(),
                mostExpensiveFixPrice.roundToInt(),
                currencySign
            )

            // The full price range appears only when both drivers have a full price; otherwise it
            // stays null.
            var fullPriceText: String? = null
            if (mostCheapFullPriceNumber != null && mostExpensiveFullPriceNumber != null) {
                fullPriceText = String.format(
                    "%d – %d%s",
                    mostCheapFullPriceNumber.roundToInt(),
                    mostExpensiveFullPriceNumber.roundToInt(),
                    currencySign
                )
            }
            // The range has no prefix, and its numeric price is the most expensive fixed price.
            return CarClassPrice(
                currencyCode,
                null,
                nextFixPriceText,
                mostExpensiveFixPrice,
                fullPriceText,
                mostExpensiveFullPriceNumber
            )
        }

        // A cheapest driver without a fixed price shows its starting price marked as a lower
        // bound; with a fixed price it uses the default prefix instead.
        val drawText =
            if (mostCheapFixPrice == null) fromString else defaultPrefix
        val drawPrice = if (mostCheapFixPrice != null) {
            mostCheapFixPrice
        } else {
            mostCheapDriver.tariff.starting_from
        }

        nextFixPriceText = drawPrice?.let { String.format("%.1f%s", it, currencySign) }
        val fullPriceText =
            mostCheapFullPriceNumber?.let { String.format("%.1f%s", it, currencySign) }

        return CarClassPrice(
            currencyCode,
            drawText,
            nextFixPriceText,
            drawPrice,
            fullPriceText,
            mostCheapFullPriceNumber
        )
    }

    /**
     * Uses the queue tariff's exact fare when there is one; otherwise it falls back to the
     * cheapest driver's fare with the lower-bound prefix. Null means neither source exists.
     */
    private fun categoryStartFare(queueCategoryId: Long): String? {
        val queueTariff = driverRepository.queueTariff(queueCategoryId)
        if (queueTariff != null) {
            return String.format("%.2f%s", queueTariff.fare_start, queueTariff.currency.sign)
        }
        val mostCheap = mostCheapDriver(queueCategoryId)
        if (mostCheap != null) {
            return String.format(
                "%s %.2f%s",
                fromString, mostCheap.tariff.fare_start, mostCheap.tariff.currency.sign
            )
        }
        return null
    }

    private fun categoryKmFare(queueCategoryId: Long): String? {
        val queueTariff = driverRepository.queueTariff(queueCategoryId)
        if (queueTariff != null) {
            return String.format("%.2f%s", queueTariff.fare_km, queueTariff.currency.sign)
        }
        val mostCheap = mostCheapDriver(queueCategoryId)
        if (mostCheap != null) {
            return String.format(
                "%s %.2f%s",
                fromString, mostCheap.tariff.fare_km, mostCheap.tariff.currency.sign
            )
        }
        return null
    }

    private fun categoryTimeFare(queueCategoryId: Long): String? {
        val queueTariff = driverRepository.queueTariff(queueCategoryId)
        if (queueTariff != null) {
            return String.format("%.2f%s", queueTariff.time_tariff_minute, queueTariff.currency.sign)
        }
        val mostCheap = mostCheapDriver(queueCategoryId)
        if (mostCheap != null) {
            // The driver tariff holds an hourly rate, so it is divided by 60 to match the queue
            // tariff's per-minute value.
            return String.format(
                "%s %.2f%s",
                fromString, mostCheap.tariff.hour_tariff / 60, mostCheap.tariff.currency.sign
            )
        }
        return null
    }

    private fun categoryWaitingFare(queueCategoryId: Long): String? {
        val queueTariff = driverRepository.queueTariff(queueCategoryId)
        if (queueTariff != null) {
            // Waiting time has no driver fallback; the result is null unless the queue tariff has
            // a paid waiting fare.
            return queueTariff.fare_paid_wait_time?.let { fareWaitingTime ->
                String.format("%.2f%s", fareWaitingTime, queueTariff.currency.sign)
            }
        }
        return null
    }

    private fun categoryAdditionalFee(queueCategoryId: Long): String? {
        val queueTariff = driverRepository.queueTariff(queueCategoryId)
        if (queueTariff != null) {
            // Like waiting fare, only the queue tariff supplies this, and a missing fee gives
            // null.
            return queueTariff.additional_fee?.let {
                String.format("%.2f%s", it, queueTariff.currency.sign)
            }
        }
        return null
    }

    private fun categoryMinimumFare(queueCategoryId: Long): String? {
        val queueTariff = driverRepository.queueTariff(queueCategoryId)
        if (queueTariff != null) {
            return String.format("%.2f%s", queueTariff.min_final_cost, queueTariff.currency.sign)
        }
        val mostCheapDriver = mostCheapDriver(queueCategoryId)
        if (mostCheapDriver != null) {
            // Without a queue tariff, the cheapest driver's starting price stands in for the
            // minimum fare, prefixed as a lower bound.
            return mostCheapDriver.tariff.starting_from?.let {
                String.format(
                    "%s %.2f%s",
                    fromString,
                    it,
                    mostCheapDriver.tariff.currency.sign
                )
            }
        }
        return null
    }

    /**
     * Looks through the category's whole queue rather than only visible drivers, ordered by
     * starting price, and returns null for a missing or empty queue.
     */
    private fun mostCheapDriver(categoryId: Long): QueueItemEntity? {
        return driverRepository.queue(categoryId)
            ?.sortedWith(Comparator { t, t2 ->
                val fromTaxiPrice = t.tariff.starting_from
                val toTaxiPrice = t2.tariff.starting_from
                // Drivers whose starting price is missing sort after those that have one.
                nullsLast<Float>().compare(fromTaxiPrice, toTaxiPrice)
            })?.firstOrNull()
    }

    /**
     * Uses only visible drivers; a single driver is returned as both cheapest and most expensive.
     */
    private fun mostCheapAndMostExpensiveDrivers(queueCategoryId: Long): Pair<QueueItemEntity, QueueItemEntity>? {
        val queue = driverRepository.queueOfVisible(queueCategoryId) ?: return null
        val sortedQueue =
            queue.sortedWith(Comparator { driverA: QueueItemEntity, driverB: QueueItemEntity ->
                val seqFixPrice = driverA.tariff.fixed_price
                val seqPrice = driverA.tariff.starting_from
                val nextFixPrice = driverB.tariff.fixed_price
                val nextPrice = driverB.tariff.starting_from
                // Fixed prices are compared only when both drivers have one. Otherwise starting
                // prices are compared, a missing one sorting last. A driver with a fixed price and
                // one with only a starting price are therefore ordered by starting price.
                if (seqFixPrice != null && nextFixPrice != null) {
                    seqFixPrice.compareTo(nextFixPrice)
                } else {
                    nullsLast<Float>().compare(seqPrice, nextPrice)
                }
            })
        // After the sort, first is the cheapest and last the most expensive, under the ordering
        // rules above.
        return if (sortedQueue.isNotEmpty()) {
            Pair(sortedQueue.first(), sortedQueue.last())
        } else null
    }
}
