/*
 * Function object that packs onlyRegForm into a Koin ParametersHolder, for use wherever Koin takes
 * a parameters lambda.
 */
package com.quasavio.ee.presentation.activity

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

internal class TokenOnboardingParameters(
    private val onlyRegForm: Boolean,
) : () -> ParametersHolder {
    override fun invoke(): ParametersHolder =
        parametersOf(onlyRegForm)
}
