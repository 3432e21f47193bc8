/*
 * Shows a list of options in a RecyclerView inside a dialog and reports which one the user tapped.
 * Subclasses supply the two onListItemClick overloads. init wires the list, the OptionListAdapter
 * and a click listener that picks the overload by whether the tapped option carries a
 * ListDialogItem, then dismisses. MyListOption holds each row's text, image, color and flags, and
 * its companion holds integer ids that callers give to the options of their own lists. createArray
 * turns any array into options whose ids are their indexes.
 */
package com.evvador.dialogs

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.adapter.OptionListAdapter
import com.evvador.datas.list.ListDialogItem
import com.evvador.utility.Debug
import com.evvador.utility.ItemClickSupport
import com.mikepenz.materialdrawer.holder.ImageHolder

abstract class MyListDialog(ctx: Context, itemss: ArrayList<MyListOption>) : MyDialog(ctx,RecyclerView(ctx),16) {
    /**
     * The same list is given to the adapter; the click handler indexes it by adapter position, so
     * the rows must keep items' order.
     */
    private val items: ArrayList<MyListOption> = itemss

    companion object {
        /**
         * Each element's toString becomes the name and its index the id, with no subtitle or
         * image. For arrayOf("Yes", "No"), tapping "No" calls onListItemClick(1).
         */
        @JvmStatic
        fun createArray(array: Array<Any>): ArrayList<MyListOption> {
            val list = ArrayList<MyListOption>()
            for (i in array.indices)
                list.add(MyListOption(i, array[i].toString(), null, null))
            return list
        }
    }


    /**
     * Data for one row: onListItemClick receives either id or idItem, and rows marked disabled
     * ignore taps.
     */
    class MyListOption {
        @JvmField var id: Int
        @JvmField var name: String
        @JvmField var subtitle: String?
        @JvmField var imageHolder: ImageHolder?
        @JvmField var color: String? = null
        @JvmField var bold: Boolean = false
        @JvmField var disabled: Boolean = false
        @JvmField var idItem: ListDialogItem? = null

        var tag: Any? = null

        companion object {
            @JvmField var BARCODE_ADD_PRODUCT = 0
            @JvmField var BARCODE_EDIT_PRODUCT = 1
            @JvmField var BARCODE_ADD_CLIENT = 2
            @JvmField var BARCODE_EDIT_CLIENT = 3
            @JvmField var BARCODE_GIFT_CARD = 4

            @JvmField var ROOM_ITEM_REMOVE = 1
            @JvmField var ROOM_ITEM_SALE_METHOD = 2
            @JvmField var ROOM_ITEM_DUPLICATE = 3

            @JvmField var ROOM_ITEM_RECT2_TABLE = 0
            @JvmField var ROOM_ITEM_RECT4_TABLE = 1
            @JvmField var ROOM_ITEM_RECT8_TABLE = 2
            @JvmField var ROOM_ITEM_TRANSAT1 = 3
            @JvmField var ROOM_ITEM_BARCHAIR = 4
            @JvmField var ROOM_ITEM_BARREL = 5

            @JvmField var ROOM_PLAN_IMPORT_LIST = 0
            @JvmField var ROOM_PLAN_IMPORT_CODE = 1
            @JvmField var ROOM_PLAN_DELETE_DEVICE = 0
            @JvmField var ROOM_PLAN_DELETE_FOREVER = 1

            @JvmField var HISTORY_CLIENT_MAIL_1 = 0
            @JvmField var HISTORY_CLIENT_MAIL_2 = 1
            @JvmField var HISTORY_CLIENT_PHONE_1 = 2
            @JvmField var HISTORY_CLIENT_PHONE_2 = 3
            @JvmField var HISTORY_CLIENT_ITINARY = 4

            var HISTORY_SPLIT_DETAILS = 0
            var HISTORY_SPLIT_PAYERS = 1

            var CONTEXT_CLIENT_DESASSOCIATE = 0
            var CONTEXT_CLIENT_CHANGE = 1
            var CONTEXT_CLIENT_EDIT = 2
            var CONTEXT_CLIENT_ADVANCE_PAYMENT = 3
            var CONTEXT_CLIENT_MYFULLE_SMS = 4
            var CONTEXT_CLIENT_USE_ADVANCE_PAYMENT = 5

            @JvmField var CONTEXT_PRINT_ORDER_KITCHEN = 1
            @JvmField var CONTEXT_PRINT_ORDER_A4 = 2

            @JvmField var CONTEXT_MENU_BARCODE_C_PRODUCT = 0
            @JvmField var CONTEXT_MENU_BARCODE_E_PRODUCT = 1


            @JvmField var CONTEXT_PRINT_ORDER = 0
            @JvmField var CONTEXT_PRODUCT_TAKE_PHOTO = 0
            @JvmField var CONTEXT_PRODUCT_GALLERY_PHOTO = 1
            @JvmField var CONTEXT_PRODUCT_DELETE_PHOTO = 2

            @JvmField var CONTEXT_GENERATE_INVOICE = 0
            var CONTEXT_TRANSFER_PMS = 1

            @JvmField var CONTEXT_EDIT_PAYMENT = 1

            @JvmField var CONTEXT_REASON_WEATHER_MERCHANT_REASON = 1
            @JvmField var EXCEP_CLOSING_REASON = 2
            @JvmField var FULL_REASON = 3
            @JvmField var WEATHER_CUSTOMER_REASON = 4
            @JvmField var DISEASE_REASON = 5
            @JvmField var FAMILY_REASON = 6
            @JvmField var PRO_REASON = 7
            @JvmField var OTHER_REASON = 8
            @JvmField var OPINION_CHANGE_REASON = 9
            @JvmField var IMPERIAL_REASON = 10
            @JvmField var NOT_SATISFIED_REASON = 11

            @JvmField var CASH_BARCODE_ASSET = 1
            @JvmField var CASH_BARCODE_CHECK_CARD = 2

            @JvmField var HOME_BARCODE_SEARCH_CLIENT = 0
            @JvmField var HOME_BARCODE_GIFT_CARD = 1
            @JvmField var HOME_BARCODE_CHECK_CARD = 2

            @JvmField var DATA_ADD_PRODUCT = 0
            @JvmField var DATA_ADD_FORMULA = 1
            @JvmField var DATA_ADD_GIFT_CARD = 2

            var CONTEXT_TRANSFER_DESASSOCIATE = 2
        }

