/*
 * Shows today's date and, below it, the names a CelebrationHandler finds for the day. dateOfTheDay
 * remembers which day was last loaded for the current view. onStart starts a load only when that
 * differs from Tools.today(), and onCreateView resets it so a new view is filled again.
 * CelebrationTask hides the names layout, runs the handler's launch through Observable, then shows
 * the joined names if there are any.
 */
package com.evvador.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evvador.R
import com.evvador.asynctask.coroutines.Observable
import com.evvador.tools.Tools
import com.evvador.utility.CelebrationHandler
import com.evvador.utility.Debug
import java.lang.ref.WeakReference
import java.util.Calendar
import org.apache.commons.lang3.StringUtils

class TodayFragment : Fragment() {

    private var dateTextView: TextView? = null
    private var namesTextView: TextView? = null
    private var celebrationLayout: LinearLayout? = null
    /**
     * The getter turns an unset value into "", so reads never return null.
     */
    private var dateOfTheDay: String? = null
        get() {
            if (field == null) {
                field = ""
            }
            return field!!
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.today_fragment, container, false)
        dateTextView = view.findViewById(R.id.dateTextView)
        namesTextView = view.findViewById(R.id.namesTextView)
        celebrationLayout = view.findViewById(R.id.celebrationLayout)
        // A new view starts empty, so the next onStart must load the names again.
        dateOfTheDay = null
        return view
    }

    override fun onStart() {
        super.onStart()
        val c: Calendar = Calendar.getInstance()
        val date: String = Tools.secondsToString(c.timeInMillis, Tools.STRING_DATE_PATTERN)
        // StringUtils.capitalize only upper-cases the first character of the formatted date.
        dateTextView!!.text = StringUtils.capitalize(date)

        // Names are reloaded only when the day differs from the last load or the view is new, so
        // restarting the fragment with the same view on the same day does not fetch again.
        if (dateOfTheDay != Tools.today()) {
            dateOfTheDay = Tools.today()
            // The activity may be null here, and it is passed on as is to CelebrationHandler.
            CelebrationTask(activity, namesTextView, celebrationLayout).execute()
        }
    }

    /**
     * Holds the activity and views only through weak references, so a load that outlives the view
     * does not keep them alive. A cleared reference makes get() return null.
     */
    class CelebrationTask(
        ctx: Activity?,
        namesTextView: TextView?,
        celebrationLayout: LinearLayout?
    ) {
        private var celebrationHandler: CelebrationHandler? = null
        private val celebrationLayout: WeakReference<LinearLayout>
        private val namesTextView: WeakReference<TextView?>
        private val ctx : WeakReference<Activity?>

        init {
            this.ctx = WeakReference(ctx)
            this.namesTextView = WeakReference(namesTextView)
            this.celebrationLayout = WeakReference(celebrationLayout)
        }

        fun execute() {
            Debug.d("TodayFragment", "CelebrationTask is called")
            // Hidden first, so names from an earlier load disappear when today's load finds none
            // or fails.
            celebrationLayout.get()!!.visibility = View.GONE
            celebrationHandler = CelebrationHandler(ctx.get())

            // On failure only a log line is written, and the layout stays hidden.
            Observable.fromCallable({
                doInBackground()
            }, { onPostExecute() }, { throwable: Throwable ->
                Debug.e(TAG, "Throwable " + throwable.message)
            })
        }

        protected fun doInBackground() {
            celebrationHandler!!.launch()
        }

        protected fun onPostExecute() {
            try {
                // With no names, the layout stays hidden and the text keeps its old content.
                if (!celebrationHandler!!.names.isEmpty()) {
                    celebrationLayout.get()!!.visibility = View.VISIBLE

                    val names: String = Tools.implode(", ", celebrationHandler!!.names)
                    Debug.d("TodayFragment", "names =  $names")
                    namesTextView.get()!!.setText(names)
                }
            } catch (e: java.lang.Exception) {
                Debug.e("TodayFragment", "Exception " + e.message)
            }
        }

    }

    companion object {
        /**
         * Also used by the error callback in CelebrationTask.execute.
         */
        const val TAG = "TodayFragment"
    }


}
