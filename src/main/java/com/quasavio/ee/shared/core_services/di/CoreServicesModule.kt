/*
 * Builds a Koin module that wires the core services layer as singletons: an API backed by an
 * injected client, a repository that combines that API with a core repository, settings and a
 * tagged logger, and four use cases that all receive that one repository. Koin resolves each
 * `get()` by type when a definition is first requested, so the order of the declarations does not
 * matter.
 */
package com.quasavio.ee.shared.core_services.di

import com.quasavio.ee.shared.core_services.data.api.CoreServicesApi
import com.quasavio.ee.shared.core_services.data.api.CoreServicesApiImpl
import com.quasavio.ee.shared.core_services.data.repository.CoreServicesRepositoryImpl
import com.quasavio.ee.shared.core_services.domain.repository.CoreServicesRepository
import com.quasavio.ee.shared.core_services.domain.use_case.GetAvailableServicesFlow
import com.quasavio.ee.shared.core_services.domain.use_case.GetClusteredServices
import com.quasavio.ee.shared.core_services.domain.use_case.IsOnBoardingCompleted
import com.quasavio.ee.shared.core_services.domain.use_case.SetOnBoardingCompleted
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

object CoreServicesModule {
    /**
     * Each call builds a new `Module` instance, while the singletons it defines are created once
     * per Koin container.
     */
    fun createModule() = module {
        single<CoreServicesApi> {
            CoreServicesApiImpl(
                client = get()
            )
        }
        // The logger is requested with the tag "CoreServicesRepository", passed through
        // `parametersOf`, so the logger definition receives that tag as its parameter.
        single<CoreServicesRepository> {
            CoreServicesRepositoryImpl(
                coreRepository = get(),
                api = get(),
                settings = get(),
                log = get { parametersOf("CoreServicesRepository") },
            )
        }
        // Because the repository is a `single`, every use case shares the same repository instance
        // and any state it holds.
        single<GetAvailableServicesFlow> {
            GetAvailableServicesFlow(
                repository = get(),
            )
        }
        single<GetClusteredServices> {
            GetClusteredServices(
                repository = get(),
            )
        }
        single<IsOnBoardingCompleted> {
            IsOnBoardingCompleted(
                repository = get(),
            )
        }
        single<SetOnBoardingCompleted> {
            SetOnBoardingCompleted(
                repository = get(),
            )
        }
    }
}
