/*
 * Builds the marketplace welcome view model from a Koin scope. It uses only the config use case,
 * the how-it-works completion use case and a tagged Logger, all resolved at the moment invoke
 * runs.
 */
package com.quasavio.ee.shared.us_token.di

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokenConfig
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.FinishHowItWorksOnboarding
import com.quasavio.ee.shared.us_token.presentation.marketplace.welcome.MarketplaceWelcomeViewModel
import com.quasavio.ee.shared.us_token.presentation.marketplace.welcome.MarketplaceWelcomeViewModelImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

/**
 * The object matches Koin's definition function shape, Scope plus ParametersHolder, so it can act
 * as this view model's builder.
 */
internal object MarketplaceWelcomeViewModelFactory :
    Function2<Scope, ParametersHolder, MarketplaceWelcomeViewModel> {

    /**
     * None of the caller-supplied parameters are used. Only scope lookups feed the view model.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): MarketplaceWelcomeViewModel {
        // The Logger lookup forwards the tag string as its single resolution parameter.
        return MarketplaceWelcomeViewModelImpl(
            getUsTokenConfig = scope.get<GetUsTokenConfig>(),
            finishHowItWorksOnboarding = scope.get<FinishHowItWorksOnboarding>(),
            log = scope.get<Logger>(
                parameters = {
                    parametersOf(
                        "MarketplaceWelcomeViewModel",
                    )
                }
            )
        )
    }

}
