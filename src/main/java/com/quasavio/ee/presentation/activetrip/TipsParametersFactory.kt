/*
 * Produces Koin parameters holding the tips config, building a new holder with the same config on
 * each call.
 */
package com.quasavio.ee.presentation.activetrip

import com.quasavio.ee.shared.trip.presentation.tips.TipsConfig

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

class TipsParametersFactory(
    private val config: TipsConfig
) : () -> ParametersHolder {
    override fun invoke(): ParametersHolder = parametersOf(config)
}
