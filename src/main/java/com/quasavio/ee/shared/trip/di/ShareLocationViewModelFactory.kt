/*
 * Builds the share-location view model from use cases that check and finish its onboarding,
 * observe whether sharing is on and switch it. Each use case is resolved from the Koin Scope.
 */
package com.quasavio.ee.shared.trip.di

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.trip.domain.use_case.FinishShareLocationOnboarding
import com.quasavio.ee.shared.trip.domain.use_case.GetIsShareLocationOnFlow
import com.quasavio.ee.shared.trip.domain.use_case.IsShareLocationOnboardingDone
import com.quasavio.ee.shared.trip.domain.use_case.SetShareLocationOn
import com.quasavio.ee.shared.trip.presentation.share_location.ShareLocationViewModel
import com.quasavio.ee.shared.trip.presentation.share_location.ShareLocationViewModelImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Caller parameters are ignored here. Only the Logger gets a parameter, the string
 * "ShareLocationViewModel", passed through ShareLocationViewModelParams.
 */
internal val shareLocationViewModelFactory: Scope.(ParametersHolder) -> ShareLocationViewModel = {
    ShareLocationViewModelImpl(
        get<IsShareLocationOnboardingDone>(),
        get<FinishShareLocationOnboarding>(),
        get<GetIsShareLocationOnFlow>(),
        get<SetShareLocationOn>(),
        get<Logger>(parameters = ShareLocationViewModelParams(arrayOf("ShareLocationViewModel")))
    )
}
