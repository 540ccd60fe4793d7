package com.quasavio.ee.shared.trip.di

import com.quasavio.ee.shared.core.di.CoreModule
import com.quasavio.ee.shared.trip.data.repository.TripRepositoryImpl
import com.quasavio.ee.shared.trip.domain.repository.TripRepository

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

internal object TripRepositoryDefinition : Function2<Scope, ParametersHolder, TripRepository> {
    /**
     * appScope must be looked up with CoreModule's qualifier, since an unqualified lookup does not
     * match that binding. The logger is built with its tag passed as a definition parameter.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): TripRepository =
        TripRepositoryImpl(
            api = p1.get(),
            tokenRepository = p1.get(),
            coreRepository = p1.get(),
            coroutineScope = p1.get(qualifier = CoreModule.appScopeQualifier),
            socketEvents = p1.get(),
            settings = p1.get(),
            appInfo = p1.get(),
            json = p1.get(),
            log = p1.get { parametersOf("TripRepository") },
        )
}
