/*
 * Builds the options panel for printing product barcodes and turns the user's choices into a
 * PrintBarcode. onAttach starts loading the first product's prices in the background. onCreateView
 * binds the shared OptionPrintBarcode model to the layout, and onViewCreated finds the views,
 * pushes the start quantity into the model and fills the template spinner. The price callback
 * writes to the RecyclerView that onViewCreated looks up, so that lookup has to happen before the
 * callback runs. getOptions is read afterwards and returns null while the quantity is not
 * positive.
 */
package com.evvador.fragments.printbarcodedialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.BR
import com.evvador.R
import com.evvador.adapter.ListCheckBoxAdapter
import com.evvador.asynctask.coroutines.Observable
import com.evvador.databinding.OptionPrintBarcodeFragmentBinding
import com.evvador.datas.Price
import com.evvador.datas.PrintBarcode
import com.evvador.datas.ProductBarcode
import com.evvador.datas.account.MerchantAccount
import com.evvador.dialogs.ProgressDialog
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.printing.model.BarcodeTemplate
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.android.material.textfield.TextInputLayout

class OptionPrintBarcodeFragment @JvmOverloads constructor(var listPrintBarcode: List<ProductBarcode>, var quantityToPrint : Int = 1) : Fragment(){

    var binding: OptionPrintBarcodeFragmentBinding? = null
    private val TAG = "OptionPrintBarcodeFragment"
    /**
     * Filled by loadTemplates in the same order as the spinner items, so a spinner position
     * indexes this list directly in getOptions.
     */
    private val templates = ArrayList<BarcodeTemplate>()

    private lateinit var spinnerTemplates : Spinner

