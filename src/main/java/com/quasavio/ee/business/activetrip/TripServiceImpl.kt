/*
 * Turns the repository's active trip into a TripDetails snapshot for display, and passes tips,
 * driver messages, favorite toggles, refreshes and trip clearing on to the repositories. Each
 * method reads the trip fresh from tripRepository.activeTrip() instead of keeping it. tripDetails
 * returns null when there is no active trip, and it reports whatever the repository holds, so
 * refreshTripDetails has to run before it to show fetched data. Driver favorite state comes from
 * combining DriverRepository with the trip's own driver flag.
 */
package com.quasavio.ee.business.activetrip

import com.google.android.gms.maps.model.LatLng
import com.quasavio.ee.AppComponent
import com.quasavio.ee.business.language.getFlagImgResource
import com.quasavio.ee.data.address.AddressRepository
import com.quasavio.ee.data.drivers.DriverRepository
import com.quasavio.ee.data.entity.CurrentTaskEntity
import com.quasavio.ee.data.entity.CurrentTaskInfoEntity
import com.quasavio.ee.data.environment.EnvironmentRepository
import com.quasavio.ee.data.trip.TripRepository
import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.deal.data.mapper.toNeedType
import com.quasavio.ee.shared.payment.domain.use_case.GetPaymentSettings
import com.quasavio.ee.util.log.L

class TripServiceImpl(
    private val addressRepository: AddressRepository,
    private val environmentRepository: EnvironmentRepository,
    private val driverRepository: DriverRepository,
    private val tripRepository: TripRepository
) : TripService {

    /**
     * Fetched from the Koin container the first time it is used instead of through the
     * constructor, and then reused for every later call.
     */
    private val getPaymentSettings: GetPaymentSettings by lazy {
        AppComponent.koin.get<GetPaymentSettings>()
    }

    init {
        L.d(TAG, "init")
    }

    override fun tripDetails(): TripDetails? {
        L.d(TAG, "tripDetails")
        val trip = tripRepository.activeTrip() ?: return null

        // Currency from payment settings when the route has a waypoint (preferred), tariff currency as fallback
        val waypointCurrency = trip.route?.waypoints?.firstOrNull()?.let {
            // The waypoint value itself is never read; having at least one waypoint is enough to
            // take the currency from payment settings.
            getPaymentSettings().currency
        }
        // The code is uppercased before the lookup; an unknown or missing code gives null, so
        // currency stays null when neither source resolves.
        val tripCurrency = trip.tariff?.currency?.code?.uppercase()?.let { Currency.forCodeOrNull(it) }

        return TripDetails(
            id = trip.task.id,
            state = makeTripState(trip.task),
            minutes = trip.estimation?.minutes ?: DEFAULT_ETA,
            driverPhotoSmallUrl = trip.driver?.photo,
            driverName = trip.driver?.name,
            driverLanguages = makeDriverLanguages(trip.driver?.language),
            driverPhoneNumber = trip.driver?.phone,
            driverLicenseNumber = trip.driver?.license_nr ?: EMPTY_DLNR,
            driverLatLng = trip.driver?.location?.let { location ->
                LatLng(
                    location.lat,
                    location.lng,
                )
            },
            isDriverFinishingOtherTasks = trip.estimation?.isDriverFinishingOtherTasks ?: false,
            carPhotoSmallUrl = trip.vehicle?.small_photo_url,
            carPhotoLargeUrl = trip.vehicle?.large_photo_url,
            carNumberPlate = trip.vehicle?.number_plate,
            carLicenseNumber = trip.vehicle?.license_nr,
            carDescription = trip.vehicle?.title,
            taxiCompanyName = trip.taxi_company?.title,
            priceText = makePriceText(trip),
            currency = waypointCurrency ?: tripCurrency,
            shareLink = trip.task.app_web_ui_url,
            comment = trip.task.comment?.takeIf { it.isNotBlank() },
            needType = trip.task.category?.let { it.type.toNeedType() },
            tips = trip.task.tips,
            tokensAmount = trip.tokens?.amount
        )
    }

    override fun updateTipsAmount(amount: Float) {
        tripRepository.updateTipsAmount(amount)
    }

    override suspend fun refreshTripDetails(): Boolean {
        return tripRepository.fetchActiveTrip()
    }

    override fun isDriverFavorite(): Boolean {
        // A non-null answer from DriverRepository overrides the trip's is_favorited flag; with no
        // active trip or no driver the result is false.
        return tripRepository.activeTrip()?.driver?.let { driver ->
            driverRepository.isFavorite(driver.id) ?: driver.is_favorited
        } ?: false
    }

    override suspend fun toggleDriverFavorite(): Boolean {
        // Read before the toggle so it flips the state currently in effect; the result is the
        // repository's answer, or false when there is no driver.
        val isFavorite = isDriverFavorite()
        L.d(TAG, "toggleDriverFavorite[isFavorite:$isFavorite]")
        return tripRepository.activeTrip()?.driver?.let { driver ->
            if (isFavorite) {
                driverRepository.removeFromFavorites(driver.id)
            } else {
                driverRepository.addToFavorites(driver.id)
            }
        } ?: false
    }

    override suspend fun sendMessageToDriver(message: String): Boolean {
        L.d(TAG, "sendMessageToDriver[message:$message]")
        return tripRepository.sendMessageToDriver(message)
    }

    override suspend fun clearTripData() {
        val trip = tripRepository.activeTrip()
        // Checked before the trip data is cleared, so the decision uses the trip as it was; a new
        // session is created only when the state_id is positive.
        val needsSessionReset = trip != null && trip.task.state_id > 0
        tripRepository.clearActiveTripData()
        if (needsSessionReset) {
            tripRepository.createSession()
        }
    }

    private fun makeTripState(task: CurrentTaskInfoEntity): TripState {
        // Any other state_id, including unknown values, is shown as RUNNING.
        return when (task.state_id) {
            CurrentTaskInfoEntity.STATE_DRIVER_ARRIVED -> TripState.IN_PLACE
            CurrentTaskInfoEntity.STATE_ON_BOARD -> TripState.ON_BOARD
            else -> TripState.RUNNING
        }
    }

    /**
     * Languages with no flag image are dropped, while a null list stays null rather than becoming
     * empty.
     */
    private fun makeDriverLanguages(languages: List<String>?): List<Int>? {
        return languages?.mapNotNull { lang ->
            lang.getFlagImgResource()
        }
    }

    /**
     * A fixed_price of 12.34 with sign "€" gives "12.3€" (the format uses the default locale's
     * decimal separator). There is no text without a tariff or fixed price.
     */
    private fun makePriceText(trip: CurrentTaskEntity): String? {
        return trip.tariff?.let {
            it.fixed_price?.let { price ->
                "%.1f%s".format(price, it.currency.sign)
            }
        }
    }

    companion object {
        private const val TAG = "TripService"
        /**
         * Minutes shown when the trip has no estimation.
         */
        private const val DEFAULT_ETA = 3
        /**
         * Placeholder shown when the driver has no licence number.
         */
        private const val EMPTY_DLNR = "\u2013"
    }

}
