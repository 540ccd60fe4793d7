/*
 * Stand-in for the ride-hailing backend's REST API, which can't be had here: every route the app
 * calls (paths and bodies as the app's DTOs declare them), plus the car-sharing API and the card
 * gateway on their own ports. Bodies are read leniently (unknown keys, quoted numbers); errors use
 * {"status","code","type","name","message","errors"}. Paths the app's code does not show are listed
 * in ROUTES.md.
 */
package stubs.server

import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.httpMethod
import io.ktor.server.request.isMultipart
import io.ktor.server.request.receiveMultipart
import io.ktor.server.request.receiveParameters
import io.ktor.server.request.receiveText
import io.ktor.server.request.uri
import io.ktor.server.response.header
import io.ktor.server.response.respondRedirect
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.localPort
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import io.ktor.utils.io.toByteArray
import kotlinx.serialization.json.JsonObject
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import kotlin.math.ceil

class Html(val text: String)
class Redirect(val url: String)

class Ctx(val call: ApplicationCall, val body: JsonObject, private val u: User?) {
    val user get() = u!!
    fun q(name: String): String? = call.request.queryParameters[name]
    fun qs(name: String): List<String> = call.request.queryParameters.getAll(name).orEmpty()
    fun p(name: String): String = call.parameters[name]!!
    fun pl(name: String): Long = p(name).toLongOrNull() ?: fail(404, "Not found", "NotFound")
    fun qPt(lat: String, lng: String) =
        Pt(q(lat)?.toDoubleOrNull() ?: fail(400, "$lat is required"), q(lng)?.toDoubleOrNull() ?: fail(400, "$lng is required"))
}

private fun bearer(call: ApplicationCall) = call.request.headers["Authorization"]?.removePrefix("Bearer")?.trim()

private fun Route.api(method: HttpMethod, path: String, auth: Boolean = true, h: Ctx.() -> Any?) {
    route(path, method) { handle { serve(call, auth, h) } }
}

private suspend fun serve(call: ApplicationCall, auth: Boolean, h: Ctx.() -> Any?) {
    val result = try {
        val text = if (call.request.isMultipart()) "" else call.receiveText()
        val body = if (text.isBlank()) JsonObject(emptyMap()) else
            runCatching { json.parseToJsonElement(text).obj() }.getOrElse { fail(400, "Malformed JSON body", "BadRequest") }
        synchronized(S) {
            val user = if (!auth) null else Jwt.verify(bearer(call))?.takeIf { it["typ"].str() == "access" }
                ?.let { S.users[it["id"].lng()] } ?: fail(401, "Access token is missing or expired", "Unauthorized")
            Ctx(call, body, user).h()
        }
    } catch (e: ApiError) {
        if (e.status == 401) call.response.header("WWW-Authenticate", "Bearer")
        println("${call.request.httpMethod.value} ${call.request.uri} -> ${e.status} ${e.message}")
        return call.respondText(e.body(), ContentType.Application.Json, HttpStatusCode.fromValue(e.status))
    }
    println("${call.request.httpMethod.value} ${call.request.uri} -> 200")
    when (result) {
        is Html -> call.respondText(result.text, ContentType.Text.Html)
        is Redirect -> call.respondRedirect(result.url)
        else -> call.respondText(j(result ?: obj()).toString(), ContentType.Application.Json)
    }
}

private val Get = HttpMethod.Get
private val Post = HttpMethod.Post
private val Put = HttpMethod.Put
private val Delete = HttpMethod.Delete

fun Application.routes() {
    routing {
        localPort(Settings.restPort) { rest() }
        localPort(Settings.carSharingPort) { carSharing() }
        localPort(Settings.gatewayPort) { gateway() }
    }
}

private fun page(title: String, body: String) =
    Html("<!doctype html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">" +
        "<title>$title</title></head><body style=\"font-family:sans-serif;margin:2em\">$body</body></html>")

private fun esc(s: String?) = s.orEmpty().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

private fun pt(o: JsonObject): Pt =
    Pt(o["lat"].dbl() ?: fail(400, "lat is required", "ValidationError"), o["lng"].dbl() ?: fail(400, "lng is required", "ValidationError"))

