/*
 * Wraps the deal HTTP API and the shared socket event stream into one repository. Each request
 * method builds a log context and calls DealApi inside try/catch. It turns any error other than
 * cancellation into a Result.failure carrying ManagedException.transform(e), and logs the outcome
 * through onSuccess and onFailure. refreshConfig is the only request method that also stores its
 * result, in the config state flow. Separately, construction starts a collector that parses four
 * socket event types into DTOs and converts them into DealEvent values, which events() exposes to
 * callers.
 */
package com.quasavio.ee.shared.deal.data.repository

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.data.ManagedException
import com.quasavio.ee.shared.core.data.getApiResLog
import com.quasavio.ee.shared.core.data.api.model.LatLngBodyDTO
import com.quasavio.ee.shared.core.data.ws.SocketEventName
import com.quasavio.ee.shared.core.data.ws.SocketEventsManager
import com.quasavio.ee.shared.core.util.toStringExpanded
import com.quasavio.ee.shared.deal.data.api.CreateNeedBodyDTO
import com.quasavio.ee.shared.deal.data.api.CreateNeedResponseDTO
import com.quasavio.ee.shared.deal.data.api.DealApi
import com.quasavio.ee.shared.deal.data.api.DealConfigDTO
import com.quasavio.ee.shared.deal.data.api.NeedDTO
import com.quasavio.ee.shared.deal.data.api.NeedOfferCancelledDTO
import com.quasavio.ee.shared.deal.data.api.NeedOfferDTO
import com.quasavio.ee.shared.deal.data.api.NeedOffersDTO
import com.quasavio.ee.shared.deal.data.api.NeedVisibilityUpdateDTO
import com.quasavio.ee.shared.deal.data.api.NeedsDTO
import com.quasavio.ee.shared.deal.data.api.UpdateNeedBodyDTO
import com.quasavio.ee.shared.deal.data.mapper.toApiNeedState
import com.quasavio.ee.shared.deal.data.mapper.toApiNeedType
import com.quasavio.ee.shared.deal.data.mapper.toNeed
import com.quasavio.ee.shared.deal.domain.model.DealEvent
import com.quasavio.ee.shared.deal.domain.model.NeedState
import com.quasavio.ee.shared.deal.domain.model.NeedType
import com.quasavio.ee.shared.deal.domain.model.OnNeedExpired
import com.quasavio.ee.shared.deal.domain.model.OnNeedOfferCancelled
import com.quasavio.ee.shared.deal.domain.model.OnNeedOfferCreated
import com.quasavio.ee.shared.deal.domain.model.OnNeedVisibilityUpdated
import com.quasavio.ee.shared.deal.domain.model.toNeedOffer
import com.quasavio.ee.shared.deal.domain.model.toNeedStats
import com.quasavio.ee.shared.deal.domain.repository.DealRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import java.util.concurrent.CancellationException

/**
 * The given coroutineScope hosts the socket collector launched in init, so that collector runs
 * only as long as the scope is active and the socket events flow keeps emitting.
 */
