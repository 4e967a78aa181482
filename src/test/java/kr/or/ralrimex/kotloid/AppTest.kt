/*
 * Checks, under Robolectric, the view and activity helpers used by activities and fragments, using
 * a started ExampleActivity. The tests cover lazy lookup of views by id, toasts requested from a
 * worker thread, and starting an activity from an action and a URL string. They also check that a
 * fragment's lazy view cannot be read before that fragment has a view.
 */
package kr.or.ralrimex.kotloid

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import kr.or.ralrimex.kotloid.app.TabsFragment
import kr.or.ralrimex.kotloid.example.ExampleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity, already
     * taken through its start-up lifecycle.
     */
    private val activity = Robolectric.setupActivity(ExampleActivity::class.java)

    @Test
    fun activityFindsItsViewsLazilyAndToastsFromAnyThread() {
        val content: View by activity.lazyViewById(android.R.id.content)
        assertSame(activity.findViewById(android.R.id.content), content)
        // Joining the worker before the first check makes sure the toast was requested, so a null
        // latest toast shows it was posted to the main looper rather than shown at once.
        val worker = Thread { activity.showToastOnUi("saved") }
        worker.start()
        worker.join()
        assertNull(ShadowToast.getTextOfLatestToast())
        // Running the queued main-looper tasks delivers the posted toast.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("saved", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fragmentFindsItsViewsLazilyAndStartsAnActivityForAnActionAndUrl() {
        // The first fragment is the Tabs fragment that ExampleActivity.onCreate adds.
        val tabs = activity.supportFragmentManager.fragments[0]
        val pager: View by tabs.lazyViewById(R.id.viewPager)
        assertSame(tabs.view!!.findViewById<View>(R.id.viewPager), pager)
        tabs.startActivity(Intent.ACTION_VIEW, "https://example.com/")
        // The started intent is read from the activity's shadow, which shows the fragment starts
        // it through its host activity.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to Uri.parse("https://example.com/"), started.action to started.data)
    }

    @Test(expected = NullPointerException::class)
    fun fragmentViewsCannotBeReadBeforeTheViewIsCreated() {
        // A fragment that was never attached has no view, so the first read of this property
        // throws the NullPointerException the test expects; the bare expression on the next line
        // only triggers that read.
        val tabLayout: View by TabsFragment().lazyViewById(R.id.tabLayout)
        tabLayout
    }
}
