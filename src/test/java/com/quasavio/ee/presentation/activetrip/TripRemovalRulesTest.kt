/*
 * Verifies that TripViewViewModel reacts to a broadcast TaskRemovedEvent. A cancel reason sets
 * tripRemoved and leaves tripFinished unset, while the completed reason sets tripFinished.
 */
package com.quasavio.ee.presentation.activetrip

import android.os.Looper
import com.quasavio.ee.App
import com.quasavio.ee.event.Events
import com.quasavio.ee.event.TaskRemovedEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TripRemovalRulesTest {

    /** A trip removed because it was completed finishes the trip screen; any other removal (driver's or client's cancel) removes it. */
    @Test
    fun onlyTheCompletedReasonFinishesTheTrip() {
        val vm = TripViewViewModel(App.serviceProvider.activeTrip())
        Events.broadcast(TaskRemovedEvent(TaskRemovedEvent.reasonTaskCancelled))
        // The main looper is idled after each broadcast so that work posted to the main thread
        // runs before the values are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, vm.tripRemoved.value)
        // After a cancel, tripFinished must still be null, not false.
        assertNull(vm.tripFinished.value)

        Events.broadcast(TaskRemovedEvent(TaskRemovedEvent.reasonTaskCompleted))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, vm.tripFinished.value)
    }
}
