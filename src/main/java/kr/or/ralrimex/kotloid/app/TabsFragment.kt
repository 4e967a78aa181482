/*
 * Shows a TabLayout bound to a ViewPager, with pages built from a list of Tab entries. Only tabs
 * with visible set are counted, so pager positions index the visible subset, while item ids come
 * from each fragment's class name and stay stable when tabs are hidden. The adapter keeps weak
 * references to the page fragments it has created, keyed by position. Since the adapter setter and
 * both view getters read the fragment's view, they work only between onCreateView and the view's
 * destruction.
 */
package kr.or.ralrimex.kotloid.app

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.lang.ref.WeakReference
import kr.or.ralrimex.kotloid.R

open class TabsFragment : Fragment() {
    // Looked up on each read, as the view is made again when the fragment returns from the back stack.
    val tabLayout: TabLayout get() = view!!.findViewById(R.id.tabLayout) as TabLayout

    val viewPager: ViewPager get() = view!!.findViewById(R.id.viewPager) as ViewPager

    /**
     * The getter reads the adapter back from the pager, so the backing field is not what reads
     * return.
     */
    var adapter: SectionPagerAdapter? = null
        get() = viewPager.adapter as SectionPagerAdapter?
        set(value) {
            field = value
            viewPager.adapter = value
            // Rebuilds the tabs from the adapter's page titles, so it must follow the assignment
            // above.
            tabLayout.setupWithViewPager(viewPager)
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tabs, container, false)
    }

    inner class SectionPagerAdapter(private vararg val tabs: Tab) : FragmentPagerAdapter(childFragmentManager) {
        private val fragments = SparseArray<WeakReference<Fragment>>()

        override fun getItem(position: Int): Fragment {
            // The base adapter calls this only when no fragment tagged with this item id exists in
            // childFragmentManager, so the instance is made from the class name by reflection.
            return Fragment.instantiate(this@TabsFragment.activity, getTab(position).fragment)
        }

        override fun getItemId(position: Int): Long {
            // Two tabs with the same fragment class get the same id.
            return getTab(position).fragment.hashCode().toLong()
        }

        // Position among the visible tabs; hidden or unknown fragments get POSITION_NONE
        override fun getItemPosition(`object`: Any?): Int {
            // With tabs A visible, B hidden and C visible, a C page gives 1 and a B page gives
            // POSITION_NONE.
            var result = 0
            for (tab in tabs) {
                if (`object`?.javaClass?.name == tab.fragment) {
                    if (tab.visible) {
                        return result
                    } else return FragmentPagerAdapter.POSITION_NONE
                }
                if (tab.visible) {
                    result++
                }
            }
            return FragmentPagerAdapter.POSITION_NONE
        }

        override fun getCount(): Int {
            return tabs.count { it.visible }
        }

        override fun getPageTitle(position: Int): String {
            return getTab(position).title
        }

        fun getTab(position: Int): Tab {
            // Visible flags are re-read on every call; a position at or past the visible count
            // throws IndexOutOfBoundsException.
            return tabs.filter { it.visible }[position]
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as Fragment
            // A weak reference does not keep a page alive after the fragment manager drops it.
            fragments.put(position, WeakReference(fragment))
            return fragment
        }


        override fun destroyItem(container: ViewGroup?, position: Int, `object`: Any) {
            fragments.remove(position)
            super.destroyItem(container, position, `object`)
        }

        fun <T : Fragment> getFragment(position: Int): T? {
            // Null when no page is recorded at this position or its fragment has been collected.
            val ref = fragments[position]
            @Suppress("UNCHECKED_CAST")
            return ref?.get() as T?
        }
    }

    class Tab(fragment: Class<out Fragment>, var title: String) {
        /**
         * Only the class name is kept, and it is matched against page class names in
         * getItemPosition.
         */
        val fragment: String = fragment.name

        var visible: Boolean = true
    }
}
