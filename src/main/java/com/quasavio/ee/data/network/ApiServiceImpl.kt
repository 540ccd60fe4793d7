/*
 * Turns each app-level API operation into a call on TgApi by building an endpoint string, a
 * request method and, where needed, a JSON body made from a Map with the shared Gson instance.
 * Every public method passes these to executeNetworkRequest, which maps the local RequestMethod
 * onto TgApi's method type and runs the request. It then parses the second element of the returned
 * pair into the type captured by a TypeToken. Transport errors are wrapped by
 * ManagedException.transform, coroutine cancellation is rethrown, and parse errors come back as a
 * plain Result.failure.
 */
package com.quasavio.ee.data.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.quasavio.ee.api.RequestMethod
import com.quasavio.ee.data.entity.ApiTaskSession
import com.quasavio.ee.data.entity.CurrentTaskEntity
import com.quasavio.ee.data.entity.DriverBookedEntity
import com.quasavio.ee.data.entity.FavoriteDriverEntity
import com.quasavio.ee.data.entity.QueueCategorizedResponse
import com.quasavio.ee.data.entity.UnratedTripsEntity
import com.quasavio.ee.models.Address
import com.quasavio.ee.roundToBD
import com.quasavio.ee.shared.core.data.ManagedException
import com.quasavio.ee.shared.core.data.api.TgApi
import java.util.concurrent.CancellationException

/**
 * Holds no mutable state beyond api and gson, so each call builds its endpoint and body from
 * scratch.
 */
internal class ApiServiceImpl(private val api: TgApi) : ApiService {

    /**
     * serializeNulls makes a null map value such as a missing payment_method or reason_message go
     * out as an explicit "key":null rather than being dropped from the JSON.
     */
    override val gson: Gson = GsonBuilder()
        .serializeNulls()
        .create()

    override suspend fun unratedTrips(): Result<UnratedTripsEntity> {
        val endpoint = ApiEndpoint.unratedTrips().toString()

        // The body is always the fixed object {"check_unrated_tasks":true}.
        val params = mapOf(
            "check_unrated_tasks" to true
        )

        val json = gson.toJson(params)

        return executeNetworkRequest(
            endpoint, RequestMethod.POST, json, object : TypeToken<UnratedTripsEntity>() {}
        )
    }

    override suspend fun favoriteDrivers(): Result<List<FavoriteDriverEntity>> {
        val endpoint = ApiEndpoint.favoriteDrivers().toString()

        // GET takes a null body; only POST and PUT need a non-null body string in
        // executeNetworkRequest.
        return executeNetworkRequest(
            endpoint,
            RequestMethod.GET,
            null,
            object : TypeToken<List<FavoriteDriverEntity>>() {})
    }

    override suspend fun addDriverToFavourites(driverId: Long): Result<Any> {
        val endpoint = ApiEndpoint.favoriteDrivers().toString()

        val params = mapOf(
            "driver_id" to driverId
        )

        val json = gson.toJson(params)

        return executeNetworkRequest(
            endpoint, RequestMethod.POST, json, object : TypeToken<Any>() {})
    }

    override suspend fun removeDriverFromFavourites(driverId: Long): Result<Any> {
        // The driver id becomes an extra path segment, so id 42 targets the favorites endpoint
        // followed by /42 with DELETE instead of sending a body.
        val endpoint = ApiEndpoint.favoriteDrivers().buildUpon()
            .appendPath(driverId.toString())
            .build().toString()

        return executeNetworkRequest(endpoint, RequestMethod.DELETE, null, object : TypeToken<Any>() {})
    }

    override suspend fun searchDriversGrouped(
        route: List<Address>,
        paymentMethod: String?,
        contractCompanyId: Long?,
        contractGroupId: Long?,
        appCategoryId: Long?,
        useClientBonus: Boolean?,
        appCategoryTypes: List<Int>?
    ): Result<QueueCategorizedResponse> {
        val endpoint = ApiEndpoint.searchDrivers().toString()

        // Each route Address becomes one map, and coordinates are rounded to 7 decimal places and
        // written in plain decimal form without exponent notation.
        val routePoints = route.map {
            mapOf(
                "lat" to it.latLng.latitude.roundToBD(7).toPlainString(), // yes, string!
                "lng" to it.latLng.longitude.roundToBD(7).toPlainString(), // yes, string!
                "place_id" to it.placeId
            )
        }

        // These four keys are always present, and payment_method is sent as null when absent; the
        // optional ids below are added only when non-null, so they are omitted entirely rather
        // than sent as null.
        val params : MutableMap<String, Any?> = mutableMapOf(
            "payment_method" to paymentMethod,
            "route_points" to routePoints,
            "sorting" to "optimal",
            "qversion" to "2019.2"
        )

        contractCompanyId?.let { params["contract_company_id"] = it }
        contractGroupId?.let { params["contract_group_id"] = it }
        // Add this param only for routes with more than one point
        if (route.size > 1) {
            params["calculate_cost"] = true
        }
        appCategoryId?.let { params["app_category_id"] = it }
        // Add this param if provided
        useClientBonus?.let { params["use_client_bonus"] = it }
        // Add app category types if provided and not empty
        appCategoryTypes?.takeIf { it.isNotEmpty() }?.let { params["app_category_types"] = it }

        val json = gson.toJson(params)

        return executeNetworkRequest(
            endpoint,
            RequestMethod.POST,
            json,
            object : TypeToken<QueueCategorizedResponse>() {})
    }

