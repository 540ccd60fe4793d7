package com.quasavio.ee.jobs

import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import android.view.View
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.quasavio.ee.host.Screen
import com.quasavio.ee.host.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import android.content.Intent
import com.quasavio.ee.event.NotificationCenter
import com.quasavio.ee.host.Session.expect
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TokenAndCarSharingJobsTest {

    /** J18 cars found nearby, listed; J20: Book asks to link the partner account, which links an existing one. */
    @Test
    fun carSharingFindCarsAndLinkAccount() {
        val screen = homeAt(59.437, 24.7536)
        assertTrue(screen.tapSoon("Cars"))
        expect(screen, "Start date")
        laidOut(screen, "Book") // the cars found, as a list
        assertTrue(screen.tap("Book"))
        laidOut(screen, "Link your account")
        assertTrue(screen.tap("Link account"))
        laidOut(screen, "Forgot password?")
        assertTrue(screen.tapField(0) && screen.type("kati.saar@example.com"))
        assertTrue(screen.tapField(1) && screen.type("autolevi-7"))
        screen.tap("I agree to link my accounts")
        screen.settle(500)
        assertTrue(screen.tap("Continue"))
        laidOut(screen, "Account linked")
    }

    /** J43: Drawer → Token management shows the balance and the average price. */
    @Test
    fun tokenDashboardFromTheDrawer() {
        val screen = Session.home()
        assertTrue(tapDescription("menu"))
        frames(screen)
        expect(screen, "Token management")
        assertTrue(screen.tap("Token management"))
        acceptTokenTerms(screen)
        expect(screen, "Average price")
        expect(screen, "Balance")
    }

    /** J56 then J45: the Home token widget opens Tokens; Legal lists the token documents and opens the terms. */
    @Test
    fun homeTokenWidgetAndLegalMenu() {
        val screen = Session.home()
        assertTrue(screen.tap("0.00")) // the token widget on Home's top bar
        acceptTokenTerms(screen)
        expect(screen, "Average price")
        assertTrue(screen.tap("Legal"))
        expect(screen, "Token life terms")
        expect(screen, "Privacy policy")
        assertTrue(screen.tap("Token terms"))
        screen.settle(1000)
        val intent = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent?.action)
        assertTrue(intent.data.toString(), intent.data.toString().endsWith("us-token-rights-agreement.pdf"))
    }

    /** A new user's token terms wait on Tokens (J44): ticked and accepted. */
    private fun acceptTokenTerms(screen: Screen) {
        expect(screen, "Token agreement")
        assertTrue(screen.tap("Terms") && screen.tap("Continue"))
    }

    /** Home with the device's location in Tallinn's centre. */
    private fun homeAt(lat: Double, lng: Double): Screen {
        val lm = ApplicationProvider.getApplicationContext<Application>().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val loc = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis() }
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc)
        // The previous test's app still listens for locations in the process-wide NotificationCenter.
        NotificationCenter::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        val screen = Session.home()
        shadowOf(lm).simulateLocation(loc)
        return screen
    }

    /**
     * Waits for [text] while laying out the Compose windows, as a device's frames would: here Compose
     * measures only when drawn, and a lazy list composes its rows only when measured.
     */
    private fun laidOut(screen: Screen, text: String) {
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end && screen.texts().none { it.contains(text) }) {
            fun views(v: View): List<View> = listOf(v) + ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
            roots().flatMap { views(it) }.filterIsInstance<ViewRootForTest>().map { it.view }.forEach { v ->
                v.forceLayout()
                v.measure(View.MeasureSpec.makeMeasureSpec(v.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(v.height, View.MeasureSpec.EXACTLY))
                v.layout(v.left, v.top, v.right, v.bottom)
            }
            screen.settle(200)
        }
        expect(screen, text, 1)
    }

    /** Runs the views' scrollers for about [millis], as a device's frames would (the drawer slides only then). */
    private fun frames(screen: Screen, millis: Long = 1000) {
        fun views(v: View): List<View> = listOf(v) + ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            roots().flatMap { views(it) }.forEach { it.computeScroll() }
            screen.settle(50)
        }
    }

    private fun roots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        return (global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>).filter { it.isShown }
    }

    private fun composeNodes(): List<SemanticsNode> {
        fun views(v: View): List<View> = listOf(v) + ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
        return roots().flatMap { views(it) }.filter { it.isShown }.filterIsInstance<ViewRootForTest>()
            .flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
    }


    /** Taps the Compose element described as [description] (an icon without text). */
    private fun tapDescription(description: String): Boolean {
        var n: SemanticsNode? = composeNodes().lastOrNull { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(description) == true }
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        return n?.config?.getOrNull(SemanticsActions.OnClick)?.action?.invoke() == true
    }
}
