/*
 * Koin definition for the main token view model. It takes a String injection parameter and
 * resolves eleven use cases and services from this package and the account package. It also reads
 * the language code from AppInfo, adds a Logger and passes all fourteen values to
 * UsTokenViewModelImpl in constructor order.
 */
package com.quasavio.ee.shared.us_token.di

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.account.domain.use_case.AccountAnalyticsUseCase
import com.quasavio.ee.shared.account.domain.use_case.ChangeAgreementAcceptedStatus
import com.quasavio.ee.shared.core.AppInfo
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.us_token.domain.use_case.ForceRefreshUsTokensDetails
import com.quasavio.ee.shared.us_token.domain.use_case.GetUnacceptedUsTokenAgreement
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokenAgreement
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokenConfig
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokensDetailsFlow
import com.quasavio.ee.shared.us_token.domain.use_case.ToggleCollectingUseCase
import com.quasavio.ee.shared.us_token.domain.use_case.UsTokenAnalyticsUseCase
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetMarketplaceAgreement
import com.quasavio.ee.shared.us_token.presentation.UsTokenViewModel
import com.quasavio.ee.shared.us_token.presentation.UsTokenViewModelImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

internal object UsTokenViewModelDefinition : Function2<Scope, ParametersHolder, UsTokenViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): UsTokenViewModel {
        // Parameter 0 must be a String. Koin's elementAt fails when it is missing, so every
        // injection of UsTokenViewModel has to supply it through parametersOf.
        val token = parameters.elementAt<String>(0, String::class)

        // The arguments are positional, and two of them come from the injection parameters and
        // AppInfo rather than from bindings. Reordering the constructor therefore needs matching
        // edits here.
        return UsTokenViewModelImpl(
            token,
            scope.get<GetUsTokenConfig>(),
            scope.get<GetUnacceptedUsTokenAgreement>(),
            scope.get<GetMarketplaceAgreement>(),
            scope.get<GetUsTokensDetailsFlow>(),
            scope.get<ToggleCollectingUseCase>(),
            scope.get<ForceRefreshUsTokensDetails>(),
            scope.get<ChangeAgreementAcceptedStatus>(),
            scope.get<GetUsTokenAgreement>(),
            scope.get<ErrorManager>(),
            scope.get<AccountAnalyticsUseCase>(),
            scope.get<UsTokenAnalyticsUseCase>(),
            scope.get<AppInfo>().languageCode,
            scope.get<Logger> {
                parametersOf("UsTokenViewModel")
            },
        )
    }
}
