/*
 * Koin definition that assembles TokenRegistrationViewModelImpl purely from scope lookups and
 * ignores injection parameters. The arguments are positional, so any change to that constructor's
 * parameter order must be mirrored here.
 */
package com.quasavio.ee.shared.us_token.di

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.account.domain.use_case.GetProfile
import com.quasavio.ee.shared.core.AppInfo
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.us_token.domain.use_case.RegisterInKoos
import com.quasavio.ee.shared.us_token.domain.use_case.SetTokenOnboardingBadgeClosed
import com.quasavio.ee.shared.us_token.presentation.onboarding.TokenRegistrationViewModel
import com.quasavio.ee.shared.us_token.presentation.onboarding.TokenRegistrationViewModelImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

internal object TokenRegistrationViewModelDefinition :
    Function2<Scope, ParametersHolder, TokenRegistrationViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): TokenRegistrationViewModel {
        // From AppInfo only the platform property is handed over, so the view model receives that
        // value rather than the AppInfo object.
        return TokenRegistrationViewModelImpl(
            scope.get<GetProfile>(),
            scope.get<RegisterInKoos>(),
            scope.get<SetTokenOnboardingBadgeClosed>(),
            scope.get<AppInfo>().platform,
            scope.get<ErrorManager>(),
            scope.get<Logger> {
                // This name is passed as the parameter of the Logger definition, with a different
                // string for each view model.
                parametersOf("TokenRegistrationViewModel")
            },
        )
    }
}
