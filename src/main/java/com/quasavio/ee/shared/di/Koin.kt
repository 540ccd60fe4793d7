/*
 * Starts the global Koin container with the module passed in by the app, the platform module and
 * every feature module. The analytics providers, log writer settings and chat service factory are
 * forwarded to the modules that need them. Once the container is built, it resolves and runs a `()
 * -> Unit` from the root scope, then resolves AppViewModel, and only then returns the application.
 * getWith is a shorthand for resolving a type with positional injection parameters.
 */
package com.quasavio.ee.shared.di

import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.car_sharing.di.CarSharingModule
import com.quasavio.ee.shared.categories.di.CategoriesModule
import com.quasavio.ee.shared.chat.di.ChatModule
import com.quasavio.ee.shared.chat.domain.service.ChatService
import com.quasavio.ee.shared.chat.domain.usecase.GetAccessToken
import com.quasavio.ee.shared.core.di.CoreModule
import com.quasavio.ee.shared.core_analytics.AnalyticsProvider
import com.quasavio.ee.shared.core_analytics.di.AnalyticsModule
import com.quasavio.ee.shared.core_services.di.CoreServicesModule
import com.quasavio.ee.shared.deal.di.DealDI
import com.quasavio.ee.shared.feature.app.di.WiringDI
import com.quasavio.ee.shared.feature.app.presentation.AppViewModel
import com.quasavio.ee.shared.feature.location.di.LocationDI
import com.quasavio.ee.shared.feature.notification.di.NotificationDI
import com.quasavio.ee.shared.feature.support.di.SupportDI
import com.quasavio.ee.shared.feature.trip.di.TripDI
import com.quasavio.ee.shared.glue.account.di.AccountModule
import com.quasavio.ee.shared.glue.delivery.di.DeliveryModule
import com.quasavio.ee.shared.glue.payment.di.PaymentModule
import com.quasavio.ee.shared.glue.trip.di.TripModule
import com.quasavio.ee.shared.home.di.HomeModule
import com.quasavio.ee.shared.promo.di.PromoModule
import com.quasavio.ee.shared.us_token.di.MarketplaceModule
import com.quasavio.ee.shared.us_token.di.UsTokenModule
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

/**
 * Call this once per process, because startKoin throws if a global Koin context is already
 * running. fileLogWriter may be null and is handed unchanged to CoreModule.
 */
fun initKoin(
    appModule: Module,
    useConsoleLogWriter: Boolean = false,
    fileLogWriter: LogWriter?,
    firebaseAnalyticsProvider: AnalyticsProvider,
    clevertapAnalyticsProvider: AnalyticsProvider,
    chatServiceFactory: (GetAccessToken, Logger) -> ChatService,
): KoinApplication {
    val app = startKoin {
        // Definitions are looked up only when they are requested, so a module may depend on types
        // that are bound in any other module of this list.
        modules(
            appModule,
            platformModule,
            WiringDI.module,
            AccountModule.createModule(),
            LocationDI.module,
            NotificationDI.module,
            PaymentModule.createModule(),
            CategoriesModule.createModule(),
            TripDI.module,
            UsTokenModule.module,
            MarketplaceModule.module,
            CarSharingModule.module,
            ChatModule.createModule(chatServiceFactory),
            DealDI.module,
            DeliveryModule.createModule(),
            PromoModule.module,
            SupportDI.module,
            CoreModule.module(useConsoleLogWriter, fileLogWriter),
            CoreServicesModule.createModule(),
            HomeModule.createModule(),
            TripModule.createModule(),
            AnalyticsModule.createModule(firebaseAnalyticsProvider, clevertapAnalyticsProvider),
        )
    }
    // The startup action runs before AppViewModel is resolved, and both happen before returning.
    // Resolution throws if no listed module binds either type.
    val koin = app.koin
    // Run the startup action registered in the root scope
    koin.scopeRegistry.rootScope.get<() -> Unit>().invoke()
    // Create AppViewModel eagerly
    val appViewModel: AppViewModel = koin.scopeRegistry.rootScope.get()
    return app
}

/**
 * For example, `scope.getWith<Foo>(a, b)` equals `get<Foo> { parametersOf(a, b) }`. The spread
 * operator passes the array as separate parameters, which definitions read by position.
 */
inline fun <reified T> Scope.getWith(vararg params: Any): T =
    get { parametersOf(*params) }