internal class DealRepositoryImpl(
    private val api: DealApi,
    private val coroutineScope: CoroutineScope,
    private val socketEvents: SocketEventsManager,
    private val json: Json,
    private val log: Logger,
) : DealRepository {
    /**
     * Holds the config from the last successful refreshConfig. It is null until the first success
     * and stays unchanged after a failed refresh.
     */
    private val _config = MutableStateFlow<DealConfigDTO?>(null)
    /**
     * Created with no replay and no extra buffer. An event emitted while nobody collects is lost,
     * and emit suspends until every current collector has taken the value.
     */
    private val _eventsFlow = MutableSharedFlow<DealEvent>()
    override val configFlow: StateFlow<DealConfigDTO?> = _config

    init {
        // Launched on construction so socket events are translated without any caller asking.
        // launch returns at once and collection continues in the background.
        coroutineScope.launch { listenSocketEvents() }
    }

    override fun events(): Flow<DealEvent> = _eventsFlow

    override suspend fun refreshConfig(): Result<DealConfigDTO> {
        log.i("refreshing deal config")
        // Cancellation is rethrown, any other error is mapped to a managed one
        val result: Result<DealConfigDTO> =
            try {
                Result.success(api.getDealConfig())
            } catch (e: Throwable) {
                // Rethrowing keeps coroutine cancellation propagating instead of reporting it as
                // an ordinary failed Result.
                if (e is CancellationException) throw e
                Result.failure(ManagedException.transform(e))
            }
        return result
            .onSuccess {
                log.i("successfully refreshed deal config")
                // Only the success path writes the state flow. configFlow collectors see each new
                // config, and a failure leaves the previous value in place.
                _config.value = it
            }
            .onFailure { log.e("failed to refresh deal config: ${getApiResLog(it)}") }
    }

    override suspend fun createNeed(
        price: Float,
        initialPrice: Float,
        currency: String,
        referenceId: String,
        latitude: Double,
        longitude: Double,
        type: NeedType,
        comment: String?,
    ): Result<CreateNeedResponseDTO> {
        // The same formatted strings feed both the log context and the request body, so the logged
        // location matches what was sent.
        val latStr = latitude.toStringExpanded(7)
        val lngStr = longitude.toStringExpanded(7)
        val logContext =
            "[price:$price]" +
                "[currency:$currency]" +
                "[referenceId:$referenceId]" +
                "[location:$latStr,$lngStr]"
        log.i("Create Need ($logContext)")
        val result: Result<CreateNeedResponseDTO> =
            try {
                // A null comment makes the data field null, so Data is built only when a comment
                // is given.
                Result.success(
                    api.createNeed(
                        CreateNeedBodyDTO(
                            price = price,
                            initialPrice = initialPrice,
                            currency = currency,
                            referenceId = referenceId,
                            location = LatLngBodyDTO(latStr, lngStr),
                            type = type.toApiNeedType(),
                            data =
                                comment?.let {
                                    CreateNeedBodyDTO.Data(comment = it)
                                },
                        ),
                    ),
                )
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                Result.failure(ManagedException.transform(e))
            }
        return result.onSuccess {
            log.i("Create Need Response Success ($logContext): ${it.id}")
        }.onFailure {
            log.e("Create Need Response Failure ($logContext): ${getApiResLog(it)}")
        }
    }

    override suspend fun fetchMyNeeds(
        states: List<NeedState>,
        types: List<NeedType>,
    ): Result<NeedsDTO> {
        // The domain lists are logged as they are, before any mapping to API values.
        val logContext = "[states:$states][types:$types]"
        log.i("Fetch My Needs ($logContext)")
        val result: Result<NeedsDTO> =
            try {
                // Mapping sits inside the try, so an exception from toApiNeedState or
                // toApiNeedType also comes back as a failed Result rather than escaping.
                val apiStates = states.map { it.toApiNeedState() }
                val apiTypes = types.map { it.toApiNeedType() }
                Result.success(
                    api.getNeeds(
                        my = true,
                        states = apiStates,
                        types = apiTypes,
                    ),
                )
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                Result.failure(ManagedException.transform(e))
            }
        return result.onSuccess {
            // needs is nullable, so the count logs as null when the response has no list.
            // fetchNeedOffers falls back to 0 in the same case.
            log.i("Fetch My Needs Response Success ($logContext): ${it.needs?.size} items")
        }.onFailure {
            log.e("Fetch My Needs Response Failure ($logContext): ${getApiResLog(it)}")
        }
    }

    override suspend fun fetchNeed(needId: Long): Result<NeedDTO> {
        log.i("fetching need #$needId")
        val result: Result<NeedDTO> =
            try {
                Result.success(api.getNeed(needId))
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                Result.failure(ManagedException.transform(e))
            }
        return result
            .onSuccess { log.i("successfully fetched need #$needId") }
            .onFailure { log.e("failed to fetch need #$needId: ${getApiResLog(it)}") }
    }

    override suspend fun updateNeed(
        needId: Long,
        price: Float,
    ): Result<Unit> {
        val logContext =
            "[needId:$needId]" +
                "[price:$price]"
        log.i("Update Need ($logContext)")
        val result: Result<Unit> =
            try {
                api.updateNeed(
                    id = needId,
                    body =
                        UpdateNeedBodyDTO(
                            price = price,
                        ),
                )
                // The API call's return value is not used. Returning from it without an exception
                // is what counts as success.
                Result.success(Unit)
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                Result.failure(ManagedException.transform(e))
            }
        return result.onSuccess {
            log.i("Update Need Response Success ($logContext)")
        }.onFailure {
            log.e("Update Need Response Failure ($logContext): ${getApiResLog(it)}")
        }
    }

    override suspend fun deleteNeed(needId: Long): Result<Unit> {
        val logContext = "[needId:$needId]"
        log.i("Delete Need ($logContext)")
        val result: Result<Unit> =
            try {
                api.deleteNeed(id = needId)
                // As in updateNeed, success here means only that deleteNeed returned without
                // throwing.
                Result.success(Unit)
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                Result.failure(ManagedException.transform(e))
            }
        return result.onSuccess {
            log.i("Delete Need Response Success ($logContext)")
        }.onFailure {
            log.e("Delete Need Response Failure ($logContext): ${getApiResLog(it)}")
        }
    }

    override suspend fun fetchNeedOffers(needId: Long): Result<NeedOffersDTO> {
        val logContext = "[needId:$needId]"
        log.i("Fetch Need Offers ($logContext)")
        val result: Result<NeedOffersDTO> =
            try {
                Result.success(api.getNeedOffers(needId))
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                Result.failure(ManagedException.transform(e))
            }
        return result.onSuccess {
            log.i("Fetch Need Offers Response Success ($logContext): ${it.offers?.size ?: 0} items")
        }.onFailure {
            log.e("Fetch Need Offers Response Failure ($logContext): ${getApiResLog(it)}")
        }
    }

    override suspend fun acceptNeedOffer(offerId: Long): Result<Unit> {
        val logContext = "[offerId:$offerId]"
        log.i("Accept Need Offer ($logContext)")
        val result: Result<Unit> =
            try {
                api.acceptNeedOffer(offerId)
                Result.success(Unit)
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                Result.failure(ManagedException.transform(e))
            }
        return result.onSuccess {
            log.i("Accept Need Offer Response Success ($logContext)")
        }.onFailure {
            log.e("Accept Need Offer Response Failure ($logContext): ${getApiResLog(it)}")
        }
    }

    /**
     * Handles socket events one at a time. Each branch needs non-null data that parses into the
     * DTO for that event name; otherwise the event is skipped. Names outside these four are
     * ignored. Each handler suspends on emit, so a slow collector of events() delays handling of
     * the next socket event.
     */
    private suspend fun listenSocketEvents() {
        socketEvents.events.collect { event ->
            when (event.name) {
                SocketEventName.DealNeedExpired ->
                    event.data?.let { data ->
                        parse<NeedDTO>(data)?.let { processNeedExpiredSocketEvent(it) }
                    }

                SocketEventName.DealNeedVisibilityUpdate ->
                    event.data?.let { data ->
                        parse<NeedVisibilityUpdateDTO>(data)?.let {
                            processNeedVisibilityUpdateSocketEvent(it)
                        }
                    }

                SocketEventName.DealNeedOfferCreated ->
                    event.data?.let { data ->
                        parse<NeedOfferDTO>(data)?.let { processNeedOfferCreatedSocketEvent(it) }
                    }

                SocketEventName.DealNeedOfferCancelled ->
                    event.data?.let { data ->
                        parse<NeedOfferCancelledDTO>(data)?.let {
                            processNeedOfferCancelledSocketEvent(it)
                        }
                    }
                else -> Unit
            }
        }
    }

    private suspend fun processNeedExpiredSocketEvent(data: NeedDTO) {
        log.i("Processing NeedExpired socket event. ID: ${data.id}")
        // Converts to the domain model before emitting, so collectors of events() receive domain
        // types rather than DTOs.
        val need = data.toNeed()
        _eventsFlow.emit(
            OnNeedExpired(need),
        )
    }

    private suspend fun processNeedVisibilityUpdateSocketEvent(data: NeedVisibilityUpdateDTO) {
        log.i(
            "Processing NeedVisibilityUpdate socket event. ID: ${data.need.id}. ActiveViewers: ${data.needStats?.activeViewers}",
        )
        // The whole DTO goes to toNeedStats. The log above reads needStats with a safe call, since
        // it may be null.
        val stats = data.toNeedStats()
        _eventsFlow.emit(
            OnNeedVisibilityUpdated(stats),
        )
    }

    private suspend fun processNeedOfferCreatedSocketEvent(data: NeedOfferDTO) {
        log.i(
            "Processing NeedOfferCreated socket event. ID: ${data.id}. Price: ${data.price}",
        )
        val offer = data.toNeedOffer(0L)
        _eventsFlow.emit(
            OnNeedOfferCreated(offer),
        )
    }

    private suspend fun processNeedOfferCancelledSocketEvent(data: NeedOfferCancelledDTO) {
        log.i("Processing NeedOfferCancelled socket event. ID: ${data.id}")
        // Only the offer id is forwarded; no other field of the cancelled-offer DTO reaches
        // collectors.
        _eventsFlow.emit(
            OnNeedOfferCancelled(data.id),
        )
    }

    /**
     * Returns null instead of throwing on malformed input and logs only the error message, so one
     * bad payload does not end the socket collector. Decoding uses a serializer for the nullable
     * type, so a literal JSON null also yields null and the caller skips that event.
     */
    private inline fun <reified T> parse(jsonData: String): T? =
        runCatching {
            json.decodeFromString<T?>(json.serializersModule.serializer(), jsonData)
        }.onFailure { error ->
            log.e("error caught while parsing socket event: ${error.message}")
        }.getOrNull()
}
