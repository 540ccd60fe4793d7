package com.quasavio.ee.host

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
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
import org.robolectric.shadows.ShadowUiAutomation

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

    /**
     * Taps [text]: an exact text or description before a partial one, then a button or clickable row before a field
     * or a plain title, then the topmost window's; a disabled one is not pressed (a person can't).
     */
    fun tap(text: String): Boolean {
        class Hit(val partial: Boolean, val plain: Boolean, val press: () -> Boolean)
        val hits = shown().reversed().flatMap { v ->
            if (v is ViewRootForTest) {
                val host = clickable(v.view)
                nodes(v).mapNotNull { node ->
                    val says = listOfNotNull(nodeText(node)) + node.config.getOrElse(SemanticsProperties.ContentDescription) { emptyList() }
                    if (says.none { it.contains(text) }) return@mapNotNull null
                    var n: SemanticsNode? = node
                    while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
                    val field = node.config.getOrNull(SemanticsProperties.EditableText) != null
                    Hit(text !in says, field || (n == null && host == null)) {
                        when {
                            n == null -> pressLabel(v, node)
                            n.config.contains(SemanticsProperties.Disabled) -> false
                            else -> { click(n); true }
                        }
                    }
                }
            } else {
                val says = listOfNotNull((v as? TextView)?.text?.toString(), v.contentDescription?.toString())
                if (says.none { it.contains(text) }) return@flatMap emptyList()
                val t = clickable(v)
                listOf(Hit(text !in says, v is EditText || t == null) { t?.isEnabled != false && (t ?: v).performClick() })
            }
        }
        return hits.minWithOrNull(compareBy<Hit>({ it.partial }, { it.plain }))?.press?.invoke() ?: false
    }

    /** [v] or the nearest View above it that takes clicks. */
    private fun clickable(v: View?): View? = generateSequence(v) { it.parent as? View }.firstOrNull { it.isClickable }

    /** A label with no click of its own: the clickable View its Compose view sits in, else the read-only field it names. */
    private fun pressLabel(root: ViewRootForTest, label: SemanticsNode): Boolean {
        clickable(root.view)?.let { return it.performClick() }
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

    /** A finger's press and release at [x], [y] of [shot]'s picture. */
    fun touch(x: Int, y: Int) = drag(x, y, x, y, 0)

    /**
     * A finger put down at [x1], [y1] of [shot]'s picture (the activity window's pixels), moved to [x2], [y2] in [steps]
     * over about 300 ms, and lifted; the system's routing sends each event to the topmost window there (a modal one
     * takes them all), at its offset.
     */
    fun drag(x1: Int, y1: Int, x2: Int, y2: Int, steps: Int = 15) {
        val at = IntArray(2).also { root.getLocationOnScreen(it) }
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float, y: Float) {
            val finger = MotionEvent.PointerProperties().apply { id = 0; toolType = MotionEvent.TOOL_TYPE_FINGER }
            val point = MotionEvent.PointerCoords().apply { this.x = x + at[0]; this.y = y + at[1]; pressure = 1f; size = 1f }
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 1, arrayOf(finger), arrayOf(point),
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0)
            ShadowUiAutomation.injectInputEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, x1.toFloat(), y1.toFloat())
        for (i in 1..steps) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300L / steps))
            send(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps.toFloat(), y1 + (y2 - y1) * i / steps.toFloat())
        }
        settle(100) // the finger rests a moment: pressed states show, a tap stays short of a long press
        send(MotionEvent.ACTION_UP, x2.toFloat(), y2.toFloat())
        settle(300) // the click handlers run
    }

    /** The platform's back key: to the topmost focusable window (a dialog or sheet), else the activity. */
    @Suppress("DEPRECATION")
    fun back() {
        val top = windows().last { it === root || ((it.layoutParams as? WindowManager.LayoutParams)?.flags ?: 0) and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE == 0 }
        if (top === root) return activity().onBackPressed()
        val now = SystemClock.uptimeMillis()
        top.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0))
        top.dispatchKeyEvent(KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0))
    }

    fun shot(file: File): File {
        file.parentFile?.mkdirs()
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        windows().forEach { w ->
            val at = IntArray(2).also { w.getLocationOnScreen(it) }
            // the system dims what lies behind a dialog (its window draws only its frame)
            (w.layoutParams as? WindowManager.LayoutParams)?.takeIf { it.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0 }
                ?.let { canvas.drawColor(Color.argb((it.dimAmount * 255).toInt(), 0, 0, 0)) }
            canvas.save(); canvas.translate(at[0].toFloat(), at[1].toFloat()); w.draw(canvas); canvas.restore()
        }
        // Robolectric's WebView draws nothing: its page's texts, a line each, where it stands
        Activities.webView()?.let { web ->
            val at = IntArray(2).also { web.getLocationOnScreen(it) }
            val paint = Paint().apply { textSize = 16 * web.resources.displayMetrics.scaledDensity; isAntiAlias = true }
            canvas.drawRect(at[0].toFloat(), at[1].toFloat(), at[0] + web.width.toFloat(), at[1] + web.height.toFloat(), Paint().apply { color = Color.WHITE })
            Activities.page().forEachIndexed { i, line -> canvas.drawText(line, at[0] + 16f, at[1] + (i + 2) * paint.textSize * 1.5f, paint) }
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
