/*
 * Checks WebFragment inside a plain FragmentActivity: web view settings, the progress bar, file
 * chooser callbacks, routing of links by scheme, and the back key. Each test adds a new fragment
 * with commitNow, so its web view exists before the test runs. The route helper passes a URL to
 * the web view client, requires the client to take over the load, and returns the activity it
 * started. It returns null when the fragment loaded the URL itself.
 */
package kr.or.ralrimex.kotloid.webkit

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.support.v4.app.FragmentActivity
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import kr.or.ralrimex.kotloid.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebFragmentTest {
    private lateinit var activity: FragmentActivity
    /**
     * A new fragment for each test instance, added in addFragment.
     */
    private val fragment = WebFragment()

    @Before
    fun addFragment() {
        activity = Robolectric.setupActivity(FragmentActivity::class.java)
        // commitNow, unlike commit, creates the fragment's view before it returns, so webView and
        // progressBar can be read at once.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    private fun route(url: String): Intent? {
        assertTrue(shadowOf(fragment.webView).webViewClient.shouldOverrideUrlLoading(fragment.webView, url))
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun inflatesAWebViewWithScriptsAndStorageOnAndLoadsUrls() {
        val settings = fragment.webView.settings
        assertTrue(settings.javaScriptEnabled && settings.domStorageEnabled && settings.databaseEnabled)
        fragment.loadUrl("https://example.com/")
        assertEquals("https://example.com/", shadowOf(fragment.webView).lastLoadedUrl)
    }

    @Test
    fun showsTheProgressBarUntilThePageIsLoaded() {
        val client = shadowOf(fragment.webView).webChromeClient
        // The chrome client is called directly to fake page progress.
        client.onProgressChanged(fragment.webView, 40)
        // Below 100 the bar is visible and follows the progress, and at 100 it is hidden as GONE.
        assertEquals(View.VISIBLE, fragment.progressBar!!.visibility)
        assertEquals(40, fragment.progressBar!!.progress)
        client.onProgressChanged(fragment.webView, 100)
        assertEquals(View.GONE, fragment.progressBar!!.visibility)
    }

    @Test
    fun eachFileChooserHandsOneResultToItsCallback() {
        val client = shadowOf(fragment.webView).webChromeClient as WebFragment.BaseWebChromeClient
        val picked = Uri.parse("content://files/1")
        // Each of the three openFileChooser overloads must open the same chooser, whatever type or
        // extra hint is passed.
        val opens = listOf<(ValueCallback<Uri>) -> Unit>(
                { client.openFileChooser(it) },
                { client.openFileChooser(it, "image/*") },
                { client.openFileChooser(it, "image/*", "camera") })
        for (open in opens) {
            val received = mutableListOf<Uri?>()
            open(ValueCallback { received.add(it) })
            // The chooser wraps a GET_CONTENT intent for any type, under the chooser title string.
            val chooser = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            assertEquals(activity.getString(R.string.title_chooser), chooser.getStringExtra(Intent.EXTRA_TITLE))
            val content = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_GET_CONTENT, content.action)
            assertEquals("*/*", content.type)
            // The result is delivered twice, yet the callback gets only one URI, so each callback
            // is used once and then dropped.
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(picked))
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(picked))
            assertEquals(listOf(picked), received)
        }
    }

    @Test
    fun aCancelledChooserHandsOnNull() {
        val received = mutableListOf<Uri?>()
        (shadowOf(fragment.webView).webChromeClient as WebFragment.BaseWebChromeClient)
                .openFileChooser(ValueCallback { received.add(it) })
        // A cancelled result with no data intent still reaches the callback, as null.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent,
                Activity.RESULT_CANCELED, null)
        assertEquals(listOf<Uri?>(null), received)
    }

    @Test
    fun routesLinksByScheme() {
        // A tel URI becomes a dial intent carrying the same URI, while mailto and sms both become
        // SENDTO.
        assertEquals(Intent.ACTION_DIAL to Uri.parse("tel:555"), route("tel:555").let { it!!.action to it.data })
        assertEquals(Intent.ACTION_SENDTO, route("mailto:me@example.com")!!.action)
        assertEquals(Intent.ACTION_SENDTO, route("sms:555")!!.action)
        val market = route("market://details?id=com.example.app")!!
        assertEquals(Uri.parse("market://details?id=com.example.app"), market.data)
        // Market URIs are started with no component or selector set.
        assertTrue(market.component == null && market.selector == null)
        // Any other scheme that is not a web scheme becomes a VIEW intent carrying this app's
        // package under the browser application id extra.
        val other = route("geo:0,0")!!
        assertEquals(Intent.ACTION_VIEW, other.action)
        assertEquals(activity.packageName, other.getStringExtra("com.android.browser.application_id"))
        // A web URL starts nothing: route returns null and the web view loads the URL itself.
        assertNull(route("https://example.com/page"))
        assertEquals("https://example.com/page", shadowOf(fragment.webView).lastLoadedUrl)
    }

    @Test
    fun loadsTheRedirectOfAFacebookOAuthDialog() {
        // For this OAuth dialog URL the web view loads the decoded redirect parameter instead.
        route("https://m.facebook.com/v2.0/dialog/oauth?redirect=https%3A%2F%2Fexample.com%2Fback")
        assertEquals("https://example.com/back", shadowOf(fragment.webView).lastLoadedUrl)
    }

    @Test
    fun startsAnIntentLinksAppOnlyWhenItIsInstalled() {
        val link = "intent://scan/#Intent;scheme=app;package=com.example.app;S.referrer=web;end"
        // With no app installed for the package, the intent becomes a market details URI built
        // from the package and the referrer extra.
        val install = route(link)!!
        assertEquals(Uri.parse("market://details?id=com.example.app&referrer=web"), install.data)
        val main = ComponentName("com.example.app", "com.example.app.Main")
        // A launcher activity registered for the package makes the app count as installed.
        shadowOf(activity.packageManager).addActivityIfNotPresent(main)
        shadowOf(activity.packageManager).addIntentFilterForActivity(main,
                IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // Now the parsed intent is started, with its package set and its data rebuilt from the
        // scheme given in the intent.
        val started = route(link)!!
        assertEquals("com.example.app", started.`package`)
        assertEquals(Uri.parse("app://scan/"), started.data)
    }

    @Test
    fun aLinkThatFailsIsLeftToTheWebView() {
        // When an intent cannot be handled, the client returns false, which leaves the URL to the
        // web view.
        assertFalse(shadowOf(fragment.webView).webViewClient.shouldOverrideUrlLoading(fragment.webView,
                "intent:#Intent;action=x"))
    }

    @Test
    fun backGoesBackOnlyWhileThereIsHistory() {
        val client = shadowOf(fragment.webView).webViewClient
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // Back is consumed only when the web view reports history, and then goBack is called
        // exactly once.
        assertFalse(client.shouldOverrideKeyEvent(fragment.webView, back))
        shadowOf(fragment.webView).setCanGoBack(true)
        assertTrue(client.shouldOverrideKeyEvent(fragment.webView, back))
        assertEquals(1, shadowOf(fragment.webView).goBackInvocations)
    }
}
