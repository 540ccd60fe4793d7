/*
 * Builds a Koin module that binds the delivery onboarding use cases to their repositories and
 * assembles the onboarding view model. ServicesRepository, LegalRepository, ErrorManager and
 * Logger have no definitions here, so another loaded module must supply them or resolution fails
 * on request.
 */
package com.quasavio.ee.shared.delivery.di

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.delivery.domain.repository.LegalRepository
import com.quasavio.ee.shared.delivery.domain.repository.ServicesRepository
import com.quasavio.ee.shared.delivery.domain.use_case.AcceptAgreement
import com.quasavio.ee.shared.delivery.domain.use_case.FinishOnboarding
import com.quasavio.ee.shared.delivery.domain.use_case.GetUnacceptedAgreement
import com.quasavio.ee.shared.delivery.domain.use_case.IsOnboardingCompleted
import com.quasavio.ee.shared.delivery.presentation.onboarding.DeliveryOnboardingViewModel
import com.quasavio.ee.shared.delivery.presentation.onboarding.DeliveryOnboardingViewModelImpl
import org.koin.core.module.Module
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

object DeliveryModule {

    fun createModule(): Module {
        return module {
            // Each use case is a single, so one instance per Koin container is shared by every
            // view model built below.
            single { IsOnboardingCompleted(get<ServicesRepository>()) }
            single { FinishOnboarding(get<ServicesRepository>()) }
            single { GetUnacceptedAgreement(get<LegalRepository>()) }
            single { AcceptAgreement(get<LegalRepository>()) }

            // factory builds a new view model on every request, while its use cases stay shared.
            factory<DeliveryOnboardingViewModel> {
                DeliveryOnboardingViewModelImpl(
                    get<IsOnboardingCompleted>(),
                    get<FinishOnboarding>(),
                    get<GetUnacceptedAgreement>(),
                    get<AcceptAgreement>(),
                    get<ErrorManager>(),
                    get<Logger> { parametersOf("DeliveryOnboardingViewModel") },
                )
            }
        }
    }
}
