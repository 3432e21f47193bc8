/*
 * Shows a dialog that filters orders by a time-of-day range, by sale methods and by order levels,
 * and can save that choice as a named custom filter on the server. newInstance stores the layout
 * and button labels in the arguments and seeds currentFields either from the given filter or from
 * a saved custom filter. onCreateView builds both checkable lists from the local database and
 * checks the items that match currentFields. The slider writes its hours into currentFields when a
 * touch ends, but the list choices are copied only by refreshSelectedFilters, which both the
 * positive and neutral buttons call before reading currentFields.
 */
package com.evvador.dialogs

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.adapter.CheckableFilterDialogAdapter
import com.evvador.adapter.CheckableFilterDialogAdapter.InnerItem
import com.evvador.datas.CustomFilter
import com.evvador.datas.OrderRequestFilter
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.android.material.slider.LabelFormatter
import com.google.android.material.slider.RangeSlider
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONObject

class FilterOrderDialog : MyDialogFragment(), FilterSelectionInterface {

    /**
     * Filter state shared by the whole dialog: read when the view is built, updated by the slider
     * and refreshSelectedFilters, and serialized through getJSON when a filter is saved.
     */
    var currentFields = OrderRequestFilter()

    /**
     * Rebuilt on each onCreateView and handed to the adapters; each item's isChecked is the only
     * record of the user's ticks until refreshSelectedFilters reads it.
     */
    private var orderLevelsItems = ArrayList<InnerItem>()
    private var saleMethodsItems = ArrayList<InnerItem>()

    private lateinit var filterName: TextInputLayout
    /**
     * When non-null the dialog edits this saved filter: the name field is shown, the create button
     * is hidden, and the positive button sends an update.
     */
    private var customFilter: CustomFilter? = null
    private var ctx: Activity? = null
    /**
     * Called with a null view after a successful save or a plain validation; it is set only by
     * newInstance.
     */
    var validListener: View.OnClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Debug.d(TAG, "onCreateView() is called")
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Rebuilt by the system, the dialog takes its activity again, and from the arguments the
        // custom filter that it edits.
        if (ctx == null) ctx = activity
        if (customFilter == null && requireArguments().containsKey("idCustomFilter")) {
            // The id is kept as an Int in the arguments and widened to Long for the lookup.
            customFilter = MyApplication.getInstance().database.customFilterHelper.getByID(requireArguments().getInt("idCustomFilter").toLong())
            customFilter?.let { currentFields = OrderRequestFilter.fromCustomFilter(it) }
        }
        val orderLevelList = view!!.findViewById<RecyclerView>(R.id.listViewOrderLevels)
        orderLevelList.layoutManager = LinearLayoutManager(ctx,  androidx.recyclerview.widget.RecyclerView.VERTICAL,false)
        orderLevelList.setHasFixedSize(true)


        val saleMethodList = view.findViewById<RecyclerView>(R.id.listViewSaleMethods)
        filterName = view.findViewById(R.id.filter_name)
        saleMethodList.layoutManager = LinearLayoutManager(ctx,  androidx.recyclerview.widget.RecyclerView.VERTICAL,false)
        saleMethodList.setHasFixedSize(true)

        val rangeSlider = view.findViewById<RangeSlider>(R.id.continuousRangeSlider)
        // 0 to 1440 minutes is the whole day; it stays the default unless both hours are present.
        rangeSlider.setValues(0f,1440f)
        if (!currentFields.fromHour.isEmpty() && !currentFields.toHour.isEmpty()) {
            // For example "08:30" to "17:00" puts the thumbs at 510 and 1020.
            rangeSlider.setValues(
                fromHour(currentFields.fromHour).toFloat(),
                fromHour(currentFields.toHour).toFloat()
            )
        }

