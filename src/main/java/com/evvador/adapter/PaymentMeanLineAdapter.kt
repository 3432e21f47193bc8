/*
 * Shows a list of payment means grouped by type, with one header row before each group, and lets
 * the user mark favorites, switch built-in means on or off and open cash-drawer or asset settings.
 * The constructor's list is sorted by type and then by name, flattened into header and content
 * rows, and kept in mItems, which every adapter callback reads by position. Favorite and enabled
 * flags of ids of 0 or below live in local preferences, while those of positive ids go to the
 * database helper. Subclasses supply handleCashDrawer, which runs when a row's cash-drawer icon is
 * tapped.
 */
package com.evvador.adapter

import android.app.Activity
import android.graphics.PorterDuff
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import com.evvador.R
import com.evvador.datas.LicenceManager
import com.evvador.datas.payment.MovementConstant
import com.evvador.datas.payment.PaymentMean
import com.evvador.dialogs.AlertView
import com.evvador.dialogs.AssetConfigDialog
import com.evvador.dialogs.LicenceRestrictedDialog
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.utility.MyApplication
import com.google.android.material.button.MaterialButton
import com.google.android.material.materialswitch.MaterialSwitch
import java.util.Locale

abstract class PaymentMeanLineAdapter(private val ctx: Activity, private val items: List<PaymentMean>) :
    RecyclerView.Adapter<PaymentMeanLineAdapter.ViewHolder>() {

    /**
     * Flat row list built by updateData: a header row before each run of one type, then one row
     * per mean. It is set in init, so the !! reads elsewhere rely on the constructor having run.
     */
    private var mItems: ArrayList<LineItem>? = null
    /**
     * Read once when the adapter is created, so a later change to the preference is not seen by
     * this adapter.
     */
    private val enableCashDrawer: Boolean =
        LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.autoCashDrawer, false)

    init {
        this.updateData(items)
    }

    /**
     * Rebuilds the rows from the same list passed to the constructor, so edits to that list or its
     * objects show up, but a different list cannot be swapped in.
     */
    fun notifyDataChanged() {
        this.updateData(items)
    }

    fun isItemHeader(position: Int): Boolean {
        return mItems!![position].isHeader
    }

    /**
     * Retrieve a {@link LineItem} instance stored at the given position.
     *
     * @param position an index within the item collection.
     * @return LineItem instance.
     */
    fun getItem(position: Int): LineItem {
        return this.mItems!![position]
    }

    /**
     * Flips the favorite flag and then redraws only the star. Stored means (positive id) are saved
     * through the database helper. Any other id is kept in preferences under "favorite_payment_"
     * plus the id.
     */
    fun favorite(paymentMean: PaymentMean, holder: ViewHolder) {
        val choosenFavorite = !paymentMean.isFavorite
        if (paymentMean.id > 0) {
            MyApplication.getInstance().database.paymentMeanHelper.setFavoritePaymentMean(paymentMean.id, choosenFavorite)
            paymentMean.isFavorite = choosenFavorite
        } else {
            LocalPreferenceManager.getInstance(ctx)
                .putBoolean("favorite_payment_" + paymentMean.id, choosenFavorite)
            // Takes the flag back from what the preference now holds rather than from
            // choosenFavorite.
            paymentMean.isFavorite = LocalPreferenceManager.getInstance(ctx)
                .getBoolean("favorite_payment_" + paymentMean.id, true)
        }
        Toast.makeText(
            ctx,
            ctx.getString(if (choosenFavorite) R.string.define_favorite else R.string.remove_from_favorites),
            Toast.LENGTH_SHORT
        ).show()
        this.initFavorite(paymentMean, holder)
    }


    /**
     * Used as a sorter only. The callbacks are empty because no adapter listens to this
     * SortedList, and the whole RecyclerView is refreshed once at the end. Given the callbacks, a
     * mean with the same type, the same name ignoring case and the same id as one already added
     * replaces it instead of adding a second row.
     */
    private fun updateData(items: List<PaymentMean>) {
        //sort by type, then alphabetical order
        val sortedList =
            SortedList(PaymentMean::class.java, object : SortedList.Callback<PaymentMean>() {
                override fun compare(o1: PaymentMean, o2: PaymentMean): Int {
                    // Types are ordered by their string form, and names only break ties. For
                    // example, two means of one type named "visa" and "Amex" end up Amex first.
                    val byType = o1.type.toString().compareTo(o2.type.toString())
                    return if (byType != 0) byType else o1.name.compareTo(o2.name, ignoreCase = true)
                }

                override fun onChanged(position: Int, count: Int) {}

                override fun areContentsTheSame(oldItem: PaymentMean, newItem: PaymentMean): Boolean =
                    oldItem == newItem

                override fun areItemsTheSame(item1: PaymentMean, item2: PaymentMean): Boolean =
                    item1.id == item2.id

                override fun onInserted(position: Int, count: Int) {}

                override fun onRemoved(position: Int, count: Int) {}

                override fun onMoved(fromPosition: Int, toPosition: Int) {}
            })
        sortedList.beginBatchedUpdates()
        items.indices.forEach { index ->
            sortedList.add(items[index])
        }
        sortedList.endBatchedUpdates()
        val sortedDatasList: MutableList<PaymentMean> = ArrayList()
        (0 until sortedList.size()).forEach { index ->
            sortedDatasList.add(sortedList[index])
        }
        this.mItems = ArrayList()
        //add header
        var ref = ""
        for (i in sortedDatasList.indices) {
            val newRef = sortedDatasList[i].type.toString()
            // A header is added each time the type changes from the previous row. Sorted types A,
            // A, B give header A, A1, A2, header B, B1. The header row reuses the first mean of
            // its group only to reach the type's title.
            if (!TextUtils.equals(ref, newRef)) {
                this.mItems!!.add(LineItem(sortedDatasList[i], true))
                ref = newRef
            }
            this.mItems!!.add(LineItem(sortedDatasList[i], false))
        }
        this.notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return if (this.mItems!![position].isHeader) VIEW_TYPE_HEADER else VIEW_TYPE_CONTENT
    }

    /**
     * Provide a suitable size for the dataset.
     * This method is needed to help LayoutManager estimate how much space is needed to
     * store the
     * entire dataset in RecyclerView.
     *
     * @return the number of items in the dataset.
     */
    override fun getItemCount(): Int {
        return this.mItems!!.size
    }

    /**
     * Provides a new {@link RecyclerView.ViewHolder} that holds
     * {@link View} to be displayed.
     *
     * Views of type {@link #VIEW_TYPE_HEADER} are inflated from "header_grid_datas",
     * the other ones from "adapter_item_payment_mean".
     *
     * @param parent   a parent ViewGroup whose child views need to be created.
     * @param viewType an integer representing the View's layout to be inflated that is
     * returned from getItemViewType(int position).
     * @return a ViewHolder that holds a View to be displayed.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // findViewById returns null for ids missing from a layout. A header holder therefore has
        // null content views, which is safe only because bindElement is never called for header
        // rows.
        val grid: View = if (viewType == VIEW_TYPE_HEADER) {
            LayoutInflater.from(parent.context).inflate(R.layout.header_grid_datas, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_item_payment_mean, parent, false)
        }
        return ViewHolder(grid)
    }

    private fun bindElement(holder: ViewHolder, dt: PaymentMean) {
        // The old listener is cleared first so that setting isChecked below does not fire it. It
        // is also cleared because a recycled holder would otherwise still act on the mean it
        // showed before.
        holder.mySwitch!!.setOnCheckedChangeListener(null)
        if (holder.imagePm != null)
            holder.imagePm!!.setImageResource(dt.ressource)
        holder.imageCashDrawer!!.setOnClickListener {
            handleCashDrawer(dt)

        }
        holder.favoriteLinearLayout!!.setOnClickListener { favorite(dt, holder) }
        holder.favoriteLinearLayout!!.visibility = View.VISIBLE
        // Asset, client credit and gift cheque means cannot be made favorites.
        if (dt.id == MovementConstant.CONSTANT_ASSET
            || dt.id == MovementConstant.CONSTANT_CREDIT_CLIENT
            || dt.id == MovementConstant.CONSTANT_CHEQUE_CADEAU
        )
            holder.favoriteLinearLayout!!.visibility = View.GONE
        // The drawer icon appears only when the preference is on, and never for asset or client
        // account. Its tint shows whether the mean can trigger the drawer: the container color if
        // it can, dark grey if not.
        if (enableCashDrawer && dt.id != MovementConstant.CONSTANT_ASSET && dt.id != MovementConstant.CONSTANT_CLIENT_ACCOUNT) {
            holder.imageCashDrawer!!.visibility = View.VISIBLE
            if (dt.canTriggerCashDrawer()) holder.imageCashDrawer!!.setColorFilter(
                ContextCompat.getColor(ctx, R.color.colorOnPrimaryContainer), PorterDuff.Mode.SRC_ATOP
            )
            else holder.imageCashDrawer!!.setColorFilter(
                ContextCompat.getColor(ctx, R.color.dark_grey), PorterDuff.Mode.SRC_ATOP
            )
        } else {
            holder.imageCashDrawer!!.visibility = View.GONE
        }
        holder.textView!!.text = dt.name.uppercase(Locale.getDefault())
        this.initFavorite(dt, holder)
        holder.configBtn!!.visibility = View.GONE
        // Only the asset mean gets a config button. A tap first checks the asset-management
        // licence and shows the restriction dialog instead when the licence is missing.
        if (dt.id == MovementConstant.CONSTANT_ASSET) {
            holder.configBtn!!.visibility = View.VISIBLE
            holder.configBtn!!.setOnClickListener {
                if (!LicenceManager.hasAssetManagement(ctx)) {
                    LicenceRestrictedDialog(ctx, R.string.restricted_assets).show()
                    return@setOnClickListener
                }
                object : AssetConfigDialog(ctx) {
                    override fun onValid() {
                    }
                }.show()
            }
        }
        // A positive id never shows the switch. Id -39 shows it disabled and checked when the mean
        // is not archived. Every other id shows an enabled switch that is checked when the mean is
        // not archived.
        if (dt.id > 0) {
            holder.mySwitch!!.visibility = View.GONE
            holder.mySwitch!!.isEnabled = false
        } else {
            if (dt.id == MovementConstant.CONSTANT_SUMUP) {
                holder.mySwitch!!.visibility = View.VISIBLE
                holder.mySwitch!!.isEnabled = false
                initChecked(dt, holder)
            } else {
                holder.mySwitch!!.visibility = View.VISIBLE
                holder.mySwitch!!.isEnabled = true
                holder.mySwitch!!.isChecked = !dt.isArchived
            }
        }
        if (dt.isArchived) {
            // INVISIBLE rather than GONE, so an archived row keeps the same height and alignment
            // as an active one.
            holder.layoutOptions!!.visibility = View.INVISIBLE
        } else {
            holder.layoutOptions!!.visibility = View.VISIBLE
        }

        // Only negative ids are toggled here, through the "enable_payment_" preference. When the
        // write reports success, the archived state is read back and the row is rebound, which
        // updates the options visibility and reattaches this listener.
        holder.mySwitch!!.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            if (dt.id < 0) {
                if (LocalPreferenceManager.getInstance(ctx)
                        .putBoolean("enable_payment_" + dt.id, isChecked)
                ) {
                    dt.isArchived = !LocalPreferenceManager.getInstance(ctx)
                        .getBoolean("enable_payment_" + dt.id, true)
                    bindElement(holder, dt)
                }
                // Turning the gift cheque on shows an explanatory alert. This happens whether or
                // not the preference write succeeded.
                if (isChecked && dt.id == MovementConstant.CONSTANT_CHEQUE_CADEAU) {
                    AlertView.showAlert(
                        ctx.getString(R.string.check_card),
                        ctx.getString(R.string.new_check_card_des),
                        ctx,
                        null
                    )
                }
            }
        }
    }

    /**
     * A filled yellow star for favorites and a grey disabled star otherwise. It is called both on
     * bind and after a toggle, so only the star changes when a favorite is toggled.
     */
    private fun initFavorite(dt: PaymentMean, holder: ViewHolder) {
        if (dt.isFavorite) {
            holder.imageView!!.setImageResource(R.drawable.ic_action_star)
            holder.imageView!!.setColorFilter(ContextCompat.getColor(ctx, R.color.yellow), PorterDuff.Mode.SRC_ATOP)
        } else {
            holder.imageView!!.setImageResource(R.drawable.ic_action_star_disabled)
            holder.imageView!!.setColorFilter(
                ContextCompat.getColor(ctx, R.color.dark_grey),
                PorterDuff.Mode.SRC_ATOP
            )
        }
    }

    private fun initChecked(dt: PaymentMean, holder: ViewHolder) {
        holder.mySwitch!!.isChecked = !dt.isArchived
    }

    /**
     * Replace the contents of a ViewHolder with data at the given position
     * and set those contents to the ViewHolder's View, rather than create a new view.
     *
     * @param holder   a ViewHolder instance to render.
     * @param position an integer, the location of an LineItem instance within the data
     * collection.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Header rows only set the title, and only if the layout has the text1 view. The title is
        // the type's localized title, uppercased with the root locale.
        if (this.mItems!![position].isHeader) {
            if (holder.headerTextView != null)
                holder.headerTextView!!.text = this.mItems!![position].paymentMean.type.getTitle(ctx).uppercase(Locale.ROOT)
        } else {
            bindElement(holder, this.mItems!![position].paymentMean)
        }
    }

    /**
     * Receives the mean of the row whose drawer icon was tapped. The adapter does not redraw the
     * icon afterwards.
     */
    abstract fun handleCashDrawer(pm: PaymentMean)

    /**
     * Provide a reference to the views that each LineItem in the data set contains.
     */
    class ViewHolder(gridView: View) : RecyclerView.ViewHolder(gridView) {
        // Each field is looked up once per inflated view and is null when the inflated layout
        // lacks that id. Header and content layouts therefore fill different fields.
        var headerTextView: TextView? = gridView.findViewById(android.R.id.text1)
        var textView: TextView? = gridView.findViewById(R.id.adapter_datas_title)
        var tvaCode: TextView? = null
        var imageCashDrawer: ImageView? = gridView.findViewById(R.id.imageCashDrawer)
        var imageView: ImageView? = gridView.findViewById(R.id.imageFavorite)
        var textView2: TextView? = null
        var favoriteLinearLayout: LinearLayout? = gridView.findViewById(R.id.linearLayout1)
        var imagePm: ImageView? = gridView.findViewById(R.id.imageView1)
        var configBtn: MaterialButton? = gridView.findViewById(R.id.configBtn)
        var mySwitch: MaterialSwitch? = gridView.findViewById(R.id.switchEnable)
        var layoutOptions: LinearLayout? = gridView.findViewById(R.id.layoutOptions)
    }

    /**
     * Data set used by RecyclerView.
     */
    class LineItem(
        var paymentMean: PaymentMean,
        var isHeader: Boolean
    )

    companion object {
        /**
         * Returned by getItemViewType and used by onCreateViewHolder to pick the layout to
         * inflate.
         */
        private const val VIEW_TYPE_CONTENT = 0
        private const val VIEW_TYPE_HEADER = 1
    }
}
