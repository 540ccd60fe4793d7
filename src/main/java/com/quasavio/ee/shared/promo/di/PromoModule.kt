/*
 * Registers the promo feature with Koin: the API wraps an injected client, the repository wraps
 * the API and a tagged logger, two use cases share that repository, and the view model combines
 * both use cases with an error manager.
 */
package com.quasavio.ee.shared.promo.di

import com.quasavio.ee.shared.promo.data.api.PromoApi
import com.quasavio.ee.shared.promo.data.api.PromoApiImpl
import com.quasavio.ee.shared.promo.data.repository.PromoRepositoryImpl
import com.quasavio.ee.shared.promo.domain.repository.PromoRepository
import com.quasavio.ee.shared.promo.domain.use_case.ApplyPromoCodeUseCase
import com.quasavio.ee.shared.promo.domain.use_case.GetPromoCampaignsUseCase
import com.quasavio.ee.shared.promo.presentation.PromoViewModel
import com.quasavio.ee.shared.promo.presentation.PromoViewModelImpl
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

object PromoModule {
    val module = module {
        single<PromoApi> {
            PromoApiImpl(client = get())
        }

        // The logger is resolved with a string parameter, which is passed to its definition at
        // lookup time.
        single<PromoRepository> {
            PromoRepositoryImpl(
                api = get(),
                log = get { parametersOf("PromoRepository") }
            )
        }

        single {
            GetPromoCampaignsUseCase(repository = get())
        }

        single {
            ApplyPromoCodeUseCase(repository = get())
        }

        // A factory, so each lookup builds a new view model, while the singles it receives are
        // shared.
        factory<PromoViewModel> {
            PromoViewModelImpl(
                getPromoCampaignsUseCase = get(),
                applyPromoCodeUseCase = get(),
                errorManager = get(),
                log = get { parametersOf("PromoViewModel") }
            )
        }
    }
}
