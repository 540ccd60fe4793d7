/*
 * Builds the scheduled-trip creation view model for Koin. The caller passes a
 * CreateScheduledTripConfig as the only injection parameter, and every other dependency is
 * resolved from the surrounding Scope when the lambda runs. The Logger is resolved through a
 * CreateScheduledTripViewModelParams provider, so its definition receives the string
 * "CreateScheduledTripViewModel" as its own parameter.
 */
package com.quasavio.ee.shared.trip.di

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.payment.domain.use_case.GetTripPaymentSettings
import com.quasavio.ee.shared.payment.presentation.PaymentMethodsViewModel
import com.quasavio.ee.shared.trip.domain.use_case.CreateTrip
import com.quasavio.ee.shared.trip.domain.use_case.GetScheduledCategories
import com.quasavio.ee.shared.trip.presentation.scheduled.add.CreateScheduledTripConfig
import com.quasavio.ee.shared.trip.presentation.scheduled.add.CreateScheduledTripViewModel
import com.quasavio.ee.shared.trip.presentation.scheduled.add.CreateScheduledTripViewModelImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Destructuring reads the first injection parameter as a CreateScheduledTripConfig, so the config
 * must be passed first. The constructor arguments are positional and must stay in the
 * constructor's order.
 */
internal val createScheduledTripViewModelFactory: Scope.(ParametersHolder) -> CreateScheduledTripViewModel =
    { (config: CreateScheduledTripConfig) ->
        CreateScheduledTripViewModelImpl(
            config,
            get<GetAppSettings>(),
            get<PaymentMethodsViewModel>(),
            get<GetTripPaymentSettings>(),
            get<GetScheduledCategories>(),
            get<CreateTrip>(),
            get<ErrorManager>(),
            get<Logger>(parameters = CreateScheduledTripViewModelParams(arrayOf("CreateScheduledTripViewModel")))
        )
    }
