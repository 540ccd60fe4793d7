/*
 * This Application subclass starts Firebase, Crashlytics, Koin, device info, App Check, Intercom
 * and the default notification channel when the process starts, then passes lifecycle events on to
 * the application service. Its companion holds lazily built singletons: the API service,
 * repositories, socket client, location service and service providers. Most of them are resolved
 * from or built on the Koin root scope. They must not be touched before onCreate has set instance
 * and run initKoin, or the lateinit or Koin lookups fail.
 */
package com.quasavio.ee

import android.app.Application
import android.content.res.Configuration
import android.os.Process
import com.clevertap.android.sdk.ActivityLifecycleCallback
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.quasavio.ee.api.socket.ISocketIO
import com.quasavio.ee.api.socket.SocketIOImpl
import com.quasavio.ee.api.socket.SocketEvents
import com.quasavio.ee.business.ServiceProvider
import com.quasavio.ee.business.ServiceProviderImpl
import com.quasavio.ee.business.app.ApplicationService
import com.quasavio.ee.business.app.ApplicationServiceImpl
import com.quasavio.ee.business.usecase.intercom.SendLogsToSupport
import com.quasavio.ee.data.RepositoryProvider
import com.quasavio.ee.data.RepositoryProviderImpl
import com.quasavio.ee.data.network.ApiService
import com.quasavio.ee.data.network.ApiServiceImpl
import com.quasavio.ee.manager.SharedPrefsManager
import com.quasavio.ee.notifications.NotificationUtil
import com.quasavio.ee.presentation.activity.MainActivity
import com.quasavio.ee.shared.core.data.api.TgApi
import com.quasavio.ee.shared.core.data.ws.SocketEventsManager
import com.quasavio.ee.shared.core.domain.repository.TokenRepository
import com.quasavio.ee.shared.core.location.LocationService
import com.quasavio.ee.util.Device
import com.quasavio.ee.util.NetStateProvider
import com.quasavio.ee.util.log.L
import co.touchlab.kermit.Logger
import io.intercom.android.sdk.Intercom
import org.koin.core.parameter.parametersOf

open class App : Application() {

    override fun onCreate() {
        ActivityLifecycleCallback.register(this)
        super.onCreate()
        // This is set early because the sharedPrefs and serviceProvider lazies read it, and a
        // lateinit read before assignment throws.
        instance = this
        L.d("App", "onCreate")

        FirebaseApp.initializeApp(this)

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        FirebaseAnalytics.getInstance(this)

        // Koin has to be running before the appService call at the end of this method. That call
        // triggers the lazies for the repositories, socket client and services, which all resolve
        // from the Koin root scope.
        AppComponent.initKoin(this.applicationContext)

        // Starts without a configuration; onConfigurationChanged repeats this with the new one.
        Device.init(this, null)

        // Installs the Play Integrity provider so Firebase requests carry App Check tokens.
        val firebaseAppCheck = FirebaseAppCheck.getInstance()
        firebaseAppCheck.installAppCheckProviderFactory(
            PlayIntegrityAppCheckProviderFactory.getInstance(),
        )

        Intercom.initialize(this, "YOUR_INTERCOM_API_KEY", "YOUR_INTERCOM_APP_ID")
        Intercom.setLogLevel(4)

        NotificationUtil.createDefaultChannel(this)
        (appService as ApplicationService.Callbacks).onCreate(this.applicationContext)
    }

