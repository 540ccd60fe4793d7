/*
 * Stand-in for the ride-hailing backend's data (users, fleet, tariffs, trips, needs, cards, tokens,
 * marketplace), which can't be had here: plain in-memory objects guarded by one lock (S).
 */
package stubs.server

import java.security.SecureRandom
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.concurrent.atomic.AtomicLong
import kotlin.random.Random

val rnd = SecureRandom()
val CURRENCY = obj("id" to 1, "name" to "Euro", "code" to "EUR", "sign" to "€")
private val dbTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
fun dbTime(ms: Long): String = dbTime.format(Instant.ofEpochMilli(ms))
fun iso(ms: Long): String = Instant.ofEpochMilli(ms).toString()
fun digits(n: Int) = (1..n).joinToString("") { rnd.nextInt(10).toString() }
fun hex(n: Int) = (1..n).joinToString("") { "0123456789abcdef"[rnd.nextInt(16)].toString() }

class Card(val id: Long, val last4: String)

class Company(val id: Long, val name: String, val reasons: List<String>)

class User(val id: Long, val phone: String) {
    var lang = "et"
    var pin: String? = null
    var pinExpires = 0L
    var pinAttempts = 0
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    var favouriteMethod: String? = null
    var favouriteCard: String? = null
    val prefs = mutableMapOf<String, Map<String, Boolean>>()
    val acceptedAgreements = mutableSetOf<Long>()
    var deletionRequestedAt: Long? = null
    var fcmToken: String? = null
    val cards = mutableListOf<Card>()
    val favourites = linkedSetOf<Long>()
    var bonus = 0.0
    val promos = mutableListOf<Pair<Promo, Long>>()
    var tokens = 0.0
    var koos: Map<String, Any?>? = null
    val noticesViewed = mutableSetOf<Int>()
    var wpUserId: Long? = null
    var lastTripId: Long? = null
    var lastTripFinishedAt: String? = null
    var sessionId = hex(24)
    var location: Pt? = null
}

class Category(
    val id: Long, val flag: String, val title: String, val description: String, val position: Int,
    val fareStart: Double, val fareKm: Double, val minute: Double, val minCost: Double,
    val deal: Boolean = false, val fleet: Long = id,
    /** The app's category_type: 1 rides, 2 deliveries (asked for with app_category_types [2]). */
    val type: Int = 1,
) {
    /** Price of a route: start + per km + per minute at city speed, never below the minimum. */
    fun price(meters: Double): Double {
        val p = fareStart + fareKm * meters / 1000 + minute * meters / Geo.SPEED_MPS / 60
        return Math.round(maxOf(minCost, p) * 10) / 10.0
    }

    fun tariffJson(meters: Double?, bonus: Double) = obj(
        "id" to id * 10, "fare_start" to fareStart, "fare_km" to fareKm, "fare_paid_wait_time" to minute * 60,
        "time_tariff_minute" to minute, "hour_tariff" to minute * 60, "time_tariff_always_on" to false,
        "min_final_cost" to minCost, "min_final_cost_enabled" to true,
        "fixed_price" to meters?.let { maxOf(0.0, price(it) - bonus) }, "full_price" to meters?.let { price(it) },
        "starting_from" to if (meters == null) minCost else null, "currency" to CURRENCY,
    )
}

class Driver(
    val id: Long, val login: String, val name: String, val phone: String, val category: Long,
    val car: String, val plate: String, var pos: Pt,
) {
    var tripId: Long? = null
    var bookedBy: Long? = null
    var bookedUntil = 0L
    val languages = listOf("et", "en", "ru").take(1 + (id % 3).toInt())
    fun free(forUser: Long? = null) = tripId == null && (bookedBy == null || bookedBy == forUser || bookedUntil < System.currentTimeMillis())
}

class Waypoint(val id: Long, var pt: Pt, var address: String?, var placeId: String?, var visited: Boolean = false)

