/*
 * Koin factory function that builds a GetUsTokenConfig use case on top of the GetAppSettings use
 * case; passed parameters are unused.
 */
package com.quasavio.ee.shared.us_token.di

import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokenConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetUsTokenConfigDefinition : Function2<Scope, ParametersHolder, GetUsTokenConfig> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): GetUsTokenConfig {
        // GetAppSettings is resolved from the scope per call; without a binding for it, this
        // throws when the factory runs.
        return GetUsTokenConfig(
            getAppSettings = scope.get<GetAppSettings>()
        )
    }
}
