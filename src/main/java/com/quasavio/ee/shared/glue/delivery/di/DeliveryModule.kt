/*
 * Registers delivery's legal and services contracts as Koin singletons, backed by the account and
 * core services data repositories, then includes the delivery feature's own module.
 */
package com.quasavio.ee.shared.glue.delivery.di

import com.quasavio.ee.shared.delivery.domain.repository.LegalRepository
import com.quasavio.ee.shared.delivery.domain.repository.ServicesRepository
import com.quasavio.ee.shared.glue.delivery.repository.AdapterLegalRepository
import com.quasavio.ee.shared.glue.delivery.repository.AdapterServicesRepository
import org.koin.dsl.module

/**
 * Creates the DI module for the Delivery feature.
 */
object DeliveryModule {

    /**
     * Delivery Koin module.
     */
    fun createModule() = module {
        single<LegalRepository> {
            AdapterLegalRepository(accountDataRepository = get())
        }
        single<ServicesRepository> {
            AdapterServicesRepository(servicesDataRepository = get())
        }
        // Fully qualified because this object shares the name DeliveryModule.
        includes(com.quasavio.ee.shared.delivery.di.DeliveryModule.createModule())
    }
}
