/*
 * Koin definition function that builds the SignIn use case with the AccountRepository resolved
 * from the scope.
 */
package com.quasavio.ee.shared.account.di

import com.quasavio.ee.shared.account.domain.repository.AccountRepository
import com.quasavio.ee.shared.account.domain.use_case.SignIn
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SignInFactory : Function2<Scope, ParametersHolder, SignIn> {
  /**
   * Each call yields a fresh SignIn, and the parameters are ignored.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder): SignIn = SignIn(
    scope.get<AccountRepository>(),
  )
}
