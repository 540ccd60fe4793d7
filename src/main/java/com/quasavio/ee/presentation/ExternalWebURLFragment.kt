/*
 * Hosts ExternalWebURLView as a full-screen DialogFragment, and contentView links the lifecycle
 * callbacks. onCreateView sets up the web view and either loads the url or restores the saved
 * history. onStart sizes the window and installs the Back handling. onSaveInstanceState stores the
 * page history. onDestroyView disposes the compositions and destroys the web view. Outside the
 * view's lifetime contentView is null, so the later callbacks do nothing.
 */
package com.quasavio.ee.presentation

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.quasavio.ee.ui.ExternalWebURLView

/**
 * Full-screen dialog that shows one web page under an app bar. The bar's title follows the page
 * title; its navigation icon, and Back when the page has no history, close the dialog. Links open
 * inside the same web view.
 */
class ExternalWebURLFragment : DialogFragment() {

    private var contentView: ExternalWebURLView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This sets a light platform theme with no title. The full-screen size is set later in
        // onStart, once the dialog window exists.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // orEmpty keeps a missing url argument from failing here.
        val url = requireArguments().getString(ARGS_URL_KEY).orEmpty()
        val view = ExternalWebURLView(inflater.context)
        // The url serves as the title until the page reports its own through onReceivedTitle.
        view.appBar.title = url
        view.appBar.onNavigationIconClick = { dismiss() }
        view.webView.settings.javaScriptEnabled = true
        view.webView.settings.domStorageEnabled = true
        // Links open inside this web view because a plain WebViewClient is set here.
        view.webView.webViewClient = WebViewClient()
        view.webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(webView: WebView, title: String?) {
                // A null or blank title leaves the one shown before, which at first is the url.
                if (!title.isNullOrBlank()) view.appBar.title = title
            }
        }
        // Compositions are created for each view and disposed in onDestroyView, so the two calls
        // come in pairs.
        view.createCompositions()
        // A recreated dialog restores the saved back and forward history instead of loading the
        // url again.
        if (savedInstanceState == null) {
            view.webView.loadUrl(url)
        } else {
            view.webView.restoreState(savedInstanceState)
        }
        contentView = view
        return view
    }

    override fun onStart() {
        super.onStart()
        // A dialog window wraps its content by default. MATCH_PARENT on both sides stretches it
        // over the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The listener sees both ACTION_DOWN and ACTION_UP. The dialog's own Back handling cancels
        // on the up event, so consuming only ACTION_UP is enough to keep it open. Returning false
        // lets the default Back handling close the dialog.
        dialog?.setOnKeyListener { _, keyCode, event ->
            val webView = contentView?.webView
            // Back walks the page history first; only at its start does it close the dialog.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP &&
                webView?.canGoBack() == true
            ) {
                webView.goBack()
                true
            } else {
                false
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The web history goes into the same bundle that onCreateView later receives.
        contentView?.webView?.saveState(outState)
    }

    override fun onDestroyView() {
        // Compositions are disposed first. Destroying the web view then frees its resources, and
        // nulling contentView keeps the key listener away from a destroyed web view.
        contentView?.disposeCompositions()
        contentView?.webView?.destroy()
        contentView = null
        super.onDestroyView()
    }

    companion object {
        private const val ARGS_URL_KEY = "url"

        /**
         * The url is passed in the arguments, so a recreated fragment still finds it.
         */
        fun create(url: String): ExternalWebURLFragment {
            return ExternalWebURLFragment().apply {
                arguments = bundleOf(ARGS_URL_KEY to url)
            }
        }
    }
}
