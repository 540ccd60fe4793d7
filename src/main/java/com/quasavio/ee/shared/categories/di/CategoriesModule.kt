/*
 * Registers the categories layers as Koin singletons, chained so the use case gets the repository,
 * the repository gets the API, and the API gets an HttpClient. Koin builds each one on first
 * request and reuses it afterwards.
 */
package com.quasavio.ee.shared.categories.di

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.categories.data.api.CategoriesApi
import com.quasavio.ee.shared.categories.data.api.CategoriesApiImpl
import com.quasavio.ee.shared.categories.data.repository.CategoriesRepositoryImpl
import com.quasavio.ee.shared.categories.domain.repository.CategoriesRepository
import com.quasavio.ee.shared.categories.domain.usecase.GetCategories
import io.ktor.client.HttpClient
import org.koin.core.module.Module
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

/**
 * Categories feature module.
 *
 * Provides Koin single bindings for Categories API, repository, and use case.
 */
object CategoriesModule {
    fun createModule(): Module =
        module {
            single<CategoriesApi> {
                // Koin's get throws at first resolution if no HttpClient definition is loaded in
                // the same application.
                CategoriesApiImpl(client = get<HttpClient>())
            }
            single<CategoriesRepository> {
                // The string "CategoriesRepository" is handed to the Logger definition as a Koin
                // parameter.
                CategoriesRepositoryImpl(
                    api = get<CategoriesApi>(),
                    log = get<Logger> { parametersOf("CategoriesRepository") },
                )
            }
            single<GetCategories> {
                GetCategories(categoriesRepository = get<CategoriesRepository>())
            }
        }
}
