package com.quasavio.ee.shared.us_token

import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Logger
import co.touchlab.kermit.LoggerConfig
import co.touchlab.kermit.Severity
import com.quasavio.ee.shared.core.data.model.Order
import com.quasavio.ee.shared.core.domain.model.AppSettings
import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.domain.model.SecurityToken
import com.quasavio.ee.shared.core.domain.repository.CoreRepository
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.us_token.data.api.UsTokenAgreementDTO
import com.quasavio.ee.shared.us_token.data.api.UsTokenTransferResponseDTO
import com.quasavio.ee.shared.us_token.domain.model.RegisterInKoosData
import com.quasavio.ee.shared.us_token.domain.model.UsTokenEvent
import com.quasavio.ee.shared.us_token.domain.model.UsTokensDetails
import com.quasavio.ee.shared.us_token.domain.model.marketplace.Chat
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceEvent
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrder
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType
import com.quasavio.ee.shared.us_token.domain.model.marketplace.OrderContact
import com.quasavio.ee.shared.us_token.domain.repository.MarketplaceRepository
import com.quasavio.ee.shared.us_token.domain.repository.UsTokenRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow

/**
 * A logger with no writers, passed to every view model and manager in these tests so nothing is
 * printed.
 */
internal val quietLog = Logger(object : LoggerConfig {
    override val logWriterList = emptyList<LogWriter>()
    // Assert is kermit's highest severity, so only assert-level messages pass the filter, and with
    // an empty writer list even those go nowhere.
    override val minSeverity = Severity.Assert
}, "test")

/** Built-in app settings with the token recipient minimum set to [recipientMin]. */
internal fun appSettings(recipientMin: Float = 1f) = GetAppSettings(object : CoreRepository {
    override suspend fun sendPong(action: String, clientUsername: String?, taskId: Long?) = Result.success(Unit)
    // Starts non-null, so GetAppSettings readers get settings at once; it is a copy of
    // AppSettings.fromRemote() with only the recipient minimal transfer amount replaced.
    override val appSettingsFlow = MutableStateFlow<AppSettings?>(
        AppSettings.fromRemote().copy(usTokenTransferRecipientMinimalAmount = recipientMin)
    )
    // Location is not used by these tests; the flow below completes without emitting.
    override fun updateClientLocation(latLng: LatLng) = Unit
    override fun clientLocationFlow() = emptyFlow<LatLng?>()
})

/**
 * Only id, type and amount vary; every built order has the fixed 2f argument, EUR, isAnyAmount
 * false and isMine true.
 */
internal fun order(id: Long, type: MarketplaceOrderType = MarketplaceOrderType.SELL, amount: Float = 10f) =
    MarketplaceOrder(id, type, amount, 2f, Currency("EUR", "€"), isAnyAmount = false, isMine = true)

/**
 * Only the balance varies; the create-order tests set it to check SELL amounts, e.g. details(3f)
 * rejects an amount of 4.
 */
internal fun details(totalAmount: Float) = UsTokensDetails(
    null, true, true, true, true, false, false, false, totalAmount, null, Currency("EUR", "€")
)

internal class FakeUsTokenRepository : UsTokenRepository {
    // getUsToken returns this same flow, so setting value pushes new details to anything already
    // collecting.
    val details = MutableStateFlow<UsTokensDetails?>(null)
    // One entry per transfer call, e.g. "Ann Lee +3725551234 2.5".
    val transfers = mutableListOf<String>()
    // Returned by every transfer call; the default id "t1" is what the transfer view model later
    // sends to confirmTransfer.
    var transferResult: Result<UsTokenTransferResponseDTO> = Result.success(UsTokenTransferResponseDTO("t1"))
    // (id, code) pairs in call order; confirmTransfer always succeeds.
    val confirmed = mutableListOf<Pair<String, String>>()

    override fun getUsToken() = details
    override suspend fun transfer(recipientFirstname: String, recipientLastname: String, recipientPhone: String, amount: Float): Result<UsTokenTransferResponseDTO> {
        transfers += "$recipientFirstname $recipientLastname $recipientPhone $amount"
        return transferResult
    }
    override suspend fun confirmTransfer(id: String, code: String): Result<Unit> {
        confirmed += id to code
        return Result.success(Unit)
    }
    override fun events() = emptyFlow<UsTokenEvent>()
    override suspend fun getUsTokenAgreement(id: Long): Result<UsTokenAgreementDTO> = TODO()
    override suspend fun registerInKoos(data: RegisterInKoosData): Result<Unit> = TODO()
    override fun toggleCollecting(collecting: Boolean) = Unit
    override fun reload() = Unit
    override fun isOnboardingShownFlow() = emptyFlow<Boolean>()
    override suspend fun finishOnboarding(registered: Boolean) = Unit
    override fun setOnboardingShown() = Unit
    override fun setOnboardingBadgeClosed() = Unit
    override fun isOnboardingBadgeClosedFlow() = emptyFlow<Boolean>()
    override suspend fun setOnboardingBadgeShown() = Unit
    override fun isOnboardingBadgeShownFlow() = emptyFlow<Boolean>()
    override fun isStakeholderOnboardingDoneFlow() = emptyFlow<Boolean>()
    override fun finishStakeholderOnboarding() = Unit
}

/** Serves [all] in pages and records each query as "myOrders type limit offset sort". */
internal class FakeMarketplaceRepository(var all: List<MarketplaceOrder> = emptyList()) : MarketplaceRepository {
    val queries = mutableListOf<String>()
    /**
     * No replay and no buffer: an emit with no subscriber is dropped, so a view model must be
     * collecting before a test emits.
     */
    val events = MutableSharedFlow<MarketplaceEvent>()
    /**
     * What getCachedMyOrders returns; GetCreateOrderSettings reads it on each call.
     */
    var myOrders: List<MarketplaceOrder> = emptyList()
    val created = mutableListOf<MarketplaceOrder>()

    override fun getCachedMyOrders() = myOrders
    override fun isOnboardingDoneFlow() = emptyFlow<Boolean>()
    override fun isOnboardingDone() = true
    override fun finishOnboarding() = Unit
    override fun isHowItWorksOnboardingDone() = true
    override fun finishHowItWorksOnboarding() = Unit
    override fun eventsFlow() = events
    /**
     * Pages by drop(offset).take(limit): with 25 orders and limit 10, offsets 0, 10 and 20 give
     * 10, 10 and 5 orders.
     */
    override suspend fun getOrders(isMyOrders: Boolean?, type: MarketplaceOrderType?, limit: Int, offset: Int, order: Order?): Result<List<MarketplaceOrder>> {
        queries += "$isMyOrders $type $limit $offset $order"
        return Result.success(all.drop(offset).take(limit))
    }
    /**
     * first throws NoSuchElementException when no order has the id, instead of returning a failed
     * Result.
     */
    override suspend fun getOrder(id: Long) = Result.success(all.first { it.id == id })
    override suspend fun createOrder(order: MarketplaceOrder): Result<MarketplaceOrder> {
        created += order
        return Result.success(order)
    }
    /**
     * Update and delete succeed without changing all.
     */
    override suspend fun updateOrder(order: MarketplaceOrder) = Result.success(order)
    override suspend fun deleteOrder(id: Long) = Result.success(Unit)
    override suspend fun getOrderContacts(orderId: Long, token: SecurityToken?): Result<List<OrderContact>> = TODO()
    override suspend fun createChat(orderId: Long): Result<Chat> = TODO()
}
