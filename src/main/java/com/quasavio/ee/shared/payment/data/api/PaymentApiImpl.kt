/*
 * Implements PaymentApi over two Ktor HTTP clients, with one request per method and no state
 * beyond the injected clients. Reads decode the JSON response into a DTO through body(). Write
 * calls read the response as text and discard it, so they return nothing. Every call uses client
 * except merchantSaveCard, which sends to a caller-supplied URL through unauthorizedClient.
 */
package com.quasavio.ee.shared.payment.data.api

import com.quasavio.ee.shared.core.data.api.EmptyDTO
import com.quasavio.ee.shared.core.data.api.model.LatLngBodyDTO
import com.quasavio.ee.shared.payment.data.api.dto.MerchantParamsDTO
import com.quasavio.ee.shared.payment.data.api.dto.MerchantPaymentStateDTO
import com.quasavio.ee.shared.payment.data.api.dto.MerchantSaveCardBodyDTO
import com.quasavio.ee.shared.payment.data.api.dto.MerchantSaveCardResponseDTO
import com.quasavio.ee.shared.payment.data.api.dto.PaymentMethodDTO
import com.quasavio.ee.shared.payment.data.api.dto.PaymentSettingsDTO
import com.quasavio.ee.shared.payment.data.api.dto.TripPaymentSettingsBodyDTO
import com.quasavio.ee.shared.payment.data.api.dto.UpdateFavoritePaymentMethodBodyDTO
import com.quasavio.ee.shared.payment.data.api.dto.UpdateTripPaymentMethodBodyDTO
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

internal class PaymentApiImpl(
    private val unauthorizedClient: HttpClient,
    private val client: HttpClient
) : PaymentApi {

    /**
     * The coordinates travel as latitude and longitude query parameters, since this is a GET with
     * no body.
     */
    override suspend fun paymentSettings(location: LatLngBodyDTO): PaymentSettingsDTO = client.get("/api/v3/location-settings"){
        parameter("latitude", location.lat)
        parameter("longitude", location.lng)
    }.body()

    override suspend fun tripPaymentSettings(body: TripPaymentSettingsBodyDTO): PaymentSettingsDTO = client.get("/api/v4/trip/payment-methods") {
        parameter("latitude", body.lat)
        parameter("longitude", body.lng)
        // Ktor's parameter skips null values, so a null scheduledAt leaves scheduled_at out of the
        // query.
        parameter("scheduled_at", body.scheduledAt)
    }.body()

    override suspend fun tripPaymentMethods(tripId: Long): List<PaymentMethodDTO> =
        client.get("/api/v3/tasks/$tripId/payment-method").body()

    /**
     * An empty DTO is posted as JSON because the endpoint takes a POST but needs no input fields.
     */
    override suspend fun merchantGetParams(): MerchantParamsDTO = client.post("/api/merchants/everypay/card-token-request"){
        contentType(ContentType.Application.Json)
        setBody(EmptyDTO())
    }.body()

    /**
     * The url is used as given, and the token carried in body becomes the Authorization header. A
     * null body throws at body!! before any request is sent.
     */
    override suspend fun merchantSaveCard(url: String, body: MerchantSaveCardBodyDTO?): MerchantSaveCardResponseDTO = unauthorizedClient.post(url){
        header("Authorization", body!!.token)
        contentType(ContentType.Application.Json)
        setBody(body)
    }.body()

    override suspend fun merchantGetPaymentState(referenceId: String): MerchantPaymentStateDTO = client.get("/api/merchants/everypay/payment/$referenceId"){
    }.body()

    override suspend fun deleteCreditCard(cardId: Long) {
        // bodyAsText reads the response to its end and the text is dropped, so only errors raised
        // by the client reach the caller.
        client.delete("/api/v2/clients/me/payments/credit-card/$cardId").bodyAsText()
    }

    override suspend fun updateFavoritePaymentMethod(userId: Long, body: UpdateFavoritePaymentMethodBodyDTO?) {
        client.post("/api/clients/$userId/profile"){
            contentType(ContentType.Application.Json)
            setBody(body)
        }.bodyAsText()
    }

    override suspend fun updateTripPaymentMethod(tripId: Long, typeId: Int, body: UpdateTripPaymentMethodBodyDTO?) {
        // tripId and typeId both go in the path, and the optional body is sent as JSON.
        client.put("/api/v3/tasks/$tripId/payment-method/$typeId"){
            contentType(ContentType.Application.Json)
            setBody(body)
        }.bodyAsText()
    }
}