class Trip(val id: Long, val user: User, var points: List<Waypoint>, val category: Category, val method: Int) {
    /** 0 asking, 13 draft, 1 taken, 12 driver in place, 3 client on board. */
    var state = 0
    /** active, scheduled, finished, klient_canceled, driver_canceled, timeout, deleted */
    var status = "active"
    var driver: Driver? = null
    var scheduledDriver: Driver? = null
    var requestedDriver: Driver? = null
    var price = 0.0
    var fullPrice = 0.0
    var bonusUsed = 0.0
    var paymentTypeId = 0
    var paymentFilter: Map<String, Any?> = obj("payment_method" to "cash")
    var comment: String? = null
    var scheduledAt: Long? = null
    val createdAt = System.currentTimeMillis()
    var startedAt: Long? = null
    var finishedAt: Long? = null
    var tips: Double? = null
    var score: Int? = null
    var ratingSent = false
    var cancelFee = 0.0
    var tokensEarned: Double? = null
    var needId: Long? = null
    var hiddenFromHistory = false
    var job: kotlinx.coroutines.Job? = null
    val odrdTripId = hex(24)
    val notes = mutableListOf<String>()

    fun pts() = points.map { it.pt }
    fun meters() = Geo.routeMeters(pts())
    fun tipsUntil() = (finishedAt ?: 0) + 24 * 3600_000L
}

class Offer(val id: Long, val needId: Long, val driver: Driver, val price: Double, val createdAt: Long, val expireAt: Long)

class Need(
    val id: Long, val user: User, var price: Double, val initialPrice: Double, val currency: String,
    val referenceId: String, val pt: Pt, val type: Int, val comment: String?,
) {
    /** 1 confirmed, 2 offer accepted, 3 done, 9 expired or deleted (gone) */
    var state = 1
    val createdAt = System.currentTimeMillis()
    val offers = mutableListOf<Offer>()
    var job: kotlinx.coroutines.Job? = null
    fun json() = obj("id" to id, "price" to price, "initial_price" to initialPrice, "currency" to currency,
        "reference_id" to referenceId, "type" to type, "data" to obj("comment" to comment))
}

class Promo(val id: Long, val code: String, val title: String, val description: String, val bonus: Double, val days: Int)

class MarketOrder(val id: Long, val ownerId: Long, val ownerPhone: String, val type: Int, var price: Double, var amount: Double?)

/** A chat channel (cid "type:id") as the chat service keeps it; members and senders are chat user ids ("client<user id>"). */
class ChatChannel(val type: String, val id: String, val createdBy: String, val members: List<String>, val extra: Map<String, Any?>) {
    val createdAt = System.currentTimeMillis()
    val messages = mutableListOf<Map<String, Any?>>()
    /** How many of [messages] each member has read. */
    val read = mutableMapOf<String, Int>()
}

class Transfer(val id: String, val from: User, val phone: String, val name: String, val amount: Double, val code: String, val expires: Long)

class PendingCard(val ref: String, val user: User, val accessToken: String) {
    var state = "initial"
    var cardId: Long? = null
    var last4: String? = null
    var error: Pair<Int, String>? = null
}

/** All state. Every change happens under synchronized(S). */
object S {
    private val seq = AtomicLong(1000)
    fun nextId() = seq.incrementAndGet()

    val users = mutableMapOf<Long, User>()
    val usersByPhone = mutableMapOf<String, User>()
    val trips = linkedMapOf<Long, Trip>()
    val needs = mutableMapOf<Long, Need>()
    val offers = mutableMapOf<Long, Offer>()
    val orders = linkedMapOf<Long, MarketOrder>()
    val transfers = mutableMapOf<String, Transfer>()
    val chats = linkedMapOf<String, ChatChannel>()
    val pendingCards = mutableMapOf<String, PendingCard>()
    /** fixprice_hash -> quote (user, route, prices per category, time). */
    class Quote(val userId: Long, val route: List<Pt>, val prices: Map<Long, Pair<Double, Double>>, val at: Long)
    val quotes = mutableMapOf<String, Quote>()
    /** car-sharing accounts by e-mail: (password, wp user id) */
    val carAccounts = mutableMapOf<String, Pair<String, Long>>()

    val categories = listOf(
        Category(1, "econom", "Economy", "Everyday rides at a good price", 1, 2.0, 0.6, 0.15, 4.0),
        Category(2, "comfort", "Comfort", "Newer, roomier cars", 2, 2.5, 0.8, 0.2, 5.0),
        Category(3, "minivan", "Minivan", "Up to 6 passengers", 3, 3.5, 1.0, 0.25, 7.0),
        Category(4, "premium", "Premium", "Business-class cars", 4, 5.0, 1.5, 0.35, 10.0),
        Category(5, "econom", "Name your price", "Offer a price, drivers answer", 5, 2.0, 0.6, 0.15, 4.0, deal = true, fleet = 1),
        // a delivery is offered a price like a deal (need type 2); Economy drivers carry the parcels
        Category(6, "delivery", "Delivery", "Send a parcel across town", 6, 2.0, 0.6, 0.15, 4.0, deal = true, fleet = 1, type = 2),
    )