// =============================================================================================
private fun Route.rest() {
    // ---- system ----
    api(Get, "/api/v2/system/app-settings/client") { appSettings(q("version")) }
    api(Post, "/admin/settings", auth = false) {
        body["MIN_APP_VERSION"].str()?.let { Settings.minAppVersion = it }
        body["RECOMMENDED_APP_VERSION"].str()?.let { Settings.recommendedAppVersion = it }
        body["ACCESS_TTL_SECONDS"].lng()?.let { Settings.accessTtl = it }
        body["REFRESH_TTL_SECONDS"].lng()?.let { Settings.refreshTtl = it }
        body["STEP_SECONDS"].dbl()?.let { Settings.stepSeconds = it }
        body["FIXPRICE_TTL_SECONDS"].lng()?.let { Settings.fixPriceTtl = it }
        obj("MIN_APP_VERSION" to Settings.minAppVersion, "RECOMMENDED_APP_VERSION" to Settings.recommendedAppVersion, "ACCESS_TTL_SECONDS" to Settings.accessTtl,
            "REFRESH_TTL_SECONDS" to Settings.refreshTtl, "STEP_SECONDS" to Settings.stepSeconds, "FIXPRICE_TTL_SECONDS" to Settings.fixPriceTtl)
    }
    api(Post, "/admin/trips/{id}/driver-cancel", auth = false) {
        val t = S.trips[pl("id")]?.takeIf { it.status == "active" && it.driver != null } ?: fail(409, "No driver has this trip", "Conflict")
        t.status = "driver_canceled"
        t.finishedAt = System.currentTimeMillis()
        t.job?.cancel()
        t.driver?.tripId = null
        Hub.emit(t.user, "task_canceled", obj("task_id" to t.id))
        println("trip ${t.id} cancelled by the driver"); null
    }
    // Tokens as a finished ride would have earned them (a test sets up a holder's balance).
    api(Post, "/admin/tokens", auth = false) {
        val u = S.userByPhone(body["phone"].str().orEmpty()) ?: fail(404, "No user with this phone number", "NotFound")
        u.tokens += body["amount"].dbl() ?: fail(400, "amount is required")
        Hub.emit(u, "tokens_received", obj("amount" to body["amount"].dbl(), "total" to u.tokens))
        obj("tokens" to u.tokens)
    }
    api(Post, "/api/socket/client/pong_fn") {
        Hub.pong(user, body["action"].str() ?: fail(400, "action is required"), body["task_id"].lng()); null
    }
    api(Post, "/api/socket/client/send_notice") {
        val t = S.trip(user, body["task_id"].lng() ?: fail(400, "task_id is required"))
        val note = body["note"].str()?.takeIf { it.isNotBlank() } ?: fail(400, "note is required")
        t.notes += note
        println("message to the driver of trip ${t.id}: $note"); null
    }
    route("/api/v2/system/app-feedback", Post) {
        handle {
            // Multipart (title, platform, version, optional file): logged as a support ticket would be filed.
            val authed = synchronized(S) { Jwt.verify(bearer(call))?.takeIf { it["typ"].str() == "access" }?.let { S.users[it["id"].lng()] } }
            if (authed == null) return@handle serve(call, true) { null }
            val fields = mutableMapOf<String, String>()
            var fileBytes = 0
            call.receiveMultipart().forEachPart { part ->
                when (part) {
                    is PartData.FormItem -> fields[part.name ?: "?"] = part.value
                    is PartData.FileItem -> fileBytes += part.provider().toByteArray().size
                    else -> {}
                }
                part.dispose()
            }
            println("app feedback from user ${authed.id}: $fields, file $fileBytes bytes, token-feedback=${call.request.queryParameters["token-feedback"]}")
            call.respondText("{}", ContentType.Application.Json)
        }
    }

    // ---- account / auth ----
    api(Post, "/api/v2/client/sign-up", auth = false) {
        val security = call.request.headers["X-Firebase-AppCheck"] ?: call.request.headers["X-Captcha-Token"]
        if (security.isNullOrBlank()) fail(403, "Security check failed", "SecurityCheckFailed")
        val phone = body["username"].str()?.replace(" ", "") ?: fail(422, "username is required", "ValidationError")
        if (!Regex("\\+\\d{7,15}").matches(phone)) fail(422, "Invalid phone number", "ValidationError")
        val u = S.usersByPhone.getOrPut(phone) { User(S.nextId(), phone).also { S.users[it.id] = it } }
        body["language"].str()?.let { u.lang = it }
        body["token_error"].str()?.let { println("sign-up of $phone: security token error: $it") }
        u.pin = digits(4)
        u.pinExpires = System.currentTimeMillis() + 10 * 60_000
        u.pinAttempts = 0
        println("PIN for $phone: ${u.pin}")
        obj("success" to true)
    }
    api(Post, "/api/v4/auth/sign-in", auth = false) {
        val u = S.usersByPhone[body["username"].str()?.replace(" ", "")] ?: fail(400, "Wrong PIN", "InvalidCredentials")
        if (body["namespace"].str().let { it != null && it != "client" }) fail(400, "Unknown namespace", "InvalidCredentials")
        if (u.pin == null || System.currentTimeMillis() > u.pinExpires) fail(400, "The PIN has expired, request a new one", "PinExpired")
        if (body["password"].str() != u.pin) {
            if (++u.pinAttempts >= 10) u.pin = null
            fail(400, "Wrong PIN", "InvalidCredentials")
        }
        u.pin = null
        tokens(u, false)
    }
    api(Post, "/api/v4/auth/refresh-tokens", auth = false) {
        val claims = Jwt.verify(bearer(call))?.takeIf { it["typ"].str() == "refresh" }
        val u = claims?.let { S.users[it["id"].lng()] } ?: fail(401, "Refresh token is invalid or expired", "Unauthorized")
        tokens(u, q("generate_id_token") == "true")
    }
    api(Get, "/api/clients/{id}/profile") { me(); profile(user) }
    api(Post, "/api/clients/{id}/profile") {
        me()
        if (body.containsKey("options")) {
            val o = body["options"].obj()
            user.favouriteMethod = o["favouritePaymentMethod"].str() ?: fail(400, "favouritePaymentMethod is required")
            user.favouriteCard = body["cardNumber"].str()
        }
        body["email"].str()?.let { if (it.isNotBlank() && !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(it)) fail(422, "Invalid e-mail address", "ValidationError") }
        body["firstname"].str()?.let { user.firstName = it }
        body["lastname"].str()?.let { user.lastName = it }
        body["email"].str()?.let { user.email = it }
        profile(user)
    }
    api(Get, "/api/v5/users/communication-preferences") { user.prefs }
    api(Post, "/api/v5/users/communication-preferences") {
        val cat = body["category"].str()
        if (cat !in listOf("marketing", "promotions", "recommendations")) fail(422, "Unknown category", "ValidationError")
        val d = body["data"].obj()
        user.prefs[cat!!] = listOf("email", "sms", "push_notification").associateWith { d[it].bool() ?: fail(422, "data.$it is required", "ValidationError") }
        user.prefs
    }
    api(Put, "/api/v2/client/request-account-deletion") {
        user.deletionRequestedAt = System.currentTimeMillis()
        println("account deletion requested by ${user.phone}"); null
    }
    api(Get, "/api/v2/unaccepted-agreements") {
        val ids = if (q("type") == "6") listOf(6L) else listOf(1L, 7L, 6L) // 6: the token terms, pending until accepted
        ids.filter { it !in user.acceptedAgreements }.map { S.agreements[it] }
    }
    api(Post, "/api/v2/accept-agreement/{id}") {
        val id = pl("id").takeIf { it in S.agreements } ?: fail(404, "Agreement not found", "NotFound")
        if (body["status"].bool() ?: fail(400, "status is required")) user.acceptedAgreements += id else user.acceptedAgreements -= id
        null
    }
    api(Post, "/api/client/sync") {
        body["location"]?.let { user.location = pt(it.obj()) }
        obj("unrated_tasks" to S.trips.values.filter {
            it.user === user && it.status == "finished" && !it.ratingSent && it.tipsUntil() > System.currentTimeMillis()
        }.map { unrated(it) })
    }
    api(Post, "/api/v4/app/environment") {
        user.fcmToken = body["fcm_token"].str() ?: fail(400, "fcm_token is required"); null
    }
    api(Post, "/api/v5/getstream/token") {
        obj("token" to Jwt.issue(obj("user_id" to "client${user.id}", "iat" to nowSec(), "exp" to nowSec() + 86400)))
    }

    // ---- the chat service (paths chosen here, see ROUTES.md); bearer: the chat token above ----
    api(Get, "/stand-in/chat/channels", auth = false) {
        val me = chatUser(call)
        obj("user_id" to me, "channels" to S.chats.values.filter { me in it.members }.map { chatJson(it) })
    }
    api(Post, "/stand-in/chat/channels/{type}/{id}", auth = false) {
        val me = chatUser(call)
        val c = S.chats.getOrPut("${p("type")}:${p("id")}") {
            ChatChannel(p("type"), p("id"), me, (listOf(me) + body["members"].arr().mapNotNull { it.str() }).distinct(), body["extra_data"].obj().plainMap())
        }
        if (me !in c.members) fail(403, "$me is not a member of this channel", "Forbidden")
        chatJson(c)
    }
    api(Post, "/stand-in/chat/channels/{type}/{id}/messages", auth = false) {
        val me = chatUser(call)
        val c = S.chats["${p("type")}:${p("id")}"]?.takeIf { me in it.members } ?: fail(404, "Channel not found", "NotFound")
        val text = body["text"].str()?.takeIf { it.isNotBlank() } ?: fail(400, "text is required", "ValidationError")
        val m = obj("id" to hex(16), "user" to chatMember(me), "text" to text, "created_at" to System.currentTimeMillis())
        c.messages += m
        c.read[me] = c.messages.size
        println("chat message in ${c.type}:${c.id} from $me: $text")
        m
    }
    api(Post, "/stand-in/chat/channels/{type}/{id}/read", auth = false) {
        val me = chatUser(call)
        val c = S.chats["${p("type")}:${p("id")}"]?.takeIf { me in it.members } ?: fail(404, "Channel not found", "NotFound")
        c.read[me] = c.messages.size; null
    }

    // ---- categories, drivers ----
    api(Post, "/api/v2/drivers/search") { categories(user, body) }
    api(Post, "/api/v4/trip/calculate-price") { categories(user, body) }
    api(Post, "/api/v2/driver/book/{id}") {
        val d = driver(pl("id"))
        if (!d.free(user.id)) fail(409, "The driver is not available", "DriverNotAvailable")
        d.bookedBy = user.id
        d.bookedUntil = System.currentTimeMillis() + 60_000
        obj("booking_expires_after" to 60)
    }
    api(Delete, "/api/v2/driver/book/{id}") {
        val d = driver(pl("id"))
        if (d.bookedBy == user.id) d.bookedBy = null
        null
    }
    api(Get, "/api/v2/client/favorite-drivers") {
        user.favourites.map { driver(it) }.map { obj("driver_id" to it.id, "car_mark" to it.car, "driver_name" to it.name) }
    }
    api(Post, "/api/v2/client/favorite-drivers") {
        val d = driver(body["driver_id"].lng() ?: fail(400, "driver_id is required"))
        if (!user.favourites.add(d.id)) fail(409, "The driver is already a favourite", "Conflict"); null
    }
    api(Delete, "/api/v2/client/favorite-drivers/{driverId}") {
        if (!user.favourites.remove(pl("driverId"))) fail(409, "The driver is not a favourite", "Conflict"); null
    }
    api(Post, "/api/v5/services/search") {
        val loc = body["filters"].obj()["location"].obj()
        val p = pt(loc)
        val r = loc["radius_m"].dbl() ?: 1000.0
        obj("services" to Geo.scooters.filter { Geo.meters(p, it) <= r }.map { obj("type" to 0, "location" to obj("lat" to it.lat, "lng" to it.lng)) })
    }

    // ---- geo ----
    api(Get, "/api/v2/geo/reverse-geocoding") {
        val p = qPt("latitude", "longitude")
        if (!Geo.served(p)) return@api obj()
        val pl = Geo.nearest(p)
        obj("address" to pl.name, "sublocality" to pl.district, "place_id" to pl.id)
    }
    api(Post, "/api/v4/address/search") {
        val type = body["type"].int() ?: fail(400, "type is required")
        body["place_id"].str()?.let { id ->
            return@api listOf(hit(Geo.byPlaceId(id) ?: fail(404, "Place not found", "NotFound"), type))
        }
        val near = body["lat"].dbl()?.let { lat -> body["lng"].dbl()?.let { Pt(lat, it) } }
        Geo.search(body["query"].str(), near).map { hit(it, type) }
    }
    api(Get, "/api/v2/geo/route") {
        val a = qPt("start_latitude", "start_longitude")
        val b = qPt("finish_latitude", "finish_longitude")
        val m = Geo.meters(a, b)
        obj("summary" to obj("distance" to m, "duration" to m / Geo.SPEED_MPS), "line" to Geo.encode(Geo.densify(listOf(a, b))))
    }
    api(Get, "/api/v2/clients/me/addresses/most-popular") {
        pastDestinations(user).groupBy { it.address }.entries.sortedByDescending { it.value.size }.take(5).map { clientAddress(it.value.first()) }
    }
    api(Get, "/api/v2/clients/me/addresses/destinations") {
        val pickup = q("pickup_latitude")?.toDoubleOrNull()?.let { lat -> q("pickup_longitude")?.toDoubleOrNull()?.let { Pt(lat, it) } }
        val street = q("street")?.lowercase()
        S.trips.values.filter { it.user === user && it.status == "finished" && it.points.size > 1 }
            .filter { t -> pickup == null || Geo.meters(t.points[0].pt, pickup) < 1000 || street != null && t.points[0].address.orEmpty().lowercase().startsWith(street) }
            .map { it.points.last() }.distinctBy { it.address }.take(5).map { clientAddress(it) }
    }

    // ---- trips ----
    api(Post, "/api/v3/tasks") { createTrip(user, body) }
    api(Post, "/api/v3/tasks/{id}/cancel") {
        val t = S.trip(user, pl("id"))
        if (t.status != "active" && t.status != "scheduled") fail(409, "The order can no longer be cancelled", "Conflict")
        val reason = body["reason_id"].int() ?: -1
        val wasScheduled = t.status == "scheduled"
        t.cancelFee = paidCancel(t).first
        t.status = "klient_canceled"
        t.finishedAt = System.currentTimeMillis()
        t.job?.cancel()
        t.driver?.tripId = null
        t.needId?.let { S.needs[it] }?.let { it.state = 9; it.job?.cancel() }
        println("trip ${t.id} cancelled by the client: reason $reason ${body["reason_message"].str().orEmpty()}, fee ${t.cancelFee}")
        if (wasScheduled) Hub.emit(user, "refresh_scheduled_tasks_list", obj("task_id" to t.id))
        null
    }
    api(Get, "/api/v3/tasks/active") {
        S.trips.values.filter { it.user === user && it.status == "scheduled" }.map { scheduled(it) }
    }
    api(Get, "/api/v3/clients/me/tasks/active") {
        val states = (qs("include_states[]") + qs("include_states")).mapNotNull { it.toIntOrNull() }
        listOfNotNull(S.activeTrip(user)).filter { it.state != 13 || 13 in states }.map { current(it) }
    }
    api(Post, "/api/v4/tasks/session") {
        user.sessionId = hex(24)
        obj("id" to user.sessionId)
    }
    api(Get, "/api/v5/contracts/ride-reasons/{companyId}") {
        val company = S.companies.values.firstOrNull { it.id == pl("companyId") } ?: fail(404, "Unknown contract company", "NotFound")
        company.reasons.mapIndexed { i, r -> obj("id" to i + 1, "title" to r) }
    }
    api(Post, "/api/v5/tasks/{id}/tip") {
        val t = S.trip(user, pl("id"))
        val amount = body["amount"].dbl() ?: fail(400, "amount is required")
        // the app tips on board (state 3) as well as after the trip
        val onBoard = t.status == "active" && t.state == 3
        if (!onBoard && (t.status != "finished" || t.tipsUntil() < System.currentTimeMillis())) fail(409, "Tips can no longer be given for this trip", "Conflict")
        if (amount < 0.5 || amount > 25) fail(400, "Tips must be between 0.5 and 25", "ValidationError")
        t.tips = amount; null
    }
    api(Get, "/api/v4/tasks/{id}/route") { route(S.trip(user, pl("id"))) }
    api(Put, "/api/v4/tasks/{id}/destination") {
        val t = S.trip(user, pl("id"))
        if (t.status != "active") fail(409, "The route of this order can no longer be changed", "Conflict")
        val rps = body["route_points"].arr().map { it.obj() }.sortedBy { it["order"].int() ?: 0 }
        if (rps.isEmpty()) fail(400, "route_points is required")
        val points = rps.map { o ->
            val p = pt(o)
            val old = t.points.firstOrNull { Geo.meters(it.pt, p) < 30 }
            Waypoint(old?.id ?: S.nextId(), p, o["address"].str() ?: old?.address, o["place_id"].str() ?: old?.placeId,
                old?.visited ?: (o["is_visited"].bool() == true))
        }
        val price = t.category.price(Geo.routeMeters(points.map { it.pt }))
        if (body["apply"].bool() == true) {
            t.points = points
            t.fullPrice = price
            t.price = maxOf(0.0, price - t.bonusUsed)
            Hub.emit(user, "refresh_tasks_v2", obj("task_id" to t.id))
        }
        obj("price" to maxOf(0.0, price - t.bonusUsed), "currency" to CURRENCY)
    }
    api(Delete, "/api/v4/tasks/{id}/draft") {
        val t = S.trip(user, pl("id"))
        if (t.status != "active" || t.state != 13) fail(409, "The order is not a draft", "Conflict")
        t.status = "deleted"
        t.needId?.let { S.needs[it] }?.let { it.state = 9; it.job?.cancel() }
        null
    }
    api(Get, "/api/v3/tasks/{id}/is-paid-cancel") {
        val (fee, paid) = paidCancel(S.trip(user, pl("id")))
        obj("is_paid" to paid, "price" to fee, "currency" to CURRENCY)
    }
    api(Get, "/api/v2/client/trips") {
        S.trips.values.filter { it.user === user && !it.hiddenFromHistory && it.status in listOf("finished", "klient_canceled", "driver_canceled") }
            .sortedByDescending { it.createdAt }.map { history(it) }
    }
    api(Delete, "/api/v4/client/history/order/{id}") {
        val t = S.trip(user, pl("id"))
        if (t.status == "active" || t.status == "scheduled") fail(409, "An active order cannot be deleted", "Conflict")
        t.hiddenFromHistory = true
        obj("success" to true)
    }
    api(Post, "/api/v2/tasks/{id}/send-receipt") {
        val t = S.trip(user, pl("id"))
        if (t.status != "finished") fail(409, "The trip is not finished", "Conflict")
        val email = user.email?.takeIf { it.isNotBlank() } ?: fail(422, "Add your e-mail address to your profile first", "ValidationError")
        println("receipt for trip ${t.id} (${t.price} EUR${t.tips?.let { " + tips $it" } ?: ""}) sent to $email"); null
    }
    api(Post, "/api/v2/tasks/{id}/rate") {
        val t = S.trip(user, pl("id"))
        val score = body["score"].int() ?: fail(400, "score is required")
        if (score !in 0..100) fail(400, "score must be between 0 and 100", "ValidationError")
        if (t.status != "finished") fail(409, "Only finished trips can be rated", "Conflict")
        if (t.score != null) fail(409, "The trip is already rated", "Conflict")
        t.score = score.takeIf { it > 0 } // 0: confirmed without stars, still rateable
        t.ratingSent = true // no longer unrated in the sync
        body["comment"].str()?.let { println("rating of trip ${t.id}: $score, \"$it\"") }
        null
    }

    // ---- payments ----
    api(Get, "/api/v3/location-settings") { paymentSettings(user) }
    api(Get, "/api/v4/trip/payment-methods") { paymentSettings(user) }
    api(Get, "/api/v3/tasks/{id}/payment-method") { val t = S.trip(user, pl("id")); paymentMethods(user, t) }
    api(Put, "/api/v3/tasks/{id}/payment-method/{typeId}") {
        val t = S.trip(user, pl("id"))
        if (t.status != "active" && t.status != "scheduled") fail(409, "The payment of this order can no longer be changed", "Conflict")
        val type = p("typeId").toIntOrNull() ?: fail(400, "Unknown payment method")
        val filter = body["payment_method"].str() ?: fail(400, "payment_method is required")
        val card = body["credit_card"].obj()["card_id"].lng()
        if (type == 2 && user.cards.none { it.id == card }) fail(404, "Card not found", "NotFound")
        if (type != 0 && type != 2) fail(422, "This payment method is not available", "ValidationError")
        t.paymentTypeId = type
        t.paymentFilter = obj("payment_method" to filter, "credit_card" to user.cards.firstOrNull { it.id == card }?.let { obj("card_id" to it.id, "last_four_digits" to it.last4) })
        null
    }
    api(Delete, "/api/v2/clients/me/payments/credit-card/{cardId}") {
        if (!user.cards.removeIf { it.id == pl("cardId") }) fail(404, "Card not found", "NotFound"); null
    }
    api(Post, "/api/merchants/everypay/card-token-request") {
        if (user.cards.size >= MAX_CARDS) fail(422, "You can add at most $MAX_CARDS cards", "ValidationError")
        val pc = PendingCard(hex(20), user, hex(32))
        S.pendingCards[pc.ref] = pc
        obj("mobile_card_sending_url" to "${Settings.gatewayUrl}/mobile/card-details", "payment_reference" to pc.ref,
            "mobile_access_token" to pc.accessToken, "payment_link" to "${Settings.gatewayUrl}/3ds/${pc.ref}", "api_username" to "stand-in")
    }
    api(Get, "/api/merchants/everypay/payment/{ref}") {
        val pc = S.pendingCards[p("ref")]?.takeIf { it.user === user } ?: fail(404, "Payment not found", "NotFound")
        obj("payment_state" to pc.state, "card_id" to pc.cardId, "processing_error" to pc.error?.let { obj("code" to it.first, "message" to it.second) })
    }
    get("/payments/return") {
        val ref = call.request.queryParameters["payment_reference"]
        val state = synchronized(S) { S.pendingCards[ref]?.state }
        call.respondText(page("Card", "<p>Card authorisation $state. You can return to the app.</p>").text, ContentType.Text.Html)
    }

    // ---- promo ----
    api(Get, "/api/v5/client-campaigns/promo") {
        user.promos.map { (p, at) ->
            val until = at + p.days * 86_400_000L
            obj("id" to p.id, "title" to p.title, "description" to p.description, "expire_at" to iso(until).take(10), "is_active" to (until > System.currentTimeMillis()))
        }
    }
    api(Post, "/api/v5/client-campaigns/promo/code") {
        val code = body["code"].str()?.trim()?.uppercase() ?: fail(400, "code is required")
        val p = S.promoCodes.firstOrNull { it.code == code } ?: fail(400, "This promo code is not valid", "PromoCodeInvalid")
        if (user.promos.any { it.first === p }) fail(409, "You have already used this promo code", "PromoCodeUsed")
        user.promos += p to System.currentTimeMillis()
        user.bonus += p.bonus
        Hub.emit(user, "new_client_bonus", obj("amount" to p.bonus, "balance" to user.bonus)); null
    }

    // ---- deal / needs ----
    api(Get, "/api/v5/deal/config") {
        obj("needs_adjust_price_min_multiply_factor" to MIN_NEED_FACTOR, "needs_adjust_price_max_multiply_factor" to 3.0,
            "offers_polling_interval_in_seconds" to maxOf(1, Settings.stepSeconds.toInt()), "need_offer_expiration_in_seconds" to 60,
            "need_adjust_price_step" to 0.5)
    }
    api(Post, "/api/v5/needs") {
        val t = body["reference_id"].str()?.toLongOrNull()?.let { S.trips[it] }?.takeIf { it.user === user && it.state == 13 && it.status == "active" }
            ?: fail(404, "Draft order not found", "NotFound")
        val price = body["price"].dbl() ?: fail(400, "price is required")
        val initial = body["initial_price"].dbl() ?: price
        if (price < initial * MIN_NEED_FACTOR) fail(409, "The price is too low", "Conflict")
        val loc = body["location"]?.obj()?.let { pt(it) } ?: t.points[0].pt
        val n = Need(S.nextId(), user, price, initial, body["currency"].str() ?: "EUR", "${t.id}", loc,
            body["type"].int() ?: 1, body["data"].obj()["comment"].str())
        S.needs[n.id] = n
        t.needId = n.id
        Sim.startNeed(n)
        obj("id" to n.id)
    }
    api(Get, "/api/v5/needs") {
        val states = (qs("need_states[]") + qs("need_states")).mapNotNull { it.toIntOrNull() }
        val types = (qs("types[]") + qs("types")).mapNotNull { it.toIntOrNull() }
        obj("needs" to S.needs.values.filter { it.user === user && it.state != 9 && (states.isEmpty() || it.state in states) && (types.isEmpty() || it.type in types) }
            .map { it.json() })
    }
    api(Get, "/api/v5/needs/{id}") { S.need(user, pl("id")).json() }
    api(Put, "/api/v5/needs/{id}") {
        val n = S.need(user, pl("id"))
        val price = body["price"].dbl() ?: fail(400, "price is required")
        if (n.state != 1 || price < n.initialPrice * MIN_NEED_FACTOR) fail(409, "The price cannot be changed", "Conflict")
        n.price = price
        Sim.later { if (n.state == 1) Sim.offer(n, 1.0) }
        obj()
    }
    api(Delete, "/api/v5/needs/{id}") {
        val n = S.need(user, pl("id"))
        n.state = 9
        n.job?.cancel()
        obj()
    }
    api(Get, "/api/v5/needs/{id}/offers") {
        val n = S.need(user, pl("id"))
        obj("offers" to n.offers.filter { it.expireAt > System.currentTimeMillis() }.map { Sim.offerJson(it) })
    }
    api(Post, "/api/v4/needs/offer/{offerId}/accept") {
        val o = S.offers[pl("offerId")]?.takeIf { it.expireAt > System.currentTimeMillis() } ?: fail(404, "The offer is gone", "NotFound")
        val n = S.needs[o.needId]?.takeIf { it.user === user && it.state == 1 } ?: fail(404, "The offer is gone", "NotFound")
        val t = S.trips[n.referenceId.toLongOrNull()]?.takeIf { it.status == "active" } ?: fail(404, "The order is gone", "NotFound")
        if (!o.driver.free(user.id)) fail(404, "The offer is gone", "NotFound")
        n.state = 2
        n.job?.cancel()
        t.price = o.price
        t.fullPrice = o.price
        Sim.launchRide(t, o.driver)
        null
    }

    // ---- tokens (paths chosen here, see ROUTES.md) ----
    api(Get, "/api/v5/tokens") {
        val accepted = 6L in user.acceptedAgreements
        obj("agreement_id" to 6, "agreement_allowed" to accepted, "transfer_allowed" to accepted, "billboard_allowed" to accepted,
            "us_token_billboard_agreement_accepted" to accepted, "tokens" to user.tokens,
            "koos_registration_required" to (user.koos == null),
            "show_koos_registration_notice" to (user.koos == null && user.noticesViewed.isEmpty()),
            "show_registration_button" to (user.koos == null))
    }
    api(Get, "/api/v5/tokens/overview") {
        val sells = S.orders.values.filter { it.type == 1 }
        obj("average_price" to if (sells.isEmpty()) null else sells.map { it.price }.average().cents(), "currency" to "EUR")
    }
    api(Get, "/api/v5/tokens/agreements/{id}") {
        val a = S.agreements[pl("id")] ?: fail(404, "Agreement not found", "NotFound")
        obj("title" to a["title"], "content" to a["content"])
    }
    api(Post, "/api/v5/tokens/transfer") {
        val r = body["recipient"].obj()
        val amount = body["token"].obj()["amount"].dbl() ?: fail(400, "token.amount is required")
        val phone = r["phone"].str()?.replace(" ", "") ?: fail(400, "recipient.phone is required")
        if (6L !in user.acceptedAgreements) fail(403, "Accept the token terms first", "Forbidden")
        // codes as the app's UsTokenConstants.TransferErrorCodes
        if (amount <= 0) fail(400, "token.amount must be positive", "ValidationError", "30004")
        if (user.tokens < MIN_TOKEN_BALANCE || amount > user.tokens) fail(422, "Not enough tokens", "ValidationError", "30006")
        val to = S.userByPhone(phone) ?: fail(404, "No user with this phone number", "NotFound")
        if (to === user) fail(422, "You cannot send tokens to yourself", "ValidationError", "30002")
        if (6L !in to.acceptedAgreements) fail(422, "The recipient has not accepted the token terms", "ValidationError", "10002")
        val tr = Transfer(hex(16), user, to.phone, "${r["first_name"].str().orEmpty()} ${r["last_name"].str().orEmpty()}".trim(),
            amount, digits(6), System.currentTimeMillis() + 5 * 60_000)
        S.transfers[tr.id] = tr
        println("token transfer code for ${user.phone}: ${tr.code}")
        obj("transfer_id" to tr.id)
    }
    api(Post, "/api/v5/tokens/transfer/confirm") {
        val tr = S.transfers[body["id"].str()]?.takeIf { it.from === user } ?: fail(404, "Transfer not found", "NotFound")
        if (tr.expires < System.currentTimeMillis()) fail(409, "The code has expired, start the transfer again", "Conflict")
        if (body["code"].str()?.trim() != tr.code) fail(400, "Wrong confirmation code", "ValidationError")
        if (tr.amount > user.tokens) fail(422, "Not enough tokens", "ValidationError")
        S.transfers.remove(tr.id)
        val to = S.userByPhone(tr.phone)!!
        user.tokens -= tr.amount
        to.tokens += tr.amount
        Hub.emit(to, "tokens_received", obj("amount" to tr.amount, "total" to to.tokens))
        null
    }
    api(Post, "/api/v5/tokens/koos/register") {
        val first = body["first_name"].str()?.takeIf { it.isNotBlank() } ?: fail(422, "first_name is required", "ValidationError")
        // The app sends the date's midnight as a UTC date-time ("1990-02-01T00:00:00.000Z").
        val dob = body["date_of_birth"].str()?.let { runCatching { LocalDate.ofInstant(Instant.parse(it), java.time.ZoneOffset.UTC) }.getOrNull() }
            ?: fail(422, "date_of_birth must be an ISO date-time", "ValidationError")
        val country = body["country_code"].str()?.takeIf { Regex("[A-Za-z]{2}").matches(it) } ?: fail(422, "country_code must be a 2-letter code", "ValidationError")
        user.koos = obj("first_name" to first, "last_name" to body["last_name"].str(), "date_of_birth" to "$dob", "country_code" to country.uppercase())
        null
    }
    api(Post, "/api/v5/tokens/notice-viewed") {
        user.noticesViewed += body["type"].int() ?: fail(400, "type is required"); null
    }

    // ---- marketplace ----
    api(Get, "/api/v5/tokens/orders") {
        val type = q("type")?.toIntOrNull()
        val mine = q("my_orders")?.toBooleanStrictOrNull() == true
        val limit = q("limit")?.toIntOrNull() ?: 20
        val offset = q("offset")?.toIntOrNull() ?: 0
        var list = S.orders.values.filter { (type == null || it.type == type) && (!mine || it.ownerId == user.id) }.sortedBy { it.price }
        if (q("order").equals("DESC", true)) list = list.reversed()
        obj("orders" to list.drop(offset).take(limit).map { order(it, user) })
    }
    api(Post, "/api/v5/tokens/order") {
        val (type, price, amount) = orderBody(body, user)
        val o = MarketOrder(S.nextId(), user.id, user.phone, type, price, amount)
        S.orders[o.id] = o
        order(o, user)
    }
    api(Put, "/api/v5/tokens/order/{id}") {
        val o = S.orders[pl("id")]?.takeIf { it.ownerId == user.id } ?: fail(404, "Order not found", "NotFound")
        val (_, price, amount) = orderBody(body, user)
        o.price = price
        o.amount = amount
        Hub.broadcast("order_updated", obj("operation" to "update", "order_id" to o.id, "fields" to obj("amount" to amount)))
        order(o, user)
    }
    api(Delete, "/api/v5/tokens/order/{id}") {
        val o = S.orders[pl("id")]?.takeIf { it.ownerId == user.id } ?: fail(404, "Order not found", "NotFound")
        S.orders.remove(o.id)
        Hub.broadcast("order_updated", obj("operation" to "delete", "order_id" to o.id)); null
    }
    api(Post, "/api/v5/tokens/marketplace/chats") {
        val o = S.orders[body["order_id"].lng()] ?: fail(404, "Order not found", "NotFound")
        if (o.ownerId == user.id) fail(422, "This is your own order", "ValidationError")
        // a marketplace channel (extra_type 0) of the order's holder and the person asking
        val c = S.chats.getOrPut("messaging:order-${o.id}-${user.id}") {
            ChatChannel("messaging", "order-${o.id}-${user.id}", "client${user.id}", listOf("client${user.id}", "client${o.ownerId}"), obj("extra_type" to 0))
        }
        obj("chat" to obj("general" to obj("chat_id" to "${c.type}:${c.id}")))
    }
    api(Post, "/api/v5/tokens/orders/{orderId}/contacts") {
        val o = S.orders[pl("orderId")] ?: fail(404, "Order not found", "NotFound")
        if (o.ownerId == user.id) fail(422, "This is your own order", "ValidationError")
        if (call.request.headers["X-Captcha-Token"].isNullOrBlank()) fail(403, "Security check failed", "SecurityCheckFailed")
        obj("contacts" to listOf(obj("type" to 1, "contact" to o.ownerPhone)))
    }
}

