/*
 * Stand-in for the backend's drivers and dispatch, which can't be had here: simulated drivers take
 * requested trips, drive to the pickup, wait, drive the route and finish, one step every
 * STEP_SECONDS, emitting the socket events the app listens to. Deal offers and scheduled-trip
 * assignment are simulated the same way.
 */
package stubs.server

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object Sim {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val step get() = Settings.stepMillis
    private const val MOVES = 4
    /** Auto-search asks only drivers as near as the categories' queue shows (15 km). */
    private const val REACH_METERS = 15_000.0
    /** A driver declines a pickup farther than this from him. */
    private const val DECLINE_METERS = 8_000.0

    private inline fun <T> locked(block: () -> T): T = synchronized(S, block)

    /** Stops a ride whose trip was cancelled while this coroutine waited for the lock. */
    private fun alive(trip: Trip) {
        if (trip.status != "active") throw CancellationException("trip ${trip.id} is ${trip.status}")
    }

    /** A freshly requested trip (state 0): direct request, auto-search, or a scheduled order. */
    fun start(trip: Trip) {
        trip.job = scope.launch {
            if (trip.status == "scheduled") return@launch schedule(trip)
            if (trip.method == 0) {
                val d = trip.requestedDriver!!
                locked {
                    Hub.emit(trip.user, "sending_task", obj("task_id" to trip.id, "driver" to d.id,
                        "dist" to Geo.meters(d.pos, trip.points[0].pt).toInt()))
                }
                delay(step)
                val taken = locked {
                    if (d.free(trip.user.id)) true else {
                        finishUnserved(trip, "request_rejected"); false
                    }
                }
                if (taken) ride(trip, d)
            } else {
                locked { Hub.emit(trip.user, "searching", obj("task_id" to trip.id)) }
                val asked = mutableSetOf<Long>()
                repeat(3) {
                    val d = locked {
                        S.nearestFree(trip.category, trip.points[0].pt, trip.user.id)
                            .firstOrNull { it.id !in asked && Geo.meters(it.pos, trip.points[0].pt) < REACH_METERS }
                    } ?: return@repeat
                    asked += d.id
                    locked { Hub.emit(trip.user, "requesting_driver", autoSearchStatus(trip, d)) }
                    delay(step)
                    val accepted = locked {
                        if (d.free(trip.user.id) && trip.status == "active" && Geo.meters(d.pos, trip.points[0].pt) < DECLINE_METERS) true else {
                            Hub.emit(trip.user, "request_rejected_v2", autoSearchStatus(trip, d)); false
                        }
                    }
                    if (accepted) return@launch ride(trip, d)
                }
                delay(step)
                locked {
                    if (trip.status == "active" && trip.state == 0) {
                        trip.status = "timeout"
                        Hub.emit(trip.user, "request_timeout", obj("task_id" to trip.id))
                    }
                }
            }
        }
    }

    private fun finishUnserved(trip: Trip, event: String) {
        trip.status = "timeout"
        Hub.emit(trip.user, event, obj("task_id" to trip.id))
    }

    private fun autoSearchStatus(trip: Trip, d: Driver) = obj(
        "task" to obj("id" to trip.id),
        "driver" to obj("id" to d.id, "name" to d.name, "location" to obj("lat" to d.pos.lat, "lng" to d.pos.lng)),
        "car" to obj("id" to d.id + 10_000),
    )

    /** Driver [d] has taken [trip]: to the pickup, wait, drive every stop, finish. */
    suspend fun ride(trip: Trip, d: Driver) {
        locked {
            alive(trip)
            d.tripId = trip.id
            d.bookedBy = null
            trip.driver = d
            trip.state = 1
            Hub.emit(trip.user, "task_taken", obj("task_id" to trip.id))
            Hub.emit(trip.user, "refresh_tasks_v2", obj("task_id" to trip.id))
        }
        drive(trip, d, trip.points[0].pt)
        locked {
            alive(trip)
            trip.state = 12
            Hub.emit(trip.user, "in_place", obj("task_id" to trip.id))
        }
        delay(step)
        locked {
            alive(trip)
            trip.state = 3
            trip.startedAt = System.currentTimeMillis()
            trip.points[0].visited = true
            Hub.emit(trip.user, "klient_boarded", obj("task_id" to trip.id))
        }
        while (true) {
            // The route may change on the way (PUT /destination), so the next stop is looked up each time.
            val next = locked { trip.points.firstOrNull { !it.visited } } ?: break
            drive(trip, d, next.pt)
            locked {
                alive(trip)
                next.visited = true
                if (trip.points.any { !it.visited }) Hub.emit(trip.user, "visited_point", obj("id" to next.id))
            }
        }
        locked { alive(trip); complete(trip, d) }
    }

    private suspend fun drive(trip: Trip, d: Driver, to: Pt) {
        val from = locked { d.pos }
        for (i in 1..MOVES) {
            delay(step / MOVES)
            locked {
                alive(trip)
                d.pos = Geo.lerp(from, to, i.toDouble() / MOVES)
                Hub.emit(trip.user, "driver_changed", obj("driver_id" to d.id, "taken_task" to trip.id,
                    "coords" to obj("lat" to d.pos.lat, "lng" to d.pos.lng)))
            }
        }
    }

    private fun complete(trip: Trip, d: Driver) {
        val u = trip.user
        trip.status = "finished"
        trip.finishedAt = System.currentTimeMillis()
        d.tripId = null
        u.bonus = maxOf(0.0, u.bonus - trip.bonusUsed)
        u.lastTripId = trip.id
        u.lastTripFinishedAt = iso(trip.finishedAt!!)
        val earned = Math.round(trip.price) / 10.0
        trip.tokensEarned = earned
        u.tokens += earned
        Hub.emit(u, "task_completed", obj("task_id" to trip.id))
        Hub.emit(u, "tokens_received", obj("amount" to earned, "total" to u.tokens))
    }

    /** Scheduled order: a driver is assigned after a step; the ride starts 15 min before the time. */
    private suspend fun schedule(trip: Trip) {
        delay(step)
        locked {
            val d = S.nearestFree(trip.category, trip.points[0].pt).firstOrNull()
            if (d != null && trip.status == "scheduled") {
                trip.scheduledDriver = d
                Hub.emit(trip.user, "task_assigned", obj("task_id" to trip.id))
                Hub.emit(trip.user, "refresh_scheduled_tasks_list", obj("task_id" to trip.id))
            }
        }
        delay(maxOf(0L, trip.scheduledAt!! - 15 * 60_000 - System.currentTimeMillis()))
        while (true) {
            val d = locked {
                if (trip.status != "scheduled") return
                val d = trip.scheduledDriver?.takeIf { it.free() } ?: S.nearestFree(trip.category, trip.points[0].pt).firstOrNull()
                if (d == null && trip.scheduledDriver != null) {
                    trip.scheduledDriver = null
                    Hub.emit(trip.user, "task_unassigned", obj("task_id" to trip.id))
                }
                if (d != null) {
                    trip.status = "active"
                    Hub.emit(trip.user, "refresh_scheduled_tasks_list", obj("task_id" to trip.id))
                }
                d
            }
            if (d != null) return ride(trip, d)
            delay(step)
        }
    }

    /** A deal need: drivers look at it, then offer; unanswered needs expire after 5 minutes. */
    fun startNeed(need: Need) {
        need.job = scope.launch {
            delay(step)
            locked {
                if (need.state != 1) return@launch
                Hub.emit(need.user, "need_visibility_update", obj("need" to need.json(),
                    "need_stats" to obj("active_viewers" to minOf(3, S.drivers.count { it.free() }))))
            }
            for (k in 0 until 2) {
                delay(step)
                locked { if (need.state == 1) offer(need, if (k == 0) 1.0 else 1.1) }
            }
            val expiry = need.createdAt + 300_000
            while (System.currentTimeMillis() < expiry) {
                delay(1000)
                locked {
                    if (need.state != 1) return@launch
                    need.offers.filter { it.expireAt < System.currentTimeMillis() }.forEach {
                        need.offers.remove(it); S.offers.remove(it.id)
                        Hub.emit(need.user, "need_offer_cancelled", obj("id" to it.id))
                    }
                }
            }
            locked {
                if (need.state == 1) {
                    need.state = 9
                    Hub.emit(need.user, "need_expired", need.json())
                }
            }
        }
    }

    /** A free driver not yet offering answers the need at its price times [factor]. */
    fun offer(need: Need, factor: Double) {
        val trip = S.trips[need.referenceId.toLongOrNull()] ?: return
        val d = S.nearestFree(trip.category, need.pt).firstOrNull { d -> need.offers.none { it.driver === d } } ?: return
        val now = System.currentTimeMillis()
        val o = Offer(S.nextId(), need.id, d, Math.round(need.price * factor * 10) / 10.0, now, now + 60_000)
        need.offers += o
        S.offers[o.id] = o
        Hub.emit(need.user, "need_offer_created", offerJson(o))
    }

    fun offerJson(o: Offer) = obj(
        "id" to o.id, "need_id" to o.needId, "owner_id" to o.driver.login, "price" to o.price,
        "created_at" to iso(o.createdAt), "expire_at" to iso(o.expireAt),
        "data" to obj("props" to obj(
            "driver" to obj("name" to o.driver.name, "languages" to o.driver.languages),
            "car" to obj("taxi_company" to obj("id" to 1, "title" to "City Taxi")),
            "estimation" to S.needs[o.needId]?.let { n ->
                val m = Geo.meters(o.driver.pos, n.pt)
                obj("time_seconds" to (m / Geo.SPEED_MPS).toLong(), "distance_meters" to m.toInt())
            },
        )),
    )

    /** Runs [block] under the lock one step from now. */
    fun later(block: () -> Unit) {
        scope.launch { delay(step); locked(block) }
    }

    fun launchRide(trip: Trip, d: Driver) {
        trip.job?.cancel()
        trip.job = scope.launch { ride(trip, d) }
    }
}
