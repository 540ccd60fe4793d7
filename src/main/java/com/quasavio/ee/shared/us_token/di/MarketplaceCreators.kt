/*
 * Builds the marketplace API, repository and use cases from a Koin scope. Each creator gets its
 * constructor arguments from the given scope with scope.get() at the moment it is called and
 * returns a new instance, so the scope must already hold those inputs. Each get() resolves the
 * declared type of the constructor parameter it fills.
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
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

// Creators for the MarketplaceModuleDefinition singletons that have no *Factory object. Each one
// builds its type the same way as the matching definition in MarketplaceModule; parameters are
// ignored.

internal fun marketplaceApiCreator(scope: Scope, parameters: ParametersHolder): MarketplaceApi =
    MarketplaceApiImpl(scope.get())

/**
 * Two lookups differ from the rest: the coroutine scope is fetched with
 * CoreModule.appScopeQualifier rather than by type alone, and the logger is built with
 * "MarketplaceRepository" as its parameter.
 */
internal fun marketplaceRepositoryCreator(scope: Scope, parameters: ParametersHolder): MarketplaceRepository =
    MarketplaceRepositoryImpl(
        api = scope.get(),
        coroutineScope = scope.get(CoreModule.appScopeQualifier),
        socketEvents = scope.get(),
        settings = scope.get(),
        json = scope.get(),
        log = scope.get { parametersOf("MarketplaceRepository") },
    )

/**
 * Each use case from here up to marketplaceAnalyticsUseCaseCreator takes one dependency from the
 * scope; with no declared return type, each creator returns the class it constructs.
 */
internal fun getOrderCreator(scope: Scope, parameters: ParametersHolder) = GetOrder(scope.get())

internal fun getOrdersCreator(scope: Scope, parameters: ParametersHolder) = GetOrders(scope.get())

internal fun getOrderContactsCreator(scope: Scope, parameters: ParametersHolder) = GetOrderContacts(scope.get())

internal fun createOrderCreator(scope: Scope, parameters: ParametersHolder) = CreateOrder(scope.get())

internal fun getCreateOrderSettingsCreator(scope: Scope, parameters: ParametersHolder) = GetCreateOrderSettings(scope.get())

internal fun updateOrderCreator(scope: Scope, parameters: ParametersHolder) = UpdateOrder(scope.get())

internal fun deleteOrderCreator(scope: Scope, parameters: ParametersHolder) = DeleteOrder(scope.get())

internal fun createChatCreator(scope: Scope, parameters: ParametersHolder) = CreateChat(scope.get())

internal fun getEventsFlowCreator(scope: Scope, parameters: ParametersHolder) = GetEventsFlow(scope.get())

internal fun marketplaceAnalyticsUseCaseCreator(scope: Scope, parameters: ParametersHolder) =
    MarketplaceAnalyticsUseCase(scope.get())

/**
 * Three arguments, each looked up separately by the type of the constructor parameter it fills.
 */
internal fun getDetailsFlowCreator(scope: Scope, parameters: ParametersHolder) =
    GetDetailsFlow(scope.get(), scope.get(), scope.get())
