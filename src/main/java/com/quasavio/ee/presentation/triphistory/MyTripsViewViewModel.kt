/*
 * Holds the trip history screen's actions: a driver favorite toggle runs in an app-wide coroutine
 * scope and then fires a one-shot event so observers can reload trip details, while contacting
 * support logs an event and sends logs.
 */
package com.quasavio.ee.presentation.triphistory

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.quasavio.ee.App
import com.quasavio.ee.AppComponent
import com.quasavio.ee.business.triphistory.TripHistoryService
import com.quasavio.ee.business.usecase.intercom.LogIntercomEvent
import com.quasavio.ee.business.usecase.intercom.SendLogsToSupport
import com.quasavio.ee.shared.core.di.CoreModule
import com.quasavio.ee.ui.common.SingleLiveEvent
import com.quasavio.ee.util.log.L
import com.quasavio.ee.util.singleArgViewModelFactory

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MyTripsViewViewModel(private val service: TripHistoryService) : ViewModel() {

    /**
     * Carries no data; each new Any() is only a signal.
     */
    private val _tripDetailsLoaded: SingleLiveEvent<Any> = SingleLiveEvent()
    fun getTripDetailsLoaded(): LiveData<Any> = _tripDetailsLoaded

    /**
     * Resolved from the Koin root scope; this ViewModel never cancels it, so a toggle keeps
     * running if the screen closes.
     */
    private val appScope: CoroutineScope = AppComponent.koin
        .scopeRegistry
        .rootScope
        .get(qualifier = CoreModule.appScopeQualifier, parameters = null)

    fun toggleDriverFavorite(driverId: Long, isFavorite: Boolean): Job {
        L.d(TAG, "toggleDriverFavorite")
        return appScope.launch {
            service.toggleDriverFavorite(driverId, isFavorite)
            // Reached only when the service call returns normally; an exception skips the event.
            _tripDetailsLoaded.value = Any()
        }
    }

    fun onContactSupportClicked(tripId: Long) {
        L.d(TAG, "onContactSupportClicked")
        AppComponent.scope.launch {
            with(LogIntercomEvent()) {
                // Logged before the logs are sent, in the same coroutine.
                invoke(LogIntercomEvent.Event.OpenedSupport(tripId))
                SendLogsToSupport(App.serviceProvider.feedback(), App.sharedPrefs).invoke()
            }
        }
    }

    companion object {
        const val TAG = "MyTripsViewViewModel"
        /**
         * Lets providers build this ViewModel with a service argument.
         */
        val FACTORY: (TripHistoryService) -> ViewModelProvider.NewInstanceFactory =
            singleArgViewModelFactory(::MyTripsViewViewModel)
    }
}
