/*
 * Turns home-screen actions into analytics events and passes each one to the injected
 * AnalyticsSender, with one method per event. The class keeps no state between calls, so the
 * methods can be called in any order.
 */
package com.quasavio.ee.shared.home.domain.use_case

import com.quasavio.ee.shared.core.util.formatDDMMYYYYHHMM
import com.quasavio.ee.shared.core.util.getCurrentLocalDateTime
import com.quasavio.ee.shared.core.util.toStringExpanded
import com.quasavio.ee.shared.core_analytics.AnalyticsSender
import com.quasavio.ee.shared.home_analytics.HomeEvents

class HomeAnalyticsUseCase(
    private val sender: AnalyticsSender
) {
    fun sendCarSharingServiceOpenedEvent() {
        sender.sendEvent(HomeEvents.CarSharingServiceOpened)
    }

    fun sendFoodServiceOpenedEvent() {
        sender.sendEvent(HomeEvents.FoodServiceOpened)
    }

    /**
     * Location is sent only when both coordinates are non-null: each one is formatted by
     * toStringExpanded(7) and the two are joined as "(lat, lng)". If either is null, the event
     * gets a null location. The time comes from the current local clock when this method runs.
     */
    fun sendScootersServiceOpenedEvent(lat: Double?, lng: Double?) {
        sender.sendEvent(
            HomeEvents.ScootersServiceOpened(
                location = if (lat == null || lng == null) null else "(${lat.toStringExpanded(7)}, ${lng.toStringExpanded(7)})",
                time = getCurrentLocalDateTime().formatDDMMYYYYHHMM()
            )
        )
    }

    fun sendDeliveryServiceOpenedEvent(isAgreementAccepted: Boolean) {
        sender.sendEvent(HomeEvents.DeliveryServiceOpened(isAgreementAccepted))
    }

    fun sendRequestStartEvent(
        paymentMethod: String,
        finalDestinationAddress: String,
    ) {
        sender.sendEvent(
            HomeEvents.RequestStart(
                paymentMethod = paymentMethod,
                finalDestinationAddress = finalDestinationAddress,
            )
        )
    }

}
