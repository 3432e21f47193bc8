/*
 * Shows a dialog that closes a service: the user picks a weather value from a spinner, then closes
 * either just this service or the whole day. The init block runs setUp, which sets the title and
 * date, fills the spinner through SpinnerCustomAdapter and wires the buttons. Both close actions
 * dismiss the dialog, store the chosen weather id on the service and call the abstract
 * onCloseService. They differ only in the endOfDay flag.
 */
package com.evvador.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import com.evvador.R
import com.evvador.datas.Service
import com.evvador.datas.Weather
import com.evvador.tools.Tools
import com.evvador.utility.Debug

abstract class CloseServiceDialog(var ctx: Context, var service: Service) : MyDialog(ctx, View.inflate(ctx, R.layout.dialog_close_service, null)) {
    var serviceNumber = service.number.toString()
    var serviceDate: String = Tools.secondsToString(service.myCalendar.calendar.timeInMillis, Tools.STRING_FULL_DATE_PATTERN)
    var btnCloseService: Button = view.findViewById(R.id.btnCloseService)
    var spinnerWeather: Spinner = view.findViewById(R.id.spinnerWeather)


    /**
     * Maps the spinner position back to a Weather id. This works because the adapter lists
     * Weather.values() in the same order, so position 2 gives the third constant's id. If the
     * lookup throws, the error is logged and 0 is returned.
     */
    private val selectedWeather: Int
        private get() {
            var idWeather = 0
            try {
                idWeather = Weather.values()[spinnerWeather.selectedItemPosition].id
                Debug.d("MyDialog", "idWeather = $idWeather")
            } catch (e: Exception) {
                Debug.e("MyDialog", "Exception", e)
            }
            return idWeather
        }

    fun setUp() {
        setTitle(ctx.getString(R.string.audit_close_period))
        setSubTitle(serviceDate)
        spinnerWeather.adapter = SpinnerCustomAdapter(ctx, Weather.values())
        btnCloseService.text = ctx.getString(R.string.close_service, serviceNumber, serviceDate)
        // Closes only this service, so endOfDay is false. The weather is stored on the service
        // before the subclass callback runs.
        btnCloseService.setOnClickListener {
            dismiss()
            service.setWeather(selectedWeather)
            onCloseService(service, false)
        }

        // The neutral button closes the whole day and passes endOfDay true. Its action comes from
        // setNeutralListener, not the null argument here.
        setNeutralButton(ctx.getString(R.string.close_day, serviceDate), null)
        setNeutralListener {
            dismiss()
            service.setWeather(selectedWeather)
            onCloseService(service, true)
        }
        setNegativeListener { dismiss() }

        setButtonsVertical()
        // With the positive button hidden, the choices are the two close actions and the negative
        // button, which only dismisses.
        setPositiveVisibility(View.GONE)
        setNeutralVisibility(View.VISIBLE)
    }

    /**
     * This block comes after the property initializers, so the views looked up above are already
     * assigned when setUp runs.
     */
    init {
        setUp()
    }

    abstract fun onCloseService(service: Service, endOfDay: Boolean)

    class SpinnerCustomAdapter(var ctx: Context, weathers:
                               Array<Weather>) : ArrayAdapter<Weather>(ctx, 0, 0, weathers) {
        var flater: LayoutInflater? = null
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            return rowview(position, parent)
        }

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            return rowview(position, parent)
        }

        // Builds the row for both the closed and the drop-down views, showing the Weather's string
        // resource as text and its drawable as the icon.
        private fun rowview(position: Int, parent: ViewGroup): View {
            val item = getItem(position)
            var rowView: View
            val holder = viewHolder()
            flater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            rowView = flater!!.inflate(R.layout.list_item_icon_text, parent, false)
            holder.txtTitle = rowView.findViewById(android.R.id.text2)
            holder.imageView1 = rowView.findViewById(R.id.imageView1)
            holder.txtTitle.text = context.getString(item!!.string)
            holder.imageView1.setImageResource(item.drawable)
            holder.imageView1.visibility = View.VISIBLE
            rowView.tag = holder
            return rowView
        }

        private class viewHolder {
            lateinit var txtTitle: TextView
            lateinit var imageView1: ImageView
        }
    }
}
