/*
 * Supplies a Koin parameters holder carrying the single string "AppViewModel".
 */
package com.quasavio.ee.shared.feature.app.presentation

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

internal object AppViewModelLogParameters : () -> ParametersHolder {
    override fun invoke(): ParametersHolder = parametersOf("AppViewModel")
}
