/*
 * Supplies Koin parameters holding the single string "NeedViewModel", built anew on each call.
 */
package com.quasavio.ee.shared.deal.presentation

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

internal object NeedViewModelLogParams : () -> ParametersHolder {
    override fun invoke(): ParametersHolder {
        return parametersOf("NeedViewModel")
    }
}
