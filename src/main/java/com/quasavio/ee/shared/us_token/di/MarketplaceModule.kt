/*
 * Registers the marketplace feature's dependencies in a Koin module: the API client, the
 * repository, the use cases and the view models. Koin resolves each get() from the expected
 * constructor parameter type when the instance is first requested, so declaration order here is
 * not an order of construction. Single definitions are shared for the life of the Koin container,
 * while view models are rebuilt on every request.
 */
package com.quasavio.ee.shared.us_token.di

import com.quasavio.ee.shared.core.di.CoreModule
import com.quasavio.ee.shared.us_token.data.api.MarketplaceApi
import com.quasavio.ee.shared.us_token.data.api.MarketplaceApiImpl
import com.quasavio.ee.shared.us_token.data.repository.MarketplaceRepositoryImpl
import com.quasavio.ee.shared.us_token.domain.repository.MarketplaceRepository
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.CreateChat
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.CreateOrder
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.DeleteOrder
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetCreateOrderSettings
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetDetailsFlow
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetEventsFlow
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetOrder
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetOrderContacts
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetOrders
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.MarketplaceAnalyticsUseCase
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.UpdateOrder
import org.koin.core.module.Module
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

object MarketplaceModule {
    val module: Module = module {
        single<MarketplaceApi> {
            MarketplaceApiImpl(get())
        }
        single<MarketplaceRepository> {
            // The logger definition receives the string "MarketplaceRepository" as an injection
            // parameter, giving this repository its own log tag.
            MarketplaceRepositoryImpl(
                api = get(),
                coroutineScope = get(CoreModule.appScopeQualifier),
                socketEvents = get(),
                settings = get(),
                json = get(),
                log = get { parametersOf("MarketplaceRepository") },
            )
        }

        // Each get() is matched to a constructor parameter by type, so adding a parameter to a use
        // case needs a matching get() here.
        single { GetOrder(get()) }
        single { GetOrders(get()) }
        single { GetOrderContacts(get()) }
        single { CreateOrder(get()) }
        single { GetCreateOrderSettings(get()) }
        single { UpdateOrder(get()) }
        single { DeleteOrder(get()) }
        single { CreateChat(get()) }
        single { GetEventsFlow(get()) }
        single { MarketplaceAnalyticsUseCase(get()) }
        single { GetDetailsFlow(get(), get(), get()) }
        // Named definition objects stand in for inline lambdas and must have Koin's definition
        // signature, returning the registered instance.
        single(definition = GetMarketplaceAgreementFactory)
        single(definition = IsOnboardingDoneFlowFactory)
        single(definition = FinishOnboardingFactory)
        single(definition = IsHowItWorksOnboardingDoneFactory)
        single(definition = FinishHowItWorksOnboardingFactory)
        single(definition = GetIsNewFeatureFactory)
        single(definition = GetIsNewFeatureFlowFactory)

        // Factory gives each request a fresh view model, so screens never share state left from an
        // earlier instance.
        factory(definition = OrdersViewModelFactory)
        factory(definition = MarketplaceWelcomeViewModelFactory)
        factory(definition = MarketplaceHomeViewModelFactory)
        factory(definition = MarketplaceMyOrdersViewModelFactory)
        factory(definition = MarketplaceCreateOrderViewModelFactory)
    }
}