/** The chat user id of the chat token in the Authorization header. */
private fun chatUser(call: ApplicationCall): String =
    Jwt.verify(bearer(call))?.get("user_id").str() ?: fail(401, "Chat token is missing or expired", "Unauthorized")

private fun chatMember(id: String) = obj("id" to id, "name" to S.users[id.removePrefix("client").toLongOrNull()]?.firstName.orEmpty())

private fun chatJson(c: ChatChannel) = obj(
    "type" to c.type, "id" to c.id, "created_by" to c.createdBy, "created_at" to c.createdAt, "extra_data" to c.extra,
    "members" to c.members.map { chatMember(it) }, "messages" to c.messages, "read" to c.read,
)

private fun JsonObject.plainMap(): Map<String, Any?> = mapValues { it.value.plain() }

const val MAX_CARDS = 3
const val MIN_NEED_FACTOR = 0.8
const val MIN_TOKEN_BALANCE = 1.0
const val BONUS_PERCENT = 15.0

private fun Ctx.me() {
    if (pl("id") != user.id) fail(403, "Forbidden", "Forbidden")
}

private fun driver(id: Long?) = S.drivers.firstOrNull { it.id == id } ?: fail(404, "Driver not found", "NotFound")

private fun tokens(u: User, withId: Boolean): Map<String, Any?> {
    val now = nowSec()
    fun claims(typ: String, ttl: Long) = obj("id" to u.id, "sub" to "${u.id}", "username" to u.phone, "typ" to typ, "iat" to now, "exp" to now + ttl)
    return obj(
        "access_token" to Jwt.issue(claims("access", Settings.accessTtl)),
        "refresh_token" to Jwt.issue(claims("refresh", Settings.refreshTtl)),
        "id_token" to if (withId) Jwt.issue(claims("id", Settings.accessTtl) + obj("email" to u.email, "autolevi_wp_user_id" to u.wpUserId)) else null,
    )
}

