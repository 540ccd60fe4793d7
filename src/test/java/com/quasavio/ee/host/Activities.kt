package com.quasavio.ee.host

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.text.Html
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.test.core.app.ApplicationProvider
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The activities the app starts of its own: Robolectric records them and starts none. This app's
 * own are built with their intent as Android would and shown over the one under them, whose windows
 * hide meanwhile; when one finishes it is destroyed and the one under shows again with its result.
 * Intents to other apps (the dialer, a browser, the share sheet) are summed up in a line each. A web
 * page one shows (Robolectric's WebView loads nothing) is fetched over HTTP: its texts are listed,
 * and a button of its form submits it as a browser would, the WebView's client told where it leads.
 */
object Activities {
    private class Shown(val controller: ActivityController<out Activity>, val request: Intent, val requestCode: Int, val under: Activity, val hidden: List<View>)

    private val shown = mutableListOf<Shown>()
    private val requestCodes = java.util.WeakHashMap<Intent, Int>()

    /** The activities started since the last call, oldest first; waits up to [millis] for one, the main looper running. */
    fun started(millis: Long = 0): List<Intent> {
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        val end = System.currentTimeMillis() + millis
        while (true) {
            val started = generateSequence { app.nextStartedActivityForResult }.toList().also { app.clearNextStartedActivities() }
            started.forEach { requestCodes[it.intent] = it.requestCode }
            if (started.isNotEmpty() || System.currentTimeMillis() >= end) return started.map { it.intent }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(50)
        }
    }

    /** Builds the activity [intent] starts (one [started] returned) over [under] and shows it. */
    fun open(intent: Intent, under: Activity): Activity {
        val hidden = appWindows().filter { it.isShown }.onEach { it.visibility = View.INVISIBLE }
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<out Activity>, intent).setup()
        shown += Shown(controller, intent, requestCodes[intent] ?: -1, under, hidden)
        return controller.get()
    }

    /** Closes the finished activities on top: each destroyed, the one under it shown again and handed its result when it asked for one. */
    fun closeFinished(): Boolean {
        var closed = false
        while (shown.lastOrNull()?.controller?.get()?.isFinishing == true) {
            val s = shown.removeAt(shown.lastIndex)
            val done = shadowOf(s.controller.get())
            s.controller.pause().stop().destroy()
            s.hidden.forEach { it.visibility = View.VISIBLE }
            if (s.requestCode >= 0) shadowOf(s.under).receiveResult(s.request, done.resultCode, done.resultIntent)
            closed = true
        }
        return closed
    }

    /** The activity on top: the last one shown over [base], else [base]. */
    fun top(base: Activity): Activity {
        if (shown.firstOrNull()?.under?.let { it !== base } == true) shown.clear() // left from an earlier launch
        return shown.lastOrNull()?.controller?.get() ?: base
    }

    /**
     * After a person's step: this app's activities started since are shown over the top one and the
     * finished ones closed, [settle] after each change; returns the intents to other apps.
     */
    fun follow(base: Activity, settle: () -> Unit): List<Intent> {
        val opens = mutableListOf<Intent>()
        do {
            val (own, other) = started().filter { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS } // the host asks those itself
                .partition { it.component?.packageName == base.packageName }
            opens += other
            own.forEach { open(it, top(base)) }
            val changed = closeFinished() || own.isNotEmpty()
            if (changed) settle()
        } while (changed)
        return opens
    }

    /** Action, data, a share's text and a chooser's target, as one line. */
    @Suppress("DEPRECATION")
    fun describe(intent: Intent): String = listOfNotNull(
        intent.action, intent.component?.flattenToShortString(), intent.dataString,
        intent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.let { "\"$it\"" },
        intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.let { "(${describe(it)})" },
    ).joinToString(" ")

    /** The topmost WebView shown. */
    fun webView(): WebView? = appWindows().flatMap { viewTree(it) }.lastOrNull { it is WebView && it.isShown } as WebView?

    /** The visible texts of the page the topmost WebView shows, its buttons' among them. */
    fun page(): List<String> = webView()?.let { html(it) }?.replace(Regex("(?is)<(head|script|style)\\b.*?</\\1>"), "")
        ?.split(Regex("(?i)</?(p|div|h[1-6]|br|li|tr|td|th|button|form|label|table|ul|ol|section|header|footer|nav|main)\\b[^>]*>"))
        ?.map { text(it) }?.filter { it.isNotEmpty() }.orEmpty()

    /** Presses the page's button [label]: its form is sent with the button's name and value, and the WebView goes where the answer leads. */
    fun press(label: String): Boolean {
        val web = webView() ?: return false
        val html = html(web) ?: return false
        val button = Regex("(?is)<button\\b([^>]*)>(.*?)</button>").findAll(html).firstOrNull { text(it.groupValues[2]) == label } ?: return false
        val start = html.lastIndexOf("<form", button.range.first, ignoreCase = true).takeIf { it >= 0 } ?: return false
        val form = html.substring(start, html.indexOf('>', start) + 1)
        val inputs = Regex("(?is)<input\\b[^>]*>").findAll(html.substring(start, html.indexOf("</form", start, ignoreCase = true).takeIf { it >= 0 } ?: html.length))
            .map { it.value }.filter { attr(it, "type")?.lowercase() !in setOf("submit", "button", "reset", "image", "checkbox", "radio", "file") }
        val fields = (inputs + button.groupValues[1]).mapNotNull { tag -> attr(tag, "name")?.let { it to attr(tag, "value").orEmpty() } }
            .joinToString("&") { (k, v) -> URLEncoder.encode(k, "UTF-8") + "=" + URLEncoder.encode(v, "UTF-8") }
        val action = URL(URL(shadowOf(web).lastLoadedUrl), attr(form, "action").orEmpty())
        val post = attr(form, "method").equals("post", ignoreCase = true)
        val target = if (post) action else URL(action, "?$fields")
        val http = (target.openConnection() as HttpURLConnection).apply { instanceFollowRedirects = false }
        if (post) http.apply { requestMethod = "POST"; doOutput = true; setRequestProperty("Content-Type", "application/x-www-form-urlencoded") }
            .outputStream.use { it.write(fields.toByteArray()) }
        val location = http.getHeaderField("Location")
        if (http.responseCode in 300..399 && location != null) navigate(web, URL(target, location).toString(), null)
        else navigate(web, target.toString(), (http.errorStream ?: http.inputStream).use { it.reader().readText() })
        return true
    }

    /** The page [web] loaded last: fetched once per load, or the answer a form had. */
    private var loaded: Triple<WebView, String, String>? = null

    private fun html(web: WebView): String? {
        val url = shadowOf(web).lastLoadedUrl ?: return null
        loaded?.takeIf { it.first === web && it.second == url }?.let { return it.third }
        val html = runCatching {
            (URL(url).openConnection() as HttpURLConnection).apply { connectTimeout = 3000; readTimeout = 10000 }.inputStream.use { it.reader().readText() }
        }.getOrDefault("")
        loaded = Triple(web, url, html)
        return html
    }

    /** [web] goes to [url] ([html] the page a form's answer gave, null for a redirect): its client may take it over, else it loads and is told the page finished. */
    private fun navigate(web: WebView, url: String, html: String?) {
        val client = shadowOf(web).webViewClient ?: WebViewClient()
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        if (html == null && client.shouldOverrideUrlLoading(web, request)) return
        if (html != null) loaded = Triple(web, url, html)
        web.loadUrl(url)
        client.onPageStarted(web, url, null)
        client.onPageFinished(web, url)
    }

    private fun attr(tag: String, name: String): String? =
        Regex("(?i)\\s$name\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))").find(tag)
            ?.let { m -> m.groups.drop(1).firstNotNullOf { it?.value }.let { Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY).toString() } }

    private fun text(html: String) = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim()
}
