/*
 * Robolectric test of DriverRepositoryImpl on a RecordingTgApi that answers a search with two
 * categories. It checks the sort order, the per-category queue, fix-price hash and busy state, and
 * hiding drivers by login. A refresh of one category must show its hidden drivers again. A full
 * refresh with autosearch off must store no categories.
 */
package com.quasavio.ee.data.drivers

import com.google.android.gms.maps.model.LatLng
import com.quasavio.ee.data.network.ApiServiceImpl
import com.quasavio.ee.data.network.RecordingTgApi
import com.quasavio.ee.models.Address
import com.quasavio.ee.shared.payment.domain.model.PaymentMethod
import com.quasavio.ee.shared.payment.domain.model.PaymentMethodType
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DriverRepositoryImplTest {
    /**
     * The smallest queue entry the test needs: only the driver's login varies.
     */
    private fun driver(login: String) =
        """{"driver":{"id":1,"login":"$login"},"vehicle":{},"distance":{},"tariff":{}}"""

    /**
     * The categories are listed in reverse order, so the test can check that the repository orders
     * them itself.
     */
    private fun response(autosearch: Boolean, fixPrice: Boolean) = """{
        "settings":{"is_direct_request_enabled":true,"is_autosearch_enabled":$autosearch,"is_fixprice_enabled":$fixPrice},
        "queue_id":77,"fixprice_hash":"h","route_data":{"polyline":"abc"},
        "categories":[
          {"category":{"id":2,"flag":"b","position":2},"queue":[${driver("ann")},${driver("bob")}]},
          {"category":{"id":1,"flag":"a","position":1},"queue":[]}
        ]}"""

    private val params = DriverRepository.SearchParams(
        waypoints = listOf(Address("Street", "City", LatLng(1.0, 2.0), null)),
        paymentMethod = PaymentMethod(PaymentMethodType.Cash(1, "cash", "cash"), null, true),
        useClientBonus = null,
        appCategoryTypes = null,
    )

    @Test
    fun fullRefreshStoresQueuesAndHiddenDriversDropOutOfVisibleOnes() = runTest {
        val api = RecordingTgApi { response(autosearch = true, fixPrice = false) }
        val repo = DriverRepositoryImpl(ApiServiceImpl(api))
        repo.refreshGroupedDrivers(null, params)

        // The repository orders category 1 first, though the response lists category 2 first.
        assertEquals(listOf(1L, 2L), repo.categories().map { it.id })
        assertEquals(1L, repo.cheapestCategoryId())
        assertEquals(77L, repo.queueId(2))
        // With fix price off, no hash is kept, even though the response has one.
        assertNull(repo.fixPriceHash(2))
        assertEquals("abc", repo.routeData()?.polyline)
        // Category 1 has an empty queue, so it is busy.
        assertTrue(repo.isCategoryBusy(1))

        assertTrue(repo.makeHidden("bob"))
        assertFalse(repo.makeHidden("bob"))
        // makeHidden is true only the first time a known login is hidden; a repeat or an unknown
        // login gives false.
        assertFalse(repo.makeHidden("nobody"))
        assertEquals(listOf("ann"), repo.queueOfVisible(2)?.map { it.driver.login })
        assertTrue(repo.makeHidden("ann"))
        // Once both of its drivers are hidden, category 2 counts as busy too.
        assertTrue(repo.isCategoryBusy(2))

        // A single-category refresh brings its drivers back into view and keeps the fix-price hash.
        api.reply = { response(autosearch = true, fixPrice = true) }
        repo.refreshGroupedDrivers(2, params)
        assertEquals(listOf("ann", "bob"), repo.queueOfVisible(2)?.map { it.driver.login })
        // The fix-price hash is now kept because the answer has fix price on.
        assertEquals("h", repo.fixPriceHash(2))

        // With autosearch off a full refresh stores no category.
        api.reply = { response(autosearch = false, fixPrice = true) }
        repo.refreshGroupedDrivers(null, params)
        assertTrue(repo.categories().isEmpty())
    }
}
