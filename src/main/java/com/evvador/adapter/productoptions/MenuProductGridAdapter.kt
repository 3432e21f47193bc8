/*
 * Feeds a RecyclerView grid for picking the products of a menu item, with a category header above
 * each group of products. Construction wraps each given orderable in a zero-quantity OrderDetail
 * that copies the base detail's fields, counts the base detail's existing attributes, then builds
 * the row list. Taps, barcode scans and automatic selection all go through selectDetail, which
 * asks the MenuSelectionInterface whether the limit is reached, then either passes a new one-unit
 * detail to onSelect or starts an option choice. Categories are found by a change from the
 * previous product, so the input list should keep each category's products adjacent. Header and
 * product rows share one ViewHolder, which picks its rendering by whether the inflated layout has
 * a price view.
 */
package com.evvador.adapter.productoptions

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.datas.Category
import com.evvador.datas.GlideImageOrderable
import com.evvador.datas.NoteTicket
import com.evvador.datas.OrderDetail
import com.evvador.datas.Orderable
import com.evvador.datas.Product
import com.evvador.datas.account.MerchantAccount
import com.evvador.dialogs.ProductStateDialog
import com.evvador.dialogs.productoptions.ChooseMenuProductDialogFragment
import com.evvador.dialogs.productoptions.MenuSelectionInterface
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.UUID

class MenuProductGridAdapter(private val context: Context, private val noteTicket: NoteTicket, item: OrderDetail, items: List<Orderable>, val menuSelectionInterface: MenuSelectionInterface) : RecyclerView.Adapter<MenuProductGridAdapter.ViewHolder>() {
    /**
     * One detail per orderable, in constructor order, each created with quantity 0; selections
     * never change this list, only its rQuantity counts.
     */
    private val formulaProducts: MutableList<OrderDetail> = ArrayList()
    private val baseItem: OrderDetail = item
    private var mItems: ArrayList<LineItem> = ArrayList()
    /**
     * Read once at construction, so a later change to the stock option is not seen by this
     * adapter.
     */
    private val stockMode = MerchantAccount.getInstance().hasStockOption()
    /**
     * Selects only the first non-header row whose product id matches the scanned code, once; if no
     * row matches, nothing happens.
     */
    fun _handleBarCode(sequence: String) {
        Debug.d(TAG, "getProduct is called")
        val product = MyApplication.getInstance().database.barCodeHelper.getProduct(sequence)
        Debug.d(ChooseMenuProductDialogFragment.TAG, "_handleBarCode() is called = $sequence")
        for (item in mItems) {
            if (!item.isHeader) {
                if (item.orderDetail.orderable.id == product.idProduct) {
                    selectDetail(item.orderDetail)
                    break
                }
            }
        }
    }

    /**
     * Clears every rQuantity, then sets it for each product matching an attribute of the base
     * detail by both id and category. Example: an attribute with quantity 2 gives its product
     * rQuantity 0 + 2 = 2.
     */
    fun updateWithCurrentSelection() {
        for (detail in formulaProducts) {
            detail.rQuantity = 0
        }
        for (detail in baseItem.attributes) {
            for (detail1 in formulaProducts) {
                if ((detail1.orderable.id == detail.orderable.id) && (detail1.orderable.category == detail.orderable.category)) {
                    detail1.rQuantity = (detail1.quantity + detail.quantity)
                }
            }
        }
        updateData()
    }

    /**
     * Automatic categories are split evenly across their non-option products. Example: max 4 with
     * 2 products selects each twice, but max 3 with 2 products selects nothing. Each pick still
     * passes through the isExceed check in selectDetail.
     */
    private fun automaticSelect(category: Category) {
        Debug.d(TAG, "automaticSelect() is called " + category.name)
        if (category.isAutomatic) {
            val products: MutableList<OrderDetail> = ArrayList()
            val categoryMax = category.maxQuantity
            Debug.d(TAG, "categoryMax = $categoryMax")
            for (i in formulaProducts.indices) {
                if ((category.id == formulaProducts[i].orderable.category) && (formulaProducts[i].orderable.type != Product.OPTIONS_PRODUCT)) {
                    products.add(formulaProducts[i])
                }
            }
            if (products.size == 1) {
                for (i in 0 until categoryMax) {
                    selectDetail(products[0])
                }
            } else if (products.size > 1) {
                if ((categoryMax % products.size) == 0) {
                    for (item in products) {
                        for (i in 0 until categoryMax / products.size) selectDetail(item)
                    }
                }
            }
        }
    }

