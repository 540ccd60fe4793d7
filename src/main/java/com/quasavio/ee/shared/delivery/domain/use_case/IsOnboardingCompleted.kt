/*
 * Reports whether delivery onboarding is complete by returning ServicesRepository's answer
 * unchanged. FinishOnboarding sets the state that this reads.
 */
package com.quasavio.ee.shared.delivery.domain.use_case

import com.quasavio.ee.shared.delivery.domain.repository.ServicesRepository

class IsOnboardingCompleted(private val servicesRepository: ServicesRepository) {
    operator fun invoke(): Boolean = servicesRepository.isDeliveryOnboardingCompleted()
}
