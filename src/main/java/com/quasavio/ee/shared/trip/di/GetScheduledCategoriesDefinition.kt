/*
 * Builds a GetScheduledCategories use case for Koin. Unlike its siblings it depends on
 * CategoriesRepository, not TripRepository, resolved unqualified from the scope. Caller parameters
 * are ignored.
 */
package com.quasavio.ee.shared.trip.di

import com.quasavio.ee.shared.trip.domain.repository.CategoriesRepository
import com.quasavio.ee.shared.trip.domain.use_case.GetScheduledCategories
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetScheduledCategoriesDefinition : Function2<Scope, ParametersHolder, GetScheduledCategories> {
    override fun invoke(scope: Scope, parameters: ParametersHolder) = GetScheduledCategories(
        categoriesRepository = scope.get<CategoriesRepository>(qualifier = null, parameters = null),
    )
}
