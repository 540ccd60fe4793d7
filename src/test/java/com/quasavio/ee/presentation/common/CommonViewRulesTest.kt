package com.quasavio.ee.presentation.common

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.quasavio.ee.R
import com.quasavio.ee.presentation.activetrip.MapOverlayView
import com.quasavio.ee.presentation.common.drawable.RoundedCornersDrawable
import com.quasavio.ee.presentation.common.map.CarMarker3D
import com.quasavio.ee.presentation.common.mapmarker.CarMarkerView
import com.quasavio.ee.ui.common.MessageInputDialogFragment
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class CommonViewRulesTest {

    /** A radius set before the view is laid out lasts through the bounds change (it was replaced by half the height). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aSetRadiusOutlastsABoundsChange() {
        val drawable = RoundedCornersDrawable().apply { setColor(Color.BLACK); setRadius(4f) }
        drawable.setBounds(0, 0, 100, 40)
        val bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888)
        drawable.draw(Canvas(bitmap))
        assertEquals(Color.BLACK, bitmap.getPixel(3, 3)) // inside a 4 px corner, outside a 20 px one
    }

    /** A jump without animation while a segment runs and more points are queued leaves the car at the jump's point. */
    @Test
    fun aJumpDropsTheQueuedPoints() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        org.robolectric.shadows.ShadowChoreographer.setPaused(true) // frames only as the clock moves
        val mapView = MapView(context).apply { measure(exactly(1080), exactly(1920)); layout(0, 0, 1080, 1920) }
        var map: GoogleMap? = null
        mapView.getMapAsync { map = it }
        shadowOf(Looper.getMainLooper()).idle()
        val start = LatLng(59.4370, 24.7536)
        val marker = CarMarker3D(CarMarkerView(context), map!!.projection, 15f, start)
        marker.attach(MapOverlayView(context))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) // the car has scaled in
        listOf(0.001, 0.002, 0.003).forEach { marker.advance(LatLng(start.latitude + it, start.longitude)) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) // on the first segment
        val jump = LatLng(59.4400, 24.7600)
        marker.advance(jump, animate = false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals(jump, marker.latLng())
    }

    /** A message dialog shown when the activity is made anew (a rotation) closes; it could not be re-created before. */
    @Test
    fun aShownMessageDialogClosesWhenTheActivityIsMadeAnew() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.MainActivityTheme)
        controller.setup()
        MessageInputDialogFragment(controller.get(), R.string.message_to_driver) {}.show(controller.get().supportFragmentManager, "message")
        shadowOf(Looper.getMainLooper()).idle()
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(controller.get().supportFragmentManager.findFragmentByTag("message"))
    }

    private fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
}
