/*
 * Shows the stored history of shedding events in a list inside a MyDialogFragment with only a back
 * button. getInstance passes the layout and the back-button label as arguments. onViewCreated
 * reads the history records through ManagerHistoricShedding, binds them to the nested adapter and
 * makes the back button dismiss the dialog. Each row shows a title built from the record's date
 * and amount plus the merchant currency symbol, and a subtitle holding the record's raw
 * denomination list.
 */
package com.solvovex.shedding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.datas.account.MerchantAccount
import com.evvador.dialogs.MyDialogFragment
import com.evvador.tools.Tools
import com.google.gson.JsonObject

class HistoricSheddingDialog : MyDialogFragment() {

    private lateinit var adapter : HistoricSheddingDialogAdapter
    private lateinit var listSheddingObject: ArrayList<JsonObject>
    private lateinit var recyclerView : RecyclerView
    private val TAG = "HistoricDelestageDialog"

    companion object {
        class HistoricSheddingDialogAdapter(val ctx : Context,
                                      var listSheddingObject: ArrayList<JsonObject>) : RecyclerView.Adapter<HistoricSheddingDialogAdapter.ViewHolder>()  {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view = LayoutInflater.from(ctx).inflate(R.layout.adapter_datas_2_lines, parent, false)
                return ViewHolder(view)
            }

            override fun onBindViewHolder(holder: ViewHolder, i: Int) {
                // The row is read at the holder's current absolute position rather than at the
                // index passed in.
                val position: Int = holder.absoluteAdapterPosition
                val sheddingObject: JsonObject = listSheddingObject[position]

                // Gson returns null for a missing member, so a record without "date" or "amount"
                // throws here. The amount was stored as a string, and asFloat parses it before
                // Tools.roundDecimals formats it.
                val title = sheddingObject.get("date").asString +
                        " / " + Tools.roundDecimals(ctx, sheddingObject.get("amount").asFloat) + MerchantAccount.getInstance().currency.symbol
                // This is the JSON text of the stored array, for example
                // [{"denomination":…,"value":2}], shown unformatted.
                val subtittle = "${sheddingObject.get("list")}"

                holder.title.text = title
                holder.subtitle.text = subtittle
            }

            override fun getItemCount(): Int {
                return listSheddingObject.size
            }


            class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
                /**
                 * Both lookups throw at once if the inflated row layout lacks these ids.
                 */
                val title  = itemView.findViewById<TextView>(R.id.adapter_datas_title)!!
                val subtitle  = itemView.findViewById<TextView>(R.id.adapter_datas_subtitle)!!
            }

        }


        /**
         * The dialog is built only through this factory, so the arguments are always set before it
         * is shown.
         */
        fun getInstance(): HistoricSheddingDialog {
            val instance = HistoricSheddingDialog()

            val args = Bundle()
            args.putInt("layout", R.layout.historic_shedding_dialog)
            args.putInt("negative", R.string.back)
            instance.arguments = args

            return instance
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.list)

        // The history is read once, when the view is created. Events added while the dialog is
        // open do not appear until it is opened again.
        listSheddingObject = ManagerHistoricShedding(requireContext()).getListSheddingHistory()
        adapter = HistoricSheddingDialogAdapter(requireContext(), listSheddingObject)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        setTitle( getString(R.string.historic_shedding) )
        setPositiveVisibility(View.GONE)
        setNegativeVisibility(View.VISIBLE)
        setNegativeListener {
            dismiss()
        }
    }

}
