/*
 * Fills a Koin module by hand, taking the same steps that the single and factory DSL builders
 * take. For each type it builds a bean definition in the root scope and wraps it in an instance
 * factory. It then indexes that factory under the type and, for singletons, queues it for eager
 * creation when the module asks for it. One invocation with a Module performs every registration
 * in order, reusing the same few local variables from block to block. No definition lambda runs
 * during registration; each one runs only when Koin later builds an instance. The file-level
 * suppression and opt-in let the code reach Koin members that the public DSL normally keeps
 * hidden.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.quasavio.ee.shared.account.di

import com.quasavio.ee.shared.account.data.api.AccountApi
import com.quasavio.ee.shared.account.domain.repository.AccountRepository
import com.quasavio.ee.shared.account.domain.use_case.AcceptAllCommunicationPreferences
import com.quasavio.ee.shared.account.domain.use_case.AccountAnalyticsUseCase
import com.quasavio.ee.shared.account.domain.use_case.ChangeAgreementAcceptedStatus
import com.quasavio.ee.shared.account.domain.use_case.GetCommunicationPreferencesFlow
import com.quasavio.ee.shared.account.domain.use_case.GetProfile
import com.quasavio.ee.shared.account.domain.use_case.GetProfileFlow
import com.quasavio.ee.shared.account.domain.use_case.GetTokenConfigUseCase
import com.quasavio.ee.shared.account.domain.use_case.GetUnacceptedAgreements
import com.quasavio.ee.shared.account.domain.use_case.GetUserId
import com.quasavio.ee.shared.account.domain.use_case.GetUsername
import com.quasavio.ee.shared.account.domain.use_case.HasActiveSessionFlow
import com.quasavio.ee.shared.account.domain.use_case.IsCommunicationPreferencesOnboardingRequiredFlow
import com.quasavio.ee.shared.account.domain.use_case.IsProfileDataFilled
import com.quasavio.ee.shared.account.domain.use_case.RejectAllCommunicationPreferences
import com.quasavio.ee.shared.account.domain.use_case.RequestAccountDeletion
import com.quasavio.ee.shared.account.domain.use_case.SignIn
import com.quasavio.ee.shared.account.domain.use_case.SignUp
import com.quasavio.ee.shared.account.domain.use_case.UpdateCommunicationPreferences
import com.quasavio.ee.shared.account.domain.use_case.UpdateProfile
import com.quasavio.ee.shared.account.presentation.communication_preferences.CommunicationPreferencesViewModel
import com.quasavio.ee.shared.account.presentation.countries.CountriesViewModel
import com.quasavio.ee.shared.account.presentation.sign_in.SignInViewModel
import com.quasavio.ee.shared.account.presentation.sign_up.SignUpViewModel
import com.quasavio.ee.shared.account.presentation.splash.SplashViewModel
import com.quasavio.ee.shared.account.presentation.unaccepted_agreements.UnacceptedAgreementsViewModel
import com.quasavio.ee.shared.account.presentation.welcome.WelcomeViewModel
import com.quasavio.ee.shared.core.domain.use_case.IsValidAuthCode
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Definition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.instance.InstanceFactory
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.module.dsl.new
import org.koin.core.registry.ScopeRegistry

/**
 * Registers the account API, repository and use cases as singletons and the account screens' view models as factories.
 */
