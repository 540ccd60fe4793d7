/*
 * Koin definition function that produces a GetUserId use case backed by the scope's
 * AccountRepository.
 */
package com.quasavio.ee.shared.account.di

import com.quasavio.ee.shared.account.domain.repository.AccountRepository
import com.quasavio.ee.shared.account.domain.use_case.GetUserId
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetUserIdFactory : Function2<Scope, ParametersHolder, GetUserId> {
  /**
   * The repository is looked up each time this runs, and the parameters go unused.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder): GetUserId = GetUserId(
    scope.get<AccountRepository>(),
  )
}
