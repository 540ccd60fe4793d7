/*
 * Builds the Koin module for the app's shared core: logging, one app-wide coroutine scope, JSON,
 * token handling, two HTTP clients, the API and repository singletons, use cases, and the error
 * and in-app message managers. The logger is built eagerly when module() runs. Every other
 * definition is a lazy single that resolves its dependencies through get on first request.
 * AppInfo, TokenStorage, PlatformUtils, LocationService, TokenManager and ShouldLogRequest are
 * requested but not defined here, so another loaded module has to supply them. Long-lived services
 * share the scope under appScopeQualifier and receive loggers tagged through parametersOf.
 */
package com.quasavio.ee.shared.core.di

import co.touchlab.kermit.CommonWriter
import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Logger
import co.touchlab.kermit.LoggerConfig
import co.touchlab.kermit.Severity
import co.touchlab.kermit.platformLogWriter
import com.quasavio.ee.shared.core.AppInfo
import com.quasavio.ee.shared.core.data.api.CoreApi
import com.quasavio.ee.shared.core.data.api.CoreApiImpl
import com.quasavio.ee.shared.core.data.api.TgApi
import com.quasavio.ee.shared.core.data.api.TgApiImpl
import com.quasavio.ee.shared.core.data.api.buildJson
import com.quasavio.ee.shared.core.data.api.http.ShouldLogRequest
import com.quasavio.ee.shared.core.data.api.http.TokenManager
import com.quasavio.ee.shared.core.data.api.http.buildHttpClient
import com.quasavio.ee.shared.core.data.network.ConnectionStateMonitor
import com.quasavio.ee.shared.core.data.repository.CoreRepositoryImpl
import com.quasavio.ee.shared.core.data.repository.TokenRepositoryImpl
import com.quasavio.ee.shared.core.data.ws.SocketEventsManager
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.lifecycle.AppLifecycle
import com.quasavio.ee.shared.core.domain.message.InAppMessageManager
import com.quasavio.ee.shared.core.domain.repository.CoreRepository
import com.quasavio.ee.shared.core.domain.repository.TokenRepository
import com.quasavio.ee.shared.core.domain.repository.TokenStorage
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettingsFlow
import com.quasavio.ee.shared.core.domain.use_case.IsValidEmailUseCase
import com.quasavio.ee.shared.core.domain.use_case.IsValidPhoneNumber
import com.quasavio.ee.shared.core.domain.use_case.SendPong
import com.quasavio.ee.shared.core.domain.use_case.UpdateClientLocation
import com.quasavio.ee.shared.core.location.LocationService
import com.quasavio.ee.shared.core.util.PlatformUtils
import io.ktor.client.HttpClient
import io.ktor.client.plugins.logging.LogLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.serialization.json.Json
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier.named
import org.koin.dsl.module

object CoreModule {
    /**
     * Consumers must request CoroutineScope with this qualifier to get the shared MainScope,
     * because this module binds no unqualified CoroutineScope.
     */
    val appScopeQualifier: StringQualifier = named("AppScope")

    /**
     * Selects the client built without a TokenManager, while a plain get<HttpClient>() returns the
     * token-aware client defined below.
     */
    val unauthorizedHttpClientQualifier: StringQualifier = named("UnauthorizedHttpClient")

