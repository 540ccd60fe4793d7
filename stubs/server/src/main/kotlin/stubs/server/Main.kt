/*
 * Stand-in for the ride-hailing backend, which can't be had here: the REST API (app settings,
 * sign-up/sign-in with an SMS PIN and JWTs, profile, geocoding, categories and prices, trips,
 * payments, promo, deals, tokens and marketplace), the Socket.IO v4 server on namespace /klient,
 * the car-sharing API and the card gateway with its 3-D Secure page. State lives in memory; drivers
 * are simulated. Binds a loopback address only (BIND_HOST, 127.0.0.1 by default), plain HTTP. Settings: see Settings below and README.md.
 */
package stubs.server

import io.ktor.server.cio.CIO
import io.ktor.server.engine.connector
import io.ktor.server.engine.embeddedServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.system.exitProcess

/** Every setting is read from a -D system property first, then from the environment. */
object Settings {
    private fun get(name: String, default: String) = System.getProperty(name) ?: System.getenv(name) ?: default

    /** A loopback address of this machine (127.0.0.1 unless set). */
    val BIND_HOST = get("BIND_HOST", "127.0.0.1")
    /** Host the app uses to reach this machine; it goes into URLs the server hands out. */
    val publicHost = get("PUBLIC_HOST", BIND_HOST)
    val restPort = get("REST_PORT", "8080").toInt()
    val socketPort = get("SOCKET_PORT", "8081").toInt()
    val carSharingPort = get("CAR_SHARING_PORT", "8082").toInt()
    val gatewayPort = get("GATEWAY_PORT", "8083").toInt()
    /** Seconds between simulated driver steps. */
    @Volatile var stepSeconds = get("STEP_SECONDS", "5").toDouble()
    // these five can also be changed while running: POST /admin/settings (see README.md)
    @Volatile var accessTtl = get("ACCESS_TTL_SECONDS", "3600").toLong()
    @Volatile var refreshTtl = get("REFRESH_TTL_SECONDS", "2592000").toLong()
    @Volatile var minAppVersion = get("MIN_APP_VERSION", "3.0.0")
    /** How long a search's fixprice_hash holds. */
    @Volatile var fixPriceTtl = get("FIXPRICE_TTL_SECONDS", "600").toLong()

    val restUrl get() = "http://$publicHost:$restPort"
    val carSharingUrl get() = "http://$publicHost:$carSharingPort"
    val gatewayUrl get() = "http://$publicHost:$gatewayPort"
    val stepMillis get() = (stepSeconds * 1000).toLong()
}

fun main() {
    System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", System.getProperty("LOG_LEVEL") ?: "warn")
    try {
        Hub.start()
    } catch (e: Exception) {
        System.err.println("cannot start the socket server on ${Settings.BIND_HOST}:${Settings.socketPort}: $e")
        exitProcess(1)
    }
    println("REST on ${Settings.BIND_HOST}:${Settings.restPort}, socket.io /klient on :${Settings.socketPort}, " +
        "car sharing on :${Settings.carSharingPort}, card gateway on :${Settings.gatewayPort}, step ${Settings.stepSeconds} s")
    embeddedServer(CIO, configure = {
        for (p in listOf(Settings.restPort, Settings.carSharingPort, Settings.gatewayPort)) {
            connector { host = Settings.BIND_HOST; port = p }
        }
    }) { routes() }.let { server ->
        try {
            server.start(wait = true)
        } catch (e: Exception) {
            System.err.println("cannot start the HTTP server: $e")
            exitProcess(1)
        }
    }
}

// ---- JSON helpers -------------------------------------------------------------------------

val json = Json { ignoreUnknownKeys = true }

/** Turns maps, lists and scalars into JSON; map entries whose value is null are left out. */
fun j(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Double -> JsonPrimitive(Math.round(v * 1e7) / 1e7)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.filter { it.value != null }.associate { it.key.toString() to j(it.value) })
    is Iterable<*> -> JsonArray(v.map { j(it) })
    else -> JsonPrimitive(v.toString())
}

