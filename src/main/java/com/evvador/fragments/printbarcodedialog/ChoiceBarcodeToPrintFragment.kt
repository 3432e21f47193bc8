/*
 * Lists a fixed set of product barcodes as checkboxes labelled by reference, and lets the caller
 * read back the ones the user ticked. onViewCreated wraps each ProductBarcode in a CheckBoxObject
 * for ListCheckBoxAdapter, and getLoadBarcodeChosen unwraps the adapter's selection.
 */
package com.evvador.fragments.printbarcodedialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.adapter.ListCheckBoxAdapter
import com.evvador.datas.ProductBarcode
import java.util.ArrayList

/**
 * Fragment pour choisir les étiquettes à imprimer
 */
class ChoiceBarcodeToPrintFragment(val allBarcode: List<ProductBarcode>) : Fragment() {

    private val TAG = "ChoiceBarcodeToPrintFragment"

    private lateinit var list: RecyclerView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.choice_barcode_to_print_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val listBarcode: MutableList<ListCheckBoxAdapter.Companion.CheckBoxObject> = ArrayList()
        for (productBarcode in allBarcode) {
            // Every box starts unchecked, and the barcode itself is stored as the payload so it
            // can be recovered later.
            listBarcode.add(ListCheckBoxAdapter.Companion.CheckBoxObject(productBarcode, false, productBarcode.reference))
        }

        list = view.findViewById(R.id.list)
        list.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        list.adapter = ListCheckBoxAdapter(requireContext(), listBarcode)
    }

    /**
     * Only valid once the view exists, since list is lateinit. Casting each obj back to
     * ProductBarcode holds because onViewCreated puts only ProductBarcode values into the adapter.
     */
    fun getLoadBarcodeChosen(): List<ProductBarcode>{
        val selected = (list.adapter as ListCheckBoxAdapter).getSelectedItem()
        val loadBarcode: MutableList<ProductBarcode> = mutableListOf()
        for(cb: ListCheckBoxAdapter.Companion.CheckBoxObject in selected){
            loadBarcode.add(cb.obj as ProductBarcode)
        }
        return loadBarcode
    }
}
