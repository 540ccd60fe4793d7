package com.quasavio.ee.shared.trip.di

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.AppInfo
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.trip.presentation.scheduled.datetime.ScheduledTripDateTimeViewModel
import com.quasavio.ee.shared.trip.presentation.scheduled.datetime.ScheduledTripDateTimeViewModelImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

/**
 * Callers must pass the trip id as the first resolution parameter. All other dependencies come
 * from the scope.
 */
internal object ScheduledTripDateTimeViewModelFactory : Function2<Scope, ParametersHolder, ScheduledTripDateTimeViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ScheduledTripDateTimeViewModel {
        // Koin throws if parameter 0 is missing or is not a Long, so resolving without a trip id
        // fails.
        val tripId = parameters.elementAt<Long>(0, Long::class)
        val getAppSettings = scope.get<GetAppSettings>(GetAppSettings::class, qualifier = null, parameters = null)
        // Only the platform is taken; the rest of AppInfo never reaches the view model.
        val platform = scope.get<AppInfo>(AppInfo::class, qualifier = null, parameters = null).platform
        // The view-model name is passed as the Logger definition's parameter.
        val logger = scope.get<Logger>(Logger::class, qualifier = null, parameters = {
            parametersOf("ScheduledTripDateTimeViewModel")
        })
        return ScheduledTripDateTimeViewModelImpl(
            tripId = tripId,
            getAppSettings = getAppSettings,
            platform = platform,
            logger = logger,
        )
    }
}
