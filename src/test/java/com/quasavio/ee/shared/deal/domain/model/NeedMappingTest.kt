/*
 * Tests the mapping of need and need offer DTOs to domain models. toNeed turns a numeric type code
 * into NeedType and a currency code into Currency. toNeedOffer reads a nested JSON offer, filters
 * its photos and languages and takes the need id from its argument.
 */
package com.quasavio.ee.shared.deal.domain.model

import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.core.domain.model.Language
import com.quasavio.ee.shared.deal.data.api.NeedDTO
import com.quasavio.ee.shared.deal.data.api.NeedOfferDTO
import com.quasavio.ee.shared.deal.data.mapper.toNeed
import kotlin.time.Duration.Companion.seconds
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class NeedMappingTest {
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun `need maps type code and drops a blank comment`() {
        // A comment of only whitespace maps to null.
        val need = NeedDTO(1, 12f, 10f, "EUR", "77", NeedDTO.TYPE_DELIVERY, NeedDTO.Data(" ")).toNeed()
        assertEquals(NeedType.Delivery, need.type)
        assertEquals(Currency.forCode("EUR"), need.currency)
        assertNull(need.comment)
        // Type code 9 maps to Taxi.
        assertEquals(NeedType.Taxi, NeedDTO(1, 12f, 10f, "EUR", "77", 9).toNeed().type)
    }

    @Test
    fun `offer keeps only http photos, known languages and falls back to the asked need id`() {
        // The JSON carries no need id, so needId comes from the argument 8.
        val offer = json.decodeFromString<NeedOfferDTO>(
            """{"id":5,"owner_id":"d1","price":11.5,"created_at":"2024-05-01T10:00:00Z",
               "data":{"props":{"driver":{"name":"Ann","photo":{"small":"file:/a","medium":"https://m"},
               "languages":["en","","xx"]},"car":{"photo":{"small":"http://s"},"taxi_company":{"id":3,"title":"Co"}},
               "estimation":{"time_seconds":120,"distance_meters":900}}}}""",
        ).toNeedOffer(needId = 8)

        assertEquals(8L, offer.needId)
        // The file: small photo is dropped while the https and http ones are kept. Of the
        // languages, the empty and unrecognised codes are dropped.
        assertNull(offer.driver?.photoSmallUrl)
        assertEquals("https://m", offer.driver?.photoMediumUrl)
        assertEquals(listOf(Language.English), offer.driver?.languages)
        assertEquals("http://s", offer.car?.photoSmallUrl)
        assertEquals(NeedCarTaxiCompany(3, "Co"), offer.car?.taxiCompany)
        // time_seconds 120 becomes a Duration, and with no expiry in the JSON, expireAt is null.
        assertEquals(120.seconds, offer.time)
        assertEquals(900, offer.distanceInMeters)
        assertNull(offer.expireAt)
    }
}
