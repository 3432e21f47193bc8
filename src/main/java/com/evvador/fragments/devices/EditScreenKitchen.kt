/*
 * Lists the kitchen screens fetched by GetKitchenScreens and lets the user switch each one on or
 * off, keeping the switched-off ones in local preferences. The fetch starts once the views exist
 * and answers through onSuccess or onError. Before the list reaches the adapter, onSuccess marks
 * as inactive each fetched screen that equals one in the stored disabled list. The adapter reports
 * toggles through onActivate, which rewrites the stored disabled list as a JSON array.
 */
package com.evvador.fragments.devices

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.adapter.EditScreenKitchenAdapter
import com.evvador.asynctask.GetKitchenScreens
import com.evvador.datas.KitchenScreen
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import org.json.JSONArray

class EditScreenKitchen() : Fragment(), GetKitchenScreens.Companion.CallbackKitchenScreens, EditScreenKitchenAdapter.Companion.CallbackActivate {
    /** The activity is the host's, taken on attach, so the system can rebuild the page. */
    constructor(ctx: Activity) : this()

    lateinit var ctx: Activity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = requireActivity()
    }

    private val TAG = "EditScreenKitchen"
    private lateinit var recyclerView: RecyclerView
    /**
     * Holds the last fetched list; it stays null until onSuccess runs.
     */
    private var listScreens: List<KitchenScreen>? = null
    private lateinit var scrollViewForListScreen: ScrollView
    private lateinit var textViewNoConnection: TextView

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_edit_screen_kitchen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.list_kitchen_screens)
        scrollViewForListScreen = view.findViewById(R.id.scroll_view_for_list)
        textViewNoConnection = view.findViewById(R.id.no_connection)

        GetKitchenScreens(ctx, this).execute()
    }

    override fun onSuccess(listScreens: List<KitchenScreen>) {
        this.listScreens = listScreens
        val mAdapter = EditScreenKitchenAdapter(ctx, listScreens, this)

        // Deactivate the screens stored as disabled in local preferences
        val screenDisabled = GetKitchenScreens.getFromLocalDisable(ctx)
        for(kitchenScreenDisable in screenDisabled) {
            for(kitchenScreen in listScreens) {
                // Matching uses KitchenScreen equality, and stored entries with no fetched match
                // are ignored. For example, stored [B] with fetched [A, B, C] leaves only B
                // inactive.
                if(kitchenScreen == kitchenScreenDisable) kitchenScreen.isActivated = false
            }
        }

        recyclerView.layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = mAdapter

        (recyclerView.adapter as EditScreenKitchenAdapter).notifyDataSetChanged()
    }

    override fun onError() {
        scrollViewForListScreen.visibility = View.GONE
        // On failure the list area is hidden and the no-connection message takes its place.
        textViewNoConnection.visibility = View.VISIBLE
    }

    override fun onActivate(kitchenScreen: KitchenScreen) {
        // Starts from the stored disabled list, not the fetched one. The screen's isActivated is
        // read as the state to save: true removes it from the list, and false adds it only if it
        // is not already there.
        val l = GetKitchenScreens.getFromLocalDisable(ctx).toMutableList()
        if(kitchenScreen.isActivated) {
            if(l.contains(kitchenScreen))
                l.remove(kitchenScreen)
        } else {
            if(!l.contains(kitchenScreen))
                l.add(kitchenScreen)
        }

        val listScreenToDisable = l.toList()

        val arrayJson = JSONArray()
        for(screen in listScreenToDisable) {
            // contains and remove rely on equals, but this filter reads the isActivated flag of
            // each object kept in the list, so only entries whose own flag is false are written.
            if(!screen.isActivated) arrayJson.put(screen.toJson())
        }
        Toast.makeText(ctx, ctx.resources.getString(R.string.saved_configuration), Toast.LENGTH_LONG).show()
        // Each toggle replaces the whole stored value, and the toast is shown before the write.
        LocalPreferenceManager.getInstance(ctx).putString(LocalPreferenceConstant.SCREEN_KITCHEN_DISABLE, arrayJson.toString())
    }
}
