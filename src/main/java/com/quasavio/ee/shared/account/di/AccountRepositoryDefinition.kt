/*
 * Koin definition that assembles AccountRepositoryImpl from five scope lookups, two of which are
 * customised with a qualifier or a parameter.
 */
package com.quasavio.ee.shared.account.di

import com.quasavio.ee.shared.account.data.repository.AccountRepositoryImpl
import com.quasavio.ee.shared.account.domain.repository.AccountRepository
import com.quasavio.ee.shared.core.di.CoreModule
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

internal object AccountRepositoryDefinition : Function2<Scope, ParametersHolder, AccountRepository> {
    /**
     * coroutineScope is resolved with CoreModule's app-scope qualifier, which selects that named
     * binding rather than any unqualified one of the same type.
     */
    override fun invoke(koinScope: Scope, params: ParametersHolder): AccountRepository = AccountRepositoryImpl(
            api = koinScope.get(),
            tokenRepository = koinScope.get(),
            coroutineScope = koinScope.get(CoreModule.appScopeQualifier),
            appInfo = koinScope.get(),
            log = koinScope.get {
                // This string reaches the log binding's own definition through its
                // ParametersHolder, so whatever that definition does with it applies to this
                // repository's logger.
                parametersOf("AccountRepository")
            },
        )
}
