/*
 * Koin definition that creates RequestAccountDeletion, taking its repository from the scope by the
 * constructor's parameter type and ignoring the passed parameters.
 */
package com.quasavio.ee.shared.account.di

import com.quasavio.ee.shared.account.domain.use_case.RequestAccountDeletion
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object RequestAccountDeletionDefinition : Function2<Scope, ParametersHolder, RequestAccountDeletion> {
    override fun invoke(koinScope: Scope, params: ParametersHolder): RequestAccountDeletion =
        RequestAccountDeletion(
            repository = koinScope.get(),
        )
}
