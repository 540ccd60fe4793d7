/*
 * Robolectric test that EnvironmentRepositoryImpl stores the last pickup address and the selected
 * category in SharedPrefsManager. A second instance on the same preferences, standing for a
 * restart, must read them back. An address with a blank street and a null category must not
 * overwrite what is stored.
 */
package com.quasavio.ee.data.environment

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.maps.model.LatLng
import com.quasavio.ee.manager.SharedPrefsManager
import com.quasavio.ee.models.Address
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EnvironmentRepositoryImplTest {
    private val prefs = SharedPrefsManager.getInstance(ApplicationProvider.getApplicationContext<Context>())

    @Test
    fun validPickupAndCategorySurviveARestartWhileInvalidOnesAreIgnored() {
        val first = EnvironmentRepositoryImpl(prefs)
        assertNull(first.lastTaskPickAddress.value)
        assertNull(first.selectedCategory.value)

        first.updateLastTaskPickAddress(Address("Main 1", "Town", LatLng(59.5, 24.75), "p1"))
        // The blank street " " makes this address be ignored, so "Main 1" stays.
        first.updateLastTaskPickAddress(Address(" ", "Elsewhere", LatLng(1.0, 2.0), null))
        first.updateSelectedCategory(4)
        // Null clears the live value but is not written, so the restart below still reads 4.
        first.updateSelectedCategory(null)
        assertNull(first.selectedCategory.value)

        // A new instance has only the preferences to read from, as after a restart.
        val restarted = EnvironmentRepositoryImpl(prefs)
        assertEquals(Address("Main 1", "Town", LatLng(59.5, 24.75), "p1"), restarted.lastTaskPickAddress.value)
        assertEquals(4L, restarted.selectedCategory.value)
    }
}
