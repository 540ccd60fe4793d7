/*
 * Keeps one in-process registry that maps integer event keys to ordered lists of observers.
 * addObserver files an observer under each key it is given. broadcast looks up the event's own key
 * and calls those observers synchronously on the caller's thread. removeObserver takes an observer
 * out of every key's list. All three functions share the single observers map.
 */
package com.quasavio.ee.event

import com.quasavio.ee.util.log.L

object Events {
    /**
     * The keys work out to permissionGranted 1 and driverVisibilityChanged 2, then taskTaken 3
     * through visitedPoint 11 and driverCompletedTask 12, so each key is distinct. totalEvents
     * evaluates to 13.
     */
    val permissionGranted = 1
    val driverVisibilityChanged = permissionGranted + 1
    val taskTaken = driverVisibilityChanged + 1
    val taskUpdated = driverVisibilityChanged + 2
    val taskDelayed = driverVisibilityChanged + 3
    val taskDriverChanged = driverVisibilityChanged + 4
    val taskTaxiArrived = driverVisibilityChanged + 5
    val taskTaxiIsWaiting = driverVisibilityChanged + 6
    val taskClientBoarded = driverVisibilityChanged + 7
    val taskRemoved = driverVisibilityChanged + 8
    val visitedPoint = driverVisibilityChanged + 9
    private var totalEvents = driverVisibilityChanged + 11
    val driverCompletedTask = driverVisibilityChanged + 10
    /**
     * The map keeps keys in insertion order. Each list holds an observer at most once and in the
     * order it was registered.
     */
    private val observers = LinkedHashMap<Int, MutableList<Observer>>()

    /**
     * Calling this with no keys only logs. An observer that is already present under a key, by
     * equals, is not added again.
     */
    fun addObserver(observer: Observer, vararg keys: Int) {
        L.d("Events", "addObserver[keys:${keys.joinToString(",")}][observer:${observer::class.java.simpleName}]")
        keys.forEach { key ->
            if (!observers.containsKey(key)) {
                observers[key] = mutableListOf()
            }
            observers[key]!!.also {
                if (!it.contains(observer)) {
                    it.add(observer)
                }
            }
        }
    }

    fun broadcast(event: Event) {
        L.d("Events", "broadcast[event:${event::class.java.simpleName}]")
        // An event whose key has no list is dropped silently, and observers run in the order they
        // were registered.
        observers[event.key]?.forEach { it.onEventReceived(event) }
    }

    /**
     * The observer is removed from every key's list, but the lists stay in the map even when they
     * become empty.
     */
    fun removeObserver(observer: Observer) {
        L.d("Events", "removeObserver[observer:${observer::class.java.simpleName}]")
        for (key in observers.keys) {
            observers[key]?.remove(observer)
        }
    }
}
