/*
 * Turns the driver queue held by DriverRepository into display models for the selected category.
 * It also passes booking, trip request, cancel and favorite actions on to the repositories.
 * loadAll can first refresh the grouped drivers from the pickup and destination addresses and the
 * payment settings, then maps each queue entry of the selected category through buildItemModel.
 * buildItemModel formats the ETA, price and distance strings, and reads TripRepository state to
 * mark the requested driver and to disable the other drivers while a trip is active. When an
 * expired booking or a failed request hides a driver, DriverVisibilityChanged is broadcast.
 */
package com.quasavio.ee.business.drivers

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import com.quasavio.ee.App
import com.quasavio.ee.AppComponent
import com.quasavio.ee.business.categories.CategoryStaticResources
import com.quasavio.ee.business.language.getFlagImgResource
import com.quasavio.ee.calculateEta
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.data.address.AddressRepository
import com.quasavio.ee.data.drivers.DriverRepository
import com.quasavio.ee.data.entity.CreatedTaskInfoEntity
import com.quasavio.ee.data.entity.QueueAppCategory
import com.quasavio.ee.data.entity.QueueItemEntity
import com.quasavio.ee.data.environment.EnvironmentRepository
import com.quasavio.ee.data.trip.TripRepository
import com.quasavio.ee.event.DriverVisibilityChanged
import com.quasavio.ee.event.Events
import com.quasavio.ee.presentation.common.CustomTypefaceSpan
import com.quasavio.ee.presentation.fontFiraSansMedium3
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.presentation.errors.toDisplayMessage
import com.quasavio.ee.shared.core.util.asString
import com.quasavio.ee.shared.payment.domain.use_case.GetPaymentSettings
import com.quasavio.ee.shared.trip.domain.model.RideReasonData
import com.quasavio.ee.ui.common.Colors
import com.quasavio.ee.util.getDp
import com.quasavio.ee.util.log.L
import java.util.Locale
import kotlin.math.roundToInt

