/*
 * Drives two gift-card flows through dialogs and GetAssetTask lookups: registering a new card
 * reference, and checking an existing one before it is marked used. prompt accepts a typed
 * reference only when the lookup finds no asset, and hands it to the subclass through onSaved.
 * execute looks a reference up and shows it in ScAssetDialog, whose callback runs check with the
 * used, expiry and point-of-sale rules. Only an asset that passes reaches onVerified, which runs a
 * second lookup and reports through onSetUsed.
 */
package com.evvador.manager

import android.text.InputType
import androidx.appcompat.app.AppCompatActivity
import com.evvador.R
import com.evvador.asynctask.assets.GetAssetTask
import com.evvador.datas.Asset
import com.evvador.dialogs.AlertView
import com.evvador.dialogs.PromptDialog
import com.evvador.dialogs.ScAssetDialog
import com.evvador.utility.MyApplication

abstract class GiftCardManager(private val ctx: AppCompatActivity) {

    fun prompt() {
        val promptDialog = object : PromptDialog(ctx, R.string.new_gift_card, "", InputType.TYPE_CLASS_TEXT, 0) {
            override fun onOkClicked(input: String, checked: Boolean): Boolean {
                // Blank or whitespace-only input is rejected by returning false, before any lookup
                // starts.
                if (input.trim().isEmpty())
                    return false
                // A found asset means the reference is already taken, so only a not-found result
                // reaches onSaved. The dialog returns true before this lookup finishes.
                object : GetAssetTask(ctx, input, 3, false) {
                    override fun onSuccess(asset: Asset) {
                        AlertView.showAlert(input, ctx.getString(R.string.error_reference_used), ctx, null)
                    }
                    override fun onNotFound(reference: String) {
                        onSaved(reference)
                    }
                }.execute()
                return true
            }
        }
        promptDialog.setSubTitle(R.string.enter_gift_card_barcode)
        promptDialog.show()
    }

    fun execute(sequence: String, getServiceDate: String) {
        object : GetAssetTask(ctx, sequence, 3, false) {
            override fun onSuccess(asset: Asset) {
                val scAssetDialog = ScAssetDialog(ctx, asset) { check(asset, getServiceDate) }
                scAssetDialog.show()
            }
            override fun onNotFound(reference: String) {
                AlertView.showAlert(reference, ctx.getString(R.string.reference_not_find), ctx, null)
            }
        }.execute()
    }

    private fun onVerified(sequence: String) {
        // Runs the same lookup as execute but with the last flag set to true. Only a found asset
        // triggers onSetUsed, and a missing one is ignored.
        object : GetAssetTask(ctx, sequence, 3, true) {
            override fun onSuccess(asset: Asset) {
                onSetUsed()
            }
            override fun onNotFound(reference: String) {
            }
        }.execute()
    }

    /**
     * Rules are tested in order: a used asset is refused before expiry is looked at, and expiry is
     * checked before the point-of-sale restriction. An expired asset can still pass, but only
     * after the user accepts the confirm and PermissionManager runs its callback.
     */
    open fun check(asset: Asset, serviceDate: String) {
        if (asset.isUsed)
            AlertView.showAlert(asset.reference, ctx.getString(R.string.asset_used), ctx, null)
        else if (asset.isExpired(serviceDate)) {
            AlertView.confirmAlert(R.string.accept, R.string.back, ctx.getString(R.string.error), ctx.getString(R.string.asset_expired), ctx, {
                PermissionManager.execute(ctx, 17) {
                    onVerified(asset.reference)
                }
                }, null)
        }
        else {
            // privacy 1 limits the asset to its own pointOfSale. For example, an asset with
            // pointOfSale 4 checked where the current point-of-sale id is 7 is refused.
            if (asset.privacy == 1 && asset.pointOfSale != MyApplication.getPointOfSaleInfos().id) {
                AlertView.showAlert(asset.reference, ctx.getString(R.string.asset_not_authorized), ctx, null)
            } else {
                onVerified(asset.reference)
            }
        }
    }

    abstract fun onSaved(reference: String)

    abstract fun onSetUsed()

}
