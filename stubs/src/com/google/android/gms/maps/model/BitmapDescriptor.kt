// Stand-in for the Google Maps SDK for Android (play-services-maps; it needs Google Play services and can't draw under Robolectric):
// an image for a marker, decoded when first drawn.
package com.google.android.gms.maps.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

class BitmapDescriptor internal constructor(private val load: (Context) -> Bitmap?) {
    private var bitmap: Bitmap? = null
    private var loaded = false

    internal fun bitmap(context: Context): Bitmap? {
        if (!loaded) {
            bitmap = load(context)
            loaded = true
        }
        return bitmap
    }
}

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromResource(resourceId: Int): BitmapDescriptor =
        BitmapDescriptor { context -> BitmapFactory.decodeResource(context.resources, resourceId) }

    @JvmStatic
    fun fromBitmap(image: Bitmap): BitmapDescriptor = BitmapDescriptor { image }
}
