/*
 * Koin definition function that builds a GetUnacceptedAgreements use case from the
 * AccountRepository resolved in the given scope.
 */
package com.quasavio.ee.shared.account.di

import com.quasavio.ee.shared.account.domain.repository.AccountRepository
import com.quasavio.ee.shared.account.domain.use_case.GetUnacceptedAgreements
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetUnacceptedAgreementsFactory : Function2<Scope, ParametersHolder,
    GetUnacceptedAgreements> {
  /**
   * The parameters are ignored, so callers need not pass any.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder): GetUnacceptedAgreements =
      GetUnacceptedAgreements(
    scope.get<AccountRepository>(),
  )
}
