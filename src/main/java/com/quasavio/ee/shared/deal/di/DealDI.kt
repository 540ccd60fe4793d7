/*
 * Registers the deal feature's dependencies with Koin: one API client, one repository built on it,
 * and a set of use cases, each built from one dependency resolved by type. Koin builds these
 * lazily when first requested, so the HTTP client, socket event source, JSON instance, logger
 * definition and CoreModule's app-scope qualifier must be registered in another loaded module.
 */
package com.quasavio.ee.shared.deal.di

import com.quasavio.ee.shared.core.di.CoreModule
import com.quasavio.ee.shared.deal.data.api.DealApi
import com.quasavio.ee.shared.deal.data.api.DealApiImpl
import com.quasavio.ee.shared.deal.data.repository.DealRepositoryImpl
import com.quasavio.ee.shared.deal.domain.repository.DealRepository
import com.quasavio.ee.shared.deal.domain.use_case.AcceptNeedOffer
import com.quasavio.ee.shared.deal.domain.use_case.CreateNeed
import com.quasavio.ee.shared.deal.domain.use_case.DeleteNeed
import com.quasavio.ee.shared.deal.domain.use_case.GetDealConfig
import com.quasavio.ee.shared.deal.domain.use_case.GetNeed
import com.quasavio.ee.shared.deal.domain.use_case.GetNeedOffers
import com.quasavio.ee.shared.deal.domain.use_case.GetNeedSocketEventsFlow
import com.quasavio.ee.shared.deal.domain.use_case.RefreshDealConfig
import com.quasavio.ee.shared.deal.domain.use_case.RestoreNeed
import com.quasavio.ee.shared.deal.domain.use_case.UpdateNeed
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

object DealDI {
    val module =
        module {
            single<DealApi> { DealApiImpl(client = get()) }
            single<DealRepository> {
                DealRepositoryImpl(
                    api = get(),
                    coroutineScope = get(qualifier = CoreModule.appScopeQualifier),
                    socketEvents = get(),
                    json = get(),
                    log = get { parametersOf("DealRepository") },
                )
            }

            // Each use case is a singleton, so every injection site shares one instance.
            single { RefreshDealConfig(get()) }
            single { GetDealConfig(get()) }
            single { CreateNeed(get()) }
            single { GetNeed(get()) }
            single { DeleteNeed(get()) }
            single { UpdateNeed(get()) }
            single { RestoreNeed(get()) }
            single { GetNeedOffers(get()) }
            single { AcceptNeedOffer(get()) }
            single { GetNeedSocketEventsFlow(get()) }
        }
}
