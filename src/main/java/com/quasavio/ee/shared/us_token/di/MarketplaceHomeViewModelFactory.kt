/*
 * Builds the marketplace home view model from a Koin scope. The object has the
 * Scope-plus-parameters function shape of a Koin definition, and invoke resolves nearly every
 * collaborator from that scope straight away. The orders child view models are not resolved up
 * front. Instead they come through a lambda that keeps the scope and resolves one on each call.
 * The Logger is resolved with a fixed tag string as its only parameter.
 */
package com.quasavio.ee.shared.us_token.di

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.chat.domain.service.ChatService
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.message.InAppMessageManager
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokenConfig
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.CreateChat
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.DeleteOrder
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.FinishOnboarding
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetDetailsFlow
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetOrderContacts
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.IsHowItWorksOnboardingDone
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.MarketplaceAnalyticsUseCase
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.OrdersViewModel
import com.quasavio.ee.shared.us_token.presentation.marketplace.home.MarketplaceHomeViewModel
import com.quasavio.ee.shared.us_token.presentation.marketplace.home.MarketplaceHomeViewModelImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

/**
 * Because the object is itself a Function2 of Scope and ParametersHolder, it can be passed
 * wherever a definition lambda of that shape is accepted.
 */
internal object MarketplaceHomeViewModelFactory : Function2<Scope, ParametersHolder, MarketplaceHomeViewModel> {

    /**
     * Every scope.get below runs while invoke runs, in argument order. A missing binding for any
     * collaborator therefore fails the whole construction before the view model exists.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): MarketplaceHomeViewModel {
        // The orders lambda passes myOrders, type and skeletonsCount by position.
        // OrdersViewModelFactory reads them back as indices 0, 1 and 2, so this order must stay in
        // step with it. Each call asks the captured scope again, so two calls with two order types
        // make two separate resolutions.
        return MarketplaceHomeViewModelImpl(
            getMarketplaceDetailsFlow = scope.get<GetDetailsFlow>(),
            getUsTokenConfig = scope.get<GetUsTokenConfig>(),
            ordersViewModelFactory = { myOrders, type, skeletonsCount ->
                scope.get<OrdersViewModel>(
                    parameters = {
                        parametersOf(
                            myOrders,
                            type,
                            skeletonsCount,
                        )
                    }
                )
            },
            finishOnboarding = scope.get<FinishOnboarding>(),
            isHowItWorksOnboardingDone = scope.get<IsHowItWorksOnboardingDone>(),
            chatService = scope.get<ChatService>(),
            deleteOrder = scope.get<DeleteOrder>(),
            createChat = scope.get<CreateChat>(),
            getContacts = scope.get<GetOrderContacts>(),
            analytics = scope.get<MarketplaceAnalyticsUseCase>(),
            inAppMessageManager = scope.get<InAppMessageManager>(),
            errorManager = scope.get<ErrorManager>(),
            log = scope.get<Logger>(
                parameters = {
                    parametersOf(
                        "MarketplaceHomeViewModel",
                    )
                }
            )
        )
    }

}
