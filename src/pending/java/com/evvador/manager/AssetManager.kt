package com.evvador.manager

import android.app.Activity
import com.evvador.R
import com.evvador.asynctask.assets.GetAssetTask
import com.evvador.datas.Asset
import com.evvador.datas.payment.Movement
import com.evvador.datas.payment.MovementConstant
import com.evvador.dialogs.AlertView
import com.evvador.dialogs.ConfirmDialog
import com.evvador.tools.Tools
import com.evvador.utility.MyApplication
import com.evvador.utility.PaymentArrayList

/**
 * Checks a credit note (asset) read or typed at the payment screen before it pays: it must be
 * known to the back office, not used yet and not already among the payments; an expired one is
 * accepted only on the operator's word. onVerified gets the payment for its whole amount.
 */
abstract class AssetManager(private val activity: Activity) {

    abstract fun onVerified(movement: Movement)

    fun verify(payments: PaymentArrayList, serviceDate: String, reference: String) {
        for (payment in payments) {
            if (payment.paymentMean.id == MovementConstant.getAsset(activity).id && payment.comment == reference) {
                AlertView.showAlert(reference, activity.getString(R.string.asset_used), activity, null)
                return
            }
        }
        object : GetAssetTask(activity, reference, Asset.TYPE_ASSET, false) {
            override fun onSuccess(asset: Asset) {
                val movement = Movement(1, 1, MovementConstant.getAsset(activity), asset.amount, Tools.now(), serviceDate, asset.reference,
                    MyApplication.getInstance().userLogManager.loggedOperatorID, null)
                if (asset.isUsed) {
                    AlertView.showAlert(reference, activity.getString(R.string.asset_used), activity, null)
                } else if (asset.isExpired(Tools.now().substring(0, 10))) {
                    object : ConfirmDialog(R.string.valid, R.string.action_cancel, reference, activity.getString(R.string.asset_expired), activity) {
                        override fun onValid() {
                            onVerified(movement)
                        }

                        override fun onCancel() {}
                    }.show()
                } else {
                    onVerified(movement)
                }
            }

            override fun onNotFound(reference: String) {
                AlertView.showAlert(reference, activity.getString(R.string.error_invalid_ticket), activity, null)
            }
        }.execute()
    }
}
