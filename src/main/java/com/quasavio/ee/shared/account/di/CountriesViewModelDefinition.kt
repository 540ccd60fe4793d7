/*
 * Supplies a Koin-shaped definition that creates CountriesViewModelImpl with no dependencies and
 * ignores any parameters passed when it is resolved.
 */
package com.quasavio.ee.shared.account.di

import com.quasavio.ee.shared.account.presentation.countries.CountriesViewModel
import com.quasavio.ee.shared.account.presentation.countries.CountriesViewModelImpl

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CountriesViewModelDefinition {

    val definition: Scope.(ParametersHolder) -> CountriesViewModel = { _ ->
        CountriesViewModelImpl()
    }
}
