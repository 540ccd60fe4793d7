/*
 * Hosts a full-screen WebView that loads a payment page and finishes with RESULT_OK once a loaded
 * page's URL contains the expected end URL. Callers build the start intent with launcherIntent,
 * which stores both URLs as extras. onCreate reads the extras back, builds the view tree and then
 * configures and loads the WebView, in that order because initWebView uses the webView field that
 * setupView assigns. Each finished page load is checked by handleEndFlow, and onDestroy detaches
 * and destroys the WebView.
 */
package com.quasavio.ee.payment.presentation.addcreditcard

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.AppInfo
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class EveryPayPaymentActivity : AppCompatActivity(), KoinComponent {

    companion object {
        private const val ARGS_KEY_PAYMENT_URL = "args.payment_url"
        private const val ARGS_KEY_END_URL = "args.end_url"

        @JvmStatic
        fun launcherIntent(context: Context, paymentUrl: String, endUrl: String): Intent {
            return Intent(context, EveryPayPaymentActivity::class.java).apply {
                putExtra(ARGS_KEY_PAYMENT_URL, paymentUrl)
                putExtra(ARGS_KEY_END_URL, endUrl)
            }
        }
    }

    private val appInfo: AppInfo by inject()

    private val log: Logger by inject { parametersOf("EveryPayPaymentActivity") }

    private lateinit var rootView: FrameLayout
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        log.i { "onCreate" }

        // Prevent screenshots
        window?.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        // requireNotNull throws IllegalArgumentException, so an intent without both string extras
        // crashes the activity at start instead of showing an empty page.
        val extras = requireNotNull(intent.extras)
        val paymentUrl = requireNotNull(extras.getString(ARGS_KEY_PAYMENT_URL))
        val endUrl = requireNotNull(extras.getString(ARGS_KEY_END_URL))

        setupView()
        initWebView(paymentUrl, endUrl)
    }

    override fun onDestroy() {
        // Remove screenshot prevention
        window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)

        // The isInitialized check covers onCreate failing before setupView ran, such as on a
        // missing extra. Removing the view first detaches it from the window before it is
        // destroyed.
        if (::webView.isInitialized) {
            rootView.removeView(webView)
            webView.destroy()
        }

        super.onDestroy()
    }

    private fun setupView() {
        rootView = FrameLayout(this)

        webView = WebView(this)
        rootView.addView(webView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        setContentView(rootView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView(paymentUrl: String, endUrl: String) {
        // JavaScript, DOM storage and script-opened windows are enabled for the payment page, and
        // LOAD_NO_CACHE sends every load to the network.
        webView.settings.apply {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            builtInZoomControls = true
            useWideViewPort = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            cacheMode = WebSettings.LOAD_NO_CACHE
        }
        webView.webChromeClient = (object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                log.i { "onConsoleMessage[${consoleMessage.message()}]" }
                return super.onConsoleMessage(consoleMessage)
            }
        })
        webView.webViewClient = (object : WebViewClient() {
            // Runs for every finished page, including intermediate redirects, so the end check can
            // fire on any of them.
            override fun onPageFinished(view: WebView, url: String) {
                log.i { "onPageFinished[${url}]" }
                handleEndFlow(endUrl, url)
                super.onPageFinished(view, url)
            }
        })

        webView.loadUrl(paymentUrl)
    }

    // Debug builds also accept the plain http variant of the end URL.
    private fun handleEndFlow(endUrl: String, url: String) {
        if (url.contains(endUrl, ignoreCase = true) || (appInfo.debug && url.contains(endUrl.replace("https", "http"), ignoreCase = true))) {
            // Only the OK code is returned, with no data intent, so the caller does not receive
            // the final URL or its query.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
