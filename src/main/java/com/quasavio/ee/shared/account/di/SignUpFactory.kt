/*
 * Koin definition function that builds SignUp from two repositories resolved in the given scope
 * and passed by position, account first and payment second.
 */
package com.quasavio.ee.shared.account.di

import com.quasavio.ee.shared.account.domain.repository.AccountRepository
import com.quasavio.ee.shared.account.domain.repository.PaymentRepository
import com.quasavio.ee.shared.account.domain.use_case.SignUp
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SignUpFactory : Function2<Scope, ParametersHolder, SignUp> {
  /**
   * Both bindings must exist in the scope.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder): SignUp = SignUp(
    scope.get<AccountRepository>(),
    scope.get<PaymentRepository>(),
  )
}