fun obj(vararg p: Pair<String, Any?>): Map<String, Any?> = linkedMapOf(*p)

/** Lenient readers: numbers may come quoted, booleans as strings, nulls as absent. */
fun JsonElement?.str(): String? = (this as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
fun JsonElement?.dbl(): Double? = str()?.toDoubleOrNull()
fun JsonElement?.lng(): Long? = dbl()?.toLong()
fun JsonElement?.int(): Int? = dbl()?.toInt()
fun JsonElement?.bool(): Boolean? = str()?.lowercase()?.toBooleanStrictOrNull()
fun JsonElement?.obj(): JsonObject = this as? JsonObject ?: JsonObject(emptyMap())
fun JsonElement?.arr(): List<JsonElement> = this as? JsonArray ?: emptyList()

/** JSON element to plain Java values, for the socket server's Jackson. */
fun JsonElement.plain(): Any? = when (this) {
    is JsonNull -> null
    is JsonObject -> LinkedHashMap<String, Any?>().also { m -> forEach { (k, v) -> m[k] = v.plain() } }
    is JsonArray -> map { it.plain() }
    is JsonPrimitive -> if (isString) content else content.toBooleanStrictOrNull() ?: content.toLongOrNull() ?: content.toDouble()
}

// ---- errors in the shape the app maps: {"status","code","type","name","message","errors"} ----

class ApiError(val status: Int, override val message: String, val name: String = "Error", val code: String = "${status}00") :
    Exception(message) {
    fun body() = """{"status":$status,"code":${JsonPrimitive(code)},"type":"error","name":${JsonPrimitive(name)},""" +
        """"message":${JsonPrimitive(message)},"errors":null}"""
}

fun fail(status: Int, message: String, name: String = "Error", code: String = "${status}00"): Nothing =
    throw ApiError(status, message, name, code)

// ---- JWT (HS256) ----------------------------------------------------------------------------

/**
 * The app decodes the payload segment with android.util.Base64.DEFAULT, which rejects '-' and '_':
 * the payload JSON gets random spaces between tokens (and at the end) until its base64url form has
 * neither and needs no padding.
 */
object Jwt {
    private val random = SecureRandom()
    private val key = ByteArray(32).also { random.nextBytes(it) }
    private val enc = Base64.getUrlEncoder().withoutPadding()
    private const val HEADER = "eyJhbGciOiJIUzI1NiIsInR5cCI6IkpXVCJ9" // {"alg":"HS256","typ":"JWT"}

    fun issue(claims: Map<String, Any?>): String {
        val parts = j(claims).let { it as JsonObject }.entries.map { (k, v) -> "${JsonPrimitive(k)}:$v" }
        repeat(5000) {
            val text = StringBuilder("{")
            parts.forEachIndexed { i, p ->
                if (i > 0) text.append(',')
                text.append(" ".repeat(random.nextInt(3))).append(p)
            }
            text.append('}')
            while (text.toString().toByteArray().size % 3 != 0) text.append(' ')
            val payload = enc.encodeToString(text.toString().toByteArray())
            if ('-' !in payload && '_' !in payload) return "$HEADER.$payload.${sign("$HEADER.$payload")}"
        }
        error("could not encode token payload")
    }

    /** Claims of a well-signed, unexpired token, or null. */
    fun verify(token: String?): JsonObject? {
        val p = token?.trim()?.split('.') ?: return null
        if (p.size != 3 || sign("${p[0]}.${p[1]}") != p[2]) return null
        val claims = runCatching { json.parseToJsonElement(String(Base64.getUrlDecoder().decode(p[1]))).obj() }.getOrNull()
            ?: return null
        return claims.takeIf { (it["exp"].lng() ?: 0) > nowSec() }
    }

    private fun sign(data: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key, "HmacSHA256"))
        return enc.encodeToString(mac.doFinal(data.toByteArray()))
    }
}

fun nowSec() = System.currentTimeMillis() / 1000

/** Money is kept to the cent. */
fun Double.cents() = Math.round(this * 100) / 100.0
