/*
 * Lists the waiting notes of one level for the logged operator in a pull-to-refresh list and
 * reports their count to the host. onCreateView builds the TicketAdapter and calls loadData.
 * loadData runs a GetNotesTask for the level in the "someLevel" argument. show() then replaces the
 * adapter's items on the UI thread, toggles the empty view and passes the "position" argument and
 * the count to onUpdateTab. setLocked flags one displayed note as blocked.
 */
package com.evvador.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evvador.R
import com.evvador.activities.MyAppCompatActivity
import com.evvador.adapter.TicketAdapter
import com.evvador.asynctask.multipos.GetNotesTask
import com.evvador.datas.NoteTicket
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.evvador.utility.NpaGridLayoutManager
import com.evvador.utility.TabUpdateNoteInterface

/**
 * A page of the home tabs: the waiting notes of one level (argument "someLevel": ongoing or
 * payable) of the logged operator, from this till or from the multipos server. The count goes to
 * the tab's button (argument "position").
 */
class NoteListFragment : Fragment() {

    /**
     * Null until onCreateView. loadData uses it as the sign that the view has been built.
     */
    private var notesAdapter: TicketAdapter? = null
    /**
     * Assigned in onCreateView before loadData runs there. loadData only reaches it after the
     * notesAdapter check, which is set earlier in the same call.
     */
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private var emptyView: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.order_intent_view, container, false)

        val notesView = view.findViewById(R.id.listView1) as RecyclerView
        notesView.layoutManager = NpaGridLayoutManager(requireContext(), 1)
        // The row layout is read once, when the adapter is built. A later preference change takes
        // effect on the next view creation.
        notesAdapter = TicketAdapter(requireActivity() as MyAppCompatActivity, notesView, layoutNote)
        notesView.adapter = notesAdapter

        // Both the empty view and its text are nullable casts, so a layout without them leaves
        // them null and they are skipped.
        emptyView = view.findViewById(R.id.emptyView) as LinearLayout?
        (view.findViewById(R.id.emptyViewTextView) as TextView?)?.setText(R.string.notes_waiting_list)

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container) as SwipeRefreshLayout
        mSwipeRefreshLayout.setOnRefreshListener { loadData() }

        loadData()
        return view
    }

    private val layoutNote: Int
        get() = if (LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.NOTE_DISPLAY_BY, "0").toInt() == 1) {
            R.layout.adapter_note_light
        } else {
            R.layout.adapter_note
        }

    /**
     * Reloads the notes; before the page's view exists, or once it is detached, nothing happens.
     */
    fun loadData() {
        val activity = activity ?: return
        if (notesAdapter == null) return
        Debug.d(TAG, "loadData() is called")
        // The refresh spinner is shown at every load. Both show() and onError turn it off.
        mSwipeRefreshLayout.isRefreshing = true
        // The operator id is read at each call, so a reload follows the operator currently logged
        // in.
        object : GetNotesTask(activity, MyApplication.getInstance().userLogManager.loggedOperatorID) {
            // The multipos answer comes on its socket's thread.
            override fun onSuccess(getNotes: ArrayList<NoteTicket>) {
                activity.runOnUiThread { show(getNotes) }
            }

            override fun onError() {
                // On error, the list keeps its previous items and only the spinner stops.
                activity.runOnUiThread { mSwipeRefreshLayout.isRefreshing = false }
            }
        }.launch(requireArguments().getInt("someLevel"))
    }

    private fun show(notes: ArrayList<NoteTicket>) {
        mSwipeRefreshLayout.isRefreshing = false
        // The adapter's own list is cleared and refilled rather than replaced, then the whole list
        // is redrawn.
        notesAdapter!!.items.clear()
        notesAdapter!!.items.addAll(notes)
        notesAdapter!!.notifyDataSetChanged()
        // The empty view is visible only when the answer has no notes.
        emptyView?.visibility = if (notes.isEmpty()) View.VISIBLE else View.GONE
        (activity as? TabUpdateNoteInterface)?.onUpdateTab(requireArguments().getInt("position"), notes.size)
    }

    /**
     * A note another till has open is shown locked.
     */
    fun setLocked(idNote: Long, locked: Boolean) {
        // An id that is not in this page's list is ignored. This also happens before the adapter
        // exists.
        val note = notesAdapter?.getItemById(idNote) ?: return
        note.blocked = locked
        // The whole list is redrawn to show the note's new blocked state.
        notesAdapter!!.notifyDataSetChanged()
    }

    companion object {
        /**
         * The log tag used by loadData.
         */
        const val TAG = "NoteListFragment"
    }
}
