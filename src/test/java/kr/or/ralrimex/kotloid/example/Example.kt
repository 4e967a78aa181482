/*
 * Runs ExampleActivity once and prints its visible tab titles, then the URL loaded by the first
 * page's web view. It asserts nothing.
 */
package kr.or.ralrimex.kotloid.example

import android.os.Looper
import kr.or.ralrimex.kotloid.app.TabsFragment
import kr.or.ralrimex.kotloid.webkit.WebFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts ExampleActivity under Robolectric and prints the visible tab titles and the URL that the
 * first page loaded: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val activity = Robolectric.setupActivity(ExampleActivity::class.java)
        // Idling lets queued main-looper work finish, so the pages exist and have made their loads
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        val tabs = activity.supportFragmentManager.fragments[0] as TabsFragment
        for (i in 0 until tabs.tabLayout.tabCount) {
            println(tabs.tabLayout.getTabAt(i)!!.text)
        }
        println(shadowOf(tabs.adapter!!.getFragment<WebFragment>(0)!!.webView).lastLoadedUrl)
    }
}
