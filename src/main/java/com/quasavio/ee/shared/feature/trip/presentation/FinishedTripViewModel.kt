/*
 * Defines the finished-trip view model contract: a state stream, a separate event stream, a
 * driver-favorite setter, and the Params it starts from.
 */
package com.quasavio.ee.shared.feature.trip.presentation

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.trip.presentation.tips.TipsConfig

abstract class FinishedTripViewModel: BaseViewModel() {

    abstract val stateFlow: CommonStateFlow<FinishedTripUiState>
    abstract val eventFlow: CommonFlow<FinishedTripUiEvent>

    abstract fun setDriverFavorite(favorite: Boolean)

    /**
     * Holds raw inputs: price and tokensAmount are Float and driverFavorite is a nullable Boolean,
     * whereas FinishedTripUiState keeps price and tokens as String and favorite as non-null.
     */
    data class Params(
        val tripId: Long,
        val price: Float?,
        val currencyCode: String,
        val paymentMethodId: Int?,
        val driverId: Long?,
        val driverPhotoUrl: String?,
        val driverName: String?,
        val driverFavorite: Boolean?,
        val driverPhoneNumber: String?,
        val tokensAmount: Float?,
        val tipsConfig: TipsConfig?,
    )
}