    // Also called by the system when the device configuration changes while your component is running.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        L.d("App", "onConfigurationChanged")
        (appService as ApplicationService.Callbacks).onConfigurationChanged(newConfig)
        // Device is refreshed with the new configuration after the application service has been
        // told.
        Device.init(this, newConfig)
    }

    // Called when the overall system is running low on memory, and would like actively running processes to trim their memory usage.
    // It is called not only when background processes are in the LRU list, but also if the system needs to free more RAM.
    override fun onLowMemory() {
        super.onLowMemory()
        L.d("App", "onLowMemory")
        (appService as ApplicationService.Callbacks).onLowMemory()
    }

    /**
     * Runs when the user opens the support chat (the messenger itself is presented by
     * NavigationController.openCustomerSupport): sends the app's diagnostic logs along, at most
     * once an hour.
     */
    suspend fun openCustomerSupportChatSession() {
        // A new use case is built on each call from the feedback service and the shared
        // preferences, then awaited.
        SendLogsToSupport(serviceProvider.feedback(), sharedPrefs).invoke()
    }

    fun performHapticFeedbackLongPress() {
        // Does nothing when MainActivity holds no current instance.
        val mainActivity = MainActivity.instance.get()
        mainActivity?.performHapticFeedbackLongPress()
    }

    companion object {
        lateinit var instance: App

        /**
         * Wraps the TgApi client from Koin; only repositoryProvider uses it here.
         */
        private val apiService: ApiService by lazy {
            val tgApi = AppComponent.koin.scopeRegistry.rootScope.get<TgApi>()
            ApiServiceImpl(tgApi)
        }
        /**
         * The first access needs instance to be set.
         */
        val sharedPrefs: SharedPrefsManager by lazy { SharedPrefsManager.getInstance(instance) }
        val repositoryProvider: RepositoryProvider by lazy { RepositoryProviderImpl(
            apiService = apiService,
            accountRepository = AppComponent.koin.scopeRegistry.rootScope.get(),
            sharedPrefsManager = sharedPrefs
        ) }
        val netStateProvider: NetStateProvider by lazy {
            object : NetStateProvider {

            }
        }
        /**
         * The URL is built the same way as the REST base URL. The version literal repeats
         * AndroidAppInfo.socketApiVersion, and changing one leaves the other unchanged.
         */
        val socketIO: ISocketIO by lazy {
            val url = if (BuildConfig.SOCKET_API_PORT != null) "${BuildConfig.SOCKET_API_URL}:${BuildConfig.SOCKET_API_PORT}"
            else BuildConfig.SOCKET_API_URL
            val tokenRepository = AppComponent.koin.scopeRegistry.rootScope.get<TokenRepository>()
            // The logger is created with the "Socket" parameter, so its output is tagged for the
            // socket client.
            val logger = AppComponent.koin.scopeRegistry.rootScope.get<Logger> { parametersOf("Socket") }
            SocketIOImpl(tokenRepository, url, "1.2.0", logger)
        }
        val locationService: LocationService by lazy {
            AppComponent.koin.scopeRegistry.rootScope.get<LocationService>()
        }
        /**
         * Building this forces repositoryProvider, socketIO and locationService to be created,
         * because their lazy values are passed in.
         */
        val serviceProvider: ServiceProvider by lazy {
            ServiceProviderImpl(
                    appContext = instance.applicationContext,
                    netStateProvider = netStateProvider,
                    repositoryProvider = repositoryProvider,
                    socketService = socketIO,
                    locationService = locationService
            )
        }

        /**
         * Its first use is the onCreate callback, so this chain of repositories and services is
         * built at startup.
         */
        val appService: ApplicationService by lazy {
            ApplicationServiceImpl(
                addressRepository = repositoryProvider.address,
                accountRepository = repositoryProvider.account,
                tripRepository = repositoryProvider.trip,
                driverRepository = repositoryProvider.driver,
                socketEvents = SocketEvents.getInstance(),
                feedbackService = serviceProvider.feedback()
            )
        }

        /**
         * Resolved from Koin on every access rather than cached.
         */
        val socketEventsManager: SocketEventsManager get() = AppComponent.koin.scopeRegistry.rootScope.get<SocketEventsManager>()

        /**
         * Disconnects the socket, then kills this process, so nothing after this call runs. If
         * socketIO was never used, this first creates it.
         */
        fun dispose() {
            socketIO.disconnect()
            Process.killProcess(Process.myPid())
        }
    }
}
