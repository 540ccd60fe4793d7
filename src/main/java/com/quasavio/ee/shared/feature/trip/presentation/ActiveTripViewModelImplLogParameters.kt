/*
 * Each call builds a new Koin parameter holder whose single value is the string "ViewModel".
 */
package com.quasavio.ee.shared.feature.trip.presentation

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

private object ActiveTripViewModelImplLogParameters : () -> ParametersHolder {
    override fun invoke(): ParametersHolder {
        return parametersOf("ViewModel")
    }
}
