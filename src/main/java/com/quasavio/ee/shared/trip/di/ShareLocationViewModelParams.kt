package com.quasavio.ee.shared.trip.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

// Hands the given values to Koin as injection parameters
class ShareLocationViewModelParams(private val params: Array<Any?>) : () -> ParametersHolder {

    /**
     * Spreads the array so that each element becomes its own positional parameter.
     */
    override operator fun invoke(): ParametersHolder {
        return parametersOf(*params)
    }
}
