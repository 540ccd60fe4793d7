/*
 * Robolectric test of AppDataLoaderServiceImpl built from App's real singletons, with only the
 * trip repository and feedback service replaced by java.lang.reflect.Proxy fakes. Every
 * fetchActiveTrip fails and is counted, and each feedback report is recorded. The load must fail
 * with the active-trip message after exactly three tries and one report.
 */
package com.quasavio.ee.business.loader

import androidx.test.core.app.ApplicationProvider
import com.quasavio.ee.App
import com.quasavio.ee.AppComponent
import com.quasavio.ee.business.feedback.FeedbackService
import com.quasavio.ee.data.trip.TripRepository
import com.quasavio.ee.shared.feature.location.domain.use_case.ReverseGeocodeCoordinates
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDataLoaderServiceImplTest {

    @Test
    fun aFailingActiveTripCallIsTriedThreeTimesReportedAndEndsTheLoad() {
        var fetches = 0
        val reports = mutableListOf<Any?>()
        val trip = App.repositoryProvider.trip
        // Answers false to every fetchActiveTrip and counts it; every other method is forwarded to
        // the real repository, with a null args array passed as an empty one.
        val failingTrip = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(TripRepository::class.java)) { _, m, args ->
            if (m.name == "fetchActiveTrip") { fetches++; false } else m.invoke(trip, *(args ?: emptyArray()))
        } as TripRepository
        // Records only sendAppFeedback's first argument and answers true; any other method returns
        // null.
        val feedback = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FeedbackService::class.java)) { _, m, args ->
            if (m.name == "sendAppFeedback") { reports += args[0]; true } else null
        } as FeedbackService
        val loader = AppDataLoaderServiceImpl(
            ApplicationProvider.getApplicationContext(), App.socketIO, App.locationService, App.repositoryProvider.environment,
            App.repositoryProvider.address, AppComponent.koin.get<ReverseGeocodeCoordinates>(), failingTrip, feedback,
        )
        // runCatching keeps the exception that doLoadAppData throws, so the message can be checked
        // rather than ending the test.
        val error = runBlocking { runCatching { loader.doLoadAppData() } }.exceptionOrNull()
        assertEquals("Failed to fetch active trip!", error?.message)
        assertEquals(3, fetches)
        assertEquals(listOf("GET /api/v3/clients/me/tasks/current error"), reports)
    }
}
