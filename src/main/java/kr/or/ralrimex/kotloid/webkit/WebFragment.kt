/*
 * Hosts a WebView with JavaScript, DOM storage and a database enabled, shows load progress in an
 * optional progress bar, and hands non-web links to other apps. onCreateView must run before
 * anything touches webView, because it inflates the layout, assigns the lateinit field and
 * attaches the two client objects. The chrome client stores a file-upload callback in
 * uploadMessage and starts a chooser; onActivityResult passes back the picked Uri, or null, and
 * clears it. The view client steps back through history on the back key, sends intent:, mailto:,
 * market:, sms:, tel: and unknown schemes to activities, and loads http(s) inside the same view.
 */
package kr.or.ralrimex.kotloid.webkit

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.net.UrlQuerySanitizer
import android.os.Build
import android.os.Bundle
import android.provider.Browser
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieSyncManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import kr.or.ralrimex.kotloid.R
import kr.or.ralrimex.kotloid.find
import kr.or.ralrimex.kotloid.installPackage
import kr.or.ralrimex.kotloid.startActivity

open class WebFragment : Fragment() {
    var progressBar: ProgressBar? = null
    lateinit var webView: WebView
    /**
     * Pending file-chooser callback, set in openFileChooser and consumed in onActivityResult; only
     * one is kept, so a second chooser request replaces the first callback.
     */
    private var uploadMessage: ValueCallback<Uri>? = null

    /**
     * Open so a subclass can supply its own clients; onCreateView attaches whatever these
     * properties return.
     */
    open val webChromeClient = BaseWebChromeClient()
    open val webViewClient = BaseWebViewClient()

    /**
     * Calling this before onCreateView throws UninitializedPropertyAccessException, since webView
     * is lateinit.
     */
    fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when (requestCode) {
            REQUEST_CODE_FILE_CHOOSER -> {
                val result = when {
                    // A cancelled pick still yields a call with null, so the page's upload request
                    // ends instead of staying open.
                    resultCode == Activity.RESULT_OK -> intent?.data
                    else -> null
                }
                uploadMessage?.onReceiveValue(result)
                // Cleared so a later result with the same request code cannot call this callback a
                // second time.
                uploadMessage = null
            }
        }
    }

    @SuppressLint("NewApi", "SetJavaScriptEnabled", "SdCardPath")
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_web, container, false)
        progressBar = view.find<ProgressBar>(android.R.id.progress)
        // The !! turns a null from find into a NullPointerException here, while progressBar stays
        // nullable and every later use goes through ?.
        webView = view.find<WebView>(R.id.webView)!!
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        // The database directory is built from the package name, for example
        // /data/data/<packageName>/databases/.
        settings.databasePath = "/data/data/" + view.context.packageName + "/databases/"
        settings.pluginState = WebSettings.PluginState.ON
        webView.webChromeClient = webChromeClient
        webView.webViewClient = webViewClient
        return view
    }

    inner class BaseWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, progress: Int) {
            // For example, progress 40 shows the bar at 40, and 100 hides it.
            progressBar?.visibility = when {
                progress < 100 -> View.VISIBLE
                else -> View.GONE
            }
            progressBar?.progress = progress
        }

        // Opens a file chooser and keeps the callback until onActivityResult
        fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
            uploadMessage = uploadMsg
            val intent = Intent(Intent.ACTION_GET_CONTENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "*/*"
            this@WebFragment.startActivityForResult(
                    Intent.createChooser(intent, getString(R.string.title_chooser)),
                    REQUEST_CODE_FILE_CHOOSER)
        }

        fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
            openFileChooser(uploadMsg)
        }

        override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
            openFileChooser(uploadMsg)
        }
    }

    inner class BaseWebViewClient : WebViewClient() {
        /**
         * The back key is consumed only when there is history to go back to; otherwise false
         * leaves it to the host.
         */
        override fun shouldOverrideKeyEvent(view: WebView, event: KeyEvent) = when {
            event.keyCode == KeyEvent.KEYCODE_BACK && view.canGoBack() -> {
                view.goBack()
                true
            }
            else -> false
        }

        /**
         * Returns true once the scheme is handled here; any exception, from parsing an intent: or
         * market: link or from starting an activity, is printed and returns false so the WebView
         * loads the URL itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String) = try {
            when (Uri.parse(url).scheme) {
                "intent" -> {
                    val intent = parseBrowsableIntent(url)
                    // If the target package has a launch intent, the app is started; otherwise
                    // installPackage gets the package and the "referrer" extra, or an empty string
                    // when it is absent.
                    val packageName = intent.`package`
                    when {
                        context.packageManager
                                .getLaunchIntentForPackage(packageName) != null -> {
                            startActivity(intent)
                        }
                        else -> {
                                installPackage(context, packageName,
                                        intent.getStringExtra("referrer") ?: "")
                        }
                    }
                }
                "mailto" -> startActivity(Intent.ACTION_SENDTO, url)
                "market" -> startActivity(parseBrowsableIntent(url))
                "sms" -> startActivity(Intent.ACTION_SENDTO, url)
                "tel" -> startActivity(Intent.ACTION_DIAL, url)
                "http", "https" -> {
                    // Facebook 연동시 특별처리
                    val targetUrl = when {
                        // When the URL is a Facebook OAuth dialog link, the view loads the value
                        // of its redirect parameter instead of the dialog itself.
                        url.startsWith("https://m.facebook.com/v2.0/dialog/oauth?redirect") ->
                            UrlQuerySanitizer(url).getValue("redirect")
                        else -> url
                    }
                    view.loadUrl(targetUrl)
                }
                else -> {
                    // Unknown schemes become a VIEW intent in the BROWSABLE category, with
                    // EXTRA_APPLICATION_ID set to this app's package name.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.packageName)
                    startActivity(intent)
                }
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }

        private fun parseBrowsableIntent(url: String): Intent {
            // URI_INTENT_SCHEME rebuilds the Intent from the intent: URL; component and selector
            // are then cleared so the link cannot name an exact target, and selector only exists
            // from API 15.
            val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.component = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent.selector = null
            }
            return intent
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Sync cookies below Lollipop
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync()
            }
        }
    }

    companion object {
        /**
         * Matched in onActivityResult to tell chooser results apart from other activity results.
         */
        val REQUEST_CODE_FILE_CHOOSER = 61726
    }
}
