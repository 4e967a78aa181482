package kr.or.ralrimex.kotloid.app

import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter.POSITION_NONE
import kr.or.ralrimex.kotloid.example.ExampleActivity
import kr.or.ralrimex.kotloid.example.ExampleActivity.AdminPage
import kr.or.ralrimex.kotloid.example.ExampleActivity.HomePage
import kr.or.ralrimex.kotloid.example.ExampleActivity.NewsPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TabsFragmentTest {
    private lateinit var tabs: TabsFragment

    @Before
    fun startExample() {
        val activity = Robolectric.setupActivity(ExampleActivity::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        tabs = activity.supportFragmentManager.fragments[0] as TabsFragment
    }

    @Test
    fun showsOneTitledTabAndLivePagePerVisibleTab() {
        val titles = (0 until tabs.tabLayout.tabCount).map { tabs.tabLayout.getTabAt(it)!!.text }
        assertEquals(listOf("Home", "News"), titles)
        assertTrue(tabs.adapter!!.getFragment<Fragment>(0) is HomePage)
        assertTrue(tabs.adapter!!.getFragment<Fragment>(1) is NewsPage)
        assertNull(tabs.adapter!!.getFragment<Fragment>(2))
    }

    @Test
    fun hiddenTabsDropOutOfCountTitlesAndPositions() {
        val admin = TabsFragment.Tab(AdminPage::class.java, "Admin").apply { visible = false }
        val adapter = tabs.SectionPagerAdapter(TabsFragment.Tab(HomePage::class.java, "Home"), admin,
                TabsFragment.Tab(NewsPage::class.java, "News"))
        assertEquals(2, adapter.count)
        assertEquals("News", adapter.getPageTitle(1))
        assertEquals(1, adapter.getItemPosition(NewsPage()))
        assertEquals(POSITION_NONE, adapter.getItemPosition(AdminPage()))
        assertEquals(POSITION_NONE, adapter.getItemPosition(Fragment()))
        val newsId = adapter.getItemId(1)
        admin.visible = true
        assertEquals(3, adapter.count)
        assertEquals(2, adapter.getItemPosition(NewsPage()))
        assertEquals(newsId, adapter.getItemId(2))
    }
}