internal class DriversServiceImpl(
    private val addressRepository: AddressRepository,
    private val environmentRepository: EnvironmentRepository,
    private val driverRepository: DriverRepository,
    private val tripRepository: TripRepository,
) : DriversService {

	/**
	 * Resolved from Koin on first use, which is the first call to request or refreshDrivers.
	 */
	private val getPaymentSettings by lazy { AppComponent.koin.get<GetPaymentSettings>() }

	/**
	 * These unit and label strings are read once, when the service is constructed.
	 */
	private val privateTaxisStr: String = App.instance.resources.getString(R.string.private_taxis)

	private val unitMinStr: String = App.instance.resources.getString(R.string.min)

	private val unitKmStr: String = App.instance.resources.getString(R.string.km)

	/**
	 * Uppercased with Locale.ROOT and put in front of any price that has no fixed value.
	 */
	private val priceFrom: String =
		App.instance.resources.getString(R.string.home_category_price_not_determined_prefix)
			.uppercase(Locale.ROOT)

	init {
		L.d(TAG, "init")
	}

	override suspend fun loadAll(
		forceRefresh: Boolean,
	): List<ListItem> {
		L.d(TAG, "loadAll[forceRefresh:$forceRefresh]")

		if (forceRefresh) {
			refreshDrivers()
		}

		val items = ArrayList<ListItem>()

		val selectedCategoryId = environmentRepository.selectedCategory.value

		val categories = driverRepository.categories()

		// A null selection matches nothing, and deal categories are skipped, so either case
		// returns an empty list.
		val selectedCategory = categories.filter {
			selectedCategoryId != null && it.id == selectedCategoryId
		}.filter {
			!driverRepository.isCategoryDeal(it.id)
		}.firstOrNull()

		if (selectedCategory != null) {
			val drivers = getDrivers(selectedCategory)

			if (drivers?.isNotEmpty() == true) {
				items.addAll(drivers)
			}

			// A spacer goes after the drivers only when there is at least one; bigGap is false for
			// 1 driver and true for 3.
			val hasDrivers = (drivers?.size ?: 0) > 0
			val bigGap = (drivers?.size ?: 0) > 1
			if (hasDrivers) {
				items.add(EmptySpaceModel(selectedCategory.id, selectedCategory.id, bigGap))
			}
		}


		// Returns a read-only copy of the collected items.
		return items.toList()
	}

	/**
	 * Rebuilds the model of one driver, found by login, in the given category. Returns null when
	 * the category, the queue id or the queue is missing, or when no entry has that login.
	 */
	override fun updatedModel(categoryId: Long, username: String): DriversItemModel? {
		L.d(TAG, "updatedModel[categoryId:$categoryId][username:$username]")
		val category = driverRepository.categories().firstOrNull {
			it.id == categoryId
		} ?: return null
		val queueId = driverRepository.queueId(category.id) ?: return null
		val fixPriceHash = driverRepository.fixPriceHash(category.id)
		val staticResources = CategoryStaticResources.forAppCategory(category)
		val queue = driverRepository.queue(categoryId) ?: return null
		return queue.firstOrNull { it.driver.login == username }?.let {
			buildItemModel(
				item = it,
				categoryId = categoryId,
				queueId = queueId,
				fixPriceHash = fixPriceHash,
				res = staticResources
			)
		}
	}

	override suspend fun book(driverModel: DriversItemModel): Long? {
		L.d(TAG, "book[id:${driverModel.id}]")

		return driverRepository.book(driverModel.id)
	}

	override fun bookingExpired(driverUsername: String) {
		L.d(TAG, "bookingExpired[driverUsername:$driverUsername]")

		if (driverRepository.makeHidden(driverUsername)) {
			Events.broadcast(DriverVisibilityChanged(driverUsername))
		}
	}

	override suspend fun cancelBooking(driverModel: DriversItemModel) {
		L.d(TAG, "cancelBooking[id:${driverModel.id}]")

		driverRepository.cancelBooking(driverModel.id)
	}

	override suspend fun request(
		categoryId: Long?,
		driver: DriversItemModel,
		partnerSource: String?,
		comment: String?,
		rideReasonData: RideReasonData?,
	): Pair<Boolean, String?> {
		L.d(
			TAG,
			"request[categoryId:$categoryId][username:${driver.driver.driver.login}]"
		)

		// A second request is refused while one is pending or a trip is active, and no message is
		// returned.
		if (tripRepository.requestingTripId() != null || tripRepository.activeTripId() != null) {
			L.error(TAG, "trying to request driver while having active task")
			return false to null
		}

		val pickup = addressRepository.pickupAddress()

		if (pickup == null) {
			L.error(TAG, "trying to request driver without pickup address")
			return false to null
		}

		val destinations = addressRepository.destinationAddresses()

		if (destinations.isEmpty()) {
			L.error(TAG, "trying to request driver without destination address")
			// This is the only early exit that returns a message to show.
			return false to "Destination address is required"
		}

		val paymentMethodSettings = getPaymentSettings()

		// Sends true only when credits are on, and null otherwise, never false.
		val useCredits = if (paymentMethodSettings.credits.isOn) true else null

		// The pickup is stored before the request is sent, so it is kept even if the request
		// fails.
		environmentRepository.updateLastTaskPickAddress(pickup)

		// The pickup is always the first waypoint. The cost is the driver's fixed price, which may
		// be null.
		val requestParams = TripRepository.TripRequestParams(
			queueId = driver.queueId,
			fixPriceHash = driver.fixPriceHash,
			categoryId = categoryId,
			tariffId = driver.tariffId,
			driverId = driver.id,
			driverUsername = driver.driver.driver.login,
			draft = false,
			waypoints = listOf(pickup) + destinations,
			cost = driver.driver.tariff.fixed_price,
			useClientBonus = useCredits,
			paymentMethod = paymentMethodSettings.getSelectedPaymentMethod(),
			partnerSource = partnerSource,
			comment = comment,
			rideReasonData = rideReasonData,
		)

		val requestResult = tripRepository.requestTrip(requestParams)

		// A successful call counts only if the repository now reports a requesting trip id.
		return if (requestResult.isSuccess) {
			val taskId = tripRepository.requestingTripId()
			(taskId != null) to null
		} else {
			// A failed request hides the driver; the event is broadcast only if makeHidden reports
			// a change.
			val driverUsername = driver.driver.driver.login
			if (driverRepository.makeHidden(driverUsername)) {
				Events.broadcast(DriverVisibilityChanged(driverUsername))
			}

			// Any other exception becomes a display message resolved against the app context; with
			// no exception the message is null.
			val ex = requestResult.exceptionOrNull()
			// A bad request with error code 10001 gets no display message
			false to if (ex != null && !(ex is RemoteApiError.ClientOrigin && ex.isBadRequest && ex.errorCode == CreatedTaskInfoEntity.FIX_PRICE_ERROR_CODE)) ex.toDisplayMessage()
				?.asString(App.instance) else null
		}
	}

	override suspend fun cancelRequest(): Boolean {
		L.d(
			TAG,
			"cancelRequest[isCreatingRequest:${tripRepository.isCreatingRequest()}]"
		)

		val canceled =
			tripRepository.cancelTrip(message = null, reasonId = null)

		// Reports true only if cancelTrip succeeded and no request is still being created.
		return canceled && !tripRepository.isCreatingRequest()
	}

	override suspend fun toggleFavorite(driver: DriversItemModel): Boolean {
		L.d(
			TAG,
			"toggleFavorite[id:${driver.id}]"
		)
		// The model's current isFavorite flag decides the direction; the repository result is
		// returned as is.
		return if (driver.isFavorite) {
			driverRepository.removeFromFavorites(driver.id)
		} else {
			driverRepository.addToFavorites(driver.id)
		}
	}

	/**
	 * Returns null when the queue id or the queue is missing; loadAll counts that as zero drivers.
	 */
	private fun getDrivers(category: QueueAppCategory): List<DriversItemModel>? {
		val queueId = driverRepository.queueId(category.id) ?: return null
		val fixPriceHash = driverRepository.fixPriceHash(category.id)
		val staticResources = CategoryStaticResources.forAppCategory(category)
		val queue = driverRepository.queue(category.id) ?: return null

		return queue.map {
			buildItemModel(
				item = it,
				categoryId = category.id,
				queueId = queueId,
				fixPriceHash = fixPriceHash,
				res = staticResources
			)
		}
	}

	private suspend fun refreshDrivers() {
		L.d(TAG, "refreshDrivers")

		// Without a pickup address the refresh is skipped and loadAll uses whatever the repository
		// already holds.
		val pickup = addressRepository.pickupAddress() ?: return
		val destinations = addressRepository.destinationAddresses()

		val paymentMethodSettings = getPaymentSettings()

		// Waypoints start with the pickup. No category id and no category types are passed.
		val searchParams = DriverRepository.SearchParams(
			waypoints = listOf(pickup) + destinations,
			paymentMethod = paymentMethodSettings.getSelectedPaymentMethod(),
			useClientBonus = if (getPaymentSettings().credits.isOn) true else null,
			appCategoryTypes = null,
		)

		driverRepository.refreshGroupedDrivers(
			categoryId = null,
			params = searchParams
		)
	}

	/**
	 * Uses the server's arrival minutes when present, so 4.6 becomes 5. Otherwise it derives the
	 * ETA from the distance, using 0 when the distance is missing.
	 */
	private fun eta(driver: QueueItemEntity): Int {
		return driver.arriving_time_minutes?.value
			?.roundToInt() ?: calculateEta(driver.distance.value ?: 0f)
	}

	private fun buildItemModel(
		item: QueueItemEntity,
		categoryId: Long,
		queueId: Long,
		fixPriceHash: String?,
		res: CategoryStaticResources,
	): DriversItemModel {

		// Blank codes and codes with no flag resource are dropped; the result is null when the
		// driver has no language list.
		val categoryImages = item.driver.language?.filter {
			it.isNotBlank()
		}?.mapNotNull {
			it.getFlagImgResource()
		}

		// A driver with no taxi company is shown under the private taxis label.
		val company = item.taxi_company.let { if (it != null) it.title else privateTaxisStr }

		val eta = eta(item)

		val etaString = "$eta${unitMinStr.uppercase(Locale.ROOT)}"

		// The prefix keeps a trailing space so that it stands apart from the number.
		val priceNotDetermined = if (item.tariff.fixed_price == null) {
			"${priceFrom} "
		} else {
			""
		}

		// Uses the default locale; with no fixed price, starting_from 12.5 and sign "€", the
		// result is the uppercased prefix, a space, then "12.5€".
		val price = String.format(
			"%s%.1f%s",
			priceNotDetermined,
			item.tariff.fixed_price ?: item.tariff.starting_from,
			item.tariff.currency.sign,
		)

		// Size, colour and typeface spans cover only the prefix characters; the typeface is
		// applied only if the font loads.
		val priceSpan = SpannableString(price).apply {
			if (priceNotDetermined.isNotEmpty()) {
				setSpan(
					AbsoluteSizeSpan(getDp(10f)),
					0,
					priceNotDetermined.length,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
				)
				setSpan(
					ForegroundColorSpan(Colors.BRAND_PURPLE),
					0,
					priceNotDetermined.length,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
				)

				App.instance.fontFiraSansMedium3()?.also {
					setSpan(
						CustomTypefaceSpan(it),
						0,
						priceNotDetermined.length,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
					)
				}
			}
		}

		val requestingDriverId = tripRepository.requestingDriverId()

		val isRequestedDriver = requestingDriverId == item.driver.id

		// A driver is disabled while a trip is active, unless it is the driver being requested.
		val hasActiveTrip = tripRepository.activeTripId() != null && !isRequestedDriver

		// Distance is divided by 1000 to match the km label, so 2340 becomes "2.3km". The favorite
		// flag prefers the repository value, then the entity's flag, then false.
		return DriversItemModel(
			id = item.driver.id,
			tariffId = item.tariff.id,
			categoryId = categoryId,
			queueId = queueId,
			categoryTitle = res.title,
			categoryColor = res.iconBgColor,
			fixPriceHash = fixPriceHash,
			driver = item,
			carSmallPhotoUrl = item.vehicle.small_photo_url,
			carLargePhotoUrl = item.vehicle.large_photo_url,
			driverPhotoUrl = item.driver.photo,
			driverName = item.driver.name,
			price = priceSpan,
			eta = etaString,
			distance = String.format(
				"%.1f%s",
				(item.distance.value ?: 0f) / 1000,
				unitKmStr
			),
			taxiCompanyName = company ?: "",
			carInfo = item.vehicle.title ?: "",
			driverLanguages = categoryImages,
			isFavorite = driverRepository.isFavorite(item.driver.id)
				?: item.driver.favorited
				?: false,
			isRequesting = isRequestedDriver,
			isDisabled = hasActiveTrip,
			isHidden = driverRepository.isHidden(item.driver.login),
		)
	}

	/**
	 * Log tag used by every L call in this class.
	 */
	companion object {
		private const val TAG = "DriversService"
	}
}
