/*
 * Shows three pages of historic assets in a tabbed pager and lets a dropdown apply one of three
 * filters to the page under the selected tab. Each page is an ItemHistoricAssetFragment built with
 * its own integer argument. The adapter keeps each page's label and icon in one list and the page
 * itself in a second list, both filled by addFragment before the adapter is handed to the pager.
 * TabLayoutMediator then reads each tab's label through createTabIcon. The chosen filter index
 * lives in positionSpinnerFilterAsset and is pushed to the current page by refreshFragment on tab
 * selection, on a refresh click and on a dropdown choice.
 */
package com.evvador.activities.datas

import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.evvador.R
import com.evvador.activities.MyAppCompatActivity
import com.evvador.fragments.ItemHistoricAssetFragment
import com.evvador.utility.Debug
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout

class ItemHistoricAsset : MyAppCompatActivity() {

    companion object {
        private val TAG = "ItemHistoricAsset"

        /**
         * One tab's label and icon resource; addFragment always supplies a non-null title.
         */
        data class TabHomeItem(val title: String?, val drawable: Int)

        class ViewPagerAdapter(
            fragmentActivity: FragmentActivity
        ) : FragmentStateAdapter(fragmentActivity) {

            /**
             * content and fragments run in parallel, so index i of each describes the same page;
             * only addFragment keeps them in step by appending to both.
             */
            private val content = mutableListOf<TabHomeItem>()
            private val fragments = mutableListOf<Fragment>()

            override fun getItemCount(): Int {
                // Zero until addFragment runs; here it is 3 by the time the pager reads it.
                return fragments.size
            }

            override fun createFragment(position: Int): Fragment {
                // Returns the instance stored by addFragment for that position instead of building
                // a new one.
                return fragments[position]
            }

            fun addFragment(fragment: Fragment, title: String, drawable: Int) {
                content.add(TabHomeItem(title, drawable))
                fragments.add(fragment)
            }

            /**
             * An index past the end of content is caught and logged, leaving that tab without text
             * or icon; with three pages, i ranges from 0 to 2.
             */
            fun createTabIcon(tab: TabLayout.Tab, i: Int) {
                try {
                    tab.text = content[i].title
                    tab.setIcon(content[i].drawable)
                } catch (e: Exception) {
                    Debug.e(TAG, "Exception " + e.message)
                }
            }
        }
    }

    /**
     * Index into the dropdown's items array; it starts at 0, so the first entry is shown and
     * applied until the user picks another.
     */
    private var positionSpinnerFilterAsset = 0
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager2
    private lateinit var adapterViewPager: ViewPagerAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.item_historic_asset)

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.also { actionBar ->
            actionBar.title = getString(R.string.item_historic_asset)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        tabLayout = findViewById(R.id.tabs)
        viewPager = findViewById(R.id.viewpager)

        findViewById<MaterialButton>(R.id.refreshIcon)
            .setOnClickListener {
                // Reapplies the stored filter to the page currently shown.
                refreshFragment(positionSpinnerFilterAsset)
            }

        adapterViewPager = ViewPagerAdapter(this)

        val autoCompleteTextFilerAssetList = findViewById<TextInputLayout>(R.id.filter_list)

        // The order of this array fixes the index sent to refreshFragment: picking the second
        // entry sends 1.
        val items = arrayOf(
            getString(R.string.actives),
            getString(R.string.useds),
            getString(R.string.expireds)
        )

        (autoCompleteTextFilerAssetList.editText as MaterialAutoCompleteTextView)
            .setSimpleItems(items)
        (autoCompleteTextFilerAssetList.editText as MaterialAutoCompleteTextView)
            .setOnItemClickListener { parent, view, position, id ->
                refreshFragment(position)
                // Stored only after the refresh, but refreshFragment takes the position as its
                // argument, so the page gets the new filter either way.
                positionSpinnerFilterAsset = position
            }

        (autoCompleteTextFilerAssetList.editText as MaterialAutoCompleteTextView)
            .setText(items[positionSpinnerFilterAsset], false)

        // The order of these calls sets the tab order: this page becomes tab 0 and the last one
        // becomes tab 2.
        adapterViewPager.addFragment(
            ItemHistoricAssetFragment(1),
            getString(R.string.assets),
            R.drawable.ic_action_giftcard
        )

        adapterViewPager.addFragment(
            ItemHistoricAssetFragment(3),
            getString(R.string.gift_cards),
            R.drawable.ic_action_giftcard
        )

        adapterViewPager.addFragment(
            ItemHistoricAssetFragment(4),
            getString(R.string.check_cards),
            R.drawable.ic_action_giftcard
        )

        // Set only after all three pages are added, so the pager sees a count of 3 on its first
        // layout.
        viewPager.adapter = adapterViewPager
        // With three pages, any page is at most two away from the current one, so a limit of 3
        // keeps every created page attached.
        viewPager.offscreenPageLimit = 3
        // The mediator calls this lambda for each position to fill its tab. attach() needs the
        // pager's adapter, which is already set above.
        TabLayoutMediator(tabLayout, viewPager) { tab, i ->
            Debug.d(TAG,"TabLayoutMediator $i")
            adapterViewPager.createTabIcon(tab, i)
        }.attach()

        // Switching tabs reapplies the stored filter, so the newly shown page matches the
        // dropdown.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                Debug.d(TAG, "onTabSelected ${tab.position}")
                Debug.d(TAG, "positionSpinnerFilterAsset = $positionSpinnerFilterAsset")
                refreshFragment(positionSpinnerFilterAsset)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                Debug.d(TAG, "onTabUnselected ${tab.position}")
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                Debug.d(TAG, "onTabReselected ${tab.position}")
            }
        })

    }

    /**
     * Reapplies a filter to the page under the selected tab. The page is found under the pager's
     * tag "f" + position, which is also the page that the fragment manager restored after a
     * recreation, when the pager calls no createFragment. The cast holds because every added page
     * is an ItemHistoricAssetFragment.
     */
    internal fun refreshFragment(filter: Int) {
        val assetFragment = supportFragmentManager.findFragmentByTag("f" + tabLayout.selectedTabPosition) as ItemHistoricAssetFragment
        assetFragment.refreshAssetWithFilter(filter)
    }

    /**
     * Handles the toolbar's up arrow, enabled in onCreate, by closing the activity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