private fun profile(u: User) = obj(
    "username" to u.phone, "firstname" to u.firstName, "lastname" to u.lastName, "email" to u.email, "lang" to u.lang,
    "last_task_id" to u.lastTripId, "last_trip_finished_at" to u.lastTripFinishedAt, "autolevi_wp_user_id" to u.wpUserId,
)

private fun version(v: String) = v.split('.', '-').map { it.toIntOrNull() ?: 0 }

private fun older(version: String?, than: String) =
    version != null && version(version).zip(version(than)).firstOrNull { (a, b) -> a != b }?.let { (a, b) -> a < b } == true

private fun appSettings(version: String?): Map<String, Any?> {
    val tooOld = older(version, Settings.minAppVersion)
    return obj(
        "APP_USAGE_FORBIDDEN" to tooOld, "APP_UPDATE_REQUIRED" to (tooOld || older(version, Settings.recommendedAppVersion)), "APP_SETTINGS_UPDATE_INTERVAL" to 300_000,
        "CAPTCHA_ENABLED" to false, "BUBBLES_REFRESH_INTERVAL" to 15_000, "EMPTY_CATEGORY_REFRESH_INTERVAL_MS" to 15_000,
        "MAX_ALLOWED_BONUS_PERCENT" to BONUS_PERCENT, "MAX_ALLOWED_ACTIVE_CREDIT_CARDS" to MAX_CARDS,
        "FORUS_TOKENS_FEATURE_ENABLED" to true, "FORUS_TOKENS_FEATURE_LIMITED" to false, "FORUS_TOKENS_TRANSFER_ENABLED" to true,
        "FORUS_TOKENS" to obj("marketplace_enabled" to true, "transfer_sender_min_balance_amount" to MIN_TOKEN_BALANCE,
            "transfer_receiver_min_balance_amount" to MIN_TOKEN_BALANCE, "transfer_pin_code_interval_s" to 45,
            "show_average_token_price" to true, "show_portfolio_price" to true, "contacts_captcha_required" to true),
        "ACTIVE_TASK_REFRESH_INTERVAL" to maxOf(2, Settings.stepSeconds.toInt()), "ROUTE_REFRESH_INTERVAL" to maxOf(2, Settings.stepSeconds.toInt()),
        "MULTISTEP_ALLOWED" to true, "SHARE_TRIP_ENABLED" to true, "PROMO_ALLOWED" to true,
        "CARSHARING_ENABLED" to true, "CARSHARING_URL" to "${Settings.carSharingUrl}/", "CARSHARING_MAP_ENABLED" to true,
        "CARSHARING_LOGIN_URL" to "${Settings.carSharingUrl}/login", "FOODORDERING_ENABLED" to false, "SCOOTERS_ENABLED" to false,
        "DELIVERY_ENABLED" to true, "RIDE_REASON_REQUIRED" to true,
        "ORDER_TIPS_CONFIG" to obj("defaults" to listOf(1.0, 2.0, 5.0), "min" to 0.5, "max" to 25.0),
        "SCHEDULE_ORDERS_CONFIG" to obj("allowed" to true, "max_scheduled" to 3, "min_scheduled_date_s" to 2700, "max_scheduled_date_s" to 172800),
    )
}

