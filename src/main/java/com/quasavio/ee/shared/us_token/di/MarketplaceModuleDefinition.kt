/*
 * A hand-expanded form of a Koin module declaration registers 20 marketplace singletons (an API, a
 * repository and use cases) and 5 view models as per-request factories. For each type, it builds a
 * BeanDefinition, wraps it in an instance factory and indexes that factory in the module under the
 * type. Singletons are also queued for eager creation when the module is flagged created-at-start.
 * Nothing is built here: each creator runs only when Koin resolves the type, so the creators fetch
 * their dependencies at that moment. The file-level suppression lets this code reach Koin module
 * members that are not public, such as _createdAtStart.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.quasavio.ee.shared.us_token.di

import com.quasavio.ee.shared.us_token.data.api.MarketplaceApi
import com.quasavio.ee.shared.us_token.domain.repository.MarketplaceRepository
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.CreateChat
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.CreateOrder
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.DeleteOrder
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.FinishHowItWorksOnboarding
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.FinishOnboarding
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetCreateOrderSettings
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetDetailsFlow
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetEventsFlow
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetIsNewFeature
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetIsNewFeatureFlow
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetMarketplaceAgreement
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetOrder
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetOrderContacts
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetOrders
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.IsHowItWorksOnboardingDone
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.IsOnboardingDoneFlow
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.MarketplaceAnalyticsUseCase
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.UpdateOrder
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.OrdersViewModel
import com.quasavio.ee.shared.us_token.presentation.marketplace.create_order.MarketplaceCreateOrderViewModel
import com.quasavio.ee.shared.us_token.presentation.marketplace.home.MarketplaceHomeViewModel
import com.quasavio.ee.shared.us_token.presentation.marketplace.my_orders.MarketplaceMyOrdersViewModel
import com.quasavio.ee.shared.us_token.presentation.marketplace.welcome.MarketplaceWelcomeViewModel

import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.registry.ScopeRegistry

// Registers the marketplace singletons and view model factories in the given module.
private object MarketplaceModuleDefinition : Function1<Module, Unit> {
  /**
   * Every block below follows the same three steps: describe, wrap, then index. Each block only
   * adds an entry to the module, so blocks can be reordered, added or removed without affecting
   * the others. A dependency between two of these types is looked up only when an instance is
   * created, not during registration.
   */
  override fun invoke(module: Module) {
    // Each registration sits in its own run block so that the local names definition and factory
    // can be reused without clashing.
    run {
      // The root scope qualifier, a null qualifier and no secondary types mean this entry is found
      // only by asking the root scope for exactly MarketplaceApi. A request for a supertype or
      // interface of it would not match.
      val definition = BeanDefinition<MarketplaceApi>(
        scopeQualifier = ScopeRegistry.rootScopeQualifier,
        primaryType = MarketplaceApi::class,
        qualifier = null,
        definition = ::marketplaceApiCreator,
        kind = Kind.Singleton,
        secondaryTypes = emptyList(),
      )
      // A single-instance factory calls the definition at most once and hands the cached object to
      // every later request, so all consumers share one MarketplaceApi.
      val factory = SingleInstanceFactory(definition)
      // The lookup key is built from the primary type, the null qualifier and the root scope
      // qualifier. Resolution by type therefore depends on this call; without it, the definition
      // would exist but never be found.
      module.indexPrimaryType(factory)
      // The flag is set for the whole module, so it applies to every singleton here or to none of
      // them.
      if (module._createdAtStart) {
        // Queued singletons are built when Koin starts, not on first use. A failure inside a
        // creator then shows up at startup instead of at the first screen that needs the type.
        module.prepareForCreationAtStart(factory)
      }
      KoinDefinition(module, factory)
    }
    run {
      // The repository is registered by a function reference. Koin accepts it because it matches
      // the definition shape, a function of the scope and the caller's parameters that returns the
      // instance.
      val definition = BeanDefinition<MarketplaceRepository>(
        scopeQualifier = ScopeRegistry.rootScopeQualifier,
        primaryType = MarketplaceRepository::class,
        qualifier = null,
        definition = ::marketplaceRepositoryCreator,
        kind = Kind.Singleton,
        secondaryTypes = emptyList(),
      )
      val factory = SingleInstanceFactory(definition)
      module.indexPrimaryType(factory)
      if (module._createdAtStart) {
        module.prepareForCreationAtStart(factory)
      }
      KoinDefinition(module, factory)
    }
    run {
      // Here the definition is an object value rather than a function reference. Koin treats both
      // the same as long as the value has the definition function type.
      val definition = BeanDefinition<GetMarketplaceAgreement>(
        scopeQualifier = ScopeRegistry.rootScopeQualifier,
        primaryType = GetMarketplaceAgreement::class,
        qualifier = null,
        definition = GetMarketplaceAgreementFactory,
        kind = Kind.Singleton,
        secondaryTypes = emptyList(),
      )
      val factory = SingleInstanceFactory(definition)
      module.indexPrimaryType(factory)
      if (module._createdAtStart) {
        module.prepareForCreationAtStart(factory)
      }
      KoinDefinition(module, factory)
    }
    run {
      // As a singleton, whatever this use case holds is shared by every consumer for the life of
      // the Koin context.
      val definition = BeanDefinition<IsOnboardingDoneFlow>(
        scopeQualifier = ScopeRegistry.rootScopeQualifier,
        primaryType = IsOnboardingDoneFlow::class,
        qualifier = null,
        definition = IsOnboardingDoneFlowFactory,
        kind = Kind.Singleton,
        secondaryTypes = emptyList(),
      )
      val factory = SingleInstanceFactory(definition)
      module.indexPrimaryType(factory)
      if (module._createdAtStart) {
        module.prepareForCreationAtStart(factory)
      }
      KoinDefinition(module, factory)
    }
    run {
      val definition = BeanDefinition<FinishOnboarding>(
        scopeQualifier = ScopeRegistry.rootScopeQualifier,
        primaryType = FinishOnboarding::class,
        qualifier = null,
        definition = FinishOnboardingFactory,
        kind = Kind.Singleton,
        secondaryTypes = emptyList(),
      )
      val factory = SingleInstanceFactory(definition)
      module.indexPrimaryType(factory)
      if (module._createdAtStart) {
        module.prepareForCreationAtStart(factory)
      }
      KoinDefinition(module, factory)
    }
    run {
      // GetIsNewFeature and GetIsNewFeatureFlow (next block) are distinct types with distinct
      // keys. Each gets its own cached instance, and neither can be resolved through the other.
      val definition = BeanDefinition<GetIsNewFeature>(
        scopeQualifier = ScopeRegistry.rootScopeQualifier,
        primaryType = GetIsNewFeature::class,
        qualifier = null,
        definition = GetIsNewFeatureFactory,
        kind = Kind.Singleton,
        secondaryTypes = emptyList(),
      )
      val factory = SingleInstanceFactory(definition)
      module.indexPrimaryType(factory)
      if (module._createdAtStart) {
        module.prepareForCreationAtStart(factory)
      }
      KoinDefinition(module, factory)
    }
    run {
      val definition = BeanDefinition<GetIsNewFeatureFlow>(
        scopeQualifier = ScopeRegistry.rootScopeQualifier,
        primaryType = GetIsNewFeatureFlow::class,
        qualifier = null,
        definition = GetIsNewFeatureFlowFactory,
        kind = Kind.Singleton,
        secondaryTypes = emptyList(),
      )
      val factory = SingleInstanceFactory(definition)
      module.indexPrimaryType(factory)
      if (module._createdAtStart) {
        module.prepareForCreationAtStart(factory)
      }
      KoinDefinition(module, factory)
    }
    run {
      // This block and the next give separate keys to the check and the finish step of the
      // how-it-works onboarding, so each can be replaced on its own.
      val definition = BeanDefinition<IsHowItWorksOnboardingDone>(
        scopeQualifier = ScopeRegistry.rootScopeQualifier,
        primaryType = IsHowItWorksOnboardingDone::class,
        qualifier = null,
        definition = IsHowItWorksOnboardingDoneFactory,
        kind = Kind.Singleton,
        secondaryTypes = emptyList(),
      )
      val factory = SingleInstanceFactory(definition)
      module.indexPrimaryType(factory)
      if (module._createdAtStart) {
        module.prepareForCreationAtStart(factory)
      }
      KoinDefinition(module, factory)
    }
    run {
      val definition = BeanDefinition<FinishHowItWorksOnboarding>(
        scopeQualifier = ScopeRegistry.rootScopeQualifier,
        primaryType = FinishHowItWorksOnboarding::class,
        qualifier = null,
        definition = FinishHowItWorksOnboardingFactory,
        kind = Kind.Singleton,
        secondaryTypes = emptyList(),
      )
      val factory = SingleInstanceFactory(definition)
      module.indexPrimaryType(factory)
      if (module._createdAtStart) {
        module.prepareForCreationAtStart(factory)
      }
      KoinDefinition(module, factory)
    }
    run {
      // A singleton is created with the parameters of its first request only. Any parameters
      // passed on later requests for GetEventsFlow are ignored because the cached instance is
      // returned.
      val definition = BeanDefinition<GetEventsFlow>(
        scopeQualifier = ScopeRegistry.rootScopeQualifier,
        primaryType = GetEventsFlow::class,
        qualifier = null,
        definition = ::getEventsFlowCreator,
        kind = Kind.Singleton,
        secondaryTypes = emptyList(),
      )
      val factory = SingleInstanceFactory(definition)
      module.indexPrimaryType(factory)
      if (module._createdAtStart) {
        module.prepareForCreationAtStart(factory)
      }
      KoinDefinition(module, factory)
    }
    run {
      val definition = BeanDefinition<GetDetailsFlow>(
        scopeQualifier = ScopeRegistry.rootScopeQualifier,
        primaryType = GetDetailsFlow::class,
        qualifier = null,
        definition = ::getDetailsFlowCreator,
        kind = Kind.Singleton,
        secondaryTypes = emptyList(),
      )
      val factory = SingleInstanceFactory(definition)
      module.indexPrimaryType(factory)
      if (module._createdAtStart) {
        module.prepareForCreationAtStart(factory)
      }
      KoinDefinition(module, factory)
    }
    run {
      // GetOrder is resolved by type alone; a second GetOrder registration would need a qualifier
      // to be told apart.
      val definition = BeanDefinition<GetOrder>(
        scopeQualifier = ScopeRegistry.rootScopeQualifier,
        primaryType = GetOrder::class,
        qualifier = null,
        definition = ::getOrderCreator,
        kind = Kind.Singleton,
        secondaryTypes = emptyList(),
      )
      val factory = SingleInstanceFactory(definition)
      module.indexPrimaryType(factory)
      if (module._createdAtStart) {
        module.prepareForCreationAtStart(factory)
      }
      KoinDefinition(module, factory)
    }
    run {
      val definition = BeanDefinition<GetCreateOrderSettings>(
        scopeQualifier = ScopeRegistry.rootScopeQualifier,
        primaryType = GetCreateOrderSettings::class,
        qualifier = null,
        definition = ::getCreateOrderSettingsCreator,
        kind = Kind.Singleton,
        secondaryTypes = emptyList(),
      )
      val factory = SingleInstanceFactory(definition)
      module.indexPrimaryType(factory)
      if (module._createdAtStart) {
        module.prepareForCreationAtStart(factory)
      }
      KoinDefinition(module, factory)
    }
    run {
      // CreateOrder, UpdateOrder and DeleteOrder (next two blocks) are registered independently.
      // Any repository they obtain comes from the single cached MarketplaceRepository entry above,
      // once their creators ask for it.
      val definition = BeanDefinition<CreateOrder>(
        scopeQualifier = ScopeRegistry.rootScopeQualifier,
        primaryType = CreateOrder::class,
        qualifier = null,
        definition = ::createOrderCreator,
        kind = Kind.Singleton,
        secondaryTypes = emptyList(),
      )
      val factory = SingleInstanceFactory(definition)
      module.indexPrimaryType(factory)
      if (module._createdAtStart) {
        module.prepareForCreationAtStart(factory)
      }
      KoinDefinition(module, factory)
    }
    run {
      val definition = BeanDefinition<UpdateOrder>(
        scopeQualifier = ScopeRegistry.rootScopeQualifier,
        primaryType = UpdateOrder::class,
        qualifier = null,
        definition = ::updateOrderCreator,
        kind = Kind.Singleton,
        secondaryTypes = emptyList(),
      )
      val factory = SingleInstanceFactory(definition)
      module.indexPrimaryType(factory)
      if (module._createdAtStart) {
        module.prepareForCreationAtStart(factory)
      }
      KoinDefinition(module, factory)
    }
    run {
      val definition = BeanDefinition<DeleteOrder>(
        scopeQualifier = ScopeRegistry.rootScopeQualifier,
        primaryType = DeleteOrder::class,
        qualifier = null,
        definition = ::deleteOrderCreator,
        kind = Kind.Singleton,
        secondaryTypes = emptyList(),
      )
      val factory = SingleInstanceFactory(definition)
      module.indexPrimaryType(factory)
      if (module._createdAtStart) {
        module.prepareForCreationAtStart(factory)
      }
      KoinDefinition(module, factory)
    }
    run {
      // The analytics use case shares the same lifetime as the other singletons: built once, kept
      // until the Koin context is closed.
      val definition = BeanDefinition<MarketplaceAnalyticsUseCase>(
        scopeQualifier = ScopeRegistry.rootScopeQualifier,
        primaryType = MarketplaceAnalyticsUseCase::class,
        qualifier = null,
        definition = ::marketplaceAnalyticsUseCaseCreator,
        kind = Kind.Singleton,
        secondaryTypes = emptyList(),
      )
      val factory = SingleInstanceFactory(definition)
      module.indexPrimaryType(factory)
      if (module._createdAtStart) {
        module.prepareForCreationAtStart(factory)
      }
      KoinDefinition(module, factory)
    }
    run {
      val definition = BeanDefinition<GetOrders>(
        scopeQualifier = ScopeRegistry.rootScopeQualifier,
        primaryType = GetOrders::class,
        qualifier = null,
        definition = ::getOrdersCreator,
        kind = Kind.Singleton,
        secondaryTypes = emptyList(),
      )
      val factory = SingleInstanceFactory(definition)
      module.indexPrimaryType(factory)
      if (module._createdAtStart) {
        module.prepareForCreationAtStart(factory)
      }
      KoinDefinition(module, factory)
    }
    run {
      // CreateChat follows the singleton pattern with its own creator reference.
      val definition = BeanDefinition<CreateChat>(
        scopeQualifier = ScopeRegistry.rootScopeQualifier,
        primaryType = CreateChat::class,
        qualifier = null,
        definition = ::createChatCreator,
        kind = Kind.Singleton,
        secondaryTypes = emptyList(),
      )
      val factory = SingleInstanceFactory(definition)
      module.indexPrimaryType(factory)
      if (module._createdAtStart) {
        module.prepareForCreationAtStart(factory)
      }
      KoinDefinition(module, factory)
    }
    run {
      // GetOrderContacts is the last singleton; the view model factories follow.
      val definition = BeanDefinition<GetOrderContacts>(
        scopeQualifier = ScopeRegistry.rootScopeQualifier,
        primaryType = GetOrderContacts::class,
        qualifier = null,
        definition = ::getOrderContactsCreator,
        kind = Kind.Singleton,
        secondaryTypes = emptyList(),
      )
      val factory = SingleInstanceFactory(definition)
      module.indexPrimaryType(factory)
      if (module._createdAtStart) {
        module.prepareForCreationAtStart(factory)
      }
      KoinDefinition(module, factory)
    }
    run {
      // Kind.Factory marks a per-request definition. Unlike a singleton, each request also
      // receives that caller's own parameters.
      val definition = BeanDefinition<OrdersViewModel>(
        scopeQualifier = ScopeRegistry.rootScopeQualifier,
        primaryType = OrdersViewModel::class,
        qualifier = null,
        definition = OrdersViewModelFactory,
        kind = Kind.Factory,
        secondaryTypes = emptyList(),
      )
      // A factory instance factory runs the definition on every request and keeps nothing, so two
      // requests yield two separate OrdersViewModel objects.
      val factory = FactoryInstanceFactory(definition)
      // There is no created-at-start check for factories, since an uncached instance cannot be
      // prepared in advance.
      module.indexPrimaryType(factory)
      KoinDefinition(module, factory)
    }
    run {
      // The home screen view model gets a fresh instance per request, so no state carries over
      // from an earlier instance.
      val definition = BeanDefinition<MarketplaceHomeViewModel>(
        scopeQualifier = ScopeRegistry.rootScopeQualifier,
        primaryType = MarketplaceHomeViewModel::class,
        qualifier = null,
        definition = MarketplaceHomeViewModelFactory,
        kind = Kind.Factory,
        secondaryTypes = emptyList(),
      )
      // Same non-caching factory as above; each instance's lifetime is whatever the requesting
      // code keeps it for.
      val factory = FactoryInstanceFactory(definition)
      module.indexPrimaryType(factory)
      KoinDefinition(module, factory)
    }
    run {
      // The welcome view model is resolved by exact type in the root scope, as are the other view
      // models.
      val definition = BeanDefinition<MarketplaceWelcomeViewModel>(
        scopeQualifier = ScopeRegistry.rootScopeQualifier,
        primaryType = MarketplaceWelcomeViewModel::class,
        qualifier = null,
        definition = MarketplaceWelcomeViewModelFactory,
        kind = Kind.Factory,
        secondaryTypes = emptyList(),
      )
      val factory = FactoryInstanceFactory(definition)
      module.indexPrimaryType(factory)
      KoinDefinition(module, factory)
    }
    run {
      // The my-orders view model is a separate type from OrdersViewModel, so each resolves to its
      // own factory.
      val definition = BeanDefinition<MarketplaceMyOrdersViewModel>(
        scopeQualifier = ScopeRegistry.rootScopeQualifier,
        primaryType = MarketplaceMyOrdersViewModel::class,
        qualifier = null,
        definition = MarketplaceMyOrdersViewModelFactory,
        kind = Kind.Factory,
        secondaryTypes = emptyList(),
      )
      val factory = FactoryInstanceFactory(definition)
      module.indexPrimaryType(factory)
      KoinDefinition(module, factory)
    }
    run {
      // The create-order view model is the last registration; any use case it asks for at creation
      // time resolves to the shared singletons above.
      val definition = BeanDefinition<MarketplaceCreateOrderViewModel>(
        scopeQualifier = ScopeRegistry.rootScopeQualifier,
        primaryType = MarketplaceCreateOrderViewModel::class,
        qualifier = null,
        definition = MarketplaceCreateOrderViewModelFactory,
        kind = Kind.Factory,
        secondaryTypes = emptyList(),
      )
      // A new MarketplaceCreateOrderViewModel is created for each request, so separate order forms
      // never share an instance.
      val factory = FactoryInstanceFactory(definition)
      module.indexPrimaryType(factory)
      KoinDefinition(module, factory)
    }
  }
}
