/*
 * Declares non-suspending calls that mark delivery onboarding as complete and check whether it is.
 */
package com.quasavio.ee.shared.delivery.domain.repository

interface ServicesRepository {
    fun completeDeliveryOnboarding()
    fun isDeliveryOnboardingCompleted(): Boolean
}
