package com.quasavio.ee.jobs

import android.app.Application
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
import com.quasavio.ee.host.Session.expect
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TokenAndCarSharingJobsTest {

    /** J43: Drawer → Token management shows the balance and the average price. */
    @Test
    fun tokenDashboardFromTheDrawer() {
        val screen = Session.home()
        assertTrue(tapDescription("menu"))
        frames(screen)
        expect(screen, "Token management")
        assertTrue(screen.tap("Token management"))
        expect(screen, "Average price")
        expect(screen, "Balance")
    }

    /** J56 then J45: the Home token widget opens Tokens; Legal lists the token documents and opens the terms. */
    @Test
    fun homeTokenWidgetAndLegalMenu() {
        val screen = Session.home()
        assertTrue(screen.tap("0.00")) // the token widget on Home's top bar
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
