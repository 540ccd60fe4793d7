/*
 * Narrows the core services onboarding state to the delivery service, letting delivery read and
 * set its own flag without passing a service type.
 */
package com.quasavio.ee.shared.glue.delivery.repository

import com.quasavio.ee.shared.core_services.domain.model.ServiceType
import com.quasavio.ee.shared.core_services.domain.repository.CoreServicesRepository
import com.quasavio.ee.shared.delivery.domain.repository.ServicesRepository

/**
 * Adapter implementation of [ServicesRepository] that delegates to [servicesDataRepository].
 */
class AdapterServicesRepository(
    private val servicesDataRepository: CoreServicesRepository
) : ServicesRepository {

    override fun isDeliveryOnboardingCompleted(): Boolean {
        return servicesDataRepository.isOnBoardingCompleted(ServiceType.Delivery)
    }

    /**
     * Only ever marks onboarding complete; nothing here resets it to false.
     */
    override fun completeDeliveryOnboarding() {
        servicesDataRepository.setOnBoardingCompleted(ServiceType.Delivery, true)
    }
}
