/*
 * Tests promo-code applying: the retry rule of `ApplyPromoCodeUseCase`, and how
 * `PromoViewModelImpl` handles the input field, campaign reloads and error reporting.
 * `FakePromoRepository` pops one queued result per `applyCode` call, records each code sent and
 * counts `getCampaigns` calls, so tests can check attempts and reloads. The view-model test sets
 * Main to an unconfined dispatcher bound to the test scheduler, so launched work runs at once and
 * state can be read right after each call.
 */
package com.quasavio.ee.shared.promo

import co.touchlab.kermit.Logger
import co.touchlab.kermit.StaticConfig
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.promo.domain.entity.PromoCampaign
import com.quasavio.ee.shared.promo.domain.entity.PromoCode
import com.quasavio.ee.shared.promo.domain.repository.PromoRepository
import com.quasavio.ee.shared.promo.domain.use_case.ApplyPromoCodeUseCase
import com.quasavio.ee.shared.promo.domain.use_case.GetPromoCampaignsUseCase
import com.quasavio.ee.shared.promo.presentation.PromoViewModelImpl
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import kotlinx.datetime.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

@OptIn(ExperimentalCoroutinesApi::class)
class PromoCodeTest {

    private val log = Logger(StaticConfig(logWriterList = emptyList()), "test")

    private class FakePromoRepository(applyResults: List<Result<Unit>>) : PromoRepository {
        // Works as a queue. Each `applyCode` removes the head, so a test needs to queue at least
        // as many results as there will be attempts, or `removeAt` throws.
        val applyResults = applyResults.toMutableList()
        val applied = mutableListOf<String>()
        var campaignLoads = 0
        override suspend fun applyCode(code: PromoCode) = applyResults.removeAt(0).also { applied += code.value }
        override suspend fun getCampaigns() = Result.success(
            listOf(PromoCampaign(1, "Spring", null, null, LocalDate(2030, 3, 5), true, false))
        ).also { campaignLoads++ }
    }

    /**
     * `isTooManyRequests` is set only for status 429, so a 400 and a 429 differ only in that flag
     * and their status.
     */
    private fun clientError(status: HttpStatusCode) =
        Result.failure<Unit>(RemoteApiError.ClientOrigin(status, errorMessage = "x", isTooManyRequests = status.value == 429))

    @Test
    fun applyRetriesServerAndRateLimitErrorsButNotOtherClientErrors() = runTest {
        // Queues a 502 server error, then a 429, then success. Three attempts are expected, so
        // both kinds of error are retried.
        val retried = FakePromoRepository(
            listOf(
                Result.failure(RemoteApiError.RemoteSystem(HttpStatusCode.BadGateway, null)),
                clientError(HttpStatusCode.TooManyRequests),
                Result.success(Unit),
            )
        )
        assertTrue(ApplyPromoCodeUseCase(retried)(ApplyPromoCodeUseCase.Params(PromoCode("SPRING"))).isSuccess)
        assertEquals(3, retried.applied.size)

        // A 400 is not retried: only one attempt is recorded and the queued success is never
        // consumed.
        val rejected = FakePromoRepository(listOf(clientError(HttpStatusCode.BadRequest), Result.success(Unit)))
        assertTrue(ApplyPromoCodeUseCase(rejected)(ApplyPromoCodeUseCase.Params(PromoCode("OLD"))).isFailure)
        assertEquals(listOf("OLD"), rejected.applied)
    }

    @Test
    fun screenClearsTheCodeAndReloadsOnSuccessAndKeepsItAndReportsOnFailure() = runTest {
        Dispatchers.setMain(UnconfinedTestDispatcher(testScheduler))
        try {
            val failure = clientError(HttpStatusCode.BadRequest)
            val repo = FakePromoRepository(listOf(Result.success(Unit), failure))
            val errorManager = ErrorManager(backgroundScope, log)
            val errors = mutableListOf<Throwable>()
            // Collects `ErrorManager` errors on an unconfined dispatcher, so an error emitted
            // during apply is captured before the asserts run.
            backgroundScope.launch(UnconfinedTestDispatcher(testScheduler)) { errorManager.errors.collect { errors += it } }
            val viewModel = PromoViewModelImpl(GetPromoCampaignsUseCase(repo), ApplyPromoCodeUseCase(repo), errorManager, log)
            val code = viewModel.promoCodeTextFieldState.text
            // Campaigns are loaded during construction. The single item's validity date is
            // expected as day.month.year, taken from the campaign's date.
            val item = viewModel.stateFlow.value.items.single()
            assertEquals("05.03.2030", (item.validUntilText as UiText.StringResource).args.single())

            // Input made only of spaces sends no request.
            code.value = "   "
            viewModel.stateFlow.value.applyPromoCode()
            assertTrue(repo.applied.isEmpty())

            // Surrounding spaces are trimmed before sending. On success the field is cleared and
            // campaigns load a second time, giving 2 loads.
            code.value = " SPRING "
            viewModel.stateFlow.value.applyPromoCode()
            assertEquals(listOf("SPRING"), repo.applied)
            assertEquals("", code.value)
            assertEquals(2, repo.campaignLoads)

            // The queued failure comes next. `runCurrent` drains pending tasks, after which the
            // text is kept, loading has ended and the same exception instance is reported to
            // `ErrorManager`.
            code.value = "OLD"
            viewModel.stateFlow.value.applyPromoCode()
            runCurrent()
            assertEquals("OLD", code.value)
            assertFalse(viewModel.stateFlow.value.isLoading)
            assertSame(failure.exceptionOrNull(), errors.single())
        } finally {
            Dispatchers.resetMain()
        }
    }
}
