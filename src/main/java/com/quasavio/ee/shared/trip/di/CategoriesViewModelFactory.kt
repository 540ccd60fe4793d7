/*
 * Creates a CategoriesViewModel for Koin. It resolves GetDealConfig and a Logger from the scope,
 * then passes both to CategoriesViewModelImpl. Any parameters supplied by the caller are never
 * read.
 */
package com.quasavio.ee.shared.trip.di

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.deal.domain.use_case.GetDealConfig
import com.quasavio.ee.shared.trip.presentation.categories.CategoriesViewModel
import com.quasavio.ee.shared.trip.presentation.categories.CategoriesViewModelImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

internal object CategoriesViewModelFactory : Function2<Scope, ParametersHolder, CategoriesViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): CategoriesViewModel {
        val getDealConfig = scope.get<GetDealConfig>(GetDealConfig::class, qualifier = null, parameters = null)
        // The lambda hands "CategoriesViewModel" to the Logger definition as its parameter. Koin
        // only runs the lambda when it resolves the Logger.
        val logger = scope.get<Logger>(Logger::class, qualifier = null, parameters = {
            parametersOf("CategoriesViewModel")
        })
        return CategoriesViewModelImpl(
            getDealConfig = getDealConfig,
            log = logger,
        )
    }
}