        filterName.visibility = View.GONE
        // The create-filter button is offered only when no saved filter is being edited.
        if (customFilter == null) {
            this.setNeutralVisibility(View.VISIBLE)
            this.setNeutralListener {
                // Copied first so that the JSON saved below includes the current ticks.
                refreshSelectedFilters()
                val context = requireContext()
                val dialog = object : PromptDialog(context, R.string.denomination, "",
                    InputType.TYPE_CLASS_TEXT, 0) {
                    override fun onOkClicked(input: String, checked: Boolean): Boolean {
                        // A name made only of spaces or control characters is ignored; true is
                        // returned either way.
                        if (input.trim { it <= ' ' }.isNotEmpty()) {
                            // Id 0 marks a new filter, and the JSON is a snapshot of currentFields
                            // at this moment.
                            val custom = CustomFilter(0, input, "", CustomFilter.TYPE_ORDERS, currentFields.getJSON())
                            requestCustomfilter(custom)
                        }
                        return true
                    }
                }
                dialog.show()
            }
        }
        else {
            filterName.editText!!.setText(customFilter!!.name)
            filterName.visibility = View.VISIBLE
            this.setNeutralVisibility(View.GONE)

        }

        rangeSlider.addOnSliderTouchListener(object : RangeSlider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: RangeSlider) {
                // Responds to when slider's touch event is being started
                Debug.d(TAG, "onStartTrackingTouch")
            }

