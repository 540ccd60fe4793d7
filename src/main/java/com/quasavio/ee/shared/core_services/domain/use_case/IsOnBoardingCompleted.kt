/*
 * Answers, without suspending, whether onboarding is marked completed for one service type,
 * delegating the lookup entirely to the repository.
 */
package com.quasavio.ee.shared.core_services.domain.use_case

import com.quasavio.ee.shared.core_services.domain.model.ServiceType
import com.quasavio.ee.shared.core_services.domain.repository.CoreServicesRepository

class IsOnBoardingCompleted(private val repository: CoreServicesRepository) {

    operator fun invoke(serviceType: ServiceType): Boolean =
        repository.isOnBoardingCompleted(serviceType)
}
