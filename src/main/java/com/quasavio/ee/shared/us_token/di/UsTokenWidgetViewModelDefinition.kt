/*
 * Koin definition that builds UsTokenWidgetViewModelImpl from the details flow use case and a
 * Logger, both taken from the scope. Injection parameters are not read.
 */
package com.quasavio.ee.shared.us_token.di

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokensDetailsFlow
import com.quasavio.ee.shared.us_token.presentation.widget.UsTokenWidgetViewModel
import com.quasavio.ee.shared.us_token.presentation.widget.UsTokenWidgetViewModelImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

internal object UsTokenWidgetViewModelDefinition :
    Function2<Scope, ParametersHolder, UsTokenWidgetViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): UsTokenWidgetViewModel {
        return UsTokenWidgetViewModelImpl(
            scope.get<GetUsTokensDetailsFlow>(),
            scope.get<Logger> {
                // The string is given as the parameter of the Logger definition and differs from
                // the names used by the other view models here.
                parametersOf("UsTokenWidgetViewModel")
            },
        )
    }
}
