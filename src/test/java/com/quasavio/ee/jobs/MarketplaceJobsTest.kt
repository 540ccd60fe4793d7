package com.quasavio.ee.jobs

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.quasavio.ee.host.Screen
import com.quasavio.ee.host.Session
import com.quasavio.ee.host.Session.expect
import java.io.File
import java.net.URI
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// One test a class: the app keeps process-wide state (Koin, singletons) that a second sign-up in the
// same test process meets, so each job runs in a process of its own (surefire reuseForks=false).

/** J53: token feedback. */
@RunWith(RobolectricTestRunner::class)
class TokenFeedbackJobsTest {
    @Test
    fun `J53 token feedback is sent and the sent card shows`() {
        val screen = home()
        tokens(screen)
        assertTrue(screen.tap("Feedback"))
        screen.settle(1000) // the message field (its hint is not a text)
        assertTrue(screen.type("Great app"))
        // the send icon: the app bar's last clickable icon
        val bar = roots().first { nodes -> nodes.any { text(it) == "Feedback" } }
        assertTrue(click(bar.last { it.config.getOrNull(SemanticsProperties.ContentDescription) != null && it.config.getOrNull(SemanticsActions.OnClick) != null }))
        expect(screen, "Tell us what you think of the app.", 30000) // the sent card
        assertTrue(File("target/backend.log").readText().contains(Regex("app feedback from user .*Great app.*token-feedback=1", RegexOption.DOT_MATCHES_ALL)))
    }
}

// ---- helpers ----
/**
 * Session.home(), once the stand-in of the previous test process has let go of its ports (it is
 * stopped on that process's exit; until then a new one cannot bind the socket port).
 */
private fun home(): Screen {
    val socket = URI(System.getProperty("SOCKET_API_URL", "http://127.0.0.1:8081"))
    val rest = URI(System.getProperty("REST_API_URL", "http://127.0.0.1:8080"))
    fun open(u: URI) = runCatching { java.net.Socket(u.host, u.port).close() }.isSuccess
    val end = System.currentTimeMillis() + 20_000
    while (open(socket) && !open(rest) && System.currentTimeMillis() < end) Thread.sleep(200)
    return Session.home()
}

/** From Home through the drawer to the token dashboard. */
private fun tokens(screen: Screen) {
    assertTrue(tapDescription("menu"))
    // the drawer slides in from draw passes, which the host doesn't make: its settling step is run here
    val drawer = windowViews().filterIsInstance<androidx.drawerlayout.widget.DrawerLayout>().first()
    repeat(40) { drawer.computeScroll(); screen.settle(50) }
    expect(screen, "Token management")
    assertTrue(screen.tap("Token management"))
    repeat(40) { drawer.computeScroll(); screen.settle(50) } // and slides out
    expect(screen, "Token agreement") // a new user's token terms (J44)
    assertTrue(screen.tap("Terms") && screen.tap("Continue"))
    expect(screen, "Marketplace")
}


/** The views of the app's windows, topmost window first. */
private fun windowViews(): List<View> {
    val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
    @Suppress("UNCHECKED_CAST")
    val windows = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
    fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
    return windows.reversed().flatMap { views(it) }
}

/** The semantics nodes of each shown Compose root, topmost window first. */
private fun roots(): List<List<SemanticsNode>> {
    fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }
    return windowViews().filter { it.isShown }.filterIsInstance<ViewRootForTest>().map { nodes(it.semanticsOwner.unmergedRootSemanticsNode) }
}

/** Clicks [node] or its nearest clickable ancestor. */
private fun click(node: SemanticsNode?): Boolean {
    var n = node
    while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
    return n?.config?.getOrNull(SemanticsActions.OnClick)?.action?.invoke() == true
}

private fun tapDescription(description: String) =
    click(roots().flatten().firstOrNull { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(description) == true })



private fun text(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }

