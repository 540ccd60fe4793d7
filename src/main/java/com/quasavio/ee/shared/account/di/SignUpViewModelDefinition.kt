/*
 * Builds the sign-up view model. It resolves the debug flag, the phone-number validator, the
 * sign-up use case, the error manager and a named logger from the Koin scope, then passes them
 * into SignUpViewModelImpl.
 */
package com.quasavio.ee.shared.account.di

import co.touchlab.kermit.Logger

import com.quasavio.ee.shared.account.domain.use_case.SignUp
import com.quasavio.ee.shared.account.presentation.sign_up.SignUpViewModel
import com.quasavio.ee.shared.account.presentation.sign_up.SignUpViewModelImpl
import com.quasavio.ee.shared.core.AppInfo
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.use_case.IsValidPhoneNumber

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

internal object SignUpViewModelDefinition {

    /**
     * The debug flag is read from AppInfo when the view model is created, so the instance receives
     * that value rather than the AppInfo object.
     */
    val definition: Scope.(ParametersHolder) -> SignUpViewModel = { parameters ->
        val isDebug = get<AppInfo>().debug
        val isValidPhoneNumber = get<IsValidPhoneNumber>()
        val signUp = get<SignUp>()
        val errorManager = get<ErrorManager>()
        val logger = get<Logger> { parametersOf("SignUpViewModel") }
        SignUpViewModelImpl(
            isDebug = isDebug,
            isValidPhoneNumber = isValidPhoneNumber,
            signUp = signUp,
            errorManager = errorManager,
            log = logger,
        )
    }

}
