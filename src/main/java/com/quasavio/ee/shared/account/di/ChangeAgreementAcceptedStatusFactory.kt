/*
 * Koin definition function that builds a ChangeAgreementAcceptedStatus use case, taking its
 * AccountRepository from the scope it is given.
 */
package com.quasavio.ee.shared.account.di

import com.quasavio.ee.shared.account.domain.repository.AccountRepository
import com.quasavio.ee.shared.account.domain.use_case.ChangeAgreementAcceptedStatus
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ChangeAgreementAcceptedStatusFactory : Function2<Scope, ParametersHolder,
    ChangeAgreementAcceptedStatus> {
  /**
   * Builds a new instance on every call, and the parameters are never read.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder): ChangeAgreementAcceptedStatus =
      ChangeAgreementAcceptedStatus(
    scope.get<AccountRepository>(),
  )
}
