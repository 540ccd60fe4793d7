/*
 * Koin definition function for IsValidAuthCode, a core use case that takes nothing from the scope
 * or the parameters.
 */
package com.quasavio.ee.shared.account.di

import com.quasavio.ee.shared.core.domain.use_case.IsValidAuthCode
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object IsValidAuthCodeFactory : Function2<Scope, ParametersHolder, IsValidAuthCode> {
  override fun invoke(scope: Scope, parameters: ParametersHolder): IsValidAuthCode = IsValidAuthCode()
}
