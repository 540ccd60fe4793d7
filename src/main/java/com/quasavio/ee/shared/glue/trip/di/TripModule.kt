/*
 * Builds a Koin module that binds the trip domain's AccountRepository and CategoriesRepository to
 * adapters over the account and categories data repositories. It then includes the trip feature's
 * own module.
 */
package com.quasavio.ee.shared.glue.trip.di

import com.quasavio.ee.shared.glue.trip.repository.AdapterAccountRepository
import com.quasavio.ee.shared.glue.trip.repository.AdapterCategoriesRepository
import com.quasavio.ee.shared.trip.domain.repository.AccountRepository
import com.quasavio.ee.shared.trip.domain.repository.CategoriesRepository
import org.koin.core.module.Module
import org.koin.dsl.module

object TripModule {
    fun createModule(): Module = module {

        // region Repositories
        single<AccountRepository> {
            AdapterAccountRepository(accountDataRepository = get())
        }

        single<CategoriesRepository> {
            AdapterCategoriesRepository(categoriesDataRepository = get())
        }
        // endregion

        includes(com.quasavio.ee.shared.trip.di.TripModule.createModule())
    }
}
