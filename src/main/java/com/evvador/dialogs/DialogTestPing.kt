package com.evvador.dialogs

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.adapter.DialogTestPingAdapter
import com.evvador.dialogs.helpdesk.AskSupportDialog
import com.evvador.interfaces.PingThreadInterfaceCallback
import com.evvador.printing.manager.PrintServiceManager
import com.evvador.service.PrintService
import com.evvador.utility.AnalyticsManager
import com.evvador.utility.PingThread

/**
 * ask ping and show the responses
 */
class DialogTestPing() : DialogFragment(), PingThreadInterfaceCallback
{
    /** The activity is the host's, taken on attach, so the system can rebuild the dialog. */
    constructor(ctx: Activity) : this()

    private lateinit var ctx: Activity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = requireActivity()
    }

    private val TAG = "DialogTestPing"
    private val listPing = ArrayList<DialogTestPingAdapter.PingData>()
    private lateinit var adapter: DialogTestPingAdapter

    private lateinit var startButton : Button
    private lateinit var stopButton : Button
    private lateinit var noDataPing : TextView
    private lateinit var nestedScrollView: NestedScrollView
    private lateinit var pingThread : PingThread

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_test_ping, container, false)
    }

    /**
     * on fragment view created
     * @param View, view
     * @param Bundle, savedInstanceState
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        // Back press and outside touches cannot dismiss the dialog, so the close button, which
        // also stops the thread, is the only way out.
        isCancelable = false
        val view1 : View = view
        startButton = view1.findViewById<Button>(R.id.start_ping)
        startButton.setOnClickListener(this::onClickStartButton)
        stopButton = view1.findViewById<Button>(R.id.stop_ping)
        stopButton.setOnClickListener(this::onClickStopButton)
        view.findViewById<Button>(R.id.close_button).setOnClickListener(this::onClickCloseButton)
        view.findViewById<Button>(R.id.reset_ping).setOnClickListener(this::onClickResetButton)
        view.findViewById<Button>(R.id.send_support_button).setOnClickListener(this::onClickSupportButton)
        noDataPing = view.findViewById(R.id.no_ping)
        // Until the first ping arrives, the "no ping" text is shown and the list is hidden;
        // clearListPing restores this state.
        noDataPing.visibility = View.VISIBLE
        nestedScrollView = view.findViewById(R.id.nestedScrollView)
        nestedScrollView.visibility = View.GONE
        val rView = view.findViewById<RecyclerView>(R.id.list_ping)
        rView.layoutManager = LinearLayoutManager(ctx)
        val layoutManager = rView.layoutManager as LinearLayoutManager
        // With reverseLayout, item 0 is drawn at the bottom, so the newest ping (end of the list)
        // appears at the top.
        layoutManager.reverseLayout = true
        adapter = DialogTestPingAdapter(ctx,listPing)
        rView.adapter = adapter
        // init print service
        PrintServiceManager.getInstance().startService(activity!!.applicationContext, object : PrintServiceManager.MyServiceListener {
            override fun onServiceResult(printService : PrintService) {
                initThread(printService)
                // start the thread automatically
                ctx.runOnUiThread { onClickStartButton(null) }
            }
        })
    }

    /**
     * inits ping thread
     * @param PrintService : printService
     */
    fun initThread(printService : PrintService){
        pingThread = PingThread(printService,this)
    }

    // region ping receiver
    /**
     * on ping received
     * @param PingThreadInterfaceCallback.WhoResponded, whoResponded
     * @param String, address
     * @param String, ping
     */
    override fun onNewPing(whoResponded : PingThreadInterfaceCallback.WhoResponded,address: String, ping: String) {
        val pingData = DialogTestPingAdapter.PingData(
            whoResponded.name,address, ping
        )

        // Views are changed only inside runOnUiThread, so this callback may be invoked from any
        // thread.
        ctx.runOnUiThread{
            // to avoid a too much full list, keeps the last 50
            if(listPing.size < 50)
                listPing.add(pingData)
            else{
                // Once 50 entries are held, each new ping is appended and the oldest (index 0)
                // removed, so the list stays at 50.
                val firstPingData : DialogTestPingAdapter.PingData = listPing.toList()[0]
                listPing.add(pingData)
                listPing.remove(firstPingData)
            }

            if(noDataPing.visibility == View.VISIBLE)
                noDataPing.visibility = View.GONE

            if(nestedScrollView.visibility == View.GONE)
                nestedScrollView.visibility = View.VISIBLE

            adapter.notifyDataSetChanged()
        }
    }
    // endregion

    // region click
    /**
     * on start button clicked
     * start button inactive
     * stop button active
     * @param View v
     */
    private fun onClickStartButton(v : View?){
        // Only one of start and stop is enabled at a time, matching whether the thread is running.
        startButton.isEnabled = false
        stopButton.isEnabled = true
        AnalyticsManager.addCustomAnalytic(ctx, "start", "ping_manager")
        // pingThread is lateinit and assigned only in initThread, so this requires the print
        // service listener to have fired first; otherwise Kotlin throws
        // UninitializedPropertyAccessException.
        pingThread.start()
    }

    /**
     * on stop button clicked
     * start button active
     * stop button inactive
     * @param View v
     */
    private fun onClickStopButton(v : View?){
        startButton.isEnabled = true
        stopButton.isEnabled = false
        pingThread.stop()
    }

    /**
     * on support button pressed
     *  ask a support question with all current data as content
     */
    private fun onClickSupportButton(v : View?){
        AnalyticsManager.addCustomAnalytic(this.ctx, "helpdesk", "ping_manager")
        var message = ""
        for(dialogData in listPing.toList())
            // Each entry becomes one line "fromWho : address  ; ping", with two spaces before the
            // semicolon.
            message+= "${dialogData.fromWho} : ${dialogData.address}  ; ${dialogData.ping}\n"

        AskSupportDialog(ctx, 0, ctx.resources.getString(R.string.title_ping_dialog), message).show()
    }

    /**
     * on close button clicked, dismiss the dialog
     * @param View v
     */
    private fun onClickCloseButton(v : View?){
        // Stopped before clearing so that later pings do not refill the list being emptied.
        pingThread.stop()
        clearListPing()
        dismiss()
    }

    /**
     * on reset button clicked, clear all ping from list
     * @param View v
     */
    private fun onClickResetButton(v : View?){
        AnalyticsManager.addCustomAnalytic(ctx, "reset", "ping_manager")
        clearListPing()
    }

    /**
     * clear all data of the list, set visibilities to display "No ping" and hide the ping list
     */
    private fun clearListPing(){
        listPing.clear()
        adapter.notifyDataSetChanged()
        if(noDataPing.visibility == View.GONE)
            noDataPing.visibility = View.VISIBLE

        if(nestedScrollView.visibility == View.VISIBLE)
            nestedScrollView.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        val dialog = dialog
        dialog!!.window?.let{ window ->
            val size = Point()
            window.windowManager.defaultDisplay.getSize(size)
            val layoutParams = window.attributes
            // The resource is a whole percent, for example 80 gives 0.8, so a 1000 px wide display
            // gives an 800 px dialog.
            val pourcentage = resources.getInteger(com.evvador.R.integer.width_dialog_percent) / 100f
            layoutParams.width = (size.x * pourcentage).toInt()
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.TOP
            layoutParams.dimAmount = 0.5f
            // OR keeps the window's existing flags while adding the dim.
            layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            // With TOP gravity, y is a 5 px offset down from the top edge.
            layoutParams.y = 5
            window.attributes = layoutParams
        }
    }
    // endregion
}