// ---- categories and prices ----

private fun categories(user: User, body: JsonObject): Map<String, Any?> {
    val pts = body["route_points"].arr().map { pt(it.obj()) }
    if (pts.isEmpty()) fail(400, "route_points is required", "ValidationError")
    if (!Geo.served(pts[0])) fail(422, "Sorry, we do not operate in this area yet", "NotServiceable")
    val meters = if (pts.size > 1) Geo.routeMeters(pts) else null
    val useBonus = body["use_client_bonus"].bool() == true
    val types = body["app_category_types"].arr().mapNotNull { it.int() }
    val wanted = body["app_category_id"].lng()
    val prices = mutableMapOf<Long, Pair<Double, Double>>()
    val cats = S.categories.filter { (wanted == null || it.id == wanted) && it.type in types.ifEmpty { listOf(1) } }.map { c ->
        val full = meters?.let { c.price(it) }
        val bonus = if (useBonus && full != null) minOf(user.bonus, full * BONUS_PERCENT / 100).cents() else 0.0
        if (full != null) prices[c.id] = (full - bonus) to full
        val queue = if (c.deal) emptyList() else S.nearestFree(c, pts[0], user.id).filter { Geo.meters(it.pos, pts[0]) < 15_000 }.take(5)
        val etas = queue.map { ceil(Geo.meters(it.pos, pts[0]) / Geo.SPEED_MPS / 60) }
        obj(
            "category" to obj("id" to c.id, "flag" to c.flag, "title" to c.title, "description" to c.description, "position" to c.position),
            // a deal has no queue to pick from: drivers answer the need, so it is requestable while "busy"
            "settings" to obj("is_autosearch_always_enabled" to c.deal, "is_deal_category" to c.deal, "category_type" to c.type),
            "tariff" to c.tariffJson(meters, bonus),
            "queue" to queue.map { d ->
                val m = Geo.meters(d.pos, pts[0])
                obj("driver" to obj("id" to d.id, "login" to d.login, "name" to d.name, "language" to d.languages, "favorited" to (d.id in user.favourites)),
                    "vehicle" to obj("id" to d.id + 10_000, "title" to d.car, "info" to c.title, "number_plate" to d.plate),
                    "taxi_company" to obj("title" to "City Taxi"), "distance" to obj("value" to m),
                    "arriving_time_minutes" to obj("value" to ceil(m / Geo.SPEED_MPS / 60)),
                    "location" to obj("lat" to d.pos.lat, "lng" to d.pos.lng), "tariff" to c.tariffJson(meters, bonus))
            },
            "estimation" to if (etas.isEmpty()) null else obj("time" to etas.first(), "average_time" to etas.average()),
        )
    }
    val hash = if (meters != null) hex(32).also { S.quotes[it] = S.Quote(user.id, pts, prices, System.currentTimeMillis()) } else null
    return obj(
        "settings" to obj("is_direct_request_enabled" to true, "is_autosearch_enabled" to true, "is_fixprice_enabled" to true),
        "queue_id" to S.nextId(), "fixprice_hash" to hash,
        "route_data" to if (pts.size > 1) obj("polyline" to Geo.encode(Geo.densify(pts))) else null,
        "categories" to cats,
    )
}

