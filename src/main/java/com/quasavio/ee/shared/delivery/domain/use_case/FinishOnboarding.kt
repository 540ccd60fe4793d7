/*
 * Marks delivery onboarding as complete by passing the call straight to ServicesRepository, with
 * no other logic.
 */
package com.quasavio.ee.shared.delivery.domain.use_case

import com.quasavio.ee.shared.delivery.domain.repository.ServicesRepository

class FinishOnboarding(private val servicesRepository: ServicesRepository) {
    operator fun invoke() {
        servicesRepository.completeDeliveryOnboarding()
    }
}
