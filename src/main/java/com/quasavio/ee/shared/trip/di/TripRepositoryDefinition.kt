/*
 * Builds the TripRepository implementation that TripModule holds as a single, resolving every
 * collaborator from the requesting scope. Definition parameters are ignored, and the log is given
 * the class name as its parameter.
 */
package com.quasavio.ee.shared.trip.di

import com.quasavio.ee.shared.core.di.CoreModule
import com.quasavio.ee.shared.trip.data.repository.TripRepositoryImpl
import com.quasavio.ee.shared.trip.domain.repository.TripRepository

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

internal object TripRepositoryDefinition : Function2<Scope, ParametersHolder, TripRepository> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TripRepository =
        TripRepositoryImpl(
            api = scope.get(),
            tokenRepository = scope.get(),
            coreRepository = scope.get(),
            coroutineScope = scope.get(qualifier = CoreModule.appScopeQualifier),
            socketEvents = scope.get(),
            settings = scope.get(),
            appInfo = scope.get(),
            json = scope.get(),
            log = scope.get { parametersOf("TripRepository") },
        )
}
