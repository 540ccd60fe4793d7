/*
 * Koin definition for the token onboarding view model. It reads one Boolean injection parameter,
 * resolves the remaining collaborators from the scope and passes everything to
 * TokenOnboardingViewModelImpl in constructor order.
 */
package com.quasavio.ee.shared.us_token.di

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.di.CoreModule
import com.quasavio.ee.shared.us_token.domain.use_case.FinishTokenOnboarding
import com.quasavio.ee.shared.us_token.domain.use_case.ForceRefreshUsTokensDetails
import com.quasavio.ee.shared.us_token.presentation.onboarding.TokenOnboardingViewModel
import com.quasavio.ee.shared.us_token.presentation.onboarding.TokenOnboardingViewModelImpl
import kotlinx.coroutines.CoroutineScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

internal object TokenOnboardingViewModelDefinition :
    Function2<Scope, ParametersHolder, TokenOnboardingViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): TokenOnboardingViewModel {
        // Callers must supply a Boolean as parameter 0, for example parametersOf(true). Koin's
        // elementAt fails if no value sits at that index.
        val closeOnFinish = parameters.elementAt<Boolean>(0, Boolean::class)

        // The CoroutineScope is looked up under CoreModule.appScopeQualifier rather than as an
        // unqualified binding.
        return TokenOnboardingViewModelImpl(
            closeOnFinish,
            scope.get<CoroutineScope>(qualifier = CoreModule.appScopeQualifier),
            scope.get<FinishTokenOnboarding>(),
            scope.get<ForceRefreshUsTokensDetails>(),
            scope.get<Logger> {
                parametersOf("TokenOnboardingViewModel")
            },
        )
    }
}
