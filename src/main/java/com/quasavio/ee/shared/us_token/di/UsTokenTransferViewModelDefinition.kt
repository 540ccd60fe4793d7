/*
 * Koin definition for the token transfer screen. It combines one String injection parameter with
 * five scope-resolved dependencies, in UsTokenTransferViewModelImpl's constructor order.
 */
package com.quasavio.ee.shared.us_token.di

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.us_token.domain.use_case.ConfirmTransferTokens
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokenConfig
import com.quasavio.ee.shared.us_token.domain.use_case.TransferTokens
import com.quasavio.ee.shared.us_token.presentation.transfer.UsTokenTransferViewModel
import com.quasavio.ee.shared.us_token.presentation.transfer.UsTokenTransferViewModelImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

internal object UsTokenTransferViewModelDefinition :
    Function2<Scope, ParametersHolder, UsTokenTransferViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): UsTokenTransferViewModel {
        // The caller must pass a String as parameter 0. Without it, Koin's elementAt fails before
        // any dependency is resolved; with it, the value goes on unchanged as the first
        // constructor argument.
        val params = parameters.elementAt<String>(0, String::class)

        return UsTokenTransferViewModelImpl(
            params,
            scope.get<GetUsTokenConfig>(),
            scope.get<TransferTokens>(),
            scope.get<ConfirmTransferTokens>(),
            scope.get<ErrorManager>(),
            scope.get<Logger> {
                // Each view model gives the Logger definition its own name string.
                parametersOf("UsTokenTransferViewModel")
            },
        )
    }
}
