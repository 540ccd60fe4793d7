/*
 * Builds the scheduled-trips list view model. It wires in a trip events flow and use cases that
 * load scheduled trips, change their time and cancel them, all resolved from the Koin Scope.
 */
package com.quasavio.ee.shared.trip.di

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.trip.domain.use_case.CancelTrip
import com.quasavio.ee.shared.trip.domain.use_case.GetScheduledTrips
import com.quasavio.ee.shared.trip.domain.use_case.GetTripEventsFlow
import com.quasavio.ee.shared.trip.domain.use_case.UpdateScheduledTime
import com.quasavio.ee.shared.trip.presentation.scheduled.list.ScheduledTripsViewModel
import com.quasavio.ee.shared.trip.presentation.scheduled.list.ScheduledTripsViewModelImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The ParametersHolder is never read, so this view model takes no caller parameters. Only the
 * Logger receives one: the view model's name.
 */
internal val scheduledTripsViewModelFactory: Scope.(ParametersHolder) -> ScheduledTripsViewModel = {
    ScheduledTripsViewModelImpl(
        get<GetTripEventsFlow>(),
        get<GetScheduledTrips>(),
        get<UpdateScheduledTime>(),
        get<CancelTrip>(),
        get<ErrorManager>(),
        get<Logger>(parameters = ScheduledTripsViewModelParams(arrayOf("ScheduledTripsViewModel")))
    )
}
