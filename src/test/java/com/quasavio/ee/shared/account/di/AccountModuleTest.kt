/*
 * Checks that Koin can build each account screen's view model from AccountModule plus a test
 * module. That module supplies what the core module provides in the app: a fake API, in-memory
 * tokens, fixed settings and core repository, and real use cases and managers. Main is set to a
 * StandardTestDispatcher before resolution and reset after the test. The app scope runs on that
 * same dispatcher, so coroutines the view models or managers launch stay queued, because the
 * scheduler is never advanced.
 */
package com.quasavio.ee.shared.account.di

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.account.FakeAccountApi
import com.quasavio.ee.shared.account.appInfo
import com.quasavio.ee.shared.account.data.api.AccountApi
import com.quasavio.ee.shared.account.domain.repository.PaymentRepository
import com.quasavio.ee.shared.account.presentation.communication_preferences.CommunicationPreferencesViewModel
import com.quasavio.ee.shared.account.presentation.countries.CountriesViewModel
import com.quasavio.ee.shared.account.presentation.sign_in.SignInViewModel
import com.quasavio.ee.shared.account.presentation.sign_up.SignUpViewModel
import com.quasavio.ee.shared.account.presentation.splash.SplashViewModel
import com.quasavio.ee.shared.account.presentation.unaccepted_agreements.UnacceptedAgreementsViewModel
import com.quasavio.ee.shared.account.presentation.welcome.WelcomeViewModel
import com.quasavio.ee.shared.account.testLogger
import com.quasavio.ee.shared.account.tokenRepository
import com.quasavio.ee.shared.core.AppInfo
import com.quasavio.ee.shared.core.di.CoreModule
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.message.InAppMessageManager
import com.quasavio.ee.shared.core.domain.model.AppSettings
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.domain.repository.CoreRepository
import com.quasavio.ee.shared.core.domain.repository.TokenRepository
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettingsFlow
import com.quasavio.ee.shared.core.domain.use_case.IsValidEmailUseCase
import com.quasavio.ee.shared.core.domain.use_case.IsValidPhoneNumber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.parameter.parametersOf
import org.koin.dsl.koinApplication
import org.koin.dsl.module

class AccountModuleTest {
    /**
     * One dispatcher is shared by Main and the app scope. Because it is a StandardTestDispatcher,
     * anything queued on it waits for the scheduler.
     */
    private val dispatcher = StandardTestDispatcher()

    /**
     * Runs after every test, so a failing test body still does not leave the test dispatcher
     * installed as Main.
     */
    @After
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun everyAccountScreenViewModelResolves() {
        // Set before any get, so anything created on Main while the graph is resolved uses the
        // test dispatcher.
        Dispatchers.setMain(dispatcher)
        // What the core and glue modules provide in the app; the API is faked, not the account code.
        val platform = module {
            factory<Logger> { testLogger }
            // Bound under CoreModule.appScopeQualifier, the name the managers below request. An
            // unqualified CoroutineScope would not satisfy get(CoreModule.appScopeQualifier).
            single<CoroutineScope>(CoreModule.appScopeQualifier) { CoroutineScope(dispatcher) }
            single<AccountApi> { FakeAccountApi() }
            single<TokenRepository> { tokenRepository() }
            single<AppInfo> { appInfo() }
            single<PaymentRepository> { object : PaymentRepository { override fun setOnBoardingCompleted(completed: Boolean) {} } }
            // IsValidEmailUseCase is registered as the object itself, while IsValidPhoneNumber is
            // constructed.
            single { IsValidEmailUseCase }
            single { IsValidPhoneNumber() }
            // Returns fixed answers: pong succeeds, app settings stay null and the client location
            // flow emits nothing.
            single<CoreRepository> {
                object : CoreRepository {
                    override suspend fun sendPong(action: String, clientUsername: String?, taskId: Long?) = Result.success(Unit)
                    override val appSettingsFlow = MutableStateFlow<AppSettings?>(null)
                    override fun updateClientLocation(latLng: LatLng) {}
                    override fun clientLocationFlow() = emptyFlow<LatLng?>()
                }
            }
            // get() resolves the CoreRepository defined above.
            single { GetAppSettings(get()) }
            single { GetAppSettingsFlow(get()) }
            // Each manager's first argument is the qualified app scope; the second is resolved by
            // type from this same graph.
            single { ErrorManager(get(CoreModule.appScopeQualifier), get()) }
            single { InAppMessageManager(get(CoreModule.appScopeQualifier), get()) }
        }
        // koinApplication builds a separate container without starting the global one, so the
        // definitions exist only for this test.
        val koin = koinApplication { modules(AccountModule.createModule(), platform) }.koin

        // get throws when a view model or anything it needs has no definition.
        val resolved = listOf(
            koin.get<SplashViewModel>(),
            koin.get<SignUpViewModel>(),
            koin.get<SignInViewModel> { parametersOf("+37251234567") },
            koin.get<WelcomeViewModel>(),
            koin.get<CountriesViewModel>(),
            koin.get<UnacceptedAgreementsViewModel>(),
            koin.get<CommunicationPreferencesViewModel>(),
        )
        // Counts distinct classes, so the result is 7 only if every get returned an instance of a
        // different type.
        assertEquals(7, resolved.map { it::class }.toSet().size)
    }
}