internal object AccountModuleDefinitions : Function1<Module, Unit> {
    /**
     * Function1<Module, Unit> has the shape of a module declaration block, so this object can be
     * passed where such a block is expected. Each call adds every definition again to the module
     * it receives, indexing the same keys a second time.
     */
    override fun invoke(module: Module) {
        // Declared as Definition<Any> so that every later assignment fits the same variable,
        // whether it is an object or a lambda that builds a concrete type. AccountApiDefinition is
        // used as the builder itself rather than wrapped in new, so its own body decides how the
        // API instance is made.
        var definition: Definition<Any> = AccountApiDefinition
        // The arguments are, in order: the root scope qualifier, so the singleton lives as long as
        // the Koin application; the primary type, which is the lookup key; a null qualifier, so an
        // unnamed get<AccountApi>() finds it; the builder; the kind; and no secondary types. With
        // no secondary types, the instance is found only under AccountApi and not under any
        // supertype.
        var beanDefinition =
            BeanDefinition(
                ScopeRegistry.rootScopeQualifier,
                AccountApi::class,
                null,
                definition,
                Kind.Singleton,
                emptyList(),
            )
        // SingleInstanceFactory runs the builder on the first request and then returns that same
        // object on every later request. The variable keeps this narrower type because
        // prepareForCreationAtStart accepts only single factories.
        var singleFactory = SingleInstanceFactory(beanDefinition)
        // Widened to InstanceFactory<Any> so that the same variable can later hold the
        // FactoryInstanceFactory used for the view models.
        var instanceFactory: InstanceFactory<Any> = singleFactory
        // Stores the factory in the module's mappings under a key built from AccountApi, the null
        // qualifier and the root scope. Another loaded definition with the same key would replace
        // or clash with this one, depending on Koin's override setting.
        module.indexPrimaryType(instanceFactory)
        // _createdAtStart is the flag the module was created with. When it is set, this single
        // joins the module's eager set, so Koin builds it once modules are loaded instead of on
        // the first lookup.
        if (module._createdAtStart) module.prepareForCreationAtStart(singleFactory)
        // Builds the same handle that the single DSL returns. Nothing keeps it, so no bind or
        // other option is chained onto this definition.
        KoinDefinition(module, instanceFactory)

        // Like the API, the repository uses a ready-made builder object. Its key is
        // AccountRepository::class, so callers must ask for exactly that type, even if the builder
        // returns a subclass.
        definition = AccountRepositoryDefinition
        beanDefinition =
            BeanDefinition(ScopeRegistry.rootScopeQualifier, AccountRepository::class, null, definition, Kind.Singleton, emptyList())
        // Reassigning both factory variables gives each block its own factory; earlier factories
        // stay registered because the module already holds them.
        singleFactory = SingleInstanceFactory(beanDefinition)
        instanceFactory = singleFactory
        module.indexPrimaryType(instanceFactory)
        if (module._createdAtStart) module.prepareForCreationAtStart(singleFactory)
        KoinDefinition(module, instanceFactory)

        // new resolves each constructor parameter of HasActiveSessionFlow with get() from the
        // scope running the lambda. Every dependency must therefore be registered here or in
        // another loaded module by the time of the first lookup. A missing one fails at that
        // lookup, not during registration, so block order does not have to follow dependency
        // order.
        definition = { new(::HasActiveSessionFlow) }
        beanDefinition =
            BeanDefinition(ScopeRegistry.rootScopeQualifier, HasActiveSessionFlow::class, null, definition, Kind.Singleton, emptyList())
        singleFactory = SingleInstanceFactory(beanDefinition)
        instanceFactory = singleFactory
        module.indexPrimaryType(instanceFactory)
        if (module._createdAtStart) module.prepareForCreationAtStart(singleFactory)
        KoinDefinition(module, instanceFactory)

        // Although IsValidAuthCode comes from the core package, it is keyed here by its own class
        // in the root scope. Any other module registering the same class would use the same key.
        definition = { new(::IsValidAuthCode) }
        beanDefinition =
            BeanDefinition(ScopeRegistry.rootScopeQualifier, IsValidAuthCode::class, null, definition, Kind.Singleton, emptyList())
        singleFactory = SingleInstanceFactory(beanDefinition)
        instanceFactory = singleFactory
        module.indexPrimaryType(instanceFactory)
        if (module._createdAtStart) module.prepareForCreationAtStart(singleFactory)
        KoinDefinition(module, instanceFactory)

        // Each block from here on repeats the same five steps. Only the class handed to new and
        // the class handed to BeanDefinition change, and the two must stay the same class. If they
        // differ, a lookup by the declared type returns an object of another class and the cast at
        // get() fails.
        definition = { new(::SignUp) }
        beanDefinition =
            BeanDefinition(ScopeRegistry.rootScopeQualifier, SignUp::class, null, definition, Kind.Singleton, emptyList())
        singleFactory = SingleInstanceFactory(beanDefinition)
        instanceFactory = singleFactory
        module.indexPrimaryType(instanceFactory)
        if (module._createdAtStart) module.prepareForCreationAtStart(singleFactory)
        KoinDefinition(module, instanceFactory)

        // The constructor reference fixes which constructor new uses. If SignIn gains a parameter,
        // that parameter's type must also be resolvable from the container.
        definition = { new(::SignIn) }
        beanDefinition =
            BeanDefinition(ScopeRegistry.rootScopeQualifier, SignIn::class, null, definition, Kind.Singleton, emptyList())
        singleFactory = SingleInstanceFactory(beanDefinition)
        instanceFactory = singleFactory
        module.indexPrimaryType(instanceFactory)
        if (module._createdAtStart) module.prepareForCreationAtStart(singleFactory)
        KoinDefinition(module, instanceFactory)

        // The multi-line form of BeanDefinition is only line wrapping; its argument order is the
        // same as in the single-line blocks.
        definition = { new(::GetUnacceptedAgreements) }
        beanDefinition =
            BeanDefinition(
                ScopeRegistry.rootScopeQualifier,
                GetUnacceptedAgreements::class,
                null,
                definition,
                Kind.Singleton,
                emptyList(),
            )
        singleFactory = SingleInstanceFactory(beanDefinition)
        instanceFactory = singleFactory
        module.indexPrimaryType(instanceFactory)
        if (module._createdAtStart) module.prepareForCreationAtStart(singleFactory)
        KoinDefinition(module, instanceFactory)

        definition = { new(::ChangeAgreementAcceptedStatus) }
        beanDefinition =
            BeanDefinition(
                ScopeRegistry.rootScopeQualifier,
                ChangeAgreementAcceptedStatus::class,
                null,
                definition,
                Kind.Singleton,
                emptyList(),
            )
        singleFactory = SingleInstanceFactory(beanDefinition)
        instanceFactory = singleFactory
        module.indexPrimaryType(instanceFactory)
        if (module._createdAtStart) module.prepareForCreationAtStart(singleFactory)
        KoinDefinition(module, instanceFactory)

        // As singletons, use cases like this one are built once per Koin application and shared by
        // every consumer. Any state they hold is therefore shared across all screens that receive
        // them.
        definition = { new(::GetUserId) }
        beanDefinition =
            BeanDefinition(ScopeRegistry.rootScopeQualifier, GetUserId::class, null, definition, Kind.Singleton, emptyList())
        singleFactory = SingleInstanceFactory(beanDefinition)
        instanceFactory = singleFactory
        module.indexPrimaryType(instanceFactory)
        if (module._createdAtStart) module.prepareForCreationAtStart(singleFactory)
        KoinDefinition(module, instanceFactory)

        definition = { new(::GetUsername) }
        beanDefinition =
            BeanDefinition(ScopeRegistry.rootScopeQualifier, GetUsername::class, null, definition, Kind.Singleton, emptyList())
        singleFactory = SingleInstanceFactory(beanDefinition)
        instanceFactory = singleFactory
        module.indexPrimaryType(instanceFactory)
        if (module._createdAtStart) module.prepareForCreationAtStart(singleFactory)
        KoinDefinition(module, instanceFactory)

        // GetProfile and GetProfileFlow are two separate keys with separate instances. Registering
        // one does not make the other resolvable.
        definition = { new(::GetProfile) }
        beanDefinition =
            BeanDefinition(ScopeRegistry.rootScopeQualifier, GetProfile::class, null, definition, Kind.Singleton, emptyList())
        singleFactory = SingleInstanceFactory(beanDefinition)
        instanceFactory = singleFactory
        module.indexPrimaryType(instanceFactory)
        if (module._createdAtStart) module.prepareForCreationAtStart(singleFactory)
        KoinDefinition(module, instanceFactory)

        definition = { new(::GetProfileFlow) }
        beanDefinition =
            BeanDefinition(ScopeRegistry.rootScopeQualifier, GetProfileFlow::class, null, definition, Kind.Singleton, emptyList())
        singleFactory = SingleInstanceFactory(beanDefinition)
        instanceFactory = singleFactory
        module.indexPrimaryType(instanceFactory)
        if (module._createdAtStart) module.prepareForCreationAtStart(singleFactory)
        KoinDefinition(module, instanceFactory)

        // Without the createdAtStart flag on the module, this instance is not built until
        // something first asks for IsProfileDataFilled.
        definition = { new(::IsProfileDataFilled) }
        beanDefinition =
            BeanDefinition(ScopeRegistry.rootScopeQualifier, IsProfileDataFilled::class, null, definition, Kind.Singleton, emptyList())
        singleFactory = SingleInstanceFactory(beanDefinition)
        instanceFactory = singleFactory
        module.indexPrimaryType(instanceFactory)
        if (module._createdAtStart) module.prepareForCreationAtStart(singleFactory)
        KoinDefinition(module, instanceFactory)

        definition = { new(::UpdateProfile) }
        beanDefinition =
            BeanDefinition(ScopeRegistry.rootScopeQualifier, UpdateProfile::class, null, definition, Kind.Singleton, emptyList())
        singleFactory = SingleInstanceFactory(beanDefinition)
        instanceFactory = singleFactory
        module.indexPrimaryType(instanceFactory)
        if (module._createdAtStart) module.prepareForCreationAtStart(singleFactory)
        KoinDefinition(module, instanceFactory)

        // A failure thrown inside a builder surfaces at the get() that triggered it. For eager
        // singletons, it surfaces when the eager instances are created.
        definition = { new(::RequestAccountDeletion) }
        beanDefinition =
            BeanDefinition(
                ScopeRegistry.rootScopeQualifier,
                RequestAccountDeletion::class,
                null,
                definition,
                Kind.Singleton,
                emptyList(),
            )
        singleFactory = SingleInstanceFactory(beanDefinition)
        instanceFactory = singleFactory
        module.indexPrimaryType(instanceFactory)
        if (module._createdAtStart) module.prepareForCreationAtStart(singleFactory)
        KoinDefinition(module, instanceFactory)

        // Registered only under its own class, so code that depends on a supertype of
        // AccountAnalyticsUseCase will not receive this instance.
        definition = { new(::AccountAnalyticsUseCase) }
        beanDefinition =
            BeanDefinition(
                ScopeRegistry.rootScopeQualifier,
                AccountAnalyticsUseCase::class,
                null,
                definition,
                Kind.Singleton,
                emptyList(),
            )
        singleFactory = SingleInstanceFactory(beanDefinition)
        instanceFactory = singleFactory
        module.indexPrimaryType(instanceFactory)
        if (module._createdAtStart) module.prepareForCreationAtStart(singleFactory)
        KoinDefinition(module, instanceFactory)

        // Follows the same singleton steps; the builder is a constructor reference resolved by
        // new, like the blocks above.
        definition = { new(::GetTokenConfigUseCase) }
        beanDefinition =
            BeanDefinition(
                ScopeRegistry.rootScopeQualifier,
                GetTokenConfigUseCase::class,
                null,
                definition,
                Kind.Singleton,
                emptyList(),
            )
        singleFactory = SingleInstanceFactory(beanDefinition)
        instanceFactory = singleFactory
        module.indexPrimaryType(instanceFactory)
        if (module._createdAtStart) module.prepareForCreationAtStart(singleFactory)
        KoinDefinition(module, instanceFactory)

        definition = { new(::GetCommunicationPreferencesFlow) }
        beanDefinition =
            BeanDefinition(
                ScopeRegistry.rootScopeQualifier,
                GetCommunicationPreferencesFlow::class,
                null,
                definition,
                Kind.Singleton,
                emptyList(),
            )
        singleFactory = SingleInstanceFactory(beanDefinition)
        instanceFactory = singleFactory
        module.indexPrimaryType(instanceFactory)
        if (module._createdAtStart) module.prepareForCreationAtStart(singleFactory)
        KoinDefinition(module, instanceFactory)

        // The communication-preference use cases each get their own key and singleton. None of
        // them is bound to another's type.
        definition = { new(::UpdateCommunicationPreferences) }
        beanDefinition =
            BeanDefinition(
                ScopeRegistry.rootScopeQualifier,
                UpdateCommunicationPreferences::class,
                null,
                definition,
                Kind.Singleton,
                emptyList(),
            )
        singleFactory = SingleInstanceFactory(beanDefinition)
        instanceFactory = singleFactory
        module.indexPrimaryType(instanceFactory)
        if (module._createdAtStart) module.prepareForCreationAtStart(singleFactory)
        KoinDefinition(module, instanceFactory)

        definition = { new(::AcceptAllCommunicationPreferences) }
        beanDefinition =
            BeanDefinition(
                ScopeRegistry.rootScopeQualifier,
                AcceptAllCommunicationPreferences::class,
                null,
                definition,
                Kind.Singleton,
                emptyList(),
            )
        singleFactory = SingleInstanceFactory(beanDefinition)
        instanceFactory = singleFactory
        module.indexPrimaryType(instanceFactory)
        if (module._createdAtStart) module.prepareForCreationAtStart(singleFactory)
        KoinDefinition(module, instanceFactory)

        // Adding a new use case means copying one of these Singleton blocks, including the
        // createdAtStart check, and changing the class in both places.
        definition = { new(::RejectAllCommunicationPreferences) }
        beanDefinition =
            BeanDefinition(
                ScopeRegistry.rootScopeQualifier,
                RejectAllCommunicationPreferences::class,
                null,
                definition,
                Kind.Singleton,
                emptyList(),
            )
        singleFactory = SingleInstanceFactory(beanDefinition)
        instanceFactory = singleFactory
        module.indexPrimaryType(instanceFactory)
        if (module._createdAtStart) module.prepareForCreationAtStart(singleFactory)
        KoinDefinition(module, instanceFactory)

        // This is the last singleton. Every block after it uses Kind.Factory.
        definition = { new(::IsCommunicationPreferencesOnboardingRequiredFlow) }
        beanDefinition =
            BeanDefinition(
                ScopeRegistry.rootScopeQualifier,
                IsCommunicationPreferencesOnboardingRequiredFlow::class,
                null,
                definition,
                Kind.Singleton,
                emptyList(),
            )
        singleFactory = SingleInstanceFactory(beanDefinition)
        instanceFactory = singleFactory
        module.indexPrimaryType(instanceFactory)
        if (module._createdAtStart) module.prepareForCreationAtStart(singleFactory)
        KoinDefinition(module, instanceFactory)

        // From here the kind is Factory: FactoryInstanceFactory runs the builder on every request,
        // so each request gets a new view model. There is no createdAtStart step, because only
        // single factories can be queued for eager creation. The builder comes from the definition
        // property of a separate object rather than being written inline.
        definition = SplashViewModelDefinition.definition
        beanDefinition =
            BeanDefinition(ScopeRegistry.rootScopeQualifier, SplashViewModel::class, null, definition, Kind.Factory, emptyList())
        // No narrower single-factory variable is needed here, so the new factory goes straight
        // into the widened variable.
        instanceFactory = FactoryInstanceFactory(beanDefinition)
        module.indexPrimaryType(instanceFactory)
        KoinDefinition(module, instanceFactory)

        // Because factories hold no instance, two screens requesting SignUpViewModel receive two
        // separate objects, while the singleton use cases they depend on are shared.
        definition = SignUpViewModelDefinition.definition
        beanDefinition =
            BeanDefinition(ScopeRegistry.rootScopeQualifier, SignUpViewModel::class, null, definition, Kind.Factory, emptyList())
        instanceFactory = FactoryInstanceFactory(beanDefinition)
        module.indexPrimaryType(instanceFactory)
        KoinDefinition(module, instanceFactory)

        definition = SignInViewModelDefinition.definition
        beanDefinition =
            BeanDefinition(ScopeRegistry.rootScopeQualifier, SignInViewModel::class, null, definition, Kind.Factory, emptyList())
        instanceFactory = FactoryInstanceFactory(beanDefinition)
        module.indexPrimaryType(instanceFactory)
        KoinDefinition(module, instanceFactory)

        // The key is WelcomeViewModel::class with a null qualifier, so only unnamed lookups of
        // that exact class reach this factory.
        definition = WelcomeViewModelDefinition.definition
        beanDefinition =
            BeanDefinition(ScopeRegistry.rootScopeQualifier, WelcomeViewModel::class, null, definition, Kind.Factory, emptyList())
        instanceFactory = FactoryInstanceFactory(beanDefinition)
        module.indexPrimaryType(instanceFactory)
        KoinDefinition(module, instanceFactory)

        definition = CountriesViewModelDefinition.definition
        beanDefinition =
            BeanDefinition(ScopeRegistry.rootScopeQualifier, CountriesViewModel::class, null, definition, Kind.Factory, emptyList())
        instanceFactory = FactoryInstanceFactory(beanDefinition)
        module.indexPrimaryType(instanceFactory)
        KoinDefinition(module, instanceFactory)

        // UnacceptedAgreementsViewModel follows the same factory steps; only the class and its
        // builder object differ.
        definition = UnacceptedAgreementsViewModelDefinition.definition
        beanDefinition =
            BeanDefinition(
                ScopeRegistry.rootScopeQualifier,
                UnacceptedAgreementsViewModel::class,
                null,
                definition,
                Kind.Factory,
                emptyList(),
            )
        instanceFactory = FactoryInstanceFactory(beanDefinition)
        module.indexPrimaryType(instanceFactory)
        KoinDefinition(module, instanceFactory)

        // This is the final registration. A new view model is added by copying a Factory block,
        // with its class named both in the builder object and in BeanDefinition.
        definition = CommunicationPreferencesViewModelDefinition.definition
        beanDefinition =
            BeanDefinition(
                ScopeRegistry.rootScopeQualifier,
                CommunicationPreferencesViewModel::class,
                null,
                definition,
                Kind.Factory,
                emptyList(),
            )
        instanceFactory = FactoryInstanceFactory(beanDefinition)
        module.indexPrimaryType(instanceFactory)
        KoinDefinition(module, instanceFactory)
    }
}
