/*
 * Checks TabsFragment and its SectionPagerAdapter through ExampleActivity, whose Tabs fragment
 * lists Home, a hidden Admin and News. Setup idles the main looper so queued fragment work is done
 * before the tabs fragment is read. The tests cover which tabs appear, how hiding a tab shifts
 * counts, titles, positions and ids, and that the views and pages come back after the fragment's
 * view is destroyed and made again.
 */
package kr.or.ralrimex.kotloid.app

import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter.POSITION_NONE
import android.view.View
import kr.or.ralrimex.kotloid.R
import kr.or.ralrimex.kotloid.example.ExampleActivity
import kr.or.ralrimex.kotloid.example.ExampleActivity.AdminPage
import kr.or.ralrimex.kotloid.example.ExampleActivity.HomePage
import kr.or.ralrimex.kotloid.example.ExampleActivity.NewsPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TabsFragmentTest {
    private lateinit var activity: ExampleActivity
    private lateinit var tabs: TabsFragment

    @Before
    fun startExample() {
        activity = Robolectric.setupActivity(ExampleActivity::class.java)
        // Idling runs queued main-looper work before the tests look at tabs and pages.
        shadowOf(Looper.getMainLooper()).idle()
        tabs = activity.supportFragmentManager.fragments[0] as TabsFragment
    }

    @Test
    fun showsOneTitledTabAndLivePagePerVisibleTab() {
        // Only visible tabs reach the tab layout, so the hidden Admin tab does not appear between
        // Home and News.
        val titles = (0 until tabs.tabLayout.tabCount).map { tabs.tabLayout.getTabAt(it)!!.text }
        assertEquals(listOf("Home", "News"), titles)
        assertTrue(tabs.adapter!!.getFragment<Fragment>(0) is HomePage)
        assertTrue(tabs.adapter!!.getFragment<Fragment>(1) is NewsPage)
        // Index 2 is past the two visible tabs, so getFragment returns null instead of throwing.
        assertNull(tabs.adapter!!.getFragment<Fragment>(2))
    }

    @Test
    fun hiddenTabsDropOutOfCountTitlesAndPositions() {
        // Admin starts hidden, so visible positions skip it: Home is 0 and News is 1.
        val admin = TabsFragment.Tab(AdminPage::class.java, "Admin").apply { visible = false }
        val adapter = tabs.SectionPagerAdapter(TabsFragment.Tab(HomePage::class.java, "Home"), admin,
                TabsFragment.Tab(NewsPage::class.java, "News"))
        assertEquals(2, adapter.count)
        assertEquals("News", adapter.getPageTitle(1))
        // Positions are matched by page class: a new NewsPage maps to visible position 1, while
        // the hidden AdminPage and an unrelated Fragment both get POSITION_NONE.
        assertEquals(1, adapter.getItemPosition(NewsPage()))
        assertEquals(POSITION_NONE, adapter.getItemPosition(AdminPage()))
        assertEquals(POSITION_NONE, adapter.getItemPosition(Fragment()))
        // Showing Admin moves News from position 1 to 2, but its item id is unchanged, so ids
        // follow the tab and not its visible position.
        val newsId = adapter.getItemId(1)
        admin.visible = true
        assertEquals(3, adapter.count)
        assertEquals(2, adapter.getItemPosition(NewsPage()))
        assertEquals(newsId, adapter.getItemId(2))
    }

    @Test
    fun viewMadeAgainShowsTheTabsAndPagesAndRemovalTakesThePages() {
        val fragments = activity.supportFragmentManager
        // Replacing the tabs fragment with a back-stack entry destroys its view, and popping the
        // back stack creates that view again.
        fragments.beginTransaction().replace(android.R.id.content, Fragment()).addToBackStack(null).commit()
        fragments.executePendingTransactions()
        fragments.popBackStackImmediate()
        shadowOf(Looper.getMainLooper()).idle()
        // After the view is made again, the fields must point at the new views and not at those of
        // the destroyed view.
        assertSame(tabs.view!!.findViewById<View>(R.id.viewPager), tabs.viewPager)
        assertSame(tabs.view!!.findViewById<View>(R.id.tabLayout), tabs.tabLayout)
        assertEquals(2, tabs.tabLayout.tabCount)
        // The first page's view sits in the new pager, so the pages were attached again.
        assertSame(tabs.viewPager, tabs.adapter!!.getFragment<Fragment>(0)!!.view!!.parent)
        // Removing the tabs fragment also removes its page fragments, which leaves the manager
        // empty.
        fragments.beginTransaction().remove(tabs).commitNow()
        assertEquals(emptyList<Fragment>(), fragments.fragments.filterNotNull())
    }
}
