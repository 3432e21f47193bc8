/*
 * Uploads a bitmap through ImageUploader behind a progress dialog and hands the result to a
 * subclass. execute creates and shows the dialog, then passes doInBackground and onPostExecute to
 * Observable.fromCallable. onPostExecute dismisses the dialog and either calls onValidate or shows
 * an upload error.
 */
package com.evvador.asynctask

import android.app.Activity
import android.graphics.Bitmap
import android.widget.Toast

import com.evvador.R
import com.evvador.asynctask.coroutines.Observable
import com.evvador.dialogs.AlertView
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.ImageUploader
import com.evvador.utility.Debug

import org.json.JSONObject

abstract class UploadImageTask(activity: Activity, private val bitmap: Bitmap) {
    private val activityWeakReference: Activity = activity
    private var progressDialog: ProgressDialog? = null

    init {
        Debug.d("UploadProdImgTask", "UploadProdImgTask() is called")
    }

    fun execute() {
        progressDialog = ProgressDialog(
            activityWeakReference,
            activityWeakReference.getString(R.string.is_uploading)
        )
        progressDialog?.show()

        Observable.fromCallable(
            { doInBackground() },
            { result -> onPostExecute(result) },
            { throwable ->
                Debug.e("UploadProdImgTask", "Throwable " + throwable.message)
                progressDialog?.dismiss()
                Toast.makeText(
                    activityWeakReference.applicationContext,
                    activityWeakReference.getString(R.string.error_synchronize),
                    Toast.LENGTH_LONG
                ).show()
            }
        )

    }

    /**
     * Returns a two-element array of the response's url and the second entry of its files array; a
     * null response, or a files array with fewer than two entries, gives null.
     */
    private fun doInBackground(): Array<String?>? {
        try {
            val response: JSONObject? =
                ImageUploader(activityWeakReference).uploadBmp(
                        bitmap, 1
                    )
            if (response != null) {
                Debug.d("UploadProdImgTask", "url = " + response.getString("url"))
                Debug.d(
                    "UploadProdImgTask",
                    "files = " + response.getJSONArray("files").getString(1)
                )
                return arrayOf(
                    response.getString("url"),
                    response.getJSONArray("files").getString(1)
                )
            }
        } catch (e: Exception) {
            Debug.e("UploadProdImgTask", "Exception " + e.message)
        }
        return null
    }

    internal fun onPostExecute(result: Array<String?>?) {
        // progressDialog is created only in execute, so calling this before execute throws.
        progressDialog!!.dismiss()
        if (result != null) onValidate(result)
        else AlertView.showError(R.string.error_upload_image, activityWeakReference)
    }

    /**
     * Receives the array built by doInBackground; it is never null here because onPostExecute
     * filters null out.
     */
    abstract fun onValidate(result: Array<String?>?)

    companion object {
        const val TAG: String = "UploadProdImgTask"
    }
}
