/*
 * A RecyclerView adapter that lets the user give each RubricTaxGrouping row a tax grouping and a
 * sale method through two spinners. Both option lists are loaded from the database once per
 * adapter, and a "-" entry is put at index 0 of each. On bind, each spinner gets an ArrayAdapter
 * over the shared list and a listener that writes the chosen entry's id straight into the row's
 * item. The spinner then selects the entry whose id matches the item. Because items are edited in
 * place, the caller reads the results back through getItems.
 */
package com.evvador.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.datas.RubricTaxGrouping
import com.evvador.datas.SaleMethod
import com.evvador.datas.taxes.TaxGrouping
import com.evvador.utility.MyApplication

class RubricTaxGroupingAdapter(private val context: Context, private val arrayList: ArrayList<RubricTaxGrouping>) : RecyclerView.Adapter<RubricTaxGroupingAdapter.ViewHolder>(){

    companion object {
        const val TAG = "RubricTaxGroupingAdapter"
    }

    /**
     * Loaded once and shared by every row. Each bind wraps these same lists, so spinner positions
     * are indexes into them.
     */
    private val taxGroupings =  MyApplication.getInstance().database.tvaCodeHelper.get()
    private val saleMethods = MyApplication.getInstance().database.saleMethodHelper.getAll(-1)


    /**
     * Runs after the property initializers, so both lists already exist when the placeholders are
     * inserted.
     */
    init {
        // "-" entries stand for "no selection" at index 0
        taxGroupings.add(0,TaxGrouping("-",null,null,0F,0F))
        saleMethods.add(0,SaleMethod(0,"-"))

    }
    class ViewHolder(row: View) : RecyclerView.ViewHolder(row) {
        var spinnerSaleMethod: Spinner = row.findViewById(R.id.spinnerSaleMethod)
        var spinnerTaxGrouping: Spinner = row.findViewById(R.id.spinnerTaxGrouping)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_rubric_tax_grouping, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = arrayList[position]


        val adapterTaxCode= ArrayAdapter(context,android.R.layout.simple_spinner_item, taxGroupings)
        adapterTaxCode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Edits the bound item directly, with no copy kept. Choosing "-" stores the placeholder's
        // id.
        holder.spinnerTaxGrouping.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                item.idTaxGrouping = taxGroupings[pos].id
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        holder.spinnerTaxGrouping.adapter = adapterTaxCode

        val adapterSaleMethods = ArrayAdapter(context, android.R.layout.simple_spinner_item, saleMethods)
        adapterSaleMethods.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        holder.spinnerSaleMethod.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                item.idSaleMethod = saleMethods[pos].id
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        holder.spinnerSaleMethod.adapter = adapterSaleMethods


        // Linear search by id. If no id matches, the loop leaves position 0, the "-" placeholder.
        // For example, an item whose idTaxGrouping is absent from the list shows "-", and when the
        // spinner reports that selection the listener writes the placeholder's id into the item.
        var selectPos = 0
        for (i in 0 until taxGroupings.size){
            if (item.idTaxGrouping == taxGroupings[i].id){
                selectPos = i
                break
            }
        }
        holder.spinnerTaxGrouping.setSelection(selectPos)

        // Same lookup for sale methods. Any unmatched idSaleMethod falls back to the "-" entry at
        // index 0.
        selectPos = 0
        for (i in 0 until saleMethods.size){
            if (item.idSaleMethod == saleMethods[i].id){
                selectPos = i
                break
            }
        }
        holder.spinnerSaleMethod.setSelection(selectPos)

    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    /**
     * Returns the live list the spinners have been editing, not a copy.
     */
    fun getItems(): ArrayList<RubricTaxGrouping> {
        return this.arrayList
    }
}
