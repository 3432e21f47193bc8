/*
 * Offers a support menu and lists the merchant's helpdesk tickets. The companion's openMenu can be
 * called from any activity: it shows a list dialog whose picks open a support-request dialog, this
 * activity, a help web page, or a remote assistance app. When started, the activity shows a
 * progress dialog and fetches the ticket list on a background coroutine. Back on the main thread
 * it stores the returned array in items and attaches HelpdeskAdapter, which reads each row from
 * that shared array. The load job is kept so onDestroy can cancel it.
 */
package com.evvador.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.datas.account.MerchantAccount
import com.evvador.datas.list.ListDialogItem
import com.evvador.dialogs.MyListDialog
import com.evvador.dialogs.ProgressDialog
import com.evvador.dialogs.helpdesk.AskSupportDialog
import com.evvador.dialogs.helpdesk.OverViewHelpdeskDialog
import com.evvador.http.MyHttpConnection
import com.evvador.preferences.GridSizeSettings
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.drawer_utility.MyIcons
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.mikepenz.materialdrawer.iconics.IconicsImageHolder
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SupportActivity : MyAppCompatActivity() {

    /**
     * Set to the activity in onCreate; the adapter's click listener dereferences it with !!.
     */
    private var context: Context? = null
    /**
     * Null until the helpdesk load finishes; HelpdeskAdapter is created only after this is set, so
     * the adapter's !! reads of it hold.
     */
    var items: JSONArray? = null
    var adapter: HelpdeskAdapter? = null
    private lateinit var helpdeskRecyclerView: RecyclerView
    /**
     * The running load, kept so onDestroy can cancel it.
     */
    private var helpdeskJob: Job? = null

    companion object {
        const val TAG = "SupportActivity"

        fun openMenu(activity: Activity) {
            // Option ids 0 to 6 are what onListItemClick(Int) dispatches on, so a new option needs
            // a matching branch there.
            val options = ArrayList<MyListDialog.MyListOption>()
            options.add(
                MyListDialog.MyListOption(
                    0, activity.getString(R.string.support_ask),
                    null, IconicsImageHolder(FontAwesome.Icon.faw_question_circle)
                )
            )
            options.add(
                MyListDialog.MyListOption(
                    1, activity.getString(R.string.support_history),
                    null, MyIcons.history
                )
            )
            options.add(
                MyListDialog.MyListOption(
                    2, activity.getString(R.string.support_website),
                    null, IconicsImageHolder(FontAwesome.Icon.faw_external_link_alt)
                )
            )

            options.add(
                MyListDialog.MyListOption(
                    3, "TeamViewer",
                    null, IconicsImageHolder(FontAwesome.Icon.faw_headset)
                )
            )

            options.add(
                MyListDialog.MyListOption(
                    4, "AnyDesk",
                    null, IconicsImageHolder(FontAwesome.Icon.faw_headset)
                )
            )

            options.add(
                MyListDialog.MyListOption(
                    5, "Google Remote Desktop",
                    null, IconicsImageHolder(FontAwesome.Icon.faw_headset)
                )
            )
            options.add(
                MyListDialog.MyListOption(
                    6, "Splashtop",
                    null, IconicsImageHolder(FontAwesome.Icon.faw_headset)
                )
            )

            val myListDialog = object : MyListDialog(activity, options) {

                // Ids 0, 1 and 2 each open one screen; every id from 3 up goes to the remote
                // assistance branch.
                override fun onListItemClick(item: Int) {
                    if(item == 0) {
                        val dfAskSupport = AskSupportDialog(activity)
                        dfAskSupport.show()
                    } else if(item == 1){
                        activity.startActivity(Intent(activity, SupportActivity::class.java))
                    } else if(item == 2) {
                        val intent = Intent(activity, WebViewActivity::class.java)
                        intent.putExtra("URL", "http://helpcenter.example/")
                        activity.startActivity(intent)
                    } else if(item >= 3) {
                        // Remote assistance tools: open the app, else its store page, else a direct APK download
                        var appPackageName = when(item) {
                            // Id 6, and any larger id, falls to the else branch and its package
                            // resource.
                            3 -> activity.getString(R.string.package_teamviewer)
                            4 -> activity.getString(R.string.package_anydesk)
                            5 -> activity.getString(R.string.package_google_remote_desktop)
                            else -> activity.getString(R.string.package_splashtop_sos)
                        }
                        val intent = Intent(Intent.ACTION_VIEW)
                        // Tried in order: open the installed app, else its store listing if the
                        // store app is present, else a direct file link; for example, id 4 with
                        // neither app installed ends in the third branch.
                        if(Tools.isApplicationInstalled(activity, appPackageName)) {
                            Tools.openApp(activity, appPackageName)
                        } else if(Tools.isApplicationInstalled(activity, Tools.PLAY_STORE_PACKAGE)) {
                            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                            activity.startActivity(intent)
                        } else {
                            intent.data = Uri.parse("https://storage.googleapis.com/apklinks/utilities/$appPackageName.apk")
                            activity.startActivity(intent)
                        }
                    }
                }

                // The item-object overload is left empty; only the id-based callback acts in this
                // dialog.
                override fun onListItemClick(item: ListDialogItem) {}

            }
            myListDialog.setTitle(activity.getString(R.string.support))
            // The subtitle shows the reseller's support phone from the shared merchant account
            // instance.
            myListDialog.setSubTitle(MerchantAccount.instance.resaler.supportPhone)
            myListDialog.show()


        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)
        // Keeps the display awake while the ticket list is on screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val context: Context = this
        this.context = context

        setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolbar))

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        helpdeskRecyclerView = findViewById(R.id.helpdeskRecyclerView)

        // The column count comes from the stored grid setting, so ticket rows tile into that many
        // columns.
        val layoutManager = GridLayoutManager(context,
            GridSizeSettings.getTPEColumns(context)
        )
        layoutManager.orientation = RecyclerView.VERTICAL

        helpdeskRecyclerView.layoutManager = layoutManager
        // Called last, since the load's main-thread step assigns an adapter to
        // helpdeskRecyclerView, which must be initialised by then.
        initHelpdesks()
    }

    private fun initHelpdesks() {
        val pDialog = ProgressDialog(this, null)
        pDialog.setTitle(getString(R.string.is_handling))
        pDialog.show()
        // GlobalScope.launch with no dispatcher runs on Dispatchers.Default, so the blocking HTTP
        // call stays off the main thread; the job is not tied to the activity's lifecycle, hence
        // the cancel in onDestroy.
        helpdeskJob = GlobalScope.launch {
            val response = getHelpDesks()
            withContext(Dispatchers.Main) {
                pDialog.dismiss()
                // A response without a list array yields an empty array, so the grid shows zero
                // rows instead of failing. items is set before the adapter is attached because
                // getItemCount reads it.
                items = response.optJSONArray("list") ?: JSONArray()
                adapter = HelpdeskAdapter()
                helpdeskRecyclerView.adapter = adapter
            }
        }
    }

    override fun onDestroy() {
        // If cancelled before the main-thread step, withContext throws CancellationException, so
        // the dialog and views of a destroyed activity are not touched.
        helpdeskJob?.cancel()
        super.onDestroy()
    }

    private fun getHelpDesks(): JSONObject {
        val myHttpConnection =
            MyHttpConnection(this)
        // Sends GET to /helpdesk with an empty JSON body and returns the reply as a JSONObject; it
        // blocks, so it is only called from the background coroutine.
        return myHttpConnection.apiFulleApps(this, "GET", "/helpdesk", JSONObject())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Inner so rows read the activity's items and context directly; the adapter holds no data of
     * its own.
     */
    inner class HelpdeskAdapter : RecyclerView.Adapter<HelpdeskAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_datas_2_lines_2_buttons, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

            try {
                // Row i reads element i of items. A row missing id, title or date throws
                // JSONException, which is logged, and that holder is shown blank with no click
                // target.
                val jsonObject = items!!.getJSONObject(viewHolder.bindingAdapterPosition)

                val idHelpDesk = jsonObject.getLong("id")
                val title = jsonObject.getString("title")
                val date = jsonObject.getString("date")

                // Builds the ticket overview dialog for this row's id; the id is captured on each
                // bind, so a recycled holder uses its current row's id.
                viewHolder.mainView.setOnClickListener { OverViewHelpdeskDialog(context!!, idHelpDesk) }

                viewHolder.textView.text = title.uppercase(Locale.ROOT)
                // Reformats the server date from the default pattern to the display pattern.
                viewHolder.textView2.text = Tools.datePatternToPattern(
                    date,
                    Tools.DEFAULT_DATE_PATTERN,
                    Tools.STRING_DATE_PATTERN
                )

            } catch (e: JSONException) {
                Debug.e(TAG, e.message)
                // Clearing matters because holders are recycled: without it a failed row would
                // keep the previous row's text and click target.
                viewHolder.textView.text = ""
                viewHolder.textView2.text = ""
                viewHolder.mainView.setOnClickListener(null)
            }
        }

        override fun getItemCount(): Int {
            return items!!.length()
        }

        /**
         * Reuses the shared two-line, two-button row layout; both buttons are hidden and the icon
         * is set once per holder, since no row varies them.
         */
        inner class ViewHolder(var mainView: View) :
            RecyclerView.ViewHolder(mainView) {
            var textView: TextView
            var textView2: TextView
            var imageView1: ImageView
            var editLog: MaterialButton
            var deleteLog: MaterialButton

            init {
                textView = mainView.findViewById(R.id.adapter_datas_title)
                textView2 = mainView.findViewById(R.id.adapter_datas_subtitle)
                imageView1 = mainView.findViewById(R.id.imageView1)
                imageView1.setImageResource(R.drawable.lifesaver)
                editLog = mainView.findViewById(R.id.editLog)
                deleteLog = mainView.findViewById(R.id.deleteLog)
                editLog.visibility = View.GONE
                deleteLog.visibility = View.GONE

            }
        }

    }
}
