/*
 * Builds the "my orders" marketplace view model from a Koin scope. Its collaborators are resolved
 * once when invoke runs. It shares the deferred orders lambda with the home factory, so
 * OrdersViewModel instances are resolved later and on demand, with the same three positional
 * parameters.
 */
package com.quasavio.ee.shared.us_token.di

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.message.InAppMessageManager
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokensDetailsFlow
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.DeleteOrder
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetCreateOrderSettings
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.IsHowItWorksOnboardingDone
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.OrdersViewModel
import com.quasavio.ee.shared.us_token.presentation.marketplace.my_orders.MarketplaceMyOrdersViewModel
import com.quasavio.ee.shared.us_token.presentation.marketplace.my_orders.MarketplaceMyOrdersViewModelImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

/**
 * The object has the same Function2 definition shape as the other marketplace factories here, so
 * it can be handed over directly as the builder for this view model.
 */
internal object MarketplaceMyOrdersViewModelFactory :
    Function2<Scope, ParametersHolder, MarketplaceMyOrdersViewModel> {

    /**
     * The ParametersHolder given to this call is never read, so nothing a caller passes at
     * resolution time reaches the view model.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): MarketplaceMyOrdersViewModel {
        // In the lambda, myOrders, type and skeletonsCount must keep indices 0, 1 and 2, because
        // OrdersViewModelFactory reads them by those positions. For example, passing type first
        // would make its Boolean read fail.
        return MarketplaceMyOrdersViewModelImpl(
            getUsTokenDetailsFlow = scope.get<GetUsTokensDetailsFlow>(),
            ordersViewModelFactory = { myOrders, type, skeletonsCount ->
                scope.get<OrdersViewModel>(parameters = {
                    parametersOf(
                        myOrders,
                        type,
                        skeletonsCount
                    )
                })
            },
            isHowItWorksOnboardingDone = scope.get<IsHowItWorksOnboardingDone>(),
            deleteOrder = scope.get<DeleteOrder>(),
            getCreateOrderSettings = scope.get<GetCreateOrderSettings>(),
            inAppMessageManager = scope.get<InAppMessageManager>(),
            errorManager = scope.get<ErrorManager>(),
            log = scope.get<Logger>(
                parameters = {
                    parametersOf(
                        "MarketplaceMyOrdersViewModel",
                    )
                })
        )
    }

}
