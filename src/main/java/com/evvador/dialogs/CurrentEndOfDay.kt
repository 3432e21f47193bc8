/*
 * Shows a dialog that sums up the current service day. When ServiceManager has a current entry,
 * getStats asks the shared-note database helper for a map of named counts and amounts for that
 * entry's date. It adds one RowLine to infosLayout for each figure that is present and positive;
 * otherwise it adds a single no-data TextView. onViewCreated must bind infosLayout before getStats
 * runs, since every row goes into it. onResume then sizes the window to a percentage of the screen
 * width, pins it near the top and dims what lies behind it.
 */
package com.evvador.dialogs

import android.app.Activity
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.evvador.R
import com.evvador.datas.account.MerchantAccount
import com.evvador.datas.views.RowLine
import com.evvador.manager.ServiceManager
import com.evvador.tools.Tools
import com.evvador.utility.AnalyticsManager
import com.evvador.utility.MyApplication

class CurrentEndOfDay() : DialogFragment() {
    /** The activity is the host's, read when needed, so the system can rebuild the dialog. */
    constructor(ctx: Activity) : this()

    /**
     * Read on each access through requireActivity, which throws when the fragment is not attached,
     * so it is only read from onViewCreated and getStats.
     */
    private val ctx: Activity get() = requireActivity()

    private val TAG = "CurrentEndOfDay"
    /**
     * Assigned in onViewCreated; getStats appends every row here, so it must run after that
     * assignment.
     */
    private lateinit var infosLayout: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the dialog attaches the returned view itself; the result
        // of the super call is discarded.
        return inflater.inflate(R.layout.dialog_current_end_of_day, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        infosLayout = view.findViewById(R.id.infos_layout)

        // Logs an analytics event each time the view is created, recreation included.
        AnalyticsManager.addCustomAnalytic(ctx, TAG, "note_statistics")

        getStats()
    }