    val agreements = mapOf(
        1L to obj("id" to 1L, "title" to "Terms of use", "version" to "2024.1", "restrict_access_if_not_accepted" to true,
            "content" to "<h1>Terms of use</h1><p>Rides are ordered from independent drivers. Prices shown before the order are final " +
                "for fixed-price orders. Cancelling after the driver has arrived may be charged.</p>"),
        7L to obj("id" to 7L, "title" to "Delivery terms", "version" to "1", "is_delivery_agreement" to true,
            "content" to "<h1>Delivery</h1><p>Parcels are carried by independent drivers. No cash, valuables or dangerous goods.</p>"),
        6L to obj("id" to 6L, "title" to "Token marketplace terms", "version" to "1", "is_token_agreement" to true,
            "content" to "<h1>Token agreement</h1><p>Tokens are earned with rides and can be sent to, bought from or sold to other users. " +
                "Orders are placed between users; the service only lists them. Your phone number is shown only to users who ask about your order.</p>"),
    )

    val promoCodes = listOf(
        Promo(1, "WELCOME10", "Welcome", "10 € credit for your next rides", 10.0, 30),
        Promo(2, "RIDE5", "Ride more", "5 € credit for your next ride", 5.0, 14),
    )

    val drivers: List<Driver> = run {
        val r = Random(7)
        val names = listOf("Andres Tamm", "Kati Saar", "Mart Kask", "Liis Mägi", "Peeter Rebane", "Tiina Ilves",
            "Jaan Lepp", "Kristi Koppel", "Toomas Sepp", "Maria Kuusk", "Rein Pärn", "Anu Vaher")
        val cars = listOf("Toyota Prius", "Toyota Corolla", "Skoda Octavia", "Kia Niro", "Toyota Auris", "Hyundai Ioniq",
            "VW Passat", "Skoda Superb", "Toyota Sienna", "VW Caravelle", "Mercedes E", "BMW 5")
        val cats = listOf(1L, 1L, 1L, 1L, 2L, 2L, 2L, 1L, 3L, 3L, 4L, 4L)
        names.indices.map { i ->
            val pos = Pt(Geo.center.lat + (r.nextDouble() - 0.5) * 0.05, Geo.center.lng + (r.nextDouble() - 0.5) * 0.1)
            Driver(300L + i, "driver${300 + i}", names[i], "+3725${5100000 + i * 7919}", cats[i], cars[i],
                "${100 + i * 37}${"ABCDEFGHJKLMNPRSTU"[i]}${"KLMNPRST"[i % 8]}${"ABCDEF"[i % 6]}", pos)
        }
    }

    init {
        // A car-sharing account made on the partner's own site, to be linked from the app.
        carAccounts["kati.saar@example.com"] = "autolevi-7" to nextId()
        // Orders placed by other (simulated) token holders.
        listOf(Triple(0, 0.92, 50.0), Triple(1, 1.05, 20.0), Triple(1, 1.10, null), Triple(0, 0.88, 100.0)).forEachIndexed { i, (t, p, a) ->
            val owner = drivers[i]
            val id = nextId()
            orders[id] = MarketOrder(id, -owner.id, owner.phone, t, p, a)
        }
    }

    /** Companies with a ride contract, by their staff's e-mail domain. */
    val companies = mapOf("acme.example" to Company(77, "ACME business", listOf("Client meeting", "Airport transfer", "Office errand")))

    fun category(id: Long?) = categories.firstOrNull { it.id == id }
    fun trip(user: User, id: Long): Trip = trips[id]?.takeIf { it.user === user } ?: fail(404, "Trip not found", "NotFound")
    fun activeTrip(user: User) = trips.values.lastOrNull { it.user === user && it.status == "active" }
    fun need(user: User, id: Long): Need = needs[id]?.takeIf { it.user === user && it.state != 9 } ?: fail(404, "Need has expired", "NeedExpired")

    /** Free drivers of a category's fleet nearest to a point. */
    fun nearestFree(cat: Category, p: Pt, user: Long? = null) =
        drivers.filter { it.category == cat.fleet && it.free(user) }.sortedBy { Geo.meters(it.pos, p) }

    fun userByPhone(phone: String) = usersByPhone[phone]
}
