/*
 * Builds the create-order view model for Koin. The caller passes a MarketplaceCreateOrderConfig as
 * the first parameter, and every other collaborator is resolved from the scope: token details and
 * config, the order use cases, messaging, errors and logging. The declared return type is the
 * MarketplaceCreateOrderViewModel interface while the instance is the Impl class, so callers
 * depend only on the interface.
 */
package com.quasavio.ee.shared.us_token.di

import co.touchlab.kermit.Logger

import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.message.InAppMessageManager
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokenConfig
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokensDetailsFlow
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.CreateOrder
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetCreateOrderSettings
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetOrder
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.UpdateOrder
import com.quasavio.ee.shared.us_token.presentation.marketplace.create_order.MarketplaceCreateOrderConfig
import com.quasavio.ee.shared.us_token.presentation.marketplace.create_order.MarketplaceCreateOrderViewModel
import com.quasavio.ee.shared.us_token.presentation.marketplace.create_order.MarketplaceCreateOrderViewModelImpl

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

internal object MarketplaceCreateOrderViewModelFactory :
    Function2<Scope, ParametersHolder, MarketplaceCreateOrderViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): MarketplaceCreateOrderViewModel {
        // Destructuring takes the holder's first entry as the config. Resolving with no
        // parameters, or with a first value of another type, fails here before any dependency is
        // looked up.
        val (config: MarketplaceCreateOrderConfig) = parameters
        // Arguments are named, so each maps to its constructor parameter whatever the order; the
        // logger gets its own parametersOf, separate from the holder the caller passed in.
        return MarketplaceCreateOrderViewModelImpl(
            config = config,
            getUsTokenDetailsFlow = scope.get<GetUsTokensDetailsFlow>(),
            getUsTokenConfig = scope.get<GetUsTokenConfig>(),
            getOrder = scope.get<GetOrder>(),
            getCreateOrderSettings = scope.get<GetCreateOrderSettings>(),
            createOrder = scope.get<CreateOrder>(),
            updateOrder = scope.get<UpdateOrder>(),
            inAppMessageManager = scope.get<InAppMessageManager>(),
            errorManager = scope.get<ErrorManager>(),
            // the logger receives the view model's name as its parameter
            log = scope.get<Logger>(
                parameters = { parametersOf("MarketplaceCreateOrderViewModel") },
            ),
        )
    }
}
