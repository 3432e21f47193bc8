/*
 * Shows a list of assets of one type and reloads it on request. onViewCreated hands listAsset to
 * the adapter, and afterwards that list is changed in place and never reassigned.
 * refreshAssetWithFilter runs GetAssetsTask with typeAsset and a filter. The task's callback
 * passes the loaded assets to setListAsset, which swaps the list contents and notifies the
 * adapter. Both methods need onViewCreated to have run first, because adapter is lateinit.
 */
package com.evvador.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.adapter.ItemHistoricAssetFragmentAdapter
import com.evvador.databinding.ItemHistoricAssetFragmentBinding
import com.evvador.asynctask.assets.GetAssetsTask
import com.evvador.datas.Asset
import com.evvador.utility.Debug

/**
 * typeAsset selects which assets are loaded and is passed on to GetAssetsTask. It is kept in the
 * arguments, so that the fragment that the system rebuilds has it too.
 */
class ItemHistoricAssetFragment() : Fragment() {

    constructor(typeAsset : Int) : this() {
        arguments = Bundle().apply { putInt("typeAsset", typeAsset) }
    }

    /**
     * Throws IllegalStateException when the fragment has no arguments, as when the no-argument
     * constructor is used without setting them.
     */
    val typeAsset : Int get() = requireArguments().getInt("typeAsset")

    private lateinit var binding: ItemHistoricAssetFragmentBinding

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter : ItemHistoricAssetFragmentAdapter


    private val TAG = "ItemHistoricAssetFragment"
    private var listAsset : MutableList<Asset> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = DataBindingUtil.inflate(inflater, R.layout.item_historic_asset_fragment, container, false)

        // 4 is the gift card asset type
        binding.assetIsGiftCard = typeAsset == 4



        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.list_asset)

        adapter = ItemHistoricAssetFragmentAdapter(requireContext(), listAsset)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

    }




    fun refreshAssetWithFilter(filter : Int) {

        Debug.d(TAG, "refreshAssetWithFilter() is called / typeAsset = $typeAsset / filter = $filter ")

        object : GetAssetsTask(requireContext(), typeAsset, filter) {
            override fun getListAsset(listAsset: List<Asset>) {
                try {

                    // Throws IllegalStateException if the fragment is no longer attached when the
                    // task finishes. The result is then dropped and only logged.
                    requireActivity()
                    Debug.d(TAG, "listAsset = " + listAsset.size + " ")
                    setListAsset(listAsset)

                } catch (e: IllegalStateException) {
                    Debug.e(TAG, "exception = " + e.message + " ")
                }
            }
        }.execute()


    }

    fun setListAsset(listAsset: List<Asset>) {
        // REMOVE
        val listAssetSize = this.listAsset.size
        this.listAsset.clear()
        adapter.notifyItemRangeRemoved(0, listAssetSize)

        // ADD
        this.listAsset.addAll(listAsset.toMutableList())
        adapter.notifyItemRangeInserted(0, this.listAsset.size)
    }



}
