/*
 * Shows a list of assets as rows of five text columns: reference, initial amount, date, expiration
 * and remaining amount. Tapping a row opens an asset dialog. Each holder's binding also gets a
 * gift-card flag, taken once from the first asset's type and applied to every row.
 */
package com.evvador.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.databinding.ItemHistoricAssetFragmentAdapterBinding
import com.evvador.datas.Asset
import com.evvador.datas.account.MerchantAccount
import com.evvador.dialogs.ScAssetDialog
import com.evvador.tools.Tools

class ItemHistoricAssetFragmentAdapter(
    private val ctx: Context,
    private val listAsset: List<Asset>
) : RecyclerView.Adapter<ItemHistoricAssetFragmentAdapter.ViewHolder>() {

    private val TAG = "ItemHistoricAssetFragmentAdapter"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(ctx)
        val binding =
            DataBindingUtil.inflate<ItemHistoricAssetFragmentAdapterBinding>(
                inflater,
                R.layout.item_historic_asset_fragment_adapter,
                parent,
                false
            )!!
        // Every holder takes the first asset's type. RecyclerView creates holders only when
        // getItemCount is above zero, so index 0 exists.
        val card = listAsset[0].type
        return ViewHolder(binding, card)
    }

    override fun onBindViewHolder(
        holderLine: ViewHolder,
        position: Int
    ) {
        val asset =
            listAsset[holderLine.absoluteAdapterPosition]
        holderLine.firstColumn.text =
            asset.getReference()
        // Amounts are rounded by Tools and suffixed with the merchant currency symbol, so
        // MerchantAccount and its currency must be set before binding or the !! throws.
        holderLine.secondColumn.text = Tools.roundDecimals(
            ctx,
            asset.getInitialAmount()
        ) + MerchantAccount.instance!!.currency!!.symbol
        // The date and the expiration are parsed with different source patterns before both are
        // reformatted for display.
        holderLine.thirdColumn.text = Tools.datePatternToPattern(
            asset.getDate(), Tools.DEFAULT_DATE_PATTERN,
            Tools.STRING_FULL_DATE_HOUR_PATTERN
        )
        holderLine.fourthColumn.text = Tools.datePatternToPattern(
            asset.getExpiration(), Tools.DATE_PATTERN,
            Tools.STRING_FULL_DATE_PATTERN
        )
        holderLine.fifthColumn.text = Tools.roundDecimals(
            ctx,
            asset.getAmount()
        ) + MerchantAccount.instance!!.currency!!.symbol

        // The listener is reset on every bind, so a recycled row opens the dialog for the asset it
        // currently shows; the dialog's callback does nothing.
        holderLine.view.getRoot().setOnClickListener { v: View? ->
            (ScAssetDialog(ctx, asset, {}))
                .show()
        }
    }

    override fun getItemCount(): Int {
        return listAsset.size
    }

    inner class ViewHolder(
        val view: ItemHistoricAssetFragmentAdapterBinding, val assetIsGiftCard: Int) :
        RecyclerView.ViewHolder(view.getRoot()) {
        val table: LinearLayout = view.getRoot().findViewById<LinearLayout>(R.id.table)!!
        val firstColumn: TextView = view.getRoot().findViewById<TextView>(R.id.first_column)!!
        val secondColumn: TextView = view.getRoot().findViewById<TextView>(R.id.second_column)
        val thirdColumn: TextView = view.getRoot().findViewById<TextView>(R.id.third_column)
        val fourthColumn: TextView = view.getRoot().findViewById<TextView>(R.id.fourth_column)
        val fifthColumn: TextView = view.getRoot().findViewById<TextView>(R.id.fifth_column)

        init {
            binding()
        }

        fun binding() {
            // type 4 marks a gift card
            view.setAssetIsGiftCard((assetIsGiftCard == 4))
            // Applies the flag at once, so the layout reflects it before the first row is bound.
            view.executePendingBindings()
        }
    }
}
