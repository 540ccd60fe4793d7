/*
 * Turns a place search result into an Address: the street comes from primary text, else the
 * description, plus the first comma segment of the secondary text.
 */
package com.quasavio.ee.data.address.entity

import com.google.android.gms.maps.model.LatLng
import com.quasavio.ee.models.Address

data class GooglePlaceEntity(
    val placeId: String,
    val primaryText: CharSequence?,
    val secondaryText: CharSequence?,
    val description: CharSequence?,
    val latLng: LatLng?
) {
    fun toAddress(): Address {
        val streetText = primaryText?.toString() ?: description?.toString()
        val fullText = secondaryText?.toString()
        // Secondary text "A, B" yields "A"; null secondary text stays null.
        return Address(
            streetText,
            fullText?.split(",")?.firstOrNull(),
            latLng,
            placeId
        )
    }
}
