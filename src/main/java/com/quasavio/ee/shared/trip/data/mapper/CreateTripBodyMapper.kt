/*
 * Builds the trip creation request body from the domain parameters and the app's platform info.
 * Waypoints become route points in the same order. The task block carries pricing, tariff, comment
 * and an optional schedule, and the search block picks how a driver is found. The client block
 * adds platform, version, contract and bonus data.
 */
package com.quasavio.ee.shared.trip.data.mapper

import com.quasavio.ee.shared.core.AppInfo
import com.quasavio.ee.shared.core.util.toStringExpanded
import com.quasavio.ee.shared.core.util.toUTCApiValue
import com.quasavio.ee.shared.trip.data.api.dto.CreateTripBodyDTO
import com.quasavio.ee.shared.trip.domain.model.CreateTripParams
import com.quasavio.ee.shared.trip.domain.model.RideReasonData

/**
 * Builds the trip creation body from [CreateTripParams], adding the client platform data
 * (platform, platform version, app version) from [AppInfo].
 */
fun CreateTripParams.toBodyDTO(appInfo: AppInfo): CreateTripBodyDTO {
    // Each coordinate is sent as a string from toStringExpanded(7) rather than as a number, while
    // address and placeId pass through unchanged.
    val routePoints = waypoints.map { it ->
        CreateTripBodyDTO.RoutePoint(
            lat = it.latLng.lat.toStringExpanded(7),
            lng = it.latLng.lng.toStringExpanded(7),
            address = it.address,
            placeId = it.placeId,
        )
    }
    // A schedule block is sent only when scheduleAt is set and a ride reason only when
    // rideReasonData is set. The single payment method id is wrapped in a one-item list.
    return CreateTripBodyDTO(
        task = CreateTripBodyDTO.Task(
            queueId = queueId,
            fixPriceHash = fixPriceHash,
            tariffId = tariffId,
            partnerSource = partnerSource,
            comment = comment,
            schedule = scheduleAt?.let { CreateTripBodyDTO.Schedule(true, it.toUTCApiValue()) },
        ),
        search = CreateTripBodyDTO.Search(
            appCategoryId = categoryId,
            driverUsername = driverUsername,
            instant = true,
            method = when {
                // A named driver takes precedence over the draft flag, so driverUsername "abc"
                // with draft true still yields SEARCH_METHOD_DIRECT. The draft flag picks
                // SEARCH_METHOD_AS_DRAFT only when there is no driver.
                driverUsername != null -> CreateTripBodyDTO.SEARCH_METHOD_DIRECT
                draft -> CreateTripBodyDTO.SEARCH_METHOD_AS_DRAFT
                else -> CreateTripBodyDTO.SEARCH_METHOD_AS
            },
        ),
        client = CreateTripBodyDTO.Client(
            appPlatform = appInfo.platform,
            appPlatformVersion = appInfo.platformVersion,
            appVersion = appInfo.appVersion,
            contractCompanyId = contractCompanyId,
            contractGroupId = contractGroupId,
            applyClientBonus = useClientBonus,
        ),
        routePoints = routePoints,
        conditions = CreateTripBodyDTO.Conditions(listOf(paymentMethodId)),
        rideReason = rideReasonData?.let { CreateTripBodyDTO.RideReason(it.reason, it.comment) },
    )
}
