/*
 * Lets the user pick a free type from a list and, when an order line is given, how many units to
 * free, then passes both to a callback. newInstance puts only the layout, gravity and button
 * string ids into the arguments, while the activity, callback and order line are held as
 * constructor fields. onViewCreated fills the RecyclerView from the database helper, falling back
 * to built-in types, preselects the id last saved in local preferences and sets up the quantity
 * picker. Confirming saves the chosen id back to preferences, so the next opening starts on it,
 * before calling the callback and dismissing.
 */
package com.evvador.dialogs

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvador.R
import com.evvador.adapter.DialogChoiceTypeFreeAdapter
import com.evvador.datas.OrderDetail
import com.evvador.datas.Product
import com.evvador.datas.TypeFree
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.evvador.utility.NumberPickerView

class DialogChoiceTypeFree(
    private val ctx: Activity,
    private val callbackSelected: Companion.CallbackTypeFreeSelected,
    private val orderToFree: OrderDetail?
) : MyDialogFragment() {

    /**
     * Set in onViewCreated and read again by the positive listener for the quantity.
     */
    var numberPickerService : NumberPickerView? = null
    var numberPickerLayout : LinearLayout? = null

    companion object {
        fun newInstance(
            ctx: Activity,
            callbackSelected : CallbackTypeFreeSelected,
            orderToFree: OrderDetail? ): DialogChoiceTypeFree {
            val dialogTypesFree = DialogChoiceTypeFree(ctx, callbackSelected, orderToFree)
            val args = Bundle().apply {
                putInt("layout", R.layout.dialog_choice_type_free)
                putInt("gravity", Gravity.TOP)
                putInt("negative", R.string.action_cancel)
                putInt("positive", R.string.valid)
            }
            dialogTypesFree.arguments = args
            return dialogTypesFree
        }

        /**
         * Receives the chosen type together with the quantity read from the picker.
         */
        interface CallbackTypeFreeSelected{
            fun onTypeFreeSelected(
                typeFreeSelected: TypeFree,
                quantityToFree: Int
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(R.string.free)

        val list : RecyclerView? = view.findViewById(R.id.list_type_free)
        val typesFree = MyApplication.getInstance().database.freeTypeHelper.get()
        val listTypeFree: MutableList<TypeFree> = mutableListOf()
        // With no free types stored, the five built-in TypeFree constants are offered instead.
        if(typesFree.isEmpty()){
            listTypeFree.add(TypeFree.FREE_DISSATISFACTION)
            listTypeFree.add(TypeFree.FREE_SUPPLIER)
            listTypeFree.add(TypeFree.FREE_PERSONNEL)
            listTypeFree.add(TypeFree.FREE_COMMERCIAL)
            listTypeFree.add(TypeFree.FREE_OTHER)
        }else{
            listTypeFree.addAll(typesFree)
        }

        // A vertical list with a divider drawn between rows.
        LinearLayoutManager(ctx, RecyclerView.VERTICAL, false).also { manager ->
            list!!.layoutManager = manager
            val dividerItemDecoration =
                DividerItemDecoration(
                    list.context,
                    manager.orientation
                )
            list.addItemDecoration(dividerItemDecoration)
        }


        val listAdapter = DialogChoiceTypeFreeAdapter(ctx, listTypeFree)

        // The id saved at the last confirmation is preselected, or 1 if none was ever saved;
        // notifyDataSetChanged then redraws the rows with that selection.
        list!!.adapter = listAdapter

        /* default type selected */
        listAdapter.selectItem(
            LocalPreferenceManager.getInstance(ctx).getLong(
                LocalPreferenceConstant.selectedIDFree,
                1)
        )
        (list.adapter as DialogChoiceTypeFreeAdapter).notifyDataSetChanged()

        numberPickerLayout = view.findViewById(R.id.numberPickerLayout)
        numberPickerService = view.findViewById(R.id.numberPickerView)
        // For an order line the picker starts at its quantity and is capped by it, e.g. 3 units
        // gives a value of 3 and a max of 3; the disabled flag is set unless the orderable's type
        // is STANDARD_PRODUCT.
        if(orderToFree != null){
            numberPickerLayout!!.visibility = View.VISIBLE
            numberPickerService!!.setMaxQty(orderToFree.quantity)
            numberPickerService!!.setValue(orderToFree.quantity)
            numberPickerService!!.disabled = orderToFree.orderable.type != Product.STANDARD_PRODUCT
        }else{
            // Without an order line the quantity picker is hidden.
            numberPickerLayout!!.visibility = View.GONE
        }

        setNeutralVisibility(View.GONE)
        // While the adapter has no selection nothing in this listener runs, dismiss included;
        // otherwise it saves the id, reports the type and quantity, then dismisses.
        setPositiveListener {
            // send type free selected
            listAdapter.getTypeFreeSelected()?.let { typeSelected ->
                Debug.d("MyDialogFragment", "typeFree selected = ${typeSelected.id}")
                Debug.d("MyDialogFragment", "quantity selected = ${numberPickerService!!.value}")

                LocalPreferenceManager.getInstance(ctx)
                    .putLong(
                        LocalPreferenceConstant.selectedIDFree,
                        typeSelected.id
                    )
                callbackSelected.onTypeFreeSelected(
                    typeSelected,
                    numberPickerService!!.value
                )
                dismiss()
            }
        }
        // Cancelling dismisses without calling the callback.
        setNegativeListener {
            dismiss()
        }

    }
}
