/*
 * Tests payment-method rules across DTO mapping, list insertion, UI models, card deletion and the
 * repository's selection flow. The first three tests use fixed `PaymentMethod` values or a DTO
 * builder. The deletion test drives `DeleteCreditCard` through `FakePaymentRepository` and reads
 * the recorded call order. The last test runs the real `PaymentRepositoryImpl` against a Ktor
 * `MockEngine` and logs each request as "METHOD path body". It then checks what was sent after a
 * failing profile update and again after a succeeding one.
 */
package com.quasavio.ee.shared.payment

import com.quasavio.ee.shared.core.AppInfo
import com.quasavio.ee.shared.core.data.ws.SocketEventsManager
import com.quasavio.ee.shared.core.domain.errors.NotAuthorizedError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.domain.repository.CoreRepository
import com.quasavio.ee.shared.core.domain.repository.TokenRepository
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.payment.data.api.PaymentApiImpl
import com.quasavio.ee.shared.payment.data.api.dto.PaymentMethodDTO
import com.quasavio.ee.shared.payment.data.api.dto.PaymentSettingsDTO
import com.quasavio.ee.shared.payment.data.mapper.toPaymentSettings
import com.quasavio.ee.shared.payment.data.repository.PaymentRepositoryImpl
import com.quasavio.ee.shared.payment.domain.model.ForusCredits
import com.quasavio.ee.shared.payment.domain.model.PaymentMethod
import com.quasavio.ee.shared.payment.domain.model.PaymentMethodType
import com.quasavio.ee.shared.payment.domain.model.PaymentSettings
import com.quasavio.ee.shared.payment.domain.use_case.DeleteCreditCard
import com.quasavio.ee.shared.payment.domain.util.addMethodAfterCardTerminalOrCash
import com.quasavio.ee.shared.payment.presentation.PaymentMethodsUiState
import com.quasavio.ee.shared.payment.presentation.toUiModel
import com.russhwolf.settings.Settings
import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.engine.mock.toByteArray
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PaymentMethodChoiceTest {

    /**
     * Fixtures. Only the card is built with `true` as its third argument, and its 9 and "4242" are
     * the card id and digits that the deletion and UI tests refer to.
     */
    private val cash = PaymentMethod(PaymentMethodType.Cash(0, "CASH", "cash"), null, false)
    private val terminal = PaymentMethod(PaymentMethodType.CardTerminal(1, "CARD_TERMINAL", "terminal"), null, false)
    private val contract = PaymentMethod(PaymentMethodType.Contract(3, "CONTRACT", "contract", 5, null), null, false)
    private val card = PaymentMethod(PaymentMethodType.CreditCard(2, "EVERYPAY", "credit_card", 9, "4242"), null, true)

    /**
     * Every DTO gets type id 0. A card filter is attached only when `cardId` is given, so
     * `dto("EVERYPAY")` has the card flag but no card.
     */
    private fun dto(flag: String, selected: Boolean? = null, isAllowed: Boolean? = null, cardId: Long? = null) =
        PaymentMethodDTO(
            typeId = 0, flag = flag, selected = selected, isAllowed = isAllowed,
            filter = PaymentMethodDTO.Filter("f", creditCard = cardId?.let { PaymentMethodDTO.CreditCardFilter(it, "4242") }),
        )

    @Test
    fun settingsKeepUsableMethodsAndSelectTheFirstOnlyWhenNoneIsSelected() {
        // Five DTOs go in and the test expects only two methods, cash and one card method. Cash is
        // selected because no DTO was marked selected and it comes first.
        val methods = PaymentSettingsDTO(
            methods = listOf(dto("CASH"), dto("EVERYPAY"), dto("CONTRACT", isAllowed = false), dto("OTHER"), dto("EVERYPAY", cardId = 9)),
        ).toPaymentSettings().paymentMethods
        assertEquals(listOf("CASH" to true, "EVERYPAY" to false), methods.map { it.type.flag to it.selected })

        // When a DTO is already marked selected, the mapper is expected to keep that choice rather
        // than select the first method, and `getSelectedPaymentMethod` returns it.
        val kept = PaymentSettingsDTO(methods = listOf(dto("CASH"), dto("MOBILE", selected = true))).toPaymentSettings()
        assertEquals(listOf(false, true), kept.paymentMethods.map { it.selected })
        assertEquals("MOBILE", kept.getSelectedPaymentMethod().type.flag)
    }

    @Test
    fun newCardGoesRightAfterTheLaterOfCashAndCardTerminal() {
        // The card lands right after cash, which is the later of terminal and cash here (index 2,
        // not 0). With neither present it goes to the front, as the second assert shows.
        assertEquals(listOf(terminal, contract, cash, card, contract), listOf(terminal, contract, cash, contract).addMethodAfterCardTerminalOrCash(card))
        assertEquals(listOf(card, contract), listOf(contract).addMethodAfterCardTerminalOrCash(card))
    }

    @Test
    fun listShowsCardsByLastDigitsWithOptionsOnlyOutsideATrip() {
        // The id joins the type id 2 and card id 9 as "2_9". The option menu is expected only when
        // `activeTrip` is false.
        val item = card.toUiModel(activeTrip = false) {}
        assertEquals("2_9", item.id)
        assertEquals("\u2022 4242", (item.name as UiText.Raw).value)
        assertTrue(item.hasOptionMenu)
        assertFalse(card.toUiModel(activeTrip = true) {}.hasOptionMenu)
        assertNull(cash.toUiModel(activeTrip = false) {}.description)
        // `selectedItem` is expected to be the item built from the card, the only method built
        // with `true`.
        assertEquals(item, PaymentMethodsUiState(items = listOf(cash.toUiModel(false) {}, item)).selectedItem)
        // Credits that are switched on but have a zero balance are expected to produce no UI model
        // at all.
        assertNull(ForusCredits(isOn = true, balance = 0f).toUiModel {})
    }

    @Test
    fun deletingTheSelectedCardMovesSelectionToCashFirst() = runTest {
        val repo = FakePaymentRepository(PaymentSettings(paymentMethods = listOf(cash, card)))
        // Deleting card 9 while it is selected first moves the selection to cash, and only after
        // that deletes the card, as the recorded order shows.
        assertTrue(DeleteCreditCard(repo, changeSelected(repo, backgroundScope))(9).isSuccess)
        assertEquals(listOf("select CASH", "delete 9"), repo.calls)

        // A failed switch deletes nothing, and without a user no switch is tried.
        repo.calls.clear()
        // A 400 client error makes the selection switch fail for the next attempt.
        repo.selectResult = Result.failure(RemoteApiError.ClientOrigin(HttpStatusCode.BadRequest, errorMessage = "no"))
        // The failed switch makes the whole deletion fail, and no delete call is recorded after
        // it.
        assertTrue(DeleteCreditCard(repo, changeSelected(repo, backgroundScope))(9).isFailure)
        assertEquals(listOf("select CASH"), repo.calls)
        // With `userId` null the use case is expected to return a `NotAuthorizedError` failure
        // instead of calling through.
        val noUser = changeSelected(repo, backgroundScope, userId = null)(cash, false).exceptionOrNull()
        assertTrue(noUser is NotAuthorizedError)
    }

    @Test
    fun choosingAMethodSavesItAsFavouriteThenSelectsItAndUpdatesTheTrip() = runBlocking {
        val requests = mutableListOf<String>()
        var profileStatus = HttpStatusCode.InternalServerError
        // The mock server records each request and answers location settings with `SETTINGS_JSON`
        // and the trip 5 payment-method path with an empty array. The profile path gets "{}" with
        // the current `profileStatus`, initially 500, and every other path gets "{}".
        val engine = MockEngine { request ->
            val path = request.url.encodedPath
            requests += "${request.method.value} $path ${request.body.toByteArray().decodeToString()}"
            val json = headersOf(HttpHeaders.ContentType, "application/json")
            when {
                path == "/api/v3/location-settings" -> respond(SETTINGS_JSON, headers = json)
                path == "/api/v3/tasks/5/payment-method" -> respond("[]", headers = json)
                path.endsWith("/profile") -> respond("{}", profileStatus)
                else -> respond("{}")
            }
        }
        // `expectSuccess` makes Ktor throw on non-2xx responses, so the 500 from the profile
        // endpoint surfaces as a failed `changeSelectedPaymentMethod`.
        val client = HttpClient(engine) {
            expectSuccess = true
            install(ContentNegotiation) { json() }
        }
        // Backs the fake `Settings`. Any method whose name starts with "put" stores `args[1]`
        // under `args[0]`, and every other call reads `args[0]`, so a missing key returns null and
        // any default argument is ignored.
        val store = mutableMapOf<Any?, Any?>()
        // The repository's background work runs in this scope. It is cancelled in `finally` so
        // those coroutines don't outlive the test.
        val scope = CoroutineScope(Dispatchers.Default)
        val repo = PaymentRepositoryImpl(
            coroutineScope = scope,
            tokenRepository = fake<TokenRepository> { name, _ -> if (name == "hasSession") flowOf(true) else null },
            coreRepository = fake<CoreRepository> { name, _ ->
                when (name) {
                    "getAppSettingsFlow" -> MutableStateFlow(null)
                    "clientLocationFlow" -> flowOf(LatLng(59.4, 24.7))
                    else -> null
                }
            },
            socketEvents = SocketEventsManager(scope, quietLog),
            api = PaymentApiImpl(client, client),
            appInfo = fake<AppInfo>(),
            settings = fake<Settings> { name, args -> if (name.startsWith("put")) store.put(args[0], args[1]) else store[args[0]] },
            log = quietLog,
        )
        try {
            // Waits up to 5 seconds for the settings loaded from `SETTINGS_JSON` to hold both
            // methods. Index 1 is then the card method with card id 9.
            val loaded = withTimeout(5_000) { repo.settingsFlow().first { it.paymentMethods.size == 2 } }
            val newCard = loaded.paymentMethods[1]
            // Trip id 5 matches the mock path that serves the trip payment-method update.
            repo.updateTripId(5)

            // A failed favourite update changes nothing.
            assertTrue(repo.changeSelectedPaymentMethod(7, newCard).isFailure)
            assertEquals(listOf(true, false), repo.settings().paymentMethods.map { it.selected })
            assertFalse(requests.any { it.startsWith("PUT") })

            profileStatus = HttpStatusCode.OK
            assertTrue(repo.changeSelectedPaymentMethod(7, newCard).isSuccess)
            assertEquals(listOf(false, true), repo.settings().paymentMethods.map { it.selected })
            // The profile POST is expected to carry the card digits and the card's flag as the
            // favourite. The trip PUT path ends in type id 2, and its body carries the filter's
            // method and card id 9.
            val favourite = requests.last { it.startsWith("POST /api/clients/7/profile") }
            assertTrue(favourite, "\"cardNumber\":\"4242\"" in favourite && "\"favouritePaymentMethod\":\"EVERYPAY\"" in favourite)
            val trip = requests.single { it.startsWith("PUT /api/v3/tasks/5/payment-method/2") }
            assertTrue(trip, "\"payment_method\":\"credit_card\"" in trip && "\"card_id\":9" in trip)
        } finally {
            scope.cancel()
        }
    }

    private companion object {
        /**
         * The settings body served by the mock holds cash, already selected, and one card method
         * with card id 9 and digits "4242".
         */
        const val SETTINGS_JSON = """{"payment_methods":[
            {"type_id":0,"flag":"CASH","filter":{"payment_method":"cash"},"selected":true},
            {"type_id":2,"flag":"EVERYPAY","filter":{"payment_method":"credit_card","credit_card":{"card_id":9,"last_four_digits":"4242"}}}]}"""
    }
}