    private fun getStats() {
        if(ServiceManager.getInstance().current != null) {
            // The map's values are strings, parsed with toInt or toFloat where they are compared
            // or formatted; a missing key just skips its rows, and rows appear in the order the
            // keys are read below.
            val map = MyApplication.getInstance().database.sharedNoteHelper.currentEndOfDay(ServiceManager.getInstance().current.date)
            // Shows statistics only when total_notes is present and parses above zero; the elvis
            // binds tighter than the comparison, so a null parse counts as 0, and zero notes falls
            // through to the no-data text.
            if (!map["total_notes"].isNullOrEmpty() && map["total_notes"]?.toInt() ?: 0 > 0) {
                map["total_notes"]?.let {
                    infosLayout.addView(RowLine(ctx).also { e ->
                        e.setRowLeft(ctx.resources.getString(R.string.total_notes_current_end_of_day))
                        e.setRowRight(it)
                    }.view)
                }
                map["total_amount_notes"]?.let {
                    infosLayout.addView(RowLine(ctx).also { e ->
                        e.setRowLeft(ctx.resources.getString(R.string.a_total))
                        // Money rows all round through Tools.roundDecimals and append the
                        // merchant's currency symbol.
                        e.setRowRight("${Tools.roundDecimals(ctx, it.toFloat())}${MerchantAccount.getInstance().currency.symbol}")
                    }.view)
                }
                map["totals_notes_deleted"]?.let {
                    // The deleted-notes row appears only for a positive count, and its 10 px top
                    // padding, like the people and table rows, sets it apart from the rows above.
                    if (it.toInt() > 0)
                        infosLayout.addView(RowLine(ctx).also { e ->
                            e.view.setPadding(0, 10, 0, 0)
                            e.setRowLeft(ctx.resources.getString(R.string.n_deleted_notes))
                            e.setRowRight(it)
                        }.view)
                }
                // Declared outside the block so the average below can divide by it; it stays 0
                // when the key is missing or not positive, which suppresses the average row.
                var nbPeopleNow = 0
                map["nb_people_now"]?.let {
                    if (it.toInt() > 0) {
                        nbPeopleNow = it.toInt()

                        // Labelled with the name of the merchant's people attribute; if that
                        // attribute is not found no row is added, but nbPeopleNow is already set,
                        // so the average can still show.
                        MyApplication.getInstance().database.infoNoteHelper.getInByID(MerchantAccount.getInstance().ID_PeopleAttribute)?.let { attributeInfoNote ->
                            infosLayout.addView(RowLine(ctx).also { e ->
                                e.view.setPadding(0, 10, 0, 0)
                                e.setRowLeft(attributeInfoNote.name)
                                e.setRowRight(it)
                            }.view)
                        }
                    }
                }
                map["total_amount_people"]?.let { moneyAmountPeople ->
                    if (moneyAmountPeople.toFloat() > 0f) {
                        infosLayout.addView(RowLine(ctx).also { e ->
                            e.setRowLeft(ctx.resources.getString(R.string.a_total))
                            e.setRowRight("${Tools.roundDecimals(ctx, moneyAmountPeople.toFloat())}${MerchantAccount.getInstance().currency.symbol}")
                        }.view)

                        if (nbPeopleNow > 0) {
                            infosLayout.addView(RowLine(ctx).also { e ->
                                e.setRowLeft(ctx.resources.getString(R.string.average))
                                // Average per person, e.g. total_amount_people "120.5" with
                                // nb_people_now "4" gives 120.5 / 4 = 30.125 before rounding.
                                e.setRowRight("${Tools.roundDecimals(ctx, moneyAmountPeople.toFloat() / nbPeopleNow)}${MerchantAccount.getInstance().currency.symbol}")
                            }.view)
                        }
                    }
                }
                map["total_tables"]?.let {
                    if (it.toInt() > 0) {
                        // Same pattern as the people row: labelled with the table attribute's name
                        // and skipped if that attribute is not found.
                        MyApplication.getInstance().database.infoNoteHelper.getInByID(MerchantAccount.getInstance().ID_TableAttribute)?.let { attributeInfoNote ->
                            infosLayout.addView(RowLine(ctx).also { e ->
                                e.view.setPadding(0, 10, 0, 0)
                                e.setRowLeft(attributeInfoNote.name)
                                e.setRowRight(it)
                            }.view)
                        }
                    }
                }
                map["total_amount_tables"]?.let {
                    if (it.toFloat() > 0f) {
                        infosLayout.addView(RowLine(ctx).also { e ->
                            e.setRowLeft(ctx.resources.getString(R.string.a_total))
                            e.setRowRight("${Tools.roundDecimals(ctx, it.toFloat())}${MerchantAccount.getInstance().currency.symbol}")
                        }.view)
                    }
                }
            }else{
                // Reached when total_notes is missing, empty or not above zero.
                val tv = TextView(ctx)
                tv.text = ctx.resources.getString(R.string.no_data_for_this_day)
                infosLayout.addView(tv)
            }
        }else{
            // Reached when there is no current service, so there is no date to query.
            val tv = TextView(ctx)
            tv.text = ctx.resources.getString(R.string.no_data_for_this_day)
            infosLayout.addView(tv)
        }
    }

    override fun onResume() {
        super.onResume()
        // Without a window the default dialog size is kept.
        val window = dialog!!.window ?: return

        /** redéfinition de la taille par défaut */
        val size = Point()
        val display = window.windowManager.defaultDisplay
        display.getSize(size)

        val params = window.attributes
        /** on fixe la largeur à un pourcentage de la largeur de l'écran.
         * Cette valeur est déclarée dans un fichier value de types integer.
         */
        val percentWidth = 1f * resources.getInteger(com.evvador.R.integer.width_dialog_percent) / 100

        // For example, 80 percent of a 1080 px wide screen gives 864 px.
        params.width = (percentWidth * size.x).toInt()
        // The height follows the rows getStats added.
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        // With TOP gravity, the y value set below is an offset of 5 px down from the top edge.
        params.gravity = Gravity.TOP
        // dimAmount takes effect through FLAG_DIM_BEHIND, which is or-ed in so that flags already
        // set are kept.
        params.dimAmount = 0.5f
        /* ajout du flag FLAG_DIM_BEHIND pour assombrir l'arrière-plan de la boite de dialogue */
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        /* réglage de la fenêtre */
        params.y = 5

        // Assigning the edited attributes back is what applies them to the window.
        window.attributes = params
    }
}