    /**
     * True only if every category met along the list is automatic, and also for an empty list; a
     * category is looked up again only when it differs from the previous product's.
     */
    private val isAutomatic: Boolean
        get() {
            var currentCategory: Category? = null
            for (i in formulaProducts.indices) {
                val category = MyApplication.getInstance().database.productCategoryHelper.getCategory(formulaProducts[i].orderable.category)
                if (currentCategory == null || currentCategory.id != category.id) {
                    if (!category.isAutomatic) {
                        return false
                    }
                    currentCategory = category
                }
            }
            return true
        }

    /**
     * Runs automaticSelect once for each run of same-category products, then reports onValid only
     * if all categories are automatic. Any exception, such as a failing category lookup, is only
     * logged and stops the remaining steps.
     */
    fun automaticSelection() {
        try {
            var category: Category? = null
            for (i in formulaProducts.indices) {
                val currentCategory = MyApplication.getInstance().database.productCategoryHelper.getCategory(formulaProducts[i].orderable.category)
                if (category == null || (category.id != currentCategory.id)) {
                    automaticSelect(currentCategory)
                    category = currentCategory
                }
            }
            if (isAutomatic) {
                menuSelectionInterface.onValid()
            }
        } catch (e: Exception) {
            Debug.d(TAG, "Exception : " + e.message)
        }
    }

    fun updateData() {
        // Rebuilt from scratch each time. Example: categories A, A, B give rows [header A, A1, A2,
        // header B, B1].
        mItems = ArrayList<LineItem>()
        var categoryIdOld = ""
        var i = -1
        for (j in formulaProducts.indices) {
            val categoryId: String = formulaProducts[j].orderable.category.toString()
            // A header line precedes the first product of each category
            if (!TextUtils.equals(categoryIdOld, categoryId)) {
                // The header row reuses the first product's detail, so the header binding can read
                // its category.
                mItems.add(LineItem(formulaProducts[j], true))
                categoryIdOld = categoryId
                i++
                i %= 2
            }

            mItems.add(LineItem(formulaProducts[j], false))
        }
        // Full refresh, because row positions move whenever headers are rebuilt.
        notifyDataSetChanged()
    }

