/*
 * Makes sure the application's orderables are loaded before calling the subclass's onSuccess,
 * optionally behind a progress dialog.
 */
package com.evvador.asynctask

import android.content.Context

import com.evvador.R
import com.evvador.dialogs.ProgressDialog
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException

internal abstract class InitOrderablesTask @JvmOverloads constructor(ctx: Context, val showProgress: Boolean = true) {
    val context: Context = ctx
    var progressDialog: ProgressDialog? = null

    init {
        Debug.d(TAG, "InitOrderablesTask is called")

        progressDialog = if(showProgress) {
            ProgressDialog(context, context.getString(R.string.is_handling))
        } else null

        // Runs as soon as the object is constructed. When orderables are already present,
        // onSuccess therefore executes inside the constructor, before a subclass's own property
        // initializers run.
        execute()
    }

    @Throws(JSONException::class)
    abstract fun onSuccess()


    private fun execute() {
        Debug.d(TAG, "execute() is called")

        if (MyApplication.getInstance().isEmptyOrderables()) {
            progressDialog?.setTitle(context.getString(R.string.is_handling))
            progressDialog?.show()

            // loadOrderables runs in a coroutine on the default dispatcher. Once loading returns,
            // the call to onSuccess is switched back to the main thread.
            GlobalScope.launch {
                MyApplication.getInstance().loadOrderables()
                withContext(Dispatchers.Main) {
                    onSuccess()
                }
            }

        } else {
            onSuccess()
        }
    }

    companion object {
        const val TAG = "InitOrderablesTask"
    }
}
