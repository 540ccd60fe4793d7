/*
 * Gathers the account feature's Koin bindings into one module, with repository, API and use-case
 * definitions as singletons and view model definitions as factories. Each definition object
 * resolves its own dependencies from the scope only when Koin first asks for it. As a result,
 * createModule just records declarations and constructs none of the classes.
 */
package com.quasavio.ee.shared.account.di

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Every binding but the view models is a Koin single, built once on first request and then shared,
 * so the order of declarations here does not affect resolution.
 */
object AccountModule {

    /**
     * Builds and returns a new Module object on each call.
     */
    fun createModule(): Module {
        return module {

            // As a single, one AccountRepositoryImpl is shared by every consumer that resolves
            // AccountRepository, so any state it holds is common to all of them.
            single(definition = AccountRepositoryDefinition)

            single(definition = UpdateProfileDefinition)
            single(definition = GetProfileDefinition)
            single(definition = GetUsernameDefinition)
            // The API and repository definitions resolve the HTTP client and app coroutine scope
            // through CoreModule qualifiers, so those qualified bindings must be present in the
            // loaded Koin application when they are first requested.
            single(definition = AccountApiDefinition)
            single(definition = IsProfileDataFilledDefinition)

            single(definition = GetProfileFlowDefinition)

            single(definition = AccountAnalyticsUseCaseDefinition)

            single(definition = GetTokenConfigUseCaseDefinition)
            single(definition = RequestAccountDeletionDefinition)

            single(definition = GetCommunicationPreferencesFlowDefinition)
            single(definition = IsCommunicationPreferencesOnboardingRequiredFlowDefinition)
            single(definition = UpdateCommunicationPreferencesDefinition)
            single(definition = AcceptAllCommunicationPreferencesDefinition)
            single(definition = RejectAllCommunicationPreferencesDefinition)

            // These entries pass objects named as factories, yet they are registered with single,
            // so each is still built only once.
            single(definition = HasActiveSessionFlowFactory)
            single(definition = IsValidAuthCodeFactory)
            single(definition = SignUpFactory)
            single(definition = SignInFactory)
            single(definition = GetUserIdFactory)
            single(definition = GetUnacceptedAgreementsFactory)
            single(definition = ChangeAgreementAcceptedStatusFactory)

            // View models are factories: each request builds a fresh instance.
            factory(definition = SplashViewModelDefinition.definition)
            factory(definition = SignUpViewModelDefinition.definition)
            factory(definition = SignInViewModelDefinition.definition)
            factory(definition = WelcomeViewModelDefinition.definition)
            factory(definition = CountriesViewModelDefinition.definition)
            factory(definition = UnacceptedAgreementsViewModelDefinition.definition)
            // Unlike the entries above, the view model entries pass each object's definition
            // property rather than the object itself.
            factory(definition = CommunicationPreferencesViewModelDefinition.definition)
        }
    }
}