// ---- trips ----

private fun createTrip(user: User, body: JsonObject): Map<String, Any?> {
    val task = body["task"].obj()
    val search = body["search"].obj()
    val points = body["route_points"].arr().map { it.obj() }.map { o -> Waypoint(S.nextId(), pt(o), o["address"].str(), o["place_id"].str()) }
    if (points.isEmpty()) fail(400, "route_points is required", "ValidationError")
    if (!Geo.served(points[0].pt)) fail(422, "Sorry, we do not operate in this area yet", "NotServiceable")
    val schedule = task["schedule"].obj().takeIf { it["enabled"].bool() == true }
    val scheduledAt = schedule?.let { s ->
        runCatching { Instant.parse(s["date"].str()).toEpochMilli() }.getOrElse { fail(400, "Invalid schedule date", "ValidationError") }
    }
    val now = System.currentTimeMillis()
    if (scheduledAt != null) {
        if (scheduledAt < now + 2700_000 - 120_000 || scheduledAt > now + 172_800_000) fail(422, "Choose a time between 45 minutes and 48 hours from now", "ValidationError")
        if (S.trips.values.count { it.user === user && it.status == "scheduled" } >= 3) fail(422, "You can have at most 3 scheduled orders", "ValidationError")
    } else {
        S.activeTrip(user)?.let { t -> if (t.state == 13) t.status = "deleted" else fail(409, "You already have an active order", "ActiveTripExists") }
    }
    val driverName = search["driver_username"].str()
    val method = search["method"].int() ?: if (driverName != null) 0 else 1
    val requested = driverName?.let { n -> S.drivers.firstOrNull { it.login == n } ?: fail(404, "Driver not found", "NotFound") }
    val cat = S.category(search["app_category_id"].lng()) ?: requested?.let { d -> S.categories.first { it.id == d.category } } ?: S.categories[0]
    if (method == 0) {
        if (requested == null) fail(400, "driver_username is required", "ValidationError")
        if (!requested.free(user.id)) fail(409, "The driver is no longer available", "DriverNotAvailable")
    }
    val pts = points.map { it.pt }
    val hash = task["fixprice_hash"].str()
    val (price, full) = if (hash != null) {
        val q = S.quotes[hash]
        if (q == null || q.userId != user.id || now - q.at > Settings.fixPriceTtl * 1000 || q.route.size != pts.size || q.route.zip(pts).any { (a, b) -> Geo.meters(a, b) > 50 })
            fail(400, "The fixed price has expired, please check the new price", "FixPriceExpired", "10001")
        q.prices[cat.id] ?: cat.price(Geo.routeMeters(pts)).let { it to it }
    } else {
        val f = cat.price(Geo.routeMeters(pts))
        val bonus = if (body["client"].obj()["is_client_wants_apply_bonus"].bool() == true) minOf(user.bonus, f * BONUS_PERCENT / 100).cents() else 0.0
        (f - bonus) to f
    }
    val type = body["conditions"].obj()["payment_method"].arr().firstOrNull().int() ?: 0
    val t = Trip(S.nextId(), user, points, cat, method)
    t.price = price
    t.fullPrice = full
    t.bonusUsed = (full - price).cents()
    t.comment = task["comment"].str()
    t.requestedDriver = requested
    t.paymentTypeId = type
    if (type == 2) {
        val card = user.cards.firstOrNull { it.last4 == user.favouriteCard } ?: user.cards.firstOrNull() ?: fail(422, "Add a card first", "ValidationError")
        t.paymentFilter = obj("payment_method" to "credit_card", "credit_card" to obj("card_id" to card.id, "last_four_digits" to card.last4))
    }
    if (scheduledAt != null) {
        t.status = "scheduled"
        t.scheduledAt = scheduledAt
    }
    if (method == 2 && scheduledAt == null) t.state = 13
    S.trips[t.id] = t
    println("trip ${t.id}: ${cat.title}, method $method, ${points.size} points, ${"%.0f".format(t.meters())} m, ${t.price} EUR" +
        (scheduledAt?.let { ", scheduled at ${iso(it)}" } ?: "") + (t.comment?.let { ", comment \"$it\"" } ?: ""))
    if (t.state != 13) Sim.start(t)
    return obj("id" to t.id)
}

/** Cancelling is charged once the driver has arrived (or the ride began): the category's start fare. */
private fun paidCancel(t: Trip): Pair<Double, Boolean> =
    if (t.status == "active" && (t.state == 12 || t.state == 3)) maxOf(2.0, t.category.fareStart) to true else 0.0 to false

private fun current(t: Trip): Map<String, Any?> {
    val d = t.driver
    val target = if (t.state == 3) t.points.lastOrNull { !it.visited }?.pt ?: t.points.last().pt else t.points[0].pt
    return obj(
        "task" to obj("id" to t.id, "state_id" to t.state, "comment" to t.comment, "odrd_trip_id" to t.odrdTripId,
            "app_web_ui_url" to "${Settings.restUrl}/trip/${t.id}",
            "category" to obj("id" to t.category.id, "type" to t.category.type, "title" to t.category.title), "tips" to t.tips),
        "driver" to d?.let {
            obj("id" to it.id, "name" to it.name, "location" to obj("lat" to it.pos.lat, "lng" to it.pos.lng), "license_nr" to "TX${it.id}",
                "phone" to it.phone, "is_favorited" to (it.id in t.user.favourites), "language" to it.languages)
        },
        "vehicle" to d?.let { obj("title" to it.car, "number_plate" to it.plate, "license_nr" to "TX${it.id}") },
        "estimation" to d?.let { obj("minutes" to ceil(Geo.meters(it.pos, target) / Geo.SPEED_MPS / 60).toInt(), "isDriverFinishingOtherTasks" to false) },
        "taxi_company" to d?.let { obj("title" to "City Taxi") },
        "tariff" to obj("fare_start" to t.category.fareStart, "fare_km" to t.category.fareKm, "hour_tariff" to t.category.minute * 60,
            "time_tariff_always_on" to false, "min_final_cost" to t.category.minCost, "min_final_cost_enabled" to true,
            "fixed_price" to t.price, "currency" to CURRENCY),
        "tokens" to obj("amount" to Math.round(t.price) / 10.0),
    )
}

