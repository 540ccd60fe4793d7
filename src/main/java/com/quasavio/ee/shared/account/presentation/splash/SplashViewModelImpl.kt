/*
 * Decides once where the splash screen navigates, starting as soon as the view model is built. It
 * watches the session flow: a logged-out value stops all watching and emits sign-up, while a
 * logged-in value starts watching app settings. The first non-null settings value stops both
 * watches and emits profile-data, too-old or initializer navigation, in that priority. Events
 * travel through a buffered channel exposed as eventFlow.
 */
package com.quasavio.ee.shared.account.presentation.splash

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.account.domain.use_case.HasActiveSessionFlow
import com.quasavio.ee.shared.account.domain.use_case.IsProfileDataFilled
import com.quasavio.ee.shared.core.domain.model.AppSettings
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettingsFlow
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class SplashViewModelImpl(
    private val hasActiveSessionFlow: HasActiveSessionFlow,
    private val getAppSettingsFlow: GetAppSettingsFlow,
    private val isProfileDataFilled: IsProfileDataFilled,
    private val log: Logger,
) : SplashViewModel() {

    /**
     * Kept so cancelJobs can stop both observers once a navigation decision is made; each stays
     * null until its observe call runs.
     */
    private var observeSessionJob: Job? = null
    private var observeAppSettingsJob: Job? = null
    /**
     * Buffered so events sent before the screen starts collecting are held; receiveAsFlow hands
     * each event to only one collector.
     */
    private val eventChannel = Channel<SplashUiEvent>(Channel.BUFFERED)
    override val eventFlow: CommonFlow<SplashUiEvent> = eventChannel.receiveAsFlow().cFlow()
    
    init {
        observeSession()
    }

    private fun observeSession() {
        log.i { "Observe session" }
        observeSessionJob = hasActiveSessionFlow()
            .onEach { sessionIsActive ->
                handleIsLoggedIn(sessionIsActive)
            }
            .launchIn(scope)
    }

    private fun handleIsLoggedIn(isLoggedIn: Boolean) {
        log.i { "Session updated. IsLoggedIn: $isLoggedIn." }
        if (isLoggedIn) {
            observeAppSettings()
        } else {
            // This also cancels the session job that delivered this value; the event is still sent
            // because sendEvent launches its own coroutine on scope.
            cancelJobs()
            sendEvent(SplashUiEvent.OnNavigateToSignUp)
        }
    }

    private fun observeAppSettings() {
        log.i { "Observe app settings" }
        observeAppSettingsJob = getAppSettingsFlow()
            .filterNotNull()
            .onEach { appSettings ->
                handleAppSettings(appSettings)
            }
            .launchIn(scope)
    }

    private fun handleAppSettings(appSettings: AppSettings) {
        log.i { "AppSettings updated. AppUsageForbidden: ${appSettings.appUsageForbidden}." }
        cancelJobs()
        // A new coroutine on scope rather than a child of the just-cancelled settings job, so the
        // profile check and event still run.
        scope.launch {
            if (!isProfileDataFilled()) {
                sendEvent(SplashUiEvent.OnNavigateToProfileData)
            } else {
                if (appSettings.appUsageForbidden) sendEvent(SplashUiEvent.OnAppVersionTooOld)
                else sendEvent(SplashUiEvent.OnNavigateToAppInitializer)
            }
        }
    }

    /**
     * Launched so that a full buffer suspends only this coroutine, never the caller.
     */
    private fun sendEvent(event: SplashUiEvent) {
        scope.launch {
            log.i { "Sending $event event." }
            eventChannel.send(event)
        }
    }

    /**
     * A job that was never started is null and is skipped.
     */
    private fun cancelJobs() {
        observeSessionJob?.cancel()
        observeAppSettingsJob?.cancel()
    }
}
