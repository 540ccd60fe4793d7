/*
 * Builds the welcome view model. It resolves the profile read and update use cases, the error
 * manager and a logger from the Koin scope and passes them by name into WelcomeViewModelImpl.
 */
package com.quasavio.ee.shared.account.di

import co.touchlab.kermit.Logger

import com.quasavio.ee.shared.account.domain.use_case.GetProfile
import com.quasavio.ee.shared.account.domain.use_case.UpdateProfile
import com.quasavio.ee.shared.account.presentation.welcome.WelcomeViewModel
import com.quasavio.ee.shared.account.presentation.welcome.WelcomeViewModelImpl
import com.quasavio.ee.shared.core.domain.errors.ErrorManager

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

internal object WelcomeViewModelDefinition {

    /**
     * The logger is requested with "WelcomeViewModel" as its parameter, the same pattern the other
     * definitions here follow with their own names.
     */
    val definition: Scope.(ParametersHolder) -> WelcomeViewModel = { parameters ->
        val getProfile = get<GetProfile>()
        val updateProfile = get<UpdateProfile>()
        val errorManager = get<ErrorManager>()
        val logger = get<Logger> { parametersOf("WelcomeViewModel") }
        WelcomeViewModelImpl(
            getProfile = getProfile,
            updateProfile = updateProfile,
            errorManager = errorManager,
            log = logger,
        )
    }
}
