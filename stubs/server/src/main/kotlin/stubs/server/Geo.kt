/*
 * Stand-in for the backend's maps side (geocoding, address search, routing), which can't be had
 * here: a small gazetteer of Tallinn streets and places (places.json), straight-line routes with
 * haversine distances, and encoded polylines (1e5).
 */
package stubs.server

import java.text.Normalizer
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt

data class Pt(val lat: Double, val lng: Double)

class Place(val id: String, val name: String, val kind: String, val district: String, val pt: Pt)

object Geo {
    val center = Pt(59.4370, 24.7536)
    /** Average city speed used for durations and arrival estimates. */
    const val SPEED_MPS = 30 / 3.6

    private val data = json.parseToJsonElement(javaClass.getResource("/places.json")!!.readText()).obj()
    val places = data["places"].arr().map {
        val o = it.obj()
        Place(o["id"].str()!!, o["name"].str()!!, o["kind"].str()!!, o["district"].str()!!, Pt(o["lat"].dbl()!!, o["lng"].dbl()!!))
    }
    val scooters = data["scooters"].arr().map { Pt(it.obj()["lat"].dbl()!!, it.obj()["lng"].dbl()!!) }

    fun meters(a: Pt, b: Pt): Double {
        val r = 6371000.0
        val dLat = Math.toRadians(b.lat - a.lat)
        val dLng = Math.toRadians(b.lng - a.lng)
        val h = sin(dLat / 2).let { it * it } + cos(Math.toRadians(a.lat)) * cos(Math.toRadians(b.lat)) * sin(dLng / 2).let { it * it }
        return 2 * r * asin(sqrt(h))
    }

    fun routeMeters(points: List<Pt>) = points.zipWithNext { a, b -> meters(a, b) }.sum()

    fun lerp(a: Pt, b: Pt, t: Double) = Pt(a.lat + (b.lat - a.lat) * t, a.lng + (b.lng - a.lng) * t)

    /** Google encoded-polyline format, precision 1e5. */
    fun encode(points: List<Pt>): String {
        val sb = StringBuilder()
        var pLat = 0L
        var pLng = 0L
        fun put(v: Long) {
            var x = if (v < 0) (v shl 1).inv() else v shl 1
            while (x >= 0x20) { sb.append(((0x20 or (x and 0x1f).toInt()) + 63).toChar()); x = x shr 5 }
            sb.append((x + 63).toInt().toChar())
        }
        for (p in points) {
            val lat = (p.lat * 1e5).roundToLong()
            val lng = (p.lng * 1e5).roundToLong()
            put(lat - pLat); put(lng - pLng)
            pLat = lat; pLng = lng
        }
        return sb.toString()
    }

    /** The straight legs between the points, with a vertex every ~250 m so the line can be followed. */
    fun densify(points: List<Pt>): List<Pt> {
        if (points.size < 2) return points
        val out = mutableListOf(points.first())
        for ((a, b) in points.zipWithNext()) {
            val n = maxOf(1, (meters(a, b) / 250).toInt())
            for (i in 1..n) out += lerp(a, b, i.toDouble() / n)
        }
        return out
    }

    private fun norm(s: String) = Normalizer.normalize(s.lowercase(), Normalizer.Form.NFD).replace(Regex("\\p{M}"), "")

    class Hit(val place: Place, val house: String?) {
        val placeId get() = if (house == null) place.id else "${place.id}:$house"
        val main get() = if (house == null) place.name else "${place.name} $house"
        val secondary get() = "${place.district}, Tallinn"
        val formatted get() = "$main, ${place.district}, Tallinn, Estonia"
    }

    /** Places whose name words start with every word of the query; a trailing number is a house number. */
    fun search(query: String?, near: Pt?): List<Hit> {
        val words = norm(query.orEmpty()).split(Regex("[\\s,]+")).filter { it.isNotBlank() }
        val house = words.lastOrNull()?.takeIf { w -> w.first().isDigit() }
        val terms = if (house != null) words.dropLast(1) else words
        if (terms.isEmpty()) return emptyList()
        val hits = places.filter { p ->
            val nameWords = norm("${p.name} ${p.district}").split(Regex("[\\s-]+"))
            terms.all { t -> nameWords.any { it.startsWith(t) } }
        }
        val from = near ?: center
        return hits.sortedBy { meters(from, it.pt) }.take(10).map { Hit(it, house?.takeIf { _ -> it.kind == "street" }) }
    }

    fun byPlaceId(placeId: String): Hit? {
        val id = placeId.substringBefore(':')
        val house = placeId.substringAfter(':', "").ifBlank { null }
        return places.firstOrNull { it.id == id }?.let { Hit(it, house) }
    }

    fun nearest(p: Pt) = places.minBy { meters(p, it.pt) }

    /** A point is served when it lies within 40 km of the city centre. */
    fun served(p: Pt) = meters(center, p) < 40_000
}