            override fun onStopTrackingTouch(slider: RangeSlider) {
                // Responds to when slider's touch event is being stopped
                Debug.d(TAG, "onStopTrackingTouch")
                // Only the end of a drag updates the filter, so for example values 510 and 1020
                // become "08:30" and "17:00".
                currentFields.fromHour = toHour(slider.values[0].toInt())
                currentFields.toHour = toHour(slider.values[1].toInt())

            }
        })

        rangeSlider.setTickVisible(true)

        rangeSlider.setLabelFormatter(LabelFormatter { value: Float ->
            toHour(value.toInt())
        })

        // Every item starts checked, so an empty selection in currentFields shows everything
        // ticked.
        saleMethodsItems = ArrayList()
        val methods = MyApplication.getInstance().database.saleMethodHelper.getAll(-1)
        for (method in methods) {
            saleMethodsItems.add(InnerItem(method.id, method.name, "", true))
        }

        // A non-empty selection unchecks everything, then rechecks only matching ids; saleMethods
        // [2] leaves only the item with id 2 checked.
        if (currentFields.saleMethods.isNotEmpty()) {
            for (item in saleMethodsItems) {
                item.isChecked = false
                for (l in currentFields.saleMethods)
                    // Null ids in the saved list are skipped.
                    if (l != null && l == item.id) {
                        item.isChecked = true
                    }
            }
        }
        saleMethodList.adapter = CheckableFilterDialogAdapter(saleMethodsItems, this)

        orderLevelsItems = ArrayList()
        val levels = MyApplication.getInstance().database.orderLevelHelper.get(-99)
        for (level in levels) {
            orderLevelsItems.add(InnerItem(level.id, level.name, "", true))
        }

        // Same rule as for sale methods: an empty list keeps all levels checked.
        if (currentFields.orderLevels.isNotEmpty()) {
            for (item in orderLevelsItems) {
                item.isChecked = false
                for (l in currentFields.orderLevels)
                    if (l != null && l == item.id)
                        item.isChecked = true
            }
        }
        orderLevelList.adapter = CheckableFilterDialogAdapter(orderLevelsItems, this)

        this.setPositiveListener {
            onPositiveClicked()
        }
        this.setNegativeListener {
            // Back closes without notifying validListener, although slider moves are already in
            // currentFields.
            dismiss()
        }

        return view
    }

    /**
     * Posts the filter behind a progress dialog; only when the reply code is positive does it
     * close the dialog, store the returned object locally and notify validListener. On a code of
     * zero or less, or on error, the dialog stays open and nothing is stored.
     */
    private fun requestCustomfilter(custom: CustomFilter) {
        object: ApiFulleAppsAsyncTask(requireContext()) {
            override fun onSuccess(result: JSONObject?) {

                if (result!!.getInt("code") > 0) {
                    dismiss()

                    MyApplication.getInstance().database.customFilterHelper.insertOrUpdate(result.getJSONObject("object"))

                    validListener?.onClick(null)
                }
            }

            override fun onError() {}
        }.executeRoutine(ApiFulleApps(ctx!!).postCustomFilter(custom), ProgressDialog(requireContext(),
            getString(R.string.is_handling)))
    }

    private fun refreshSelectedFilters() {
        Debug.d(TAG, "refreshSelectedFilters() is called")
        // Replaced with new lists rebuilt from the ticks, so unticking everything leaves them
        // empty.
        currentFields.saleMethods = ArrayList()
        for (item in saleMethodsItems)
            if (item.isChecked) {
                Debug.d(TAG, "currentFields.saleMethods.add) " + item.id)
                currentFields.saleMethods.add(item.id)
            }

        currentFields.orderLevels = ArrayList()
        for (item in orderLevelsItems)
            if (item.isChecked) {
                Debug.d(TAG, "currentFields.orderLevels.add) " + item.id)
                currentFields.orderLevels.add(item.id)
            }
    }

    /**
     * When editing, it saves the JSON and the name to the server. Otherwise it closes at once and
     * leaves the caller to read currentFields through validListener.
     */
    fun onPositiveClicked() {
        refreshSelectedFilters()

        if (customFilter != null) {
            customFilter!!.json = currentFields.getJSON()
            // The name is sent as typed, without checking it.
            customFilter!!.name = filterName.editText!!.text.toString()
            requestCustomfilter(customFilter!!)
        } else {
            dismiss()
            validListener?.onClick(null)
        }
    }

    /**
     * Does nothing; ticks are read from the item lists when a button is pressed.
     */
    override fun onFilterSelected() {
    }

    // Converts an hour string (HOUR_PATTERN_SHORT) into minutes since midnight
    fun fromHour(value : String): Int {
        // On a parse failure the result stays 0, which puts that thumb at midnight; "14:45" gives
        // 14*60+45 = 885.
        var result = 0
        try {
            val sdf = SimpleDateFormat(Tools.HOUR_PATTERN_SHORT,Locale.getDefault())
            val d = sdf.parse(value)
            val cal: Calendar = Calendar.getInstance()
            cal.time = d!!
            result = (cal.get(Calendar.HOUR_OF_DAY)*60)+cal.get(Calendar.MINUTE)
        }
        catch (e : Exception) {
            Debug.e(TAG, "Exception = "+e.message)
        }
        return result
    }

    // Converts minutes since midnight into an hour string (HOUR_PATTERN_SHORT)
    fun toHour(value : Int): String {
        // Today's date is kept; only the time part reaches the formatter.
        val cal: Calendar = Calendar.getInstance()
        cal.set(Calendar.HOUR_OF_DAY,0)
        // A lenient Calendar carries extra minutes into hours, so 90 gives 01:30. 1440, the end of
        // the day, gives 23:59 rather than midnight of the following day.
        cal.set(Calendar.MINUTE, minOf(value, 1439)); // minutes past midnight, rolled over into hours
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // Formatted with the same pattern that fromHour parses, so a value such as 885 comes back
        // as "14:45".
        return Tools.secondsToString(cal.time.time, Tools.HOUR_PATTERN_SHORT)
    }

    companion object {
        const val TAG: String = "FilterOrderDialog"

        /**
         * currentFields must be non-null when no custom filter is given, because the !! throws
         * otherwise; with a custom filter the passed currentFields is ignored.
         */
        fun newInstance(activity: Activity?, currentFields: OrderRequestFilter?, customFilter: CustomFilter?, positiveListener: View.OnClickListener?): FilterOrderDialog {
            val frag = FilterOrderDialog()
            val args = Bundle()
            // The arguments carry the layout and the labels of the three buttons.
            args.putInt("layout", R.layout.dialog_order_filter)

            args.putInt("positive", R.string.valid)
            args.putInt("neutral", R.string.create_filter)
            args.putInt("negative", R.string.back)

            frag.arguments = args
            frag.validListener = positiveListener
            frag.ctx = activity
            if (customFilter == null)
                frag.currentFields = currentFields!!
            else {
                frag.customFilter = customFilter
                // Stored so that a recreated fragment can reload the filter by id in onCreateView.
                args.putInt("idCustomFilter", customFilter.id)
                frag.currentFields = OrderRequestFilter.fromCustomFilter(customFilter)
            }

            return frag
        }
    }
}
