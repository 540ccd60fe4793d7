/*
 * Builds the app's Koin dependency graph once at startup and keeps it in a process-wide singleton.
 * initKoin registers Android-side bindings (context, preferences, map, location, chat client, trip
 * repository) and passes them, with the log writer and analytics providers, to the shared
 * initKoin. Callers must run initKoin before reading koin.
 */
package com.quasavio.ee

import android.content.Context
import com.clevertap.android.sdk.CleverTapAPI
import com.quasavio.ee.analytics.ClevertapAnalyticsProviderImpl
import com.quasavio.ee.analytics.FirebaseAnalyticsProviderImpl
import com.quasavio.ee.chat.di.ChatModule
import com.quasavio.ee.core_ui.security.HCaptchaConfig
import com.quasavio.ee.data.trip.TripLegacyRepositoryImpl
import com.quasavio.ee.location.LocationServiceImpl
import com.quasavio.ee.map.contract.ForusMap
import com.quasavio.ee.map.google.ForusGoogleMapImpl
import com.quasavio.ee.shared.core.AppInfo
import com.quasavio.ee.shared.core.di.CoreModule
import com.quasavio.ee.shared.core.location.LocationService
import com.quasavio.ee.shared.core.util.PlatformUtils
import com.quasavio.ee.shared.di.initKoin
import com.quasavio.ee.shared.trip.domain.repository.TripLegacyRepository
import com.quasavio.ee.util.log.TgFileLogWriter
import io.getstream.chat.android.client.ChatClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.dsl.module
import java.util.Locale

object AppComponent {
    /**
     * Assigned only by initKoin, so reading koin earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var koinApp: KoinApplication

    val koin: Koin get() = koinApp.koin
    /**
     * MainScope runs on the main thread and exists as soon as the object loads, apart from Koin.
     */
    val scope: CoroutineScope = MainScope()

    fun initKoin(appContext: Context) {
        // The trailing lambda builds the chat service factory from the app-scope CoroutineScope
        // and the ChatClient. It reads koin, which needs koinApp, so it works only when called
        // after this assignment completes.
        koinApp = initKoin(module {
            single<Context> { appContext }
            // Resolves the Context bound just above, so every consumer shares one private
            // preferences file.
            single {
                get<Context>().getSharedPreferences(
                    "TAXI_GO_CLIENT_PREFS",
                    Context.MODE_PRIVATE
                )
            }
            single<AppInfo> { AndroidAppInfo }
            single<HCaptchaConfig> {
                HCaptchaConfig(
                    siteKey = "YOUR_HCAPTCHA_SITE_KEY",
                    locale = Locale.getDefault().language.lowercase()
                )
            }
            single<PlatformUtils> { AndroidUtils }
            // Koin creates this on first lookup, using the appContext captured from initKoin.
            single<ChatClient> {
                ChatModule.chatClient(
                    appContext,
                    "YOUR_STREAM_API_KEY",
                    "ForusClientRelease",
                    false
                )
            }
            // No-op callback
            single { {} }
            single<ForusMap> { ForusGoogleMapImpl }
            single<LocationService> { LocationServiceImpl() }
            // These two construct their instance once, on first request.
            single<TripLegacyRepository> { TripLegacyRepositoryImpl() }
        }, fileLogWriter = TgFileLogWriter, firebaseAnalyticsProvider = FirebaseAnalyticsProviderImpl(), clevertapAnalyticsProvider = ClevertapAnalyticsProviderImpl(
            CleverTapAPI.getDefaultInstance(appContext)
        )) { getAccessToken, logger ->
            koin.get<CoroutineScope>(qualifier = CoreModule.appScopeQualifier)
                .let { scope ->
                    ChatModule.chatServiceFactory(
                        scope,
                        koin.get<ChatClient>(),
                        getAccessToken,
                        logger
                    )
                }
        }
    }

}
