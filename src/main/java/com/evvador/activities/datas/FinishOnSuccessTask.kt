/*
 * Finishes the given ItemListActivity once the inherited InitOrderablesTask reports success.
 */
package com.evvador.activities.datas

import com.evvador.asynctask.InitOrderablesTask

internal class FinishOnSuccessTask(private val mActivity: ItemListActivity) : InitOrderablesTask(mActivity) {
    override fun onSuccess() {
        mActivity.finish()
    }
}
