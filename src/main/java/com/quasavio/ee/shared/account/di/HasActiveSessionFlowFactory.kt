/*
 * Koin definition function that builds HasActiveSessionFlow from the core TokenRepository rather
 * than the AccountRepository the other account factories use.
 */
package com.quasavio.ee.shared.account.di

import com.quasavio.ee.shared.account.domain.use_case.HasActiveSessionFlow
import com.quasavio.ee.shared.core.domain.repository.TokenRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object HasActiveSessionFlowFactory : Function2<Scope, ParametersHolder, HasActiveSessionFlow> {
  /**
   * The parameters are not read.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder): HasActiveSessionFlow =
      HasActiveSessionFlow(
    scope.get<TokenRepository>(),
  )
}
