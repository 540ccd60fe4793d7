/*
 * Backs the trip-finished screen. On creation it loads the screen's UI state for the trip id from
 * TripFinishedService and publishes it through state. rateTask submits the rating and, when a
 * positive tip is given, a tip update. Both run on an application-wide coroutine scope, so they
 * are not tied to this ViewModel's lifetime. The use cases are looked up from the Koin root scope
 * at call time rather than passed in.
 */
package com.quasavio.ee.presentation.tripfinished

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.quasavio.ee.AppComponent
import com.quasavio.ee.business.tripfinished.TripFinishedService
import com.quasavio.ee.business.tripfinished.UiTripFinishedStateModel
import com.quasavio.ee.presentation.BaseViewModel
import com.quasavio.ee.shared.core.di.CoreModule
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.feature.trip.domain.use_case.RateTrip
import com.quasavio.ee.shared.trip.domain.model.UpdateTipsAmountData
import com.quasavio.ee.shared.trip.domain.use_case.TripAnalyticsUseCase
import com.quasavio.ee.shared.trip.domain.use_case.UpdateTipsAmount
import com.quasavio.ee.ui.common.SingleLiveEvent
import com.quasavio.ee.util.log.L
import com.quasavio.ee.util.twoArgsViewModelFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class TripFinishedViewViewModel(
    val id: Long,
    private val tripService: TripFinishedService
) : BaseViewModel() {

    /**
     * Resolved once at construction. The qualifier selects the app-level scope rather than any
     * other registered CoroutineScope.
     */
    private val appScope: CoroutineScope = AppComponent.koin.scopeRegistry.rootScope.get<CoroutineScope>(
        CoreModule.appScopeQualifier
    )

    private val _state = SingleLiveEvent<UiTripFinishedStateModel>()
    val state: LiveData<UiTripFinishedStateModel> = _state

    companion object {
        private const val TAG = "TripFinishedViewViewModel"

        /**
         * Lets ViewModelProvider create this ViewModel with a trip id and service by forwarding
         * both to the constructor.
         */
        val FACTORY: (id: Long, tripService: TripFinishedService) -> ViewModelProvider.NewInstanceFactory =
            twoArgsViewModelFactory(::TripFinishedViewViewModel)
    }

    init {
        initUiState()
    }

    fun rateTask(rating: Int, tips: Float?) {
        L.d(TAG, "rateTask[rating:$rating][tips:$tips]")
        // A null, zero or negative tip sends nothing, and only the rating is submitted.
        if (tips != null && tips > 0f)
            sendTips(tips)

        // The tip and the rating run as separate coroutines with no order between them, so a
        // failed tip does not hold back the rating.
        appScope.launch {
            val rateTripUtil =
                AppComponent.koin.scopeRegistry.rootScope.get<RateTrip>()
            val params = RateTrip.Params(
                id,
                rating,
                null
            )
            val response = rateTripUtil(params)
            // Rating analytics are sent only after a successful response. A failed rating is
            // dropped without any error being reported.
            if (response.isSuccess) {
                AppComponent.koin.scopeRegistry.rootScope.get<TripAnalyticsUseCase>()
                    .sendRatingEvents(rating)
            }
        }
    }

    private fun sendTips(amount: Float) {
        appScope.launch {
            // The settings are read first because the tip update needs their orderTipsDecimals
            // value.
            val settings =
                AppComponent.koin.scopeRegistry.rootScope.get<GetAppSettings>()()
            val tripTipsData = AppComponent.koin.scopeRegistry.rootScope.get<UpdateTipsAmount>()
            val res = tripTipsData(
                UpdateTipsAmountData(
                    id,
                    amount,
                    settings.orderTipsDecimals
                )
            )
            // A failure is handed to ErrorManager instead of being thrown out of the coroutine.
            res.exceptionOrNull()?.let { throwable ->
                AppComponent.koin.scopeRegistry.rootScope.get<ErrorManager>()
                    .pushError(throwable)
            }
        }
    }

    private fun initUiState() {
        L.d(TAG, "initUiState")

        // Because this runs on viewModelScope, the load is cancelled if the ViewModel is cleared
        // before it finishes.
        viewModelScope.launch {
            val sm = tripService.loadUiState(id)
            _state.value = sm
        }
    }

}
