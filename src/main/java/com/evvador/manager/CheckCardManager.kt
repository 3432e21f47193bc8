/*
 * Runs the gift-check and check-card flows for an activity. For a new gift check it prompts for
 * its details, requires the reference to be unknown to GetAssetTask, and opens
 * GiftCheckCashActivity; create then posts the check with its payments and reports success through
 * onSaved. For an existing card it asks for a barcode, looks the asset up, shows it, and check
 * screens it before verifying. promptDialog and progressDialog are lateinit and set only by prompt
 * and create, so onPostExecute depends on create having run first.
 */
package com.evvador.manager

import android.content.Intent
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.evvador.R
import com.evvador.activities.GiftCheckCashActivity
import com.evvador.asynctask.assets.GetAssetTask
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.Asset
import com.evvador.dialogs.AlertView
import com.evvador.dialogs.NewGiftCheckDialog
import com.evvador.dialogs.ProgressDialog
import com.evvador.dialogs.PromptDialog
import com.evvador.dialogs.ScAssetDialog
import com.evvador.http.MyHttpConnection
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.evvador.utility.PaymentArrayList
import org.json.JSONArray
import org.json.JSONObject

abstract class CheckCardManager (private val ctx: AppCompatActivity) {

    companion object {
        private const val TAG = "CheckCardManager"
    }

    lateinit var promptDialog: NewGiftCheckDialog
    lateinit var progressDialog: ProgressDialog


    fun prompt(){
        promptDialog = object : NewGiftCheckDialog(ctx){
            override fun onOkClicked(reference: String, validity: Int, amount: Float): Boolean {
                // A blank or whitespace-only reference returns false and starts no lookup.
                if(reference.trim().isEmpty()) return false
                // A new gift check needs an unused reference: finding an asset means it is taken,
                // and only the not-found branch continues.
                object: GetAssetTask(ctx, reference, 4, false){
                    override fun onSuccess(asset: Asset) {
                        AlertView.showAlert(reference, ctx.getString(R.string.error_reference_used), ctx, null)
                    }

                    override fun onNotFound(reference: String) {
                        Debug.d("GetAssetTask", "onNotFound() is called")
                        this@CheckCardManager.promptDialog.dismiss()
                        val intent = Intent(ctx, GiftCheckCashActivity::class.java)
                        // The extra keys differ in case ("AMOUNT" versus lowercase "reference" and
                        // "validity"), so whatever reads them must use these exact strings.
                        intent.putExtra("reference", reference)
                        intent.putExtra("validity", validity)
                        intent.putExtra("AMOUNT", amount)
                        ctx.startActivity(intent)
                    }
                }.execute()
                return true
            }
        }
        promptDialog.show()
    }

    fun create(reference: String, validity: Int, list: PaymentArrayList){

        val giftCheck = JSONObject()
        giftCheck.put("reference", reference)
        giftCheck.put("validity", validity)
        // The stored amount is the payment list total, not the amount typed in the prompt.
        giftCheck.put("amount", list.getTotal())

        val payments = JSONArray()
        for(m in list){
            payments.put(m.toJSON())
        }
        giftCheck.put("payments", payments)


        // The dialog is assigned before the request starts because both the success path and the
        // failure lambda dismiss it.
        progressDialog = ProgressDialog(ctx, ctx.getString(R.string.is_handling))
        progressDialog.show()

        // On failure the error is logged, the progress dialog closes and a synchronize-error toast
        // appears; onSaved is not called.
        Observable.fromCallable(
            { doInBackground(giftCheck) },
            { onPostExecute(it) },
            { throwable ->
                Debug.e(TAG, "Throwable ${throwable.message}")
                progressDialog.dismiss()
                Toast.makeText(ctx.applicationContext, ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show()
            }
        )
    }

    protected fun doInBackground(giftCheck: JSONObject): JSONObject?{
        return MyHttpConnection(ctx).apiFulleApps(ctx, "POST", "/gift_check", giftCheck)
    }

    protected fun onPostExecute(result: JSONObject?){
        Debug.d(TAG, "onPostExecute() is called")
        Debug.d(TAG, "response $result")
        progressDialog.dismiss()
        result?.let {
            // onSaved runs only when the response "code" is above zero; a null result or a code of
            // zero or less just closes the dialog with no message.
            if(it.getInt("code") > 0){
                onSaved(result)
            }
        }
    }


    fun search(reference: String){
        object: GetAssetTask(ctx, reference, 4, false) {
            override fun onSuccess(asset: Asset) {
                // The found asset is shown, and onValid runs only when the dialog calls the
                // lambda.
                ScAssetDialog(ctx, asset, { onValid(asset) }).show()
            }

            override fun onNotFound(reference: String) {
                AlertView.showAlert(reference, ctx.getString(R.string.reference_not_find), ctx, null)
            }

        }.execute()
    }

    fun execute(getServiceDate: String){
        // The barcode prompt refuses a blank entry; any other entry goes to search.
        val dialog = object: PromptDialog(ctx, R.string.check_card, "", 1, 0) {
            override fun onOkClicked(reference: String, checked: Boolean): Boolean {
                if(reference.trim().isEmpty()) return false
                search(reference)
                return true
            }
        }
        dialog.setSubTitle(R.string.enter_check_card_barcode)
        dialog.show()
    }

    private fun onVerified(sequence: String){
        object: GetAssetTask(ctx, sequence, 4, true) {
            override fun onSuccess(asset: Asset) {
            }

            override fun onNotFound(reference: String) {
            }

        }.execute()
    }

    /**
     * Subclass hooks: onValid gets an asset accepted in the search dialog, and onSaved gets the
     * server response of a saved gift check.
     */
    abstract fun onValid(asset: Asset)
    abstract fun onSaved(jsonObject: JSONObject)

    /**
     * Tests run in order and the first match wins: used, expired, private to another point of
     * sale, otherwise verify. An asset that is both used and expired shows only the used alert.
     */
    open fun check(asset: Asset, serviceDate: String?) {
        if(asset.isUsed){
            AlertView.showAlert(asset.reference, ctx.getString(R.string.asset_used), ctx, null)
        }else if(asset.isExpired(serviceDate)){
            AlertView.confirmAlert(R.string.accept, R.string.back, ctx.getString(R.string.error), ctx.getString(R.string.asset_expired), ctx, {
                // An expired asset is verified only after the user accepts and
                // PermissionManager.execute runs the block.
                PermissionManager.execute(ctx, 17){
                    onVerified(asset.reference)
                }
                null
            }, null)
        }else if(asset.privacy == 1 && asset.pointOfSale != MyApplication.getPointOfSaleInfos().id){
            AlertView.showAlert(asset.reference, ctx.getString(R.string.asset_not_authorized), ctx, null)
        }else{
            onVerified(asset.reference)
        }
    }

}
