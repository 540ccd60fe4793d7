/*
 * Tests the SearchAddress and ReverseGeocodeCoordinates use cases over a LocationRepository. Two
 * of its methods are overridden, and all other members throw through a proxy. The rows and geocode
 * fields set what the repository returns, and sent records each search's query and session token.
 * The tests can then check both the mapped results and what was sent.
 */
package com.quasavio.ee.shared.feature.location

import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.feature.location.data.api.AddressDTO
import com.quasavio.ee.shared.feature.location.data.api.GeocodeResultDTO
import com.quasavio.ee.shared.feature.location.data.api.SearchAddressResultDTO
import com.quasavio.ee.shared.feature.location.domain.model.Address
import com.quasavio.ee.shared.feature.location.domain.model.AddressSuggestion
import com.quasavio.ee.shared.feature.location.domain.model.AddressSuggestionType
import com.quasavio.ee.shared.feature.location.domain.repository.LocationRepository
import com.quasavio.ee.shared.feature.location.domain.use_case.ReverseGeocodeCoordinates
import com.quasavio.ee.shared.feature.location.domain.use_case.SearchAddress
import java.lang.reflect.Proxy
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test

class AddressMappingTest {
    private val sent = mutableListOf<Pair<String?, String?>>()
    private var rows: List<SearchAddressResultDTO> = emptyList()
    private var geocode: Result<GeocodeResultDTO> = Result.failure(IllegalStateException())

    private val unused = Proxy.newProxyInstance(
        LocationRepository::class.java.classLoader, arrayOf(LocationRepository::class.java),
    ) { _, m, _ -> error("unused: ${m.name}") } as LocationRepository

    /**
     * Kotlin delegation routes every member not overridden here to the throwing proxy.
     */
    private val repository = object : LocationRepository by unused {
        override suspend fun searchAddress(address: Address?, query: String?, type: Int, sessionToken: String?) =
            Result.success(rows).also { sent += query to sessionToken }
        override suspend fun reverseGeocode(location: LatLng) = geocode
    }

    private fun params(query: String) = SearchAddress.Params(null, query, AddressSuggestionType.Destination, "tok")

    @Test
    fun `search keeps typed rows with coordinates, Google rows without, and picks the best label`() = runTest {
        // The type 9 row is dropped, and so is the typed row missing a latitude. The type 3 row
        // with place id g1 and a blank main label becomes AddressSuggestionType.Google, labelled
        // by the trimmed formatted text. The type 3 row without a place id is dropped. The row
        // with coordinates but no address is kept as Destination with the label "-". Input order
        // is kept.
        rows = listOf(
            SearchAddressResultDTO(1.0, 2.0, AddressDTO(main = "x"), type = 9),
            SearchAddressResultDTO(null, 2.0, AddressDTO(main = "no lat"), type = 1),
            SearchAddressResultDTO(null, null, AddressDTO(main = " ", formatted = " Main 1 "), placeId = "g1", type = 3),
            SearchAddressResultDTO(null, null, AddressDTO(main = "no place id"), type = 3),
            SearchAddressResultDTO(1.0, 2.0, null, type = 2),
        )
        val found = SearchAddress(repository)(params("main")).getOrThrow()
        assertEquals(
            listOf(
                AddressSuggestion(null, "Main 1", "", AddressSuggestionType.Google("g1")),
                AddressSuggestion(LatLng(1.0, 2.0), "-", "", AddressSuggestionType.Destination),
            ),
            found,
        )
        // A whitespace-only query is recorded as null, and so is its session token, as the second
        // pair shows.
        SearchAddress(repository)(params("  "))
        assertEquals(listOf("main" to "tok", null to null), sent)
    }

    @Test
    fun `reverse geocode keeps the queried point, names a blank address and passes failures`() = runTest {
        val point = LatLng(59.4, 24.7)
        // The initial geocode failure comes back as a failure result.
        assertEquals(true, ReverseGeocodeCoordinates(repository)(point).isFailure)
        // A blank address becomes "Unnamed" and the sublocality and place id are carried over. The
        // location is the queried point.
        geocode = Result.success(GeocodeResultDTO(address = " ", sublocality = "Old Town", placeId = "p"))
        assertEquals(Address("Unnamed", "Old Town", point, "p"), ReverseGeocodeCoordinates(repository)(point).getOrThrow())
    }
}
