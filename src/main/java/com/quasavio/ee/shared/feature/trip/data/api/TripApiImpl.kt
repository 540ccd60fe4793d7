/*
 * Sends trip requests over an injected Ktor HttpClient, one request per method, to a relative path
 * built from the trip or task id. Requests that carry data set a JSON content type before the
 * body. Methods without a result read the response as text and discard it. Methods with a result
 * convert the response body into the declared DTO type.
 */
package com.quasavio.ee.shared.feature.trip.data.api

import com.quasavio.ee.shared.core.data.api.EmptyDTO
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

class TripApiImpl(
    private val client: HttpClient
) : TripApi {

    /**
     * Reading the body as text makes the call return only after the whole response has arrived.
     */
    override suspend fun changeRoute(tripId: Long, body: ChangeRouteBodyDTO) {
        client.put("/api/v4/tasks/$tripId/destination") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.bodyAsText()
    }

    override suspend fun route(id: Long): TripRouteDTO {
        return client.get("/api/v4/tasks/$id/route").body()
    }

    override suspend fun deleteDraft(id: Long) {
        client.delete("/api/v4/tasks/$id/draft").bodyAsText()
    }

    /**
     * Uses the same PUT path as changeRoute. Only the body type differs, and here the response is
     * read as a RoutePriceDTO.
     */
    override suspend fun calculateRoutePrice(tripId: Long, body: CalculateRoutePriceDTO): RoutePriceDTO {
        return client.put("/api/v4/tasks/$tripId/destination") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()
    }

    override suspend fun sendTripReceipt(id: Long) {
        // EmptyDTO is sent so that this POST still carries a JSON body.
        client.post("/api/v2/tasks/$id/send-receipt") {
            contentType(ContentType.Application.Json)
            setBody(EmptyDTO())
        }.bodyAsText()
    }

    override suspend fun tripHistory(): List<HistoryTripDTO> {
        return client.get("/api/v2/client/trips").body()
    }

    override suspend fun paidCancelInfo(id: Long): PaidCancelInfoDTO {
        return client.get("/api/v3/tasks/$id/is-paid-cancel").body()
    }

    override suspend fun rateTrip(id: Long, body: RateTripBodyDTO) {
        client.post("/api/v2/tasks/$id/rate") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.bodyAsText()
    }

    override suspend fun cancel(id: Long, body: CancelTripDTO) {
        client.post("/api/v3/tasks/$id/cancel") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.bodyAsText()
    }

    /**
     * Unlike deleteDraft, this targets the client's order-history path rather than the task
     * itself.
     */
    override suspend fun deleteTrip(id: Long): DeleteTripDTO {
        return client.delete("/api/v4/client/history/order/$id").body()
    }
}
