package com.quasavio.ee.host

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.io.File
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/**
 * What a person sees and does on the running app's window: the visible texts of Views and Compose,
 * a tap on a text, typing into the focused (or first) field, a PNG of the window.
 */
class Screen(private val activity: () -> Activity) {

    /** Lets the main looper and the app's background work run for about [millis] of real time. */
    fun settle(millis: Long = 1500) {
        val end = System.currentTimeMillis() + millis
        val looper = shadowOf(Looper.getMainLooper())
        ShadowChoreographer.setPaused(true) // frames as the clock moves (see Session.launch)
        do {
            looper.idleFor(java.time.Duration.ofMillis(50))
            // a frame's scrolling: drawing runs computeScroll, which moves the drawer's slide and scrollers (nothing draws here)
            shown().forEach { it.computeScroll() }
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        looper.idle()
    }

    /** Waits for [text] while laying the Compose windows out, as a device's frames would (a lazy list composes its rows only when measured). */
    fun laidOut(text: String, millis: Long = 15000): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end && texts().none { it.contains(text) }) {
            shown().filterIsInstance<ViewRootForTest>().map { it.view }.forEach { v ->
                v.forceLayout()
                v.measure(View.MeasureSpec.makeMeasureSpec(v.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(v.height, View.MeasureSpec.EXACTLY))
                v.layout(v.left, v.top, v.right, v.bottom)
            }
            settle(200)
        }
        return texts().any { it.contains(text) }
    }

