/*
 * Binds the account feature's payment contract to the payment data layer and adds the account
 * feature's own bindings.
 */
package com.quasavio.ee.shared.glue.account.di

import com.quasavio.ee.shared.account.domain.repository.PaymentRepository
import com.quasavio.ee.shared.glue.account.repository.AdapterPaymentRepository
import org.koin.dsl.module

/**
 * Creates the DI module for the Account feature.
 */
object AccountModule {

    /**
     * Account Koin module.
     */
    fun createModule() = module {
        single<PaymentRepository> {
            AdapterPaymentRepository(
                paymentDataRepository = get()
            )
        }
        // Fully qualified because this object is also named AccountModule.
        includes(com.quasavio.ee.shared.account.di.AccountModule.createModule())
    }
}