    /**
     * Position must be valid for the current row list, which changes on each updateData.
     */
    fun isItemHeader(position: Int): Boolean {
        return mItems[position].isHeader
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == VIEW_TYPE_HEADER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.header_grid_product, parent, false)
            ViewHolder(this, view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_product_image, parent, false)
            ViewHolder(this, view)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItem(mItems[position].orderDetail)
    }

    override fun getItemViewType(position: Int): Int {
        return if (mItems[position].isHeader) {
            VIEW_TYPE_HEADER
        } else {
            VIEW_TYPE_CONTENT
        }
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    /**
     * Header layouts yield a null priceView, and bindItem uses that null to choose header
     * rendering.
     */
    inner class ViewHolder(var adapter: MenuProductGridAdapter, row: View) : RecyclerView.ViewHolder(row) {
        var textView: TextView = row.findViewById(android.R.id.text1)
        var imageView: ImageView? = row.findViewById(R.id.adapter_product_image)
        var priceView: TextView? = row.findViewById(R.id.adapter_product_price)
        var description: TextView? = row.findViewById(android.R.id.text2)
        var qtyView: TextView? = row.findViewById(R.id.adapter_product_qty)
        var stock: TextView? = row.findViewById(R.id.adapter_product_stock)
        var layout: ViewGroup? = row.findViewById(R.id.layoutMenuProducts)

        fun bindItem(selected: OrderDetail) {
            if (priceView != null) {
                // Shows the detail's own quantity, not rQuantity, and hides the badge at zero.
                if (selected.quantity > 0) {
                    qtyView!!.text = selected.quantity.toString()
                    qtyView!!.visibility = View.VISIBLE
                } else {
                    qtyView!!.text = ""
                    qtyView!!.visibility = View.GONE
                }
                stock!!.visibility = View.GONE
                if (stockMode) {
                    val stockItem = MyApplication.getInstance().database.stockModelHelper.getStockForProduct(selected.orderable.id, null, false)
                    if (stockItem != null) {
                        val left = stock!!.paddingLeft
                        val top = stock!!.paddingTop
                        val right = stock!!.paddingRight
                        val bottom = stock!!.paddingBottom
                        // Example with minimumStock 5: stock 0 or below is red, 3 is orange, and 6
                        // uses the default background.
                        if (stockItem.quantity <= 0) {
                            stock!!.setBackgroundResource(R.drawable.dialog_red_active_button_bg)
                        } else if (stockItem.quantity > selected.orderable.minimumStock) {
                            stock!!.setBackgroundResource(R.drawable.dialog_default_active_button_bg)
                        } else {
                            stock!!.setBackgroundResource(R.drawable.dialog_orange_active_button_bg)
                        }
                        // Restores the padding saved above, because setting a background drawable
                        // can replace the view's padding with the drawable's.
                        stock!!.setPadding(left, top, right, bottom)
                        val formatter = DecimalFormat()
                        // With the separator off, a whole value such as 3.0 prints as "3".
                        formatter.isDecimalSeparatorAlwaysShown = false
                        stock!!.visibility = View.VISIBLE
                        stock!!.text = formatter.format(stockItem.quantity.toDouble())
                    }
                }
                // Listeners are set again on every bind, so a recycled row acts on the item it now
                // shows.
                layout!!.setOnClickListener { adapter.selectDetail(selected) }
                layout!!.setOnLongClickListener {
                    ProductStateDialog(selected.orderable, noteTicket, context).show()
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    true
                }
                textView.text = selected.orderable.shortName
                if (selected.orderable.basePrice > 0) {
                    priceView!!.text = "+" + Tools.roundDecimals(context, selected.orderable.basePrice) + MerchantAccount.getInstance().currency.code
                    priceView!!.visibility = View.VISIBLE
                } else {
                    priceView!!.visibility = View.GONE
                }
                if (imageView != null) {
                    val context = context.applicationContext
                    val imageName = selected.orderable.id
                    GlideImageOrderable.execute(context, imageView!!, imageName, false)
                }
            } else {
                val cat = MyApplication.getInstance().database.productCategoryHelper.getCategory(selected.orderable.category)
                textView.text = cat.name
                // The shown maximum scales with the base quantity. Example: a category max of 2
                // with base quantity 3 shows 6.
                var descri = context.getString(R.string.maximum_entry) + " : " + (cat.maxQuantity * baseItem.quantity)
                if (cat.minQuantity > 0) {
                    // trimIndent drops the blank first and last lines, leaving a line break
                    // followed by the compulsory label.
                    descri += """
                        
                        ${context.getString(R.string.compulsory)}
                        """.trimIndent()
                }
                description!!.text = descri
            }
        }
    }

    private fun chooseOption(newDetail: OrderDetail) {
        Debug.d(TAG, "chooseOption = " + newDetail.orderable.shortName)
        // The maximum comes from the selection interface for this base item and product, and is
        // passed to ChooseOptionTask with this adapter.
        val maxQty = menuSelectionInterface.getMaxQtyForCategory(baseItem, newDetail)
        Debug.d(TAG, "maxQty = $maxQty")
        ChooseOptionTask(newDetail, maxQty, this, context)
    }

    /**
     * Nothing is created once the interface reports the limit as reached. The new detail copies
     * the base detail with quantity 1 and a fresh UUID. This method does not update the grid
     * counts; they change only when updateWithCurrentSelection runs again.
     */
    private fun selectDetail(selected: OrderDetail) {
        if (menuSelectionInterface.isExceed(baseItem, selected)) {
            return
        }
        val newDetail = OrderDetail(-99,
                baseItem.codeDevice,
                baseItem.log,
                baseItem.line,
                baseItem.date,
                selected.orderable,
                1,
                baseItem.discount,
                baseItem.origin,
                UUID.randomUUID().toString()
        )
        // Only option products without optional selection go through the option chooser; every
        // other product is passed straight to onSelect.
        if ((!selected.orderable.isOptionalSelection) && (selected.orderable.type == Product.OPTIONS_PRODUCT)) {
            chooseOption(newDetail)
        } else {
            menuSelectionInterface.onSelect(newDetail)
        }
    }

    /**
     * Header rows carry the detail of their category's first product, not a separate object.
     */
    private class LineItem(var orderDetail: OrderDetail, var isHeader: Boolean)

    companion object {
        const val TAG = "MenuProductGridAdapter"
        private const val VIEW_TYPE_CONTENT = 0
        private const val VIEW_TYPE_HEADER = 1
    }

    /**
     * This block sits after every property initializer, so formulaProducts, mItems and stockMode
     * are already set when it fills the list and builds the rows.
     */
    init {
        for (item in items) {
            formulaProducts.add(OrderDetail(-99,
                    baseItem.codeDevice,
                    baseItem.log,
                    baseItem.line,
                    baseItem.date,
                    item,
                    0,
                    baseItem.discount,
                    baseItem.origin,
                    UUID.randomUUID().toString()))
        }
        updateWithCurrentSelection()
    }
}
