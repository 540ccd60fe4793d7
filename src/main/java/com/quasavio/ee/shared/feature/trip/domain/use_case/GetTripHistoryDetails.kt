/*
 * Builds the detail view model for one past trip, picked by its task id from the repository's trip
 * history. The history is first fetched with the flag false, and fetched again with true only if
 * no trip with that id came back. Any failed fetch ends the call with that failure. The found
 * trip's dates, driver, price, payment and rating are then turned into display-ready fields.
 */
package com.quasavio.ee.shared.feature.trip.domain.use_case

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.util.DateUtils
import com.quasavio.ee.shared.core.util.changeTimeZone
import com.quasavio.ee.shared.core.util.formatDDMMMMYYYY
import com.quasavio.ee.shared.core.util.formatEarnedTokens
import com.quasavio.ee.shared.core.util.formatHHMM
import com.quasavio.ee.shared.core.util.formatString
import com.quasavio.ee.shared.core.util.getCurrentLocalDateTime
import com.quasavio.ee.shared.core.util.hoursUntil
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.feature.trip.data.api.HistoryTripDTO
import com.quasavio.ee.shared.feature.trip.domain.repository.TripRepository
import com.quasavio.ee.shared.feature.trip.presentation.TripHistoryDetailsUiModel
import com.quasavio.ee.shared.payment.data.mapper.toPaymentMethodTypeId
import com.quasavio.ee.shared.payment.domain.util.nameUiText
import com.quasavio.ee.shared.payment.domain.util.paymentMethodIconKey
import com.quasavio.ee.shared.trip.presentation.categories.categoryFlagToCarImage

class GetTripHistoryDetails(
    private val repository: TripRepository,
    private val log: Logger
) {
    suspend operator fun invoke(id: Long): Result<TripHistoryDetailsUiModel> {
        log.d { "Get Trip History Details" }

        // Stays null unless a fetch succeeds and contains a trip whose task id matches.
        var trip: HistoryTripDTO? = null

        // onFailure is inline, so this return leaves invoke itself and the second fetch is never
        // tried.
        repository.fetchTripHistory(false)
            .onSuccess { trips -> trip = trips.firstOrNull { it.task.id == id } }
            .onFailure { return Result.failure(it) }

        if (trip == null) {
            repository.fetchTripHistory(true)
                .onSuccess { trips -> trip = trips.firstOrNull { it.task.id == id } }
                .onFailure { return Result.failure(it) }
        }

        // If neither fetch found the id, a generic failure is returned instead of a model.
        return trip?.let { tripDTO ->
            val tripDate = tripDTO.task.date?.let { date -> DateUtils.parseDateTime(date) }?.changeTimeZone()
            // Feeds displayCallDriver, which needs this value to be at most 24: 5 shows the call
            // option, 30 hides it, and a missing trip date hides it too.
            val time = tripDate?.hoursUntil(getCurrentLocalDateTime())
            // Blank numbers and the "N/A" marker both become null, which also turns off the call
            // option.
            val phone = tripDTO.driver?.phone.takeIf { it?.isNotBlank() == true && it != "N/A" }

            // The price uses "%.2f %s", so 12.5 with sign "€" gives "12.50 €", falling back to the
            // currency code and then to an empty suffix. The score is divided by 20, so 100 gives
            // 5. Both canceled states show the cancellation fee title.
            Result.success(TripHistoryDetailsUiModel(
                id = tripDTO.task.id,
                date = tripDate?.formatDDMMMMYYYY(),
                startTime = tripDTO.task.startTime?.let(DateUtils::parseDateTime)?.changeTimeZone()?.formatHHMM(),
                finishTime = tripDTO.task.finishTime?.let(DateUtils::parseDateTime)?.changeTimeZone()?.formatHHMM(),
                pickupAddress = tripDTO.task.startAddress,
                dropAddress = tripDTO.task.endAddress.takeIf { !it.isNullOrBlank() },
                mapPictureUrl = tripDTO.task.mapPictureUrl,
                categoryTitle = tripDTO.category?.title,
                carIcon = tripDTO.category?.flag?.categoryFlagToCarImage(),
                vehicleInfo = buildString {
                    // The title carries a trailing newline, which trim removes when there is no
                    // plate: title "Sedan" with no plate gives "Sedan".
                    append(tripDTO.vehicle?.title?.plus("\n") ?: "")
                    append(tripDTO.vehicle?.numberPlate ?: "")
                }.trim(),
                driverId = tripDTO.driver?.id,
                driverPhotoUrl = tripDTO.driver?.photoUrl,
                driverName = tripDTO.driver?.name,
                driverFavorite = tripDTO.driver?.favorite ?: false,
                driverPhoneNumber = phone,
                displayCallDriver = phone != null && time != null && time <= 24,
                priceTitle = if (tripDTO.task.state == "klient_canceled" || tripDTO.task.state == "driver_canceled")
                    uiTextResource("trip_cancellation_fee_title") else null,
                price = tripDTO.task.price?.let { price ->
                    formatString("%.2f %s", listOf(price, tripDTO.currency?.sign ?: tripDTO.currency?.code ?: ""))
                },
                currencyCode = tripDTO.currency?.code,
                paymentMethodIconKey = tripDTO.task.paymentMethodId?.toPaymentMethodTypeId()?.paymentMethodIconKey(),
                paymentMethodTitle = tripDTO.task.paymentMethodId?.toPaymentMethodTypeId()?.nameUiText(),
                ratingAllowed = tripDTO.rating?.canRate ?: false,
                rating = tripDTO.rating?.score?.div(20) ?: 0,
                tokensAmount = tripDTO.tokens?.amount?.formatEarnedTokens(),
                tippingAllowedUntil = DateUtils.parseDateTime(tripDTO.options?.tippingAllowedUntil)?.changeTimeZone(),
                tipsAmount = tripDTO.task.tips
            ))
        } ?: Result.failure(Exception("Something went wrong :("))
    }
}
