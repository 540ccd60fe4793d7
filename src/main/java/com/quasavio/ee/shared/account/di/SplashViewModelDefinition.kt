/*
 * Builds the splash view model. It receives the active-session flow, the app-settings flow and the
 * profile-completeness check, along with a logger, all resolved from the Koin scope.
 */
package com.quasavio.ee.shared.account.di

import co.touchlab.kermit.Logger

import com.quasavio.ee.shared.account.domain.use_case.HasActiveSessionFlow
import com.quasavio.ee.shared.account.domain.use_case.IsProfileDataFilled
import com.quasavio.ee.shared.account.presentation.splash.SplashViewModel
import com.quasavio.ee.shared.account.presentation.splash.SplashViewModelImpl
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettingsFlow

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

internal object SplashViewModelDefinition {

    /**
     * Each dependency is resolved into a local before construction, so a missing binding fails
     * before SplashViewModelImpl is created. The logger gets "SplashViewModel" as its definition
     * parameter.
     */
    val definition: Scope.(ParametersHolder) -> SplashViewModel = { parameters ->
        val hasActiveSessionFlow = get<HasActiveSessionFlow>()
        val getAppSettingsFlow = get<GetAppSettingsFlow>()
        val isProfileDataFilled = get<IsProfileDataFilled>()
        val logger = get<Logger> { parametersOf("SplashViewModel") }
        SplashViewModelImpl(
            hasActiveSessionFlow = hasActiveSessionFlow,
            getAppSettingsFlow = getAppSettingsFlow,
            isProfileDataFilled = isProfileDataFilled,
            log = logger,
        )
    }
}
