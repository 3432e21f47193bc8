/*
 * Shows order lines in a RecyclerView, newest first, because setDetails stores the given list
 * reversed. Each bound row gets the quantity, the upper-cased name, and a price that is either the
 * free label or the rounded line total plus the merchant currency symbol. Nested attributes are
 * flattened by setAttributes into indented lines under the item, and the comment shows only when
 * present.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvador.R
import com.evvador.datas.OrderDetail
import com.evvador.datas.account.MerchantAccount
import com.evvador.tools.Tools

import java.util.ArrayList
import java.util.Locale

class DetailPresentationAdapter(val context: Context) :
    RecyclerView.Adapter<DetailPresentationAdapter.ItemViewHolder>() {

    var itemList: List<OrderDetail> = ArrayList()

    /**
     * Keeps a reversed copy of the list and sends no change notification to the RecyclerView.
     */
    fun setDetails(details: List<OrderDetail>) {
        itemList = details.reversed()
    }

    // Inflar el layout y devolver un nuevo ViewHolder que lo representa
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.adapter_detail_presentationdisplay,
            parent, false
        )
        return ItemViewHolder(itemView)
    }

    // Asignar valores al layout extraido en un ViewHolder
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val currentItem = itemList[position]
        holder.tvQuantity.text = currentItem.quantity.toString()
        holder.tvName.text = currentItem.orderable.name.uppercase(Locale.ROOT)
        val price: String = if (currentItem.isFree) {
            context.getString(R.string.free)
        } else {
            Tools.roundDecimals(context, currentItem.getTotalLineAmount(true)) +
                    MerchantAccount.getInstance().currency.symbol
        }
        holder.tvPrice.text = price
        // The sub-detail and comment views are hidden first and shown again only when there is
        // content, because a recycled holder still has the state of the row it showed before.
        holder.tvSubDetail.visibility = View.GONE
        val subDetails = ArrayList<String>()
        setAttributes(currentItem.attributes, subDetails, "  ")
        if (subDetails.isNotEmpty()) {
            holder.tvSubDetail.visibility = View.VISIBLE
            holder.tvSubDetail.text = subDetails.joinToString("\n")
        }
        holder.tvComment.visibility = View.GONE
        if (!currentItem.comment.isNullOrEmpty()) {
            holder.tvComment.visibility = View.VISIBLE
            holder.tvComment.text = currentItem.comment
        }
    }

    /**
     * Walks the attribute tree depth-first, adding each name as one line. Top-level attributes get
     * the caller's two-space prefix and all deeper levels get four spaces, so A with child B with
     * child C gives "  A", "    B", "    C".
     */
    fun setAttributes(
        details: List<OrderDetail>,
        subDetails: ArrayList<String>,
        prefix: String
    ) {
        for (item in details) {
            subDetails.add(prefix + item.orderable.name)
            setAttributes(item.attributes, subDetails, "    ")
        }
    }

    // Obten el tamaño del dataset (invocado por el layout manager)
    override fun getItemCount(): Int {
        return itemList.size
    }

    // ReferenceS de la vista para cada item
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvQuantity: TextView = itemView.findViewById(R.id.tvQuantity)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvComment: TextView = itemView.findViewById(R.id.tvComment)
        val tvPrice: TextView = itemView.findViewById(R.id.tvPrice)
        val tvSubDetail: TextView = itemView.findViewById(R.id.tvSubDetail)
    }
}
