/*
 * Builds one OrdersViewModel from three positional parameters plus scope-resolved services. The
 * home and my-orders factories create these through their orders lambdas, passing myOrders, type
 * and skeletonsCount in that order. This factory reads them back at indices 0 to 2 and hands them,
 * along with the resolved services, to the implementation.
 */
package com.quasavio.ee.shared.us_token.di

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.domain.message.InAppMessageManager
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetEventsFlow
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetOrders
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.OrdersViewModel
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.OrdersViewModelImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

/**
 * The object's shape matches a Koin definition, so it can serve as the OrdersViewModel builder
 * that the other factories' lambdas resolve through.
 */
internal object OrdersViewModelFactory : Function2<Scope, ParametersHolder, OrdersViewModel> {

    override fun invoke(scope: Scope, holder: ParametersHolder): OrdersViewModel {
        // myOrders is typed as nullable, so a null in slot 0 is passed straight through unchanged.
        val myOrders = holder.elementAt<Boolean?>(0, Boolean::class)
        // type is read as non-null from slot 1. If a caller puts the values in a different order,
        // this cast fails.
        val type = holder.elementAt<MarketplaceOrderType>(1, MarketplaceOrderType::class)
        // The skeleton count may be passed as null
        val skeletonsCount = holder.elementAt<Int?>(2, Int::class)
        // The services are resolved only after all three parameters have been read, so a bad
        // parameter list fails before any service lookup happens.
        val getOrders = scope.get<GetOrders>()
        val getEventsFlow = scope.get<GetEventsFlow>()
        val inAppMessageManager = scope.get<InAppMessageManager>()

        // The constructor takes its arguments by position, so myOrders, type and skeletonsCount
        // must keep this order. For example, parametersOf(true, type, null) yields myOrders = true
        // and skeletonsCount = null.
        return OrdersViewModelImpl(
            myOrders,
            type,
            skeletonsCount,
            getOrders,
            getEventsFlow,
            inAppMessageManager,
            scope.get<Logger>(
                parameters = {
                    parametersOf(
                        "OrdersViewModel",
                    )
                }
            )
        )
    }

}
