/*
 * Shows two pages, recent files and local files, as tabs over a ViewPager. When the view is
 * created, initFragments builds both pages and their titles, gives them to TabPagerAdapter and
 * sets that adapter on the pager. Lifecycle and visibility callbacks are passed to Tracker.
 */
package norravio.android.cad.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bytedance.applog.tracker.Tracker
import com.google.android.material.tabs.TabLayout

import norravio.android.cad.R
import norravio.android.cad.base.BaseFragment
import norravio.android.cad.ui.files.FilesFragment
import norravio.android.cad.ui.recentlyfile.RecentFilesFragment

class TabsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tabs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initFragments()
    }


    private fun initFragments() {
        val tabTitles: Array<String> = arrayOf(getString(R.string.title_recent),
            getString(R.string.title_local))
        // The order must match tabTitles, because the adapter pairs the fragment and the title at
        // each index.
        val fragments: List<Fragment> = arrayListOf(RecentFilesFragment(),
            FilesFragment())
        // Uses childFragmentManager, so the pages are nested under this fragment.
        val pageAdapter = TabPagerAdapter(childFragmentManager)
        // Must run before the adapter is set on the pager, because getCount reads the lateinit
        // lists, which throw until they are assigned.
        pageAdapter.setFragments(fragments, tabTitles)
        requireView().findViewById<TabLayout>(R.id.tabs).tabMode = TabLayout.MODE_FIXED
        requireView().findViewById<ViewPager>(R.id.pager)
            .adapter = pageAdapter
    }

    override fun onHiddenChanged(hidden: Boolean) {
        Tracker.onHiddenChanged(this, hidden)
        super.onHiddenChanged(hidden)
    }

    override fun onPause() {
        Tracker.onPause(this)
        super.onPause()
    }

    override fun onResume() {
        Tracker.onResume(this)
        super.onResume()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        Tracker.setUserVisibleHint(this, isVisibleToUser)
        super.setUserVisibleHint(isVisibleToUser)
    }
    /**
     * Serves the pages from the lists given to setFragments; titles must have at least as many
     * entries as fragments.
     */
    inner class TabPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {

        private lateinit var fragments: List<Fragment>//frag列表
        private lateinit var titles: Array<String>//tab标题

        internal fun setFragments(
            fragments: List<Fragment>,
            titles: Array<String>,
        ) {
            this.fragments = fragments
            this.titles = titles
        }

        /**
         * The page count comes from fragments alone, so each page needs a title at the same index.
         */
        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {//通过下标获取Fragment
            return fragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }
    }
}
