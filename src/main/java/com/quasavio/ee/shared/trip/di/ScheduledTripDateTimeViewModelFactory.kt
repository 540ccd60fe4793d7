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
 * Callers must pass the selected date-time as the first resolution parameter. All other dependencies come
 * from the scope.
 */
internal object ScheduledTripDateTimeViewModelFactory : Function2<Scope, ParametersHolder, ScheduledTripDateTimeViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ScheduledTripDateTimeViewModel {
        // Parameter 0 is the selected date-time in ms, null for a new selection; Koin throws if it
        // is missing.
        val tripId = parameters.elementAt<Long?>(0, Long::class)
        val getAppSettings = scope.get<GetAppSettings>(GetAppSettings::class, qualifier = null, parameters = null)
        // Only the platform is taken; the rest of AppInfo never reaches the view model.
        val platform = scope.get<AppInfo>(AppInfo::class, qualifier = null, parameters = null).platform
        // The view-model name is passed as the Logger definition's parameter.
        val logger = scope.get<Logger>(Logger::class, qualifier = null, parameters = {
            parametersOf("ScheduledTripDateTimeViewModel")
        })
        return ScheduledTripDateTimeViewModelImpl(
            selectedDateTimeMs = tripId,
            getAppSettings = getAppSettings,
            platform = platform,
            log = logger,
        )
    }
}
