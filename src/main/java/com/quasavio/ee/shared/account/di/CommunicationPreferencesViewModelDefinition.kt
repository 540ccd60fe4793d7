/*
 * Builds the communication-preferences view model from Koin-resolved dependencies: use cases for
 * reading, updating, accepting all and rejecting all preferences, the onboarding-required flow, an
 * application coroutine scope and a logger. The lambda passes each one by name into
 * CommunicationPreferencesViewModelImpl and ignores any parameters given when it is resolved.
 */
package com.quasavio.ee.shared.account.di

import co.touchlab.kermit.Logger

import com.quasavio.ee.shared.account.domain.use_case.AcceptAllCommunicationPreferences
import com.quasavio.ee.shared.account.domain.use_case.GetCommunicationPreferencesFlow
import com.quasavio.ee.shared.account.domain.use_case.IsCommunicationPreferencesOnboardingRequiredFlow
import com.quasavio.ee.shared.account.domain.use_case.RejectAllCommunicationPreferences
import com.quasavio.ee.shared.account.domain.use_case.UpdateCommunicationPreferences
import com.quasavio.ee.shared.account.presentation.communication_preferences.CommunicationPreferencesViewModel
import com.quasavio.ee.shared.account.presentation.communication_preferences.CommunicationPreferencesViewModelImpl
import com.quasavio.ee.shared.core.di.CoreModule

import kotlinx.coroutines.CoroutineScope

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

internal object CommunicationPreferencesViewModelDefinition {

    /**
     * The coroutine scope is looked up under CoreModule.appScopeQualifier, so it comes from that
     * named binding and not from an unqualified CoroutineScope binding. The Logger definition
     * receives the view model's name as its parameter.
     */
    val definition: Scope.(ParametersHolder) -> CommunicationPreferencesViewModel = { _ ->
        CommunicationPreferencesViewModelImpl(
            appScope = get<CoroutineScope>(qualifier = CoreModule.appScopeQualifier),
            getPreferencesFlow = get<GetCommunicationPreferencesFlow>(),
            updatePreferences = get<UpdateCommunicationPreferences>(),
            acceptAllPreferences = get<AcceptAllCommunicationPreferences>(),
            rejectAllPreferences = get<RejectAllCommunicationPreferences>(),
            isOnboardingRequiredFlow = get<IsCommunicationPreferencesOnboardingRequiredFlow>(),
            log = get<Logger> { parametersOf("CommunicationPreferencesViewModel") }
        )
    }
}
