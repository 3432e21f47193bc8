/*
 * A Fragment collects a barcode, a quantity, an optional price and a product name from a
 * data-bound form, plus a template chosen in a spinner, and turns them into a PrintBarcode.
 * onCreateView inflates the layout and binds the shared CreateBarcode object, whose string fields
 * the getters later read. onViewCreated finds the input layouts, adds live blank-text error
 * watchers to the barcode and quantity fields, and fills the spinner. getOptions validates the
 * fields in order through getBarcode, getQuantity and getPrice, shows errors on the layouts and
 * returns null at the first failure. The views are lateinit, so getOptions and the getters need
 * onViewCreated to have run first.
 */
package com.evvador.fragments.printbarcodedialog

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.evvador.R
import com.evvador.databinding.CreateBarcodeFragmentBinding
import com.evvador.datas.Price
import com.evvador.datas.PrintBarcode
import com.evvador.datas.ProductBarcode
import com.evvador.datas.account.MerchantAccount
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.printing.model.BarcodeTemplate
import com.evvador.utility.Debug
import com.google.android.material.textfield.TextInputLayout

class CreateBarcodeFragment : Fragment() {

    private val TAG = "CreateBarcodeFragment"

    private lateinit var binding: CreateBarcodeFragmentBinding

    private lateinit var spinnerTemplates: Spinner

    private lateinit var barcodeLayout: TextInputLayout
    private lateinit var quantityLayout: TextInputLayout
    private lateinit var priceLayout: TextInputLayout

    /**
     * Holds the form values for the whole fragment: it is bound to the layout in onCreateView and
     * read by the getters.
     */
    private val createBarcode = Companion.CreateBarcode()
    /**
     * Positions match the spinner's items because the adapter is built on this list, and
     * getOptions uses that to map the selected position back to a template id.
     */
    private val templates = arrayListOf<BarcodeTemplate>()

    companion object {
        // Only nameProduct notifies observers when it is set; the other three are plain properties
        // with no change notification.
        class CreateBarcode : BaseObservable() {
            @get:Bindable
            var nameProduct = ""
                set(value) {
                    field = value
                    // binding id of nameProduct
                    notifyPropertyChanged(46)
                }
            var barcode = ""
            var priceString = ""
            var quantityString = ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.create_barcode_fragment, container, false)
        binding.createBarcode = createBarcode
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        spinnerTemplates = view.findViewById(R.id.spinnerTemplates)

        barcodeLayout = view.findViewById(R.id.barcode)
        // The `!!` throws if the layout has no EditText child. The error appears as soon as the
        // text becomes blank, for example after deleting the last character.
        barcodeLayout.editText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty() || s.isBlank()) {
                    barcodeLayout.isErrorEnabled = true
                    barcodeLayout.error = requireContext().resources.getString(R.string.error_entry)
                } else {
                    barcodeLayout.isErrorEnabled = false
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        quantityLayout = view.findViewById(R.id.quantity)
        // This watcher checks only for blank text; getQuantity also requires the text to parse as
        // an integer.
        quantityLayout.editText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty() || s.isBlank()) {
                    quantityLayout.isErrorEnabled = true
                    quantityLayout.error = requireContext().resources.getString(R.string.error_entry)
                } else {
                    quantityLayout.isErrorEnabled = false
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        // The price field gets no watcher, so its error is only updated when getPrice runs.
        priceLayout = view.findViewById(R.id.price)
        loadTemplates()
    }

    /**
     * The first entry is a built-in template with id -1, and each merchant template follows with
     * its index as id. With two merchant templates, the ids are -1, 0 and 1, and the list size is
     * 3.
     */
    fun loadTemplates() {
        // Clearing first keeps repeated calls from appending duplicate entries.
        templates.clear()
        templates.add(
            BarcodeTemplate(
                requireContext(),
                -1,
                getString(R.string.barcode_template) + " #1",
                ""
            )
        )
        for (i in 0 until MerchantAccount.getInstance().barcodeTemplate.size) {
            templates.add(
                BarcodeTemplate(
                    requireContext(),
                    i,
                    getString(R.string.my_barcode_template) + " #1",
                    ""
                )
            )
        }

        Debug.d(TAG, "templates size = ${templates.size}")

        // ArrayAdapter shows each template through its toString().
        val adapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, templates)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        spinnerTemplates.adapter = adapter

        // With no saved preference the id defaults to 0, which selects the first merchant template
        // if one exists; otherwise nothing matches and the spinner stays at position 0.
        val currentBarcodeId = LocalPreferenceManager.getInstance(requireContext()).getInteger(
            LocalPreferenceConstant.BARCODE_TEMPLATE_ID,
            0
        )

        // The ids -1, 0, 1 and so on are distinct, so at most one position matches.
        for (i in 0 until templates.size) {
            if (templates[i].id == currentBarcodeId) {
                spinnerTemplates.setSelection(i)
            }
        }
    }

    /**
     * Barcode is validated before quantity, so an empty barcode returns null before the quantity
     * field gets its error shown. The price is optional: when empty, the prices list stays empty;
     * a price that is not a number returns null.
     */
    fun getOptions() : PrintBarcode? {
        val barcodes = arrayListOf<ProductBarcode>()
        // The elvis return leaves getOptions at once, so the quantity and price fields are not
        // checked.
        barcodes.add(getBarcode() ?: return null)
        val quantity = getQuantity() ?: return null
        val prices = arrayListOf<Price>()
        val price = getPrice()
        if (price == null && createBarcode.priceString.isNotEmpty()) return null
        if (price != null) {
            prices.add(price)
        }
        return PrintBarcode(
            barcodes,
            templates[spinnerTemplates.selectedItemPosition].id,
            getNameProduct(),
            quantity,
            prices
        )
    }

    private fun getNameProduct(): String {
        return createBarcode.nameProduct.ifEmpty {
            ""
        }
    }

    fun getBarcode(): ProductBarcode? {
        // No trimming is done, so a barcode made only of spaces is not empty and passes.
        return if (createBarcode.barcode.isNotEmpty()) {
            barcodeLayout.isErrorEnabled = false
            ProductBarcode(createBarcode.barcode)
        } else {
            barcodeLayout.error = requireContext().resources.getString(R.string.error_entry)
            barcodeLayout.isErrorEnabled = true
            null
        }
    }

    /**
     * Returns null and flags the field when empty or when the text is not an integer, e.g. "2.5".
     */
    fun getQuantity(): Int? {
        // For example, "12" gives 12 and "-3" gives -3. A value beyond Int's range, such as
        // "99999999999", gives null.
        return if (createBarcode.quantityString.toIntOrNull() != null) {
            quantityLayout.isErrorEnabled = false
            createBarcode.quantityString.toInt()
        } else {
            quantityLayout.error = requireContext().resources.getString(R.string.error_entry)
            quantityLayout.isErrorEnabled = true
            null
        }
    }

    /**
     * Returns null when empty, and also flags the field when the text is not a number, e.g. "1,50".
     */
    fun getPrice(): Price? {
        // For example, "1.50" becomes 1.5f. An empty string fails to parse but skips the error
        // branch below.
        return if (createBarcode.priceString.toFloatOrNull() != null) {
            priceLayout.isErrorEnabled = false
            Price(createBarcode.priceString.toFloat())
        } else {
            if (createBarcode.priceString.isNotEmpty()) {
                priceLayout.error = requireContext().resources.getString(R.string.error_entry)
                priceLayout.isErrorEnabled = true
            }
            null
        }
    }
}
