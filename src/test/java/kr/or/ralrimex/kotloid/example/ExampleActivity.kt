/*
 * Builds a tabbed screen of web pages. onCreate adds the Tabs fragment, whose view callback sets a
 * pager adapter of three tabs, and each page fragment loads its URL once its view exists.
 */
package kr.or.ralrimex.kotloid.example

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import kr.or.ralrimex.kotloid.R
import kr.or.ralrimex.kotloid.app.TabsFragment
import kr.or.ralrimex.kotloid.webkit.WebFragment

/**
 * The example: what an app writes to show two web pages in tabs, with a third tab hidden.
 */
class ExampleActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate, so views created afterwards use it.
        setTheme(R.style.Theme_AppCompat_Light)
        super.onCreate(savedInstanceState)
        // After a restore the fragment manager brings back the existing Tabs fragment, so adding
        // it again would give two.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, Tabs()).commit()
        }
    }

    class Tabs : TabsFragment() {
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // Admin is built hidden, so only Home and News show until its visible flag is set.
            adapter = SectionPagerAdapter(
                    Tab(HomePage::class.java, "Home"),
                    Tab(AdminPage::class.java, "Admin").apply { visible = false },
                    Tab(NewsPage::class.java, "News"))
        }
    }

    class HomePage : WebFragment() {
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            loadUrl("https://example.com/")
        }
    }

    /**
     * AdminPage loads nothing by itself.
     */
    class AdminPage : WebFragment()

    class NewsPage : WebFragment() {
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            loadUrl("https://example.com/news")
        }
    }
}
