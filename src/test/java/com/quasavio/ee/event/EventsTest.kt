/*
 * Robolectric tests of the two app-wide event buses. Events delivers each event to the observers
 * registered for its key; adding the same observer twice still gives one delivery, and
 * removeObserver stops it. NotificationCenter passes the code and its arguments only to listeners
 * of that code, until they are removed.
 */
package com.quasavio.ee.event

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventsTest {

    /**
     * Keeps every event it receives, so the test can count deliveries.
     */
    private class Recorder : Observer {
        val received = mutableListOf<Event>()
        override fun onEventReceived(event: Event) {
            received.add(event)
        }
    }

    @Test
    fun eventReachesEachObserverOfItsKeyOnceAndNoOtherUntilRemoved() {
        val taken = Recorder()
        val removed = Recorder()
        Events.addObserver(taken, Events.taskTaken)
        // The second add for the same key must not make a second delivery.
        Events.addObserver(taken, Events.taskTaken)
        Events.addObserver(removed, Events.taskRemoved)

        Events.broadcast(TaskTakenEvent(5))
        assertEquals(1, taken.received.size)
        // The observer of another key gets nothing.
        assertEquals(0, removed.received.size)

        // removeObserver is given no key, yet the observer no longer receives taskTaken events.
        Events.removeObserver(taken)
        Events.broadcast(TaskTakenEvent(6))
        assertEquals(1, taken.received.size)
    }

    @Test
    fun notificationCenterDeliversCodeAndArgsToListenersOfThatCode() {
        val got = mutableListOf<Pair<Int, List<Any?>>>()
        val listener = NotificationCenter.Listener { code, args -> got.add(code to args.toList()) }
        val center = NotificationCenter.get()
        center.addObserver(listener, NotificationCenter.locationChanged)

        center.postNotification(NotificationCenter.locationChanged, "here")
        // No listener is registered for this code, so nothing is recorded.
        center.postNotification(NotificationCenter.locationResolutionRequired)
        center.removeObserver(listener)
        center.postNotification(NotificationCenter.locationChanged, "again")

        // Only the first post reached the listener: the second has another code, and the third
        // came after removal.
        assertEquals(listOf(NotificationCenter.locationChanged to listOf<Any?>("here")), got)
    }
}