        /**
         * Sets id to -99; because idItem is non-null, taps on this option go to
         * onListItemClick(ListDialogItem) rather than using the id.
         */
        constructor(idItem: ListDialogItem, name: String, subtitle: String?, imageHolder: ImageHolder?) {
            id = -99
            this.idItem = idItem;
            this.name = name
            this.subtitle = subtitle
            this.imageHolder = imageHolder
        }

        constructor(id: Int, name: String, subtitle: String?, imageHolder: ImageHolder?) {
            this.id = id
            this.name = name
            this.subtitle = subtitle
            this.imageHolder = imageHolder
        }

        constructor(id: Int, name: String, subtitle: String?, imageHolder: ImageHolder?, color: String?) {
            this.id = id
            this.name = name
            this.subtitle = subtitle
            this.imageHolder = imageHolder
            this.color = color
        }

        /**
         * Returns just the name, so any text conversion of an option shows its title.
         */
        override fun toString(): String {
            return name
        }

        fun setBold(bold: Boolean) {
            this.bold = bold
        }

        fun setSubtitle(subtitle: String?) {
            this.subtitle = subtitle
        }
    }

    /**
     * The click listener calls exactly one of these per tap, before dismissing.
     */
    abstract fun onListItemClick(id: Int)
    abstract fun onListItemClick(item: ListDialogItem)

    init {
        Debug.d("MyDialog", "MyListDialog is called")
        // Casts view once for the following lines. It throws ClassCastException if view is not a
        // RecyclerView.
        val view = view as RecyclerView
        val manager = LinearLayoutManager(ctx)
        view.layoutManager = manager
        // Dividers follow the manager's orientation, which is vertical for this
        // LinearLayoutManager.
        val dividerItemDecoration = DividerItemDecoration(view.getContext(),
                manager.orientation)
        view.addItemDecoration(dividerItemDecoration)
        // Declares that adapter changes never resize the RecyclerView, letting it skip a full
        // relayout on updates.
        view.setHasFixedSize(true)
        view.adapter = OptionListAdapter(ctx, itemss)
        // Disabled options do nothing and keep the dialog open; otherwise the callback runs first
        // and the dialog closes after it returns.
        ItemClickSupport.addTo(view).setOnItemClickListener { _, position, _ ->
            if (!items[position].disabled) {
                if (items[position].idItem != null) {
                    onListItemClick(items[position].idItem as ListDialogItem)
                } else {
                    onListItemClick(items[position].id)
                }
                dismiss()

            }
        }

        // Only the negative button stays, and it only dismisses; the user chooses by tapping a
        // row.
        setNeutralVisibility(View.GONE)
        setPositiveVisibility(View.GONE)
        setNegativeListener(View.OnClickListener { dismiss() })

    }
}
