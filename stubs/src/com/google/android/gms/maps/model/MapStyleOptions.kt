// Stand-in for the Google Maps SDK for Android (play-services-maps; it needs Google Play services and can't draw under Robolectric):
// a JSON map style. The stand-in map only takes its background (landscape geometry) colour.
package com.google.android.gms.maps.model

import android.content.Context
import android.graphics.Color
import org.json.JSONArray

class MapStyleOptions(internal val json: String) {

    /** The colour of the map's base geometry, or null when the style sets none; throws on malformed JSON. */
    internal fun backgroundColor(): Int? {
        val rules = JSONArray(json)
        var color: Int? = null
        for (i in 0 until rules.length()) {
            val rule = rules.getJSONObject(i)
            val feature = rule.optString("featureType", "all")
            val element = rule.optString("elementType", "all")
            if (feature !in setOf("all", "landscape") || element !in setOf("all", "geometry", "geometry.fill")) continue
            val stylers = rule.optJSONArray("stylers") ?: continue
            for (j in 0 until stylers.length()) {
                stylers.getJSONObject(j).optString("color").takeIf { it.isNotEmpty() }?.let { color = Color.parseColor(it) }
            }
        }
        return color
    }

    companion object {
        @JvmStatic
        fun loadRawResourceStyle(context: Context, resourceId: Int): MapStyleOptions =
            MapStyleOptions(context.resources.openRawResource(resourceId).bufferedReader().use { it.readText() })
    }
}
