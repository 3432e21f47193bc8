package com.evvador.manager

import android.app.Activity
import android.widget.Toast
import com.evvador.R
import com.evvador.adapter.OrderableRecyclerView
import com.evvador.datas.NoteTicket
import com.evvador.datas.OrderDetail
import com.evvador.dialogs.AlertView
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import org.json.JSONArray
import org.json.JSONObject

/**
 * "Also change the price on the product": the price typed on a note line becomes the product's
 * price for the note's sale method, in the product grid (and the orderables it shares with the
 * application's cache) at once, and on the back office, which the next synchronisation brings back.
 */
object EditPriceFastManager {

    fun execute(ctx: Activity, productsAdapter: OrderableRecyclerView, note: NoteTicket, item: OrderDetail, price: Float) {
        val idProduct = item.orderable.id
        productsAdapter.updatePrice(idProduct, price)

        val priceJson = JSONObject()
            .put("id_sale_method", note.saleMethod.id)
            .put("price", price.toString())
            .put("id_tax_grouping", item.orderable.tvaCode?.id ?: 0)
            .put("for_sale", 1)
        val params = JSONObject().put("prices", JSONArray().put(priceJson))
        object : ApiFulleAppsAsyncTask(ctx) {
            override fun onSuccess(result: JSONObject) {
                Toast.makeText(ctx.applicationContext, R.string.modify_price_on_product, Toast.LENGTH_SHORT).show()
            }

            override fun onError() {
                AlertView.showError(R.string.error_retry, ctx)
            }
        }.executeRoutine(ApiFulleApps(ctx).updateProduct(idProduct, params), null)
    }
}