private fun route(t: Trip): Map<String, Any?> {
    val d = t.driver
    val remaining = when {
        d != null && t.status == "active" && t.state == 1 -> listOf(d.pos, t.points[0].pt)
        d != null && t.status == "active" && t.state == 3 -> listOf(d.pos) + t.points.filter { !it.visited }.map { it.pt }
        else -> null
    }
    return obj(
        "route_points" to t.points.mapIndexed { i, w ->
            obj("id" to w.id, "lat" to w.pt.lat, "lng" to w.pt.lng, "address" to w.address, "is_visited" to w.visited, "place_id" to w.placeId, "order" to i + 1)
        },
        "planned_polyline" to Geo.encode(Geo.densify(t.pts())),
        "remaining_polyline" to remaining?.let { Geo.encode(Geo.densify(it)) },
    )
}

private fun scheduled(t: Trip) = obj(
    "order" to obj("id" to t.id, "source_id" to 0, "payment_method_id" to t.paymentTypeId, "price" to t.price, "currency" to CURRENCY,
        "comment" to t.comment, "polyline" to Geo.encode(Geo.densify(t.pts()))),
    "client" to obj("category_id" to t.category.id, "category_title" to t.category.title),
    "schedule_data" to obj("scheduled_at" to iso(t.scheduledAt!!)),
    "waypoints" to t.points.map { obj("location" to obj("lat" to it.pt.lat, "lng" to it.pt.lng), "address" to obj("full" to it.address)) },
    "car" to t.scheduledDriver?.let { d -> obj("number" to d.plate, "mark" to d.car.substringBefore(' '), "model" to d.car.substringAfter(' ')) },
    "scheduled_driver" to t.scheduledDriver?.let { obj("name" to it.name) },
)

private fun history(t: Trip): Map<String, Any?> {
    val d = t.driver
    val finished = t.status == "finished"
    return obj(
        "task" to obj("id" to t.id, "state" to t.status, "start_address" to t.points[0].address,
            "destination_address" to if (t.points.size > 1) t.points.last().address else null,
            "price" to if (finished) t.price else t.cancelFee, "date" to dbTime(t.createdAt),
            "start_time" to t.startedAt?.let { dbTime(it) }, "finish_time" to t.finishedAt?.let { dbTime(it) },
            "payment_method_id" to t.paymentTypeId, "tips" to t.tips),
        "taxi_company" to d?.let { obj("title" to "City Taxi") },
        "task_rating" to obj("rated" to (t.score != null), "score" to t.score, "can_rate" to (finished && t.score == null)),
        "vehicle" to d?.let { obj("title" to it.car, "number_plate" to it.plate) },
        "driver" to d?.let { obj("id" to it.id, "name" to it.name, "phone" to it.phone, "license_nr" to "TX${it.id}", "favorited" to (it.id in t.user.favourites)) },
        "tariff" to obj("fareStart" to t.category.fareStart, "fareKm" to t.category.fareKm, "fareWaitingHour" to t.category.minute * 60),
        "currency" to CURRENCY,
        "options" to if (finished) obj("tips_available_until_at" to dbTime(t.tipsUntil())) else null,
        "category" to obj("title" to t.category.title, "flag" to t.category.flag),
        "tokens" to t.tokensEarned?.let { obj("amount" to it) },
    )
}

private fun unrated(t: Trip): Map<String, Any?> {
    val d = t.driver
    return obj(
        "driver" to d?.let { obj("id" to it.id, "phone" to it.phone, "name" to it.name, "is_favorite" to (it.id in t.user.favourites)) },
        "task" to obj("id" to t.id, "price" to t.price, "payment_method_id" to t.paymentTypeId,
            "payment_flag" to if (t.paymentTypeId == 2) "EVERYPAY" else "CASH",
            "payment_method_title" to if (t.paymentTypeId == 2) "Card" else "Cash", "tips" to t.tips),
        "client" to obj("earned_bonus" to 0.0, "bonus_balance" to t.user.bonus),
        "currency" to CURRENCY,
        "options" to obj("tips_available_until_at" to dbTime(t.tipsUntil())),
        "tokens" to t.tokensEarned?.let { obj("amount" to it) },
    )
}

private fun pastDestinations(user: User) =
    S.trips.values.filter { it.user === user && it.status == "finished" && it.points.size > 1 }.map { it.points.last() }

private fun clientAddress(w: Waypoint) = obj(
    "address" to obj("id" to w.id, "street" to w.address, "city" to "Tallinn"),
    "location" to obj("lat" to w.pt.lat, "lng" to w.pt.lng),
)

private fun hit(h: Geo.Hit, type: Int) = obj(
    "lat" to h.place.pt.lat, "lng" to h.place.pt.lng, "place_id" to h.placeId, "type" to type,
    "address" to obj("main" to h.main, "secondary" to h.secondary, "formatted_address" to h.formatted),
)

// ---- payments ----

private fun paymentMethods(user: User, trip: Trip? = null): List<Map<String, Any?>> {
    val selectedCard = trip?.paymentFilter?.get("credit_card")?.let { (it as Map<*, *>)["card_id"] }
    val cash = obj("type_id" to 0, "title" to "Cash", "flag" to "CASH", "filter" to obj("payment_method" to "cash"), "is_allowed" to true,
        "selected" to if (trip != null) trip.paymentTypeId == 0 else user.favouriteMethod.let { it == null || it == "CASH" })
    // A user whose e-mail is on a company's domain rides on that company's contract.
    val contract = S.companies[user.email?.substringAfter('@')]?.let { c ->
        obj("type_id" to 3, "title" to c.name, "flag" to "CONTRACT", "is_allowed" to true,
            "filter" to obj("payment_method" to "contract", "contract_company_id" to c.id),
            "selected" to if (trip != null) trip.paymentTypeId == 3 else user.favouriteMethod == "CONTRACT")
    }
    return listOf(cash) + listOfNotNull(contract) + user.cards.map { c ->
        obj("type_id" to 2, "title" to "•••• ${c.last4}", "flag" to "EVERYPAY", "provider" to "everypay", "is_allowed" to true,
            "filter" to obj("payment_method" to "credit_card", "credit_card" to obj("card_id" to c.id, "last_four_digits" to c.last4)),
            "selected" to if (trip != null) selectedCard == c.id else user.favouriteMethod == "EVERYPAY" && user.favouriteCard == c.last4)
    }
}

private fun paymentSettings(user: User) = obj(
    "payment_methods" to paymentMethods(user),
    "payment_methods_extra" to listOf(obj("balance" to user.bonus, "currency" to CURRENCY)),
    "payment_methods_settings" to obj("is_allow_use_credit_card" to true, "currency" to CURRENCY),
)

// ---- marketplace ----

private fun order(o: MarketOrder, user: User) =
    obj("id" to o.id, "type" to o.type, "price" to o.price, "amount" to o.amount, "my_order" to (o.ownerId == user.id), "currency" to "EUR")

private fun orderBody(body: JsonObject, user: User): Triple<Int, Double, Double?> {
    val type = body["type"].int()?.takeIf { it == 0 || it == 1 } ?: fail(400, "type must be 0 (buy) or 1 (sell)", "ValidationError")
    val price = body["price"].dbl()?.takeIf { it > 0 } ?: fail(400, "price must be positive", "ValidationError")
    val amount = body["amount"].dbl()
    if (amount != null && amount <= 0) fail(400, "amount must be positive", "ValidationError")
    if (type == 1 && (amount ?: user.tokens) > user.tokens) fail(422, "Not enough tokens", "ValidationError")
    return Triple(type, price, amount)
}