    /** Waits (up to [millis]) until [text] is on the screen. */
    fun waitFor(text: String, millis: Long = 15000): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            if (texts().any { it.contains(text) }) return true
            settle(200)
        }
        return false
    }

    private val root: View get() = activity().window.decorView

    /** The app's windows, bottom first: the activity's, then dialogs and popups over it. */
    private fun windows(): List<View> = (listOf(root) + appWindows().filter { it !== root && it.isShown }).distinct()

    private fun shown() = windows().flatMap { viewTree(it) }.filter { it.isShown }

    fun texts(): List<String> = buildList {
        shown().forEach { v ->
            if (v is TextView && !v.text.isNullOrBlank()) add(v.text.toString())
            if (v is ViewRootForTest) nodes(v.apply { measureAndLayoutForTest() }).forEach { n -> nodeText(n)?.let { add(it) } } // lazy lists lay out new items only then (or when drawn)
        }
        addAll(Activities.page()) // a web page's
    }

    fun tap(text: String): Boolean {
        shown().reversed().forEach { v ->
            if (v is ViewRootForTest) {
                val node = nodes(v).firstOrNull { nodeText(it) == text } ?: nodes(v).firstOrNull { nodeText(it)?.contains(text) == true }
                    ?: nodes(v).firstOrNull { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(text) == true }
                if (node != null) {
                    var n: SemanticsNode? = node
                    while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
                    if (n == null) return pressLabel(v, node)
                    if (n.config.contains(SemanticsProperties.Disabled)) return false // a person can't tap a disabled button
                    click(n)
                    return true
                }
            } else if ((v as? TextView)?.text?.toString() == text || v.contentDescription?.toString() == text) {
                var t: View? = v
                while (t != null && !t.isClickable) t = t.parent as? View
                return (t ?: v).performClick()
            }
        }
        return false
    }

    /** A label with no click of its own: the clickable View its Compose view sits in, else the read-only field it names. */
    private fun pressLabel(root: ViewRootForTest, label: SemanticsNode): Boolean {
        var host: View? = root.view
        while (host != null && !host.isClickable) host = host.parent as? View
        if (host != null) return host.performClick()
        val after = nodes(root).dropWhile { it.id != label.id }.drop(1)
        val n = after.firstOrNull { nodeText(it) != null || it.config.getOrNull(SemanticsProperties.EditableText) != null }
            ?.takeIf { it.config.getOrNull(SemanticsProperties.EditableText) != null } ?: return false
        n.config.getOrNull(SemanticsActions.RequestFocus)?.action?.invoke()
        return click(n) // the picker's click is the field's own
    }

    /** Taps [text] once it is there and enabled (within [millis]). */
    fun tapSoon(text: String, millis: Long = 10000): Boolean {
        val end = System.currentTimeMillis() + millis
        while (!tap(text)) {
            if (System.currentTimeMillis() > end) return false
            settle(200)
        }
        return true
    }

    /** Taps the [index]th text field (or the clickable row around a read-only one). */
    fun tapField(index: Int = 0): Boolean {
        shown().filterIsInstance<EditText>().getOrNull(index)?.let { it.requestFocus(); it.performClick(); return true }
        return tapNode(fields().getOrNull(index) ?: return false)
    }

    private fun tapNode(field: SemanticsNode): Boolean {
        var n: SemanticsNode? = field
        n!!.config.getOrNull(SemanticsActions.RequestFocus)?.action?.invoke()
        // a read-only or disabled field hands its tap to the row around it
        if (n.config.getOrNull(SemanticsActions.SetText) == null || n.config.contains(SemanticsProperties.Disabled)) n = n.parent
        return click(n)
    }

    /** Invokes the click of [node] or of the nearest node above it that has one. */
    private fun click(node: SemanticsNode?): Boolean {
        var n = node
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        return n?.config?.getOrNull(SemanticsActions.OnClick)?.action?.invoke() ?: true
    }

    /** Types into the focused field, else the first one of the topmost Compose window. */
    fun type(text: String): Boolean {
        val views = shown()
        views.filterIsInstance<EditText>().let { edits -> (edits.firstOrNull { it.hasFocus() } ?: edits.firstOrNull()) }
            ?.let { it.setText(text); return true }
        val field = fields().firstOrNull { it.config.getOrNull(SemanticsProperties.Focused) == true && it.config.getOrNull(SemanticsActions.SetText) != null }
            ?: views.filterIsInstance<ViewRootForTest>().reversed().firstNotNullOfOrNull { v ->
                nodes(v).firstOrNull { it.config.getOrNull(SemanticsActions.SetText) != null }
            }
        return field?.config?.get(SemanticsActions.SetText)?.action?.invoke(AnnotatedString(text)) == true
    }

    /** Text fields, read-only and disabled ones included. */
    private fun fields() = shown().filterIsInstance<ViewRootForTest>()
        .flatMap { v -> nodes(v).filter { it.config.getOrNull(SemanticsProperties.EditableText) != null } }

    private var answered: Any? = null

    /** The permissions the app asks for and waits on, as the system's dialog would show them. */
    fun permissionRequest(): Array<String>? =
        shadowOf(activity()).lastRequestedPermission?.takeIf { it !== answered }?.requestedPermissions

    /** Answers the pending permission request the way the system does when its dialog closes. */
    fun answerPermissions(allow: Boolean): Boolean {
        val request = shadowOf(activity()).lastRequestedPermission?.takeIf { it !== answered } ?: return false
        answered = request
        if (allow) shadowOf(activity().application).grantPermissions(*request.requestedPermissions)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        Activity::class.java.getDeclaredField("mHasCurrentPermissionsRequest").apply { isAccessible = true }.set(activity(), false)
        activity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
        settle(300)
        return true
    }

    @Suppress("DEPRECATION")
    fun back() = activity().onBackPressed()

    fun shot(file: File): File {
        file.parentFile?.mkdirs()
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        windows().forEach { w ->
            val at = IntArray(2).also { w.getLocationOnScreen(it) }
            canvas.save(); canvas.translate(at[0].toFloat(), at[1].toFloat()); w.draw(canvas); canvas.restore()
        }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    private fun nodes(v: ViewRootForTest): List<SemanticsNode> {
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
        return all(v.semanticsOwner.unmergedRootSemanticsNode)
    }

    private fun nodeText(n: SemanticsNode): String? =
        (n.config.getOrNull(SemanticsProperties.EditableText)?.text
            ?: n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text })?.takeIf { it.isNotBlank() }
}

/** Every window the app has added, shown or not, bottom first: the activity's, then dialogs and popups over it. */
fun appWindows(): List<View> {
    val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
    @Suppress("UNCHECKED_CAST")
    return global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
}

/** [v] and every view under it. */
fun viewTree(v: View): List<View> =
    listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { viewTree(g.getChildAt(it)) } } ?: emptyList())