    private lateinit var quantityToPrintText : TextInputLayout
    private lateinit var listSalesMethodPrices : RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.option_print_barcode_fragment, container, false)
        // Binds the inner bindingContainerView rather than the inflated root, while the root is
        // what the fragment returns.
        binding = DataBindingUtil.bind(view.findViewById(R.id.bindingContainerView))

        binding!!.optionPrintBarcode = optionPrintBarcode
        binding!!.lifecycleOwner = viewLifecycleOwner

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        spinnerTemplates = view.findViewById(R.id.spinnerTemplates)

        quantityToPrintText = view.findViewById(R.id.quantity)
        listSalesMethodPrices = view.findViewById(R.id.list_price_per_sales_method)
        listSalesMethodPrices.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        // Goes through the model's setter, which also rewrites quantityString and notifies the
        // binding so the quantity field shows the value.
        optionPrintBarcode.quantityToPrint = quantityToPrint

        loadTemplates()


    }

    fun loadTemplates(){
        templates.clear()
        // Position 0 is always the built-in template with id -1. Each merchant template that
        // follows gets its list index as its id, so two merchant templates give ids -1, 0 and 1.
        templates.add(BarcodeTemplate(requireContext(), -1, getString(R.string.barcode_template) +" #1", ""))
        for (i in 0 until MerchantAccount.getInstance().barcodeTemplate.size){
            templates.add(BarcodeTemplate(requireContext(), i, getString(R.string.my_barcode_template) +" #1", ""))
        }

        Debug.d(TAG, "templates size = ${templates.size}")

        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, templates)
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Apply the adapter to the spinner

        spinnerTemplates.adapter = adapter

        // The saved id defaults to 0, which matches the first merchant template when one exists.
        val templateIdSave = LocalPreferenceManager.getInstance(requireContext()).getInteger(LocalPreferenceConstant.BARCODE_TEMPLATE_ID, 0)
        // With ids -1, 0 and 1 and a saved id of 0, position 1 is selected. When nothing matches,
        // the spinner keeps its first item, the built-in template.
        for (i in 0 until templates.size){
            if(templates[i].id == templateIdSave){
                spinnerTemplates.setSelection(i)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val progressDialog = ProgressDialog(requireContext(), requireContext().resources.getString(R.string.please_wait))
        progressDialog.show()

        // getSaleMethod runs in the first lambda, the second receives its list, and the third only
        // logs a failure.
        Observable.fromCallable({
            return@fromCallable getSaleMethod()
        },{ listCheckBoxObject ->

            val checkBoxAdapter : ListCheckBoxAdapter = ListCheckBoxAdapter(requireContext(), listCheckBoxObject)
            listSalesMethodPrices.adapter = checkBoxAdapter
            checkBoxAdapter.notifyItemRangeInserted(0, listCheckBoxObject.size)

            // selectPrice becomes true only when the loaded price list is empty.
            optionPrintBarcode.selectPrice = checkBoxAdapter.listCheckBox.isEmpty()

            // Dismissal is posted to the UI thread, so the dialog is closed from there whatever
            // thread runs this callback.
            requireActivity().runOnUiThread {
                progressDialog.dismiss()
            }

        },{ throwable ->
            Debug.e(TAG, throwable.message)
        })
    }

    /**
     * Builds one unchecked checkbox row for each price of the first ProductBarcode's product,
     * skipping prices whose sale method is archived. Prices of the other barcodes are not read.
     */
    fun getSaleMethod() : List<ListCheckBoxAdapter.Companion.CheckBoxObject>{

        val listCheckBoxObject = ArrayList<ListCheckBoxAdapter.Companion.CheckBoxObject>()
        val listPrice = ArrayList<Price>()
        var labelSaleMethodPrice: String

        try {

            // An empty listPrintBarcode throws here. The catch below turns that into an empty
            // result.
            val printBarcode = listPrintBarcode[0]
            listPrice.addAll(MyApplication.getInstance().database.productHelper.getPrices(printBarcode.idProduct))

            for (price in listPrice) {
                val saleMethod =
                        MyApplication.getInstance().database.saleMethodHelper.get(price.saleMethod)
                if (!saleMethod.isArchived) {

                    // A price linked to a price period (idPricePeriod > 0) gets the period name
                    // between the sale-method name and the amount. Otherwise the label is the
                    // sale-method name followed by the rounded price and the currency symbol in
                    // brackets.
                    labelSaleMethodPrice = if (price.idPricePeriod > 0) {
                        val pricePeriod = MyApplication.getInstance().database.pricePeriodHelper.get(price.idPricePeriod)
                        "${saleMethod.name} ${pricePeriod.name} (${Tools.roundDecimals(context, price.price)}${MerchantAccount.getInstance().currency.symbol})"
                    } else {
                        "${saleMethod.name} (${Tools.roundDecimals(context, price.price)}${MerchantAccount.getInstance().currency.symbol})"
                    }

                    listCheckBoxObject += ListCheckBoxAdapter.Companion.CheckBoxObject(price, false, labelSaleMethodPrice)

                }

            }

        }catch (e : IndexOutOfBoundsException){
            // Only the index error is caught. Any other exception from the database reaches the
            // Observable's error callback.
            Debug.e(TAG, e.message)
        }

        return listCheckBoxObject
    }

    fun getOptions() : PrintBarcode?{

        val listSelectedPrice = ArrayList<Price>()
        // The product is looked up before the quantity is checked, so this read happens even when
        // the method then returns null.
        val productName: String = if (optionPrintBarcode.printName){
            val product = MyApplication.getInstance().database.productHelper.get(listPrintBarcode[0]!!.idProduct, false)
            product.name
        }else{
            ""
        }

        // Reading quantityToPrint re-parses the text, so an empty or non-numeric entry reads as 0
        // and fails here.
        if(!(optionPrintBarcode.quantityToPrint > 0)){
            quantityToPrintText.editText!!.error = requireContext().resources.getString(R.string.error_field_required)
            quantityToPrintText.isErrorEnabled = true
            return null
        }

        val quantityToPrint: Int = optionPrintBarcode.quantityToPrint
        // The cast needs the price callback from onAttach to have set the adapter.
        val checkBoxAdapter : ListCheckBoxAdapter = listSalesMethodPrices.adapter as ListCheckBoxAdapter
        val listSelectedItem : List<ListCheckBoxAdapter.Companion.CheckBoxObject> = checkBoxAdapter.getSelectedItem()
        if(listSelectedItem.isNotEmpty()){
            for (item in listSelectedItem) {
                val price = item.obj as Price
                listSelectedPrice += price
            }
        }

        // The template id comes from templates at the spinner's current position, for example -1
        // when the built-in template is chosen.
        return PrintBarcode(listPrintBarcode, templates[spinnerTemplates.selectedItemPosition].id, productName, quantityToPrint, listSelectedPrice)
    }

    companion object {

        /**
         * A bindable model shared between the layout and the fragment. The layout edits
         * quantityString, and quantityToPrint converts it to a number.
         */
        class OptionPrintBarcode(_printName : Boolean, quantityToPrint : Int) : BaseObservable(){
            private val TAG: String = "OptionPrintBarcode"

            @get:Bindable
            var printName : Boolean = false
                    set(value) {
                        field = value
                        notifyPropertyChanged(BR.printName)
                        Debug.e(TAG, printName.toString())
                    }

            @get:Bindable
            var selectPrice : Boolean = false
                set(value) {
                    field = value
                    notifyPropertyChanged(BR.selectPrice)
                }

            // Re-parses the text entered in the field each time it is read, 0 when it is not a number
            var quantityToPrint : Int = 1
                get() {
                    try {
                        // This assignment goes through the setter, which rewrites quantityString
                        // to the parsed number and notifies the binding. Typed "007" becomes "7",
                        // and "abc" becomes "0".
                        quantityToPrint = quantityString.toInt()
                    } catch (e: NumberFormatException) {
                        quantityToPrint = 0
                    }
                    return  field
                }
                set(value) {
                    field = value
                    quantityString = value.toString()
                    notifyPropertyChanged(BR.quantityString)
                }

            @get:Bindable
            var quantityString: String = ""


            init {
                printName = _printName
                // Inside init, quantityToPrint is the constructor parameter, not the property. The
                // property's stored value stays 1 until the setter is used.
                quantityString = quantityToPrint.toString()
            }

            override fun toString(): String {
                return "printname : ${printName} / quantityToPrint : $quantityToPrint "
            }

        }
    }

    /**
     * Created together with the fragment from its constructor quantity, with printName starting as
     * true. The same instance is read by the binding, the price callback and getOptions.
     */
    var optionPrintBarcode = OptionPrintBarcode(true, quantityToPrint)


}
