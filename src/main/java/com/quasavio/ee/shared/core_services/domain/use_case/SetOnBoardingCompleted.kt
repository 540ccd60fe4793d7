/*
 * Writes the onboarding-completed flag for one service type through the repository, passing the
 * completed argument unchanged so it can be set true or false.
 */
package com.quasavio.ee.shared.core_services.domain.use_case

import com.quasavio.ee.shared.core_services.domain.model.ServiceType
import com.quasavio.ee.shared.core_services.domain.repository.CoreServicesRepository

class SetOnBoardingCompleted(private val repository: CoreServicesRepository) {

    operator fun invoke(serviceType: ServiceType, completed: Boolean) {
        repository.setOnBoardingCompleted(serviceType, completed)
    }
}
