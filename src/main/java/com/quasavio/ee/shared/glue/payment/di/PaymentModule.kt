/*
 * Builds a Koin module that binds the payment AccountRepository to an adapter, then includes the
 * payment feature's own module.
 */
package com.quasavio.ee.shared.glue.payment.di

import com.quasavio.ee.shared.glue.payment.repository.AdapterAccountRepository
import com.quasavio.ee.shared.payment.domain.repository.AccountRepository
import org.koin.core.module.Module
import org.koin.dsl.module

object PaymentModule {
    fun createModule(): Module = module {

        // region Repositories
        single<AccountRepository> {
            AdapterAccountRepository(accountDataRepository = get())
        }

        // Fully qualified because this object shares the simple name PaymentModule.
        includes(
            com.quasavio.ee.shared.payment.di.PaymentModule.createModule(),
        )
        // endregion
    }
}
