/*
 * Builds the tips view model from a TipsConfig passed by the caller, plus app settings, the
 * tip-amount update use case and an ErrorManager, all resolved from the Koin Scope.
 */
package com.quasavio.ee.shared.trip.di

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.trip.domain.use_case.UpdateTipsAmount
import com.quasavio.ee.shared.trip.presentation.tips.TipsConfig
import com.quasavio.ee.shared.trip.presentation.tips.TipsViewModel
import com.quasavio.ee.shared.trip.presentation.tips.TipsViewModelImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The config must be the first injection parameter. GetAppSettings and the config are positional,
 * so they must stay first and second in the call.
 */
internal val tipsViewModelFactory: Scope.(ParametersHolder) -> TipsViewModel =
    { (config: TipsConfig) ->
        // The third constructor argument keeps its default value
        TipsViewModelImpl(
            get<GetAppSettings>(),
            config,
            updateTipsAmount = get<UpdateTipsAmount>(),
            errorManager = get<ErrorManager>(),
            log = get<Logger>(parameters = TipsViewModelParams(arrayOf("TipsViewModel")))
        )
    }
