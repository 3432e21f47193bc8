/*
 * Builds the home screen's tab buttons and the ViewPager2 pages behind them, keeping both in step.
 * At construction the toggle group is emptied and initButtons adds one button per tab to it and to
 * BUTTONS, so a page position, a BUTTONS index and a group child index all name the same tab.
 * createFragment maps a position to a fragment by its button id. getFragment maps an id back to a
 * position and then to ViewPager2's fragment tag, which the refresh, lock and getter methods use.
 */
package com.evvador.adapter

import android.graphics.drawable.Drawable
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.evvador.R
import com.evvador.datas.NoteTicket
import com.evvador.fragments.EmptyHomeFragment
import com.evvador.fragments.KeyboardHomeFragment
import com.evvador.fragments.NoteListFragment
import com.evvador.fragments.OrderIntentFragment
import com.evvador.multipos.MultiPosClientService
import com.evvador.utility.Debug
import com.evvador.utility.ItemOutlinedButton
import com.evvador.utility.MyApplication
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import android.os.Bundle

class HomePagerAdapter(
    val ctx: AppCompatActivity,
    fm: FragmentManager,
    val isPortrait: Boolean) : FragmentStateAdapter(fm, ctx.lifecycle) {

    /**
     * Found in the activity's layout at construction, so that view must already exist. Being
     * declared before init, it is set before init uses it.
     */
    private val materialButtonToggleGroup: MaterialButtonToggleGroup = ctx.findViewById(R.id.toggleButton)

    /**
     * Tabs in page order, set by initButtons during init; its size is the page count.
     */
    private lateinit var BUTTONS: MutableList<ItemOutlinedButton>

    init {
        // Emptying the group first makes child indices match BUTTONS indices, which updateBadge
        // relies on.
        materialButtonToggleGroup.removeAllViews()
        initButtons()
    }

    /**
     * Only the two note tabs react, by reloading their list; a bad position is caught and logged.
     */
    fun onTabSelected(position: Int) {
        try {
            if (BUTTONS[position].btnView.id == ID_LEVEL_1) {
                refreshInFragment(ctx, ID_LEVEL_1)
            } else if (BUTTONS[position].btnView.id == ID_LEVEL_2) {
                refreshInFragment(ctx, ID_LEVEL_2)
            }
        } catch (e: Exception) {
            Debug.e(TAG, "Exception " + e.message)
        }
    }

    /**
     * Labels the button at this group child index with its tag plus the count, e.g. tag "Notes"
     * and 3 give "Notes (3)". A missing or non-String tag is only logged.
     */
    fun updateBadge(position: Int, quantity: Int) {
        try {
            val btn: MaterialButton = materialButtonToggleGroup.getChildAt(position) as MaterialButton
            // Toggle button > change badge
            btn.setText(btn.tag as String + " (" + quantity + ")")
        } catch (e: Exception) {
            Debug.e(TAG, "Exception " + e.message)
        }
    }

    /**
     * Gives -99 when the keyboard tab is absent, its page is not created yet, or getValue throws,
     * since the !! failures land in the catch.
     */
    fun getInfoValue(): Int {
        try {
            Debug.d(TAG, "keyboardHomeFragment.getValue = "
                    + getKeyboardHomeFragment()!!.getValue())
            return getKeyboardHomeFragment()!!.getValue()
        } catch (e: Exception) {
            Debug.e(TAG, "Exception " + e.message)
            return -99
        }
    }

    /**
     * Keeps the last button with this id, then looks up the tag "f" plus its position, which is
     * the tag FragmentStateAdapter gives a page when item ids equal positions, as here. Null means
     * either that no such tab exists (this case is logged) or that its page has not been created
     * yet.
     */
    private fun getFragment(activity: AppCompatActivity, id: Int): Fragment? {
        var position = -1;
        for (i in BUTTONS.indices) {
            if (BUTTONS[i].btnView.id == id) {
                position = i;
            }
        }
        if (position < 0) {
            Debug.traceLog(
                ctx, TAG, "homePagerAdapter.getFragment(this, " + id
                        + ") / position == -1"
            )
            return null
        }
        return activity.supportFragmentManager.findFragmentByTag("f" + position)
    }

    /**
     * Ids other than the note tabs, and pages not yet created, are ignored.
     */
    fun refreshInFragment(activity: AppCompatActivity, id: Int) {
        val fragment: Fragment = getFragment(activity, id) ?: return
        when (id) {
            ID_LEVEL_1, ID_LEVEL_2 -> {
                try {
                    val noteListFragment: NoteListFragment = fragment as NoteListFragment
                    noteListFragment.loadData()
                } catch (e: Exception) {
                    Debug.traceLog(ctx, TAG, "Exception cast fragment = " + e.message)
                }
            }
            else -> {}
        }
    }

    /**
     * Sets the lock state of one note in a note tab's list, with the same silent returns as
     * refreshInFragment.
     */
    fun lockInFragment(activity: AppCompatActivity, id: Int, idNote: Long, locked: Boolean) {
        val fragment: Fragment = getFragment(activity, id) ?: return
        when (id) {
            ID_LEVEL_1, ID_LEVEL_2 -> {
                try {
                    val noteListFragment: NoteListFragment = fragment as NoteListFragment
                    noteListFragment.setLocked(idNote, locked)
                } catch (e: Exception) {
                    Debug.traceLog(ctx, TAG, "Exception cast fragment = " + e.message)
                }
            }
            else -> {}
        }
    }

    /**
     * Null when the keyboard tab is absent, e.g. in landscape, or its page is not created yet; a
     * fragment of the wrong type is logged.
     */
    fun getKeyboardHomeFragment(): KeyboardHomeFragment? {
        val fragment: Fragment = getFragment(ctx, ID_KEYBOARD) ?: return null
        try {
            return fragment as KeyboardHomeFragment?
        } catch (e: Exception) {
            Debug.traceLog(
                ctx, TAG, "Exception cast fragment = " + e.message
            )
        }
        return null
    }

    fun getEmptyHomeFragment(): EmptyHomeFragment? {
        val fragment: Fragment = getFragment(ctx, ID_HOME) ?: return null
        try {
            return fragment as EmptyHomeFragment?
        } catch (e: Exception) {
            Debug.traceLog(
                ctx, TAG, "Exception cast fragment = " + e.message
            )
        }
        return null
    }

    /**
     * Note tabs get a NoteListFragment whose arguments carry their note level and position. The
     * only id left for the final return is the home tab's.
     */
    override fun createFragment(position: Int): Fragment {
        if (BUTTONS[position].btnView.id == ID_LEVEL_1) {
            val fragment: NoteListFragment = NoteListFragment()
            val args: Bundle = Bundle()
            args.putInt("someLevel", NoteTicket.ONGOING)
            args.putInt("position", position)
            fragment.setArguments(args)
            return fragment
        } else if (BUTTONS[position].btnView.id == ID_LEVEL_2) {
            val fragment: NoteListFragment = NoteListFragment()
            val args: Bundle = Bundle()
            args.putInt("someLevel", NoteTicket.PAYABLE)
            args.putInt("position", position)
            fragment.setArguments(args)
            return fragment
        } else if (BUTTONS[position].btnView.id == ID_KEYBOARD) {
            return KeyboardHomeFragment()
        } else if (BUTTONS[position].btnView.id == ID_LEVEL_ORDER) {
            return OrderIntentFragment()
        }
        return EmptyHomeFragment()
    }

    override fun getItemCount(): Int {
        return BUTTONS.size
    }

    /**
     * Order is fixed: home, keyboard, order, tickets waiting, notes waiting, skipping absent
     * conditional tabs. In portrait with a keyboard sale method and debug off, positions are home
     * 0, keyboard 1, tickets 2, notes 3, and getItemCount is 4.
     */
    fun initButtons() {
        BUTTONS = ArrayList<ItemOutlinedButton>()

        // HOME BTN
        val home =
            ResourcesCompat.getDrawable(
                ctx.resources,
                R.drawable.ic_action_home_light,
                null
            )
        val btnView0 = ItemOutlinedButton(ctx,
            null,
            home,
            0, 0,
            null
        )
        btnView0.btnView.id = ID_HOME
        materialButtonToggleGroup.addView(btnView0.btnView)
        BUTTONS.add(btnView0)

        // KEYBOARD BTN
        if (MyApplication.getInstance()!!.getDatabase().saleMethodHelper.hasSmKeyboard() && isPortrait) {
            val dialpad: Drawable? = ResourcesCompat.getDrawable(
                ctx.resources,
                R.drawable.ic_action_dialpad_light, null)
            val btnView: ItemOutlinedButton = ItemOutlinedButton(
                ctx,
                null,
                dialpad,
                0, 0,
                null
            )
            btnView.btnView.id = ID_KEYBOARD
            materialButtonToggleGroup.addView(btnView.btnView)
            BUTTONS.add(btnView)
        }

        // Present only while Debug.debug is set and this device is not an active multi-POS client.
        if (Debug.debug && !MultiPosClientService.isMultiposClientActive(ctx)) {
            // ORDER BTN
            val order = ResourcesCompat.getDrawable(
                ctx.resources,
                R.drawable.ic_action_qrcode, null)
            val btnViewOrder: ItemOutlinedButton = ItemOutlinedButton(
                ctx, null, order, 0, 0, null)
            btnViewOrder.btnView.id = ID_LEVEL_ORDER
            materialButtonToggleGroup.addView(btnViewOrder.btnView)
            BUTTONS.add(btnViewOrder)
        }

        // TICKETS WAITING BTN
        val btnText2 = ctx.getString(R.string.tickets_waiting_list)
        val btnView2: ItemOutlinedButton = ItemOutlinedButton(
            ctx, btnText2, null, 0, 0, null
        )
        btnView2.btnView.id = ID_LEVEL_2
        materialButtonToggleGroup.addView(btnView2.btnView)
        BUTTONS.add(btnView2)

        // NOTES WAITING BTN
        val btnText1 = ctx.getString(R.string.notes_waiting_list)
        val btnView1: ItemOutlinedButton = ItemOutlinedButton(
            ctx, btnText1, null, 0, 0, null
        )
        btnView1.btnView.id = ID_LEVEL_1
        materialButtonToggleGroup.addView(btnView1.btnView)
        BUTTONS.add(btnView1)
    }

    /**
     * View ids of the tab buttons, the keys every lookup matches on, so they must stay distinct.
     */
    companion object {
        private const val TAG = "NoteListAdapter"

        // HOME BTN
        const val ID_HOME: Int = 894655

        // KEYBOARD BTN
        const val ID_KEYBOARD: Int = 894656

        // ONGOING NOTES BTN
        const val ID_LEVEL_1: Int = 894657

        // PAYABLE NOTES BTN
        const val ID_LEVEL_2: Int = 894658

        // ORDER BTN
        const val ID_LEVEL_ORDER: Int = 894659
    }
}
