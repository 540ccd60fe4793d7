/*
 * Robolectric test of TripRepositoryImpl's rule for when the requested trip becomes the active
 * one. A fetch that answers state 0 makes task 5 the requested trip. handleTripTaken then rejects
 * states 13 and 0, and accepts state 1.
 */
package com.quasavio.ee.data.trip

import com.google.gson.Gson
import com.quasavio.ee.data.entity.CurrentTaskEntity
import com.quasavio.ee.data.network.ApiServiceImpl
import com.quasavio.ee.data.network.RecordingTgApi
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TripRepositoryRulesTest {
    private fun task(state: Int) = """{"task":{"id":5,"state_id":$state}}"""

    /** The requested trip becomes the running one only in a state above 0 other than 13 (a deal need). */
    @Test
    fun onlyARunningStateTakesTheRequestedTrip() = runTest {
        // The fetch sees task 5 in state 0, so it stores task 5 only as the requested trip.
        val repo = TripRepositoryImpl(ApiServiceImpl(RecordingTgApi { "[${task(0)}]" }))
        repo.fetchActiveTrip()
        assertEquals(5L, repo.requestingTripId())

        // Same task id, but 13 is excluded by the rule above, so the trip is not taken.
        assertFalse(repo.handleTripTaken(Gson().fromJson(task(13), CurrentTaskEntity::class.java)))
        assertFalse(repo.handleTripTaken(Gson().fromJson(task(0), CurrentTaskEntity::class.java)))
        // State 1 is above 0 and not 13, so task 5 becomes the active trip.
        assertTrue(repo.handleTripTaken(Gson().fromJson(task(1), CurrentTaskEntity::class.java)))
        assertEquals(5L, repo.activeTripId())
    }
}
