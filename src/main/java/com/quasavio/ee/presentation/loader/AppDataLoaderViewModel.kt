/*
 * Loads the app's start-up state and publishes it to observers as a single event, and in parallel
 * registers the device's push token and logs the user in to Intercom. Construction alone starts
 * all of this work, through three coroutines that run independently with no ordering between them.
 * Only the loader result reaches observers; the other two coroutines run in the app-wide scope and
 * report nothing back.
 */
package com.quasavio.ee.presentation.loader

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.clevertap.android.sdk.CleverTapAPI
import com.quasavio.ee.App
import com.quasavio.ee.AppComponent
import com.quasavio.ee.business.loader.AppDataLoaderService
import com.quasavio.ee.business.loader.AppState
import com.quasavio.ee.business.usecase.intercom.LoginIntercomUser
import com.quasavio.ee.notifications.ForusFirebaseMessagingService
import com.quasavio.ee.presentation.BaseViewModel
import com.quasavio.ee.shared.account.domain.use_case.GetProfile
import com.quasavio.ee.shared.chat.domain.service.ChatService
import com.quasavio.ee.shared.feature.notification.domain.use_case.SavePushNotificationTokenUseCase
import com.quasavio.ee.ui.common.SingleLiveEvent
import com.quasavio.ee.util.log.L
import com.quasavio.ee.util.singleArgViewModelFactory
import io.getstream.android.push.firebase.FirebaseMessagingDelegate
import kotlinx.coroutines.launch

class AppDataLoaderViewModel(private val loaderService: AppDataLoaderService) : BaseViewModel() {

    // region private variables  ---------------------------------------------------------------

    private val _state = SingleLiveEvent<AppState>()

    // endregion private variables  ------------------------------------------------------------

    init {
        L.d(TAG, "init")

        // Calling load from init means every instance starts loading as soon as the factory
        // creates it, without the screen having to ask.
        load()
    }

    // region public functions  -----------------------------------------------------------------

    val state: LiveData<AppState>
        get() = _state

    // endregion public functions  --------------------------------------------------------------

    // region functions --------------------------------------------------------------------------

    private fun load() {
        L.d(TAG, "load")
        // Runs in viewModelScope, so clearing the view model cancels the load and no state is
        // posted.
        viewModelScope.launch {
            val state = loaderService.doLoadAppData()
            _state.value = state
        }

        // Launched in the app-wide scope, so token registration is not cancelled when this view
        // model is cleared.
        AppComponent.scope.launch {
            val pushToken = runCatching {
                ForusFirebaseMessagingService.getFcmToken()
            }.getOrElse { return@launch }
            // Failures are swallowed; if saving throws, the CleverTap and Stream registrations
            // below are skipped.
            runCatching {
                val saveTokenUseCase = AppComponent.koin.get<SavePushNotificationTokenUseCase>()
                // The token is saved even when null; only the registrations below require a
                // non-null token.
                saveTokenUseCase(pushToken)
                if (pushToken != null) {
                    // Register token with CleverTap
                    CleverTapAPI.getDefaultInstance(App.instance)
                        ?.pushFcmRegistrationId(pushToken, true)
                    val chatService = AppComponent.koin.get<ChatService>()
                    FirebaseMessagingDelegate.registerFirebaseToken(pushToken, "ForusClientRelease")
                }
            }
        }

        // Intercom login neither waits for the loader nor catches its own failures here.
        AppComponent.scope.launch {
            val loginIntercomUser = LoginIntercomUser(AppComponent.koin.get<GetProfile>())
            loginIntercomUser()
        }

    }
    // endregion functions  ---------------------------------------------------------------------

    // region static functions  -----------------------------------------------------------------

    companion object {

        private const val TAG = "AppDataLoaderViewModel"

        val FACTORY = singleArgViewModelFactory(::AppDataLoaderViewModel)
    }

    // endregion static functions  --------------------------------------------------------------
}