    /**
     * When useConsoleWriter is true, CommonWriter replaces the platform's native writer. When
     * fileLogWriter is non-null, it is added as a second writer, so each log line goes to both.
     */
    fun module(useConsoleWriter: Boolean, fileLogWriter: LogWriter?) = module {
        // ── Logging ──────────────────────────────────────────────
        val platformWriter = if (useConsoleWriter) CommonWriter() else platformLogWriter()
        // The list always starts with the platform or console writer, and the file writer follows
        // only when one was passed in.
        val writers = buildList {
            add(platformWriter)
            if (fileLogWriter != null) add(fileLogWriter)
        }
        val baseLogger = Logger(
            config = object : LoggerConfig {
                override val logWriterList = writers
                // With Verbose as the minimum, the logger itself drops no severity, so any
                // filtering is left to the writers.
                override val minSeverity = Severity.Verbose
            },
            "Quasavio",
        )
        // A factory, so each lookup builds a new tagged view of the shared baseLogger. Callers
        // pass a tag or null through parametersOf; null gives the untagged "Quasavio" logger.
        factory<Logger> { (tag: String?) -> if (tag != null) baseLogger.withTag(tag) else baseLogger }

        // As a single, this MainScope lives as long as the Koin container, and nothing in this
        // module cancels it.
        single<CoroutineScope>(appScopeQualifier) { MainScope() }

        single<AppLifecycle> {
            AppLifecycle(log = this.get<Logger> { parametersOf("AppLifecycle") })
        }

        // ConnectionStateMonitor is an object, so this binds that one existing instance rather
        // than building a new one.
        single<ConnectionStateMonitor> {
            ConnectionStateMonitor
        }

        single<Json> { buildJson() }

        // The Base64 decoder is created through PlatformUtils once, when this singleton is first
        // resolved.
        single<TokenRepository> {
            TokenRepositoryImpl(
                this.get<TokenStorage>(),
                this.get<Json>(),
                this.get<PlatformUtils>().createBase64Decoder(),
            )
        }

        single<SocketEventsManager> {
            SocketEventsManager(
                scope = this.get<CoroutineScope>(appScopeQualifier),
                log = this.get<Logger> { parametersOf("SocketEvents") },
            )
        }

        // This client uses the same base URL, user agent, JSON, logger and log settings as the
        // default client but gets no tokenManager argument.
        single<HttpClient>(unauthorizedHttpClientQualifier) {
            val appInfo = this.get<AppInfo>()
            // Network logging is all-or-nothing: LogLevel.ALL when AppInfo.networkLogsEnabled is
            // true, otherwise NONE.
            buildHttpClient(
                baseUrl = appInfo.baseUrl,
                userAgent = appInfo.userAgent,
                json = this.get<Json>(),
                logger = this.get<Logger> { parametersOf("Network") },
                logLevel = if (appInfo.networkLogsEnabled) LogLevel.ALL else LogLevel.NONE,
                shouldLogRequest = this.get<ShouldLogRequest>(),
            )
        }

        // Unqualified, so it is the client returned to any get<HttpClient>() without a qualifier,
        // including TgApi and CoreApi below.
        single<HttpClient> {
            val appInfo = this.get<AppInfo>()
            buildHttpClient(
                baseUrl = appInfo.baseUrl,
                userAgent = appInfo.userAgent,
                tokenManager = this.get<TokenManager>(),
                json = this.get<Json>(),
                logger = this.get<Logger> { parametersOf("Network") },
                logLevel = if (appInfo.networkLogsEnabled) LogLevel.ALL else LogLevel.NONE,
                shouldLogRequest = this.get<ShouldLogRequest>(),
            )
        }

        // TgApi and CoreApi both receive the token-aware client, not the unauthorized one.
        single<TgApi> { TgApiImpl(this.get<HttpClient>()) }

        single<CoreApi> { CoreApiImpl(this.get<HttpClient>()) }

        // The repository shares the app scope, so its launched work outlives any single screen.
        single<CoreRepository> {
            CoreRepositoryImpl(
                api = this.get<CoreApi>(),
                tokenRepository = this.get<TokenRepository>(),
                coroutineScope = this.get<CoroutineScope>(appScopeQualifier),
                locationService = this.get<LocationService>(),
                appInfo = this.get<AppInfo>(),
                log = this.get<Logger> { parametersOf("CoreRepository") },
            )
        }

        // IsValidEmailUseCase is an object and is bound as-is, while IsValidPhoneNumber is
        // constructed once.
        single<IsValidEmailUseCase> { IsValidEmailUseCase }

        single<IsValidPhoneNumber> { IsValidPhoneNumber() }

        // These four use cases all wrap the same CoreRepository singleton.
        single<GetAppSettings> { GetAppSettings(this.get<CoreRepository>()) }

        single<GetAppSettingsFlow> { GetAppSettingsFlow(this.get<CoreRepository>()) }

        single<UpdateClientLocation> { UpdateClientLocation(this.get<CoreRepository>()) }

        single<SendPong> { SendPong(this.get<CoreRepository>()) }

        // ErrorManager and InAppMessageManager run on the shared app scope, each with its own log
        // tag.
        single<ErrorManager> {
            ErrorManager(
                scope = this.get<CoroutineScope>(appScopeQualifier),
                log = this.get<Logger> { parametersOf("Errors") },
            )
        }

        single<InAppMessageManager> {
            InAppMessageManager(
                scope = this.get<CoroutineScope>(appScopeQualifier),
                log = this.get<Logger> { parametersOf("InAppMessageManager") },
            )
        }
    }
}
