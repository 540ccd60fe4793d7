/*
 * Registers the support feature in Koin: the API and the repository are each a single, and the
 * repository gets that API, AppInfo and a logger from getWith("Repository").
 */
package com.quasavio.ee.shared.feature.support.di

import com.quasavio.ee.shared.feature.support.data.api.SupportApi
import com.quasavio.ee.shared.feature.support.data.api.SupportApiImpl
import com.quasavio.ee.shared.feature.support.data.repository.SupportRepositoryImpl
import com.quasavio.ee.shared.feature.support.domain.repository.SupportRepository
import com.quasavio.ee.shared.di.getWith

import org.koin.dsl.module

object SupportDI {

    val module = module {
        single<SupportApi> { SupportApiImpl(get()) }

        // Callers resolve SupportRepository, the interface, and each lookup reuses the one
        // instance.
        single<SupportRepository> {
            SupportRepositoryImpl(
                api = get(),
                appInfo = get(),
                log = getWith("Repository"),
            )
        }
    }
}
