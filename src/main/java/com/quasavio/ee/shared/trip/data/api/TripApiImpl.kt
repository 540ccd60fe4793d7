/*
 * Sends trip requests through a shared Ktor HttpClient, with one GET or POST per method. Paths are
 * relative, so the client needs a base URL. It also needs JSON content negotiation so that setBody
 * and body() can convert the DTOs. The methods share only the client and can be called in any
 * order.
 */
package com.quasavio.ee.shared.trip.data.api

import com.quasavio.ee.shared.trip.data.api.dto.CancelTripBodyDTO
import com.quasavio.ee.shared.trip.data.api.dto.CreateTripBodyDTO
import com.quasavio.ee.shared.trip.data.api.dto.CreateTripResponseDTO
import com.quasavio.ee.shared.trip.data.api.dto.RideReasonDTO
import com.quasavio.ee.shared.trip.data.api.dto.ScheduledTripDTO
import com.quasavio.ee.shared.trip.data.api.dto.ShareLocationBodyDTO
import com.quasavio.ee.shared.trip.data.api.dto.UpdateTipsAmountBodyDTO

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

class TripApiImpl(
    private val client: HttpClient
) : TripApi {

    override suspend fun createTrip(body: CreateTripBodyDTO): CreateTripResponseDTO {
        return client.post("/api/v3/tasks") {
            // The JSON content type lets the negotiation plugin serialize the DTO body.
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()
    }

    /**
     * The response is read as text and thrown away, so the caller gets only success or an
     * exception.
     */
    override suspend fun cancel(tripId: Long, body: CancelTripBodyDTO) {
        client.post("/api/v3/tasks/$tripId/cancel") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.bodyAsText()
    }

    override suspend fun scheduledTrips(): List<ScheduledTripDTO> {
        return client.get("/api/v3/tasks/active") {
            // This adds a query string, e.g. /api/v3/tasks/active?scheduled=true.
            parameter("scheduled", true)
        }.body()
    }

    override suspend fun getContractRideReasons(companyId: Long): List<RideReasonDTO> {
        return client.get("/api/v5/contracts/ride-reasons/$companyId")
            .body()
    }

    /**
     * This posts to a sync endpoint that is not tied to one trip, and the reply text is thrown
     * away.
     */
    override suspend fun shareLocation(body: ShareLocationBodyDTO) {
        client.post("/api/client/sync") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.bodyAsText()
    }

    /**
     * The trip id goes into the path, e.g. 42 gives /api/v5/tasks/42/tip.
     */
    override suspend fun updateTipsAmount(tripId: Long, body: UpdateTipsAmountBodyDTO) {
        client.post("/api/v5/tasks/$tripId/tip") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.bodyAsText()
    }
}