// =============================================================================================
// Car-sharing API (own port). Paths chosen here, see ROUTES.md.
private fun Route.carSharing() {
    val cars = json.parseToJsonElement(Geo::class.java.getResource("/cars.json")!!.readText()).obj()["cars"].arr().map { it.obj() }
    api(Post, "/api/cars/search") {
        val vp = body["viewport"].obj()
        val a = pt(vp["corner1"].obj())
        val b = pt(vp["corner2"].obj())
        val av = body["filters"].obj()["availability"].obj()
        val from = runCatching { LocalDateTime.parse(av["start_date"].str()) }.getOrNull()
        val to = runCatching { LocalDateTime.parse(av["end_date"].str()) }.getOrNull()
        if (from == null || to == null || !to.isAfter(from)) fail(422, "Validation failed: availability needs start_date before end_date", "ValidationError")
        obj("cars" to cars.filter { c ->
            val lat = c["lat"].dbl()!!
            val lng = c["lng"].dbl()!!
            lat in minOf(a.lat, b.lat)..maxOf(a.lat, b.lat) && lng in minOf(a.lng, b.lng)..maxOf(a.lng, b.lng)
        }.map { c ->
            val pl = Geo.nearest(Pt(c["lat"].dbl()!!, c["lng"].dbl()!!))
            obj("id" to c["id"], "web_address" to "${Settings.carSharingUrl}/cars/${c["id"]}",
                "location" to obj("lat" to c["lat"], "lng" to c["lng"], "country" to "EE", "county" to "Harju", "city" to "Tallinn", "address" to pl.name),
                "car_details" to obj("brand" to c["brand"], "model" to c["model"], "make_year" to c["make_year"], "car_type" to c["car_type"],
                    "fuel_type" to c["fuel_type"], "gearbox_type" to c["gearbox_type"], "rating" to c["rating"]),
                "pricing" to obj("daily_price" to c["daily"], "weekly_price" to c["weekly"], "monthly_price" to c["monthly"], "currency" to "EUR"))
        })
    }
    api(Post, "/api/users/sync") {
        val email = body["username"].str()?.trim().orEmpty()
        val password = body["password"].str().orEmpty()
        if (email.isEmpty()) fail(422, "Validation failed: \"username\" is not allowed to be empty", "ValidationError")
        if (password.isEmpty()) fail(422, "Validation failed: \"password\" is not allowed to be empty", "ValidationError")
        val acc = S.carAccounts[email.lowercase()]?.takeIf { it.first == password } ?: fail(404, "User not found, check username and password", "NotFound")
        user.wpUserId = acc.second
        obj("result" to "ok", "wp_user_id" to acc.second)
    }
    api(Post, "/api/users/register") {
        fun req(o: JsonObject, k: String, label: String = k) = o[k].str()?.trim()?.takeIf { it.isNotEmpty() } ?: fail(422, "$label is required", "ValidationError")
        val first = req(body, "first_name", "First name")
        req(body, "last_name", "Last name")
        val code = req(body, "personal_code", "Personal code")
        val dob = runCatching { LocalDate.parse(req(body, "date_of_birth", "Date of birth")) }.getOrNull() ?: fail(422, "Date of birth must be YYYY-MM-DD", "ValidationError")
        val email = req(body, "email", "E-mail").lowercase()
        req(body, "phone_no", "Phone number")
        val addr = body["address"].obj()
        listOf("country" to "Country", "city" to "City", "street" to "Street", "house_no" to "House number").forEach { (k, l) -> req(addr, k, l) }
        val lic = body["drivers_license"].obj()
        req(lic, "license_no", "Driving licence number")
        req(lic, "issuing_country", "Licence issuing country")
        val licExp = runCatching { LocalDate.parse(req(lic, "expiration_date", "Licence expiry date")) }.getOrNull() ?: fail(422, "Licence expiry date must be YYYY-MM-DD", "ValidationError")
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) fail(422, "Invalid e-mail address", "ValidationError")
        if (!Regex("\\d{11}").matches(code)) fail(422, "Personal code must have 11 digits", "ValidationError")
        if (dob.plusYears(18).isAfter(LocalDate.now())) fail(422, "You must be at least 18 years old", "ValidationError")
        if (licExp.isBefore(LocalDate.now())) fail(422, "The driving licence has expired", "ValidationError")
        if (email in S.carAccounts) fail(422, "An account with this e-mail already exists", "ValidationError")
        val password = hex(8)
        val id = S.nextId()
        S.carAccounts[email] = password to id
        user.wpUserId = id
        println("car-sharing account for $email ($first): password $password")
        obj("result" to "ok", "wp_user_id" to id)
    }
    get("/cars/{id}") {
        val c = cars.firstOrNull { it["id"].str() == call.parameters["id"] }
        val html = if (c == null) "<p>Not found</p>" else
            "<h1>${esc(c["brand"].str())} ${esc(c["model"].str())}</h1><p>${c["make_year"].str()}, ${esc(c["fuel_type"].str())}, " +
                "${esc(c["gearbox_type"].str())}</p><p>${c["daily"].str()} EUR / day</p>"
        call.respondText(page("Car", html).text, ContentType.Text.Html)
    }
    get("/login") {
        val claims = Jwt.verify(call.request.queryParameters["token"])
        val back = call.request.queryParameters["redirect_url"] ?: "/"
        val html = if (claims == null) "<p>The sign-in link has expired.</p>" else
            "<p>Signed in (car-sharing user ${claims["autolevi_wp_user_id"].str() ?: "not linked"}).</p><p><a href=\"${esc(back)}\">Continue</a></p>"
        call.respondText(page("Car sharing", html).text, ContentType.Text.Html)
    }
    get("/") { call.respondText(page("Car sharing", "<h1>Car sharing</h1><p>${cars.size} cars in Tallinn.</p>").text, ContentType.Text.Html) }
}

// =============================================================================================
// Card gateway (own port, so its pages do not contain the app's base URL).
private fun Route.gateway() {
    api(Post, "/mobile/card-details", auth = false) {
        val pc = S.pendingCards[body["payment_reference"].str()] ?: fail(404, "Unknown payment reference", "NotFound")
        val auth = bearer(call)
        if (auth != pc.accessToken && body["mobile_access_token"].str()?.removePrefix("Bearer")?.trim() != pc.accessToken)
            fail(401, "Invalid mobile access token", "Unauthorized")
        val cc = body["cc_details"].obj()
        val number = cc["cc_number"].str().orEmpty().filter { it.isDigit() }
        val month = cc["month"].str()?.toIntOrNull()
        val year = cc["year"].str()?.toIntOrNull()?.let { if (it < 100) 2000 + it else it }
        val error = when {
            number.length !in 12..19 || !luhn(number) -> 4024 to "Invalid card number"
            month == null || month !in 1..12 || year == null -> 4025 to "Invalid expiry date"
            YearMonth.of(year, month).isBefore(YearMonth.now()) -> 4026 to "The card has expired"
            !Regex("\\d{3,4}").matches(cc["cvc"].str().orEmpty()) -> 4027 to "Invalid CVC"
            cc["holder_name"].str().isNullOrBlank() -> 4028 to "Card holder name is required"
            else -> null
        }
        pc.last4 = number.takeLast(4)
        pc.error = error
        if (error != null) {
            pc.state = "failed"
            return@api obj("payment_state" to "failed", "processing_errors" to listOf(obj("code" to error.first, "message" to error.second)))
        }
        // Visa cards (starting with 4) go through 3-D Secure; others are authorised at once.
        if (number.startsWith("4")) pc.state = "waiting_for_3ds_response" else settle(pc)
        obj("payment_state" to pc.state)
    }
    api(Get, "/3ds/{ref}", auth = false) {
        val pc = S.pendingCards[p("ref")] ?: fail(404, "Unknown payment", "NotFound")
        page("3-D Secure", "<h2>Confirm your card</h2><p>Card ending in ${esc(pc.last4)} is being added.</p>" +
            "<form method=\"post\"><button name=\"action\" value=\"confirm\">Confirm</button> " +
            "<button name=\"action\" value=\"decline\">Decline</button></form>")
    }
    post("/3ds/{ref}") {
        val action = call.receiveParameters()["action"]
        val ref = call.parameters["ref"]
        synchronized(S) {
            val pc = S.pendingCards[ref]
            if (pc != null && pc.state == "waiting_for_3ds_response") {
                if (action == "confirm") settle(pc) else { pc.state = "failed"; pc.error = 4030 to "3-D Secure authentication declined" }
            }
        }
        call.respondRedirect("${Settings.restUrl}/payments/return?payment_reference=$ref")
    }
}

private fun settle(pc: PendingCard) {
    val card = Card(S.nextId(), pc.last4!!)
    pc.user.cards += card
    pc.cardId = card.id
    pc.state = "settled"
    println("card ending in ${card.last4} added for ${pc.user.phone}")
}

private fun luhn(n: String) = n.reversed().mapIndexed { i, c ->
    val d = c - '0'
    if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
}.sum() % 10 == 0
