/*
 * Registers the payment feature with Koin so that screens can ask for fully wired view models.
 * Data and control run from the view models through use cases into one shared PaymentRepository,
 * which talks to the backend through PaymentApi. The API, repository and use cases are singletons,
 * so every consumer shares the same instances. View models are factories, so each request gets a
 * new one that still uses those shared singletons. Several dependencies, such as the token
 * repository, settings, error manager and logger, come from modules loaded elsewhere in the same
 * Koin container.
 */
package com.quasavio.ee.shared.payment.di

import com.quasavio.ee.shared.core.di.CoreModule
import com.quasavio.ee.shared.payment.data.api.PaymentApi
import com.quasavio.ee.shared.payment.data.api.PaymentApiImpl
import com.quasavio.ee.shared.payment.data.repository.PaymentRepositoryImpl
import com.quasavio.ee.shared.payment.domain.repository.PaymentRepository
import com.quasavio.ee.shared.payment.domain.use_case.AddCreditCard
import com.quasavio.ee.shared.payment.domain.use_case.ChangeForusCreditsStatus
import com.quasavio.ee.shared.payment.domain.use_case.ChangeSelectedPaymentMethod
import com.quasavio.ee.shared.payment.domain.use_case.DeleteCreditCard
import com.quasavio.ee.shared.payment.domain.use_case.GetCreditCard
import com.quasavio.ee.shared.payment.domain.use_case.GetPaymentSettings
import com.quasavio.ee.shared.payment.domain.use_case.GetPaymentSettingsFlow
import com.quasavio.ee.shared.payment.domain.use_case.GetTripPaymentSettings
import com.quasavio.ee.shared.payment.domain.use_case.IsValidCreditCardExpiry
import com.quasavio.ee.shared.payment.domain.use_case.IsValidCreditCardHolder
import com.quasavio.ee.shared.payment.domain.use_case.IsValidCreditCardSecurityCode
import com.quasavio.ee.shared.payment.domain.use_case.NotifyDefaultMethodChanged
import com.quasavio.ee.shared.payment.domain.use_case.PaymentAnalyticsUseCase
import com.quasavio.ee.shared.payment.presentation.PaymentMethodsViewModel
import com.quasavio.ee.shared.payment.presentation.PaymentMethodsViewModelImpl
import com.quasavio.ee.shared.payment.presentation.addcreditcard.AddCreditCardViewModel
import com.quasavio.ee.shared.payment.presentation.addcreditcard.AddCreditCardViewModelImpl
import com.quasavio.ee.shared.payment.presentation.creditcarddetails.CreditCardDetailsViewModel
import com.quasavio.ee.shared.payment.presentation.creditcarddetails.CreditCardDetailsViewModelImpl
import org.koin.core.module.Module
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

/**
 * Each call to createModule builds a new Module, so it should be loaded into a given Koin
 * container only once.
 */
object PaymentModule {

    fun createModule(): Module {
        return module {
            // The API gets two HTTP clients. One is looked up by the unauthorized qualifier and
            // the other is the unqualified default, so both definitions must exist when the API is
            // first resolved.
            single<PaymentApi> {
                PaymentApiImpl(
                    unauthorizedClient = get(qualifier = CoreModule.unauthorizedHttpClientQualifier),
                    client = get()
                )
            }


            // This is bound to the interface type, so consumers must request PaymentRepository
            // rather than the Impl class. It receives the app-wide scope, so its coroutines
            // outlive any single screen. The logger is resolved with a tag string passed through
            // parametersOf.
            single<PaymentRepository> {
                PaymentRepositoryImpl(
                    coroutineScope = get(CoreModule.appScopeQualifier),
                    tokenRepository = get(),
                    coreRepository = get(),
                    socketEvents = get(),
                    api = get(),
                    appInfo = get(),
                    settings = get(),
                    log = get { parametersOf("PaymentRepository") }
                )
            }

            // These three read-side use cases share the single repository instance, so they all
            // see the same state.
            single {
                GetPaymentSettings(
                    paymentRepository = get()
                )
            }
            single {
                GetPaymentSettingsFlow(
                    paymentRepository = get()
                )
            }
            single {
                GetTripPaymentSettings(
                    paymentRepository = get()
                )
            }

            // This definition needs NotifyDefaultMethodChanged and PaymentAnalyticsUseCase, which
            // are declared further down. Koin resolves definitions when get is called, so their
            // order inside this block does not matter.
            single {
                ChangeSelectedPaymentMethod(
                    accountRepository = get(),
                    paymentRepository = get(),
                    notifyDefaultMethodChanged = get(),
                    paymentAnalyticsUseCase = get()
                )
            }

            single {
                ChangeForusCreditsStatus(
                    paymentRepository = get()
                )
            }

            // AddCreditCard reuses the ChangeSelectedPaymentMethod singleton and the app scope, so
            // work it launches is not tied to a screen.
            single {
                AddCreditCard(
                    paymentRepository = get(),
                    appScope = get(qualifier = CoreModule.appScopeQualifier),
                    changeSelectedPaymentMethod = get()
                )
            }

            // These validators take no constructor arguments and are kept as singletons.
            single { IsValidCreditCardHolder() }
            single { IsValidCreditCardExpiry() }
            single { IsValidCreditCardSecurityCode() }
            single { GetCreditCard(getPaymentSettings = get()) }
            // Koin fills changePaymentMethod by its parameter type, not by its name.
            single {
                DeleteCreditCard(
                    paymentRepository = get(),
                    changePaymentMethod = get()
                )
            }
            single { NotifyDefaultMethodChanged(inAppMessageManager = get()) }
            single { PaymentAnalyticsUseCase(sender = get()) }

            // A factory builds a new view model on every request, while the use cases it receives
            // stay shared.
            factory<PaymentMethodsViewModel> {
                PaymentMethodsViewModelImpl(
                    getPaymentSettingsFlow = get(),
                    changeSelectedPaymentMethod = get(),
                    changeForusCreditsStatus = get(),
                    appScope = get(qualifier = CoreModule.appScopeQualifier),
                    errorManager = get(),
                    log = get { parametersOf("PaymentMethodsViewModel") }
                )
            }

            // Callers must pass a Long at resolution, for example get { parametersOf(42L) }, which
            // gives cardId 42. If the parameter is missing or has the wrong type, resolution
            // fails.
            factory<CreditCardDetailsViewModel> { (id: Long) ->
                CreditCardDetailsViewModelImpl(
                    cardId = id,
                    getCreditCard = get(),
                    deleteCreditCard = get(),
                    appScope = get(qualifier = CoreModule.appScopeQualifier),
                    errorManager = get(),
                    log = get { parametersOf("CreditCardDetailsViewModel") }
                )
            }

            // The logger parameter here is named logger instead of log, but it uses the same
            // tagged lookup.
            factory<AddCreditCardViewModel> {
                AddCreditCardViewModelImpl(
                    isValidCreditCardHolder = get(),
                    isValidCreditCardExpiry = get(),
                    isValidCreditCardSecurityCode = get(),
                    addCreditCard = get(),
                    paymentAnalyticsUseCase = get(),
                    errorManager = get(),
                    logger = get { parametersOf("AddCreditCardViewModel") }
                )
            }
        }
    }

}
