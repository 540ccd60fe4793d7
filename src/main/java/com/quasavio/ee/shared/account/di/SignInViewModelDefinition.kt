/*
 * Builds the sign-in view model for one phone number. The definition reads the number from the
 * caller's parameters, then resolves from the Koin scope the debug flag, the auth-code validator,
 * the sign-in and sign-up use cases, the session and app-settings lookups, the in-app message and
 * error managers, and a logger. It then passes all of them by name into SignInViewModelImpl.
 */
package com.quasavio.ee.shared.account.di

import co.touchlab.kermit.Logger

import com.quasavio.ee.shared.account.domain.use_case.HasActiveSessionFlow
import com.quasavio.ee.shared.account.domain.use_case.SignIn
import com.quasavio.ee.shared.account.domain.use_case.SignUp
import com.quasavio.ee.shared.account.presentation.sign_in.SignInViewModel
import com.quasavio.ee.shared.account.presentation.sign_in.SignInViewModelImpl
import com.quasavio.ee.shared.core.AppInfo
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.message.InAppMessageManager
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettingsFlow
import com.quasavio.ee.shared.core.domain.use_case.IsValidAuthCode

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

internal object SignInViewModelDefinition {

    /**
     * Callers must supply the phone number as a String at parameter index 0. elementAt looks it up
     * by position, so any parameter placed before it would shift it. isDebug holds the value of
     * AppInfo.debug read at creation, not the AppInfo object itself.
     */
    val definition: Scope.(ParametersHolder) -> SignInViewModel = { parameters ->

        val phoneNumber: String = parameters.elementAt(0, String::class)
        val isDebug = get<AppInfo>().debug
        val isValidAuthCode = get<IsValidAuthCode>()
        val signIn = get<SignIn>()
        val signUp = get<SignUp>()
        val hasActiveSessionFlow = get<HasActiveSessionFlow>()
        val getAppSettings = get<GetAppSettings>()
        val getAppSettingsFlow = get<GetAppSettingsFlow>()
        val inAppMessageManager = get<InAppMessageManager>()
        val errorManager = get<ErrorManager>()
        val logger = get<Logger> {
            // The view model's name is the parameter passed to the Logger definition.
            parametersOf("SignInViewModel")
        }
        SignInViewModelImpl(
            phoneNumber = phoneNumber,
            isDebug = isDebug,
            isValidAuthCode = isValidAuthCode,
            signIn = signIn,
            signUp = signUp,
            hasActiveSessionFlow = hasActiveSessionFlow,
            getAppSettings = getAppSettings,
            getAppSettingsFlow = getAppSettingsFlow,
            inAppMessageManager = inAppMessageManager,
            errorManager = errorManager,
            log = logger,
        )
    }
}