    override suspend fun tryBookDriver(id: Long): Result<DriverBookedEntity> {
        val endpoint = ApiEndpoint.bookDriver().buildUpon()
            .appendPath(id.toString())
            .build().toString()
        // An empty map serializes to "{}", which gives the POST the non-null body that
        // TgApi.RequestMethod.Post needs.
        val json = gson.toJson(mapOf<String, Any>())

        return executeNetworkRequest(
            endpoint,
            RequestMethod.POST,
            json,
            object : TypeToken<DriverBookedEntity>() {})
    }

    override suspend fun cancelDriverBooking(id: Long): Result<Any> {
        val endpoint = ApiEndpoint.bookDriver().buildUpon()
            .appendPath(id.toString())
            .build().toString()

        return executeNetworkRequest(endpoint, RequestMethod.DELETE, null, object : TypeToken<Any>() {})
    }

    override suspend fun currentTasks(): Result<List<CurrentTaskEntity>> {
        // The query string is concatenated onto the built endpoint text, so it is not encoded or
        // merged by the URI builder.
        val endpoint = ApiEndpoint.currentTasks().toString() + "?include_states[]=13"

        return executeNetworkRequest(
            endpoint,
            RequestMethod.GET,
            null,
            object : TypeToken<List<CurrentTaskEntity>>() {})
    }

    override suspend fun createTaskSession(): Result<ApiTaskSession> {
        val endpoint = ApiEndpoint.createTaskSession().toString()
        val json = gson.toJson(mapOf<String, Any>())

        return executeNetworkRequest(
            endpoint,
            RequestMethod.POST,
            json,
            object : TypeToken<ApiTaskSession>() {})
    }

    override suspend fun cancelTask(
        id: Long,
        message: String?,
        reasonId: Int
    ): Result<Any> {
        val endpoint = ApiEndpoint.cancelTask(id.toString()).toString()

        // A null message is still sent as "reason_message":null because of serializeNulls.
        val params: MutableMap<String, Any?> = mutableMapOf(
            "reason_message" to message,
            "reason_id" to reasonId
        )

        val json = gson.toJson(params)

        return executeNetworkRequest(endpoint, RequestMethod.POST, json, object : TypeToken<Any>() {})
    }

    override suspend fun sendTaskNotice(id: Long, note: String?): Result<Any> {
        val endpoint = ApiEndpoint.sendTaskNotice().toString()

        val params = mapOf(
            "task_id" to id,
            "note" to note
        )

        val json = gson.toJson(params)

        return executeNetworkRequest(endpoint, RequestMethod.POST, json, object : TypeToken<Any>() {})
    }

    /**
     * Shared by every public method, so any change to method mapping, error wrapping or parsing
     * affects all endpoints at once.
     */
    private suspend fun <T> executeNetworkRequest(
        endpoint: String,
        reqMethod: RequestMethod,
        body: String?,
        type: TypeToken<T>
    ): Result<T> {
        val networkResult = runCatching {
            // Any RequestMethod other than these four returns failure from the whole function
            // before a request is sent, because the lambda is inline and the return is non-local.
            val method = when (reqMethod) {
                RequestMethod.GET -> TgApi.RequestMethod.Get
                RequestMethod.POST -> TgApi.RequestMethod.Post(body!!)
                RequestMethod.PUT -> TgApi.RequestMethod.Put(body!!)
                RequestMethod.DELETE -> TgApi.RequestMethod.Delete
                else -> return Result.failure(Exception(""))
            }
            // The result is treated as a pair whose second element is the response body that gets
            // parsed below.
            api.executeRequest(endpoint, reqMethod = method)
        }

        if (!networkResult.isSuccess) {
            val error = networkResult.exceptionOrNull()!!
            // Coroutine cancellation must propagate instead of becoming a failed result
            if (error is CancellationException) {
                throw error
            }
            // Other transport errors are converted through ManagedException.transform, so callers
            // receive that wrapped form instead of the raw exception.
            return Result.failure(ManagedException.transform(error))
        }

        // Parsing runs in its own runCatching, so malformed JSON becomes a failure without going
        // through ManagedException.transform.
        return runCatching {
            // Using the token's full Type keeps generic arguments, so a List<FavoriteDriverEntity>
            // is built from FavoriteDriverEntity objects rather than generic maps.
            val typeToken = type.type
            return@runCatching gson.fromJson(networkResult.getOrThrow().second, typeToken)
        }
    }
}
