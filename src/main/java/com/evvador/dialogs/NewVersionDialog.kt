/*
 * Builds a "what's new" dialog from release notes fetched by ApiFulleAppsAsyncTask, and shows it
 * only after a non-null result has been rendered. The constructor puts a vertical LinearLayout in
 * the ScrollView, hides the negative button, and starts the request with a progress dialog.
 * display then drops releases newer than the installed version, comparing digit-only version
 * numbers. For each remaining release it adds a "version / date" title and one line per listed
 * change, labelled by its type id.
 */
package com.evvador.dialogs

import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.evvador.R
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import org.json.JSONException
import org.json.JSONObject

class NewVersionDialog(context: Context) : MyDialog(context, ScrollView(context), R.string.ok, R.string.back, R.string.got_it) {

    private var linearLayout: LinearLayout = LinearLayout(context)
    private val progressDialog = ProgressDialog(context, context.getString(R.string.is_handling))

    init {

        setTitle(R.string.whats_new)

        linearLayout.apply {
            orientation = LinearLayout.VERTICAL
            // Only the left padding is converted from dp; the other three sides are 16 raw pixels.
            setPadding(Tools.convertDpToPixel(26, context), 16, 16, 16)
        }

        (view as ScrollView).addView(linearLayout)

        setNegativeVisibility(View.GONE)

        setPositiveListener {
            dismiss()
        }

        // The request starts as soon as the dialog is constructed, and show() is reached only from
        // onSuccess with a non-null result.
        object : ApiFulleAppsAsyncTask(context) {
            override fun onSuccess(result: JSONObject?) {

                result?.let {
                    display(it)

                    show()

                } ?: run {
                    progressDialog.dismiss()
                    AlertView.showError(R.string.error_internet_ok, context)
                }
            }

            /**
             * On error only a toast appears, and this dialog stays unshown.
             */
            override fun onError() {
                Toast.makeText(context, R.string.error_internet_ok, Toast.LENGTH_LONG).show()
            }
        }.executeRoutine(ApiFulleApps(context).getReleaseNotes(), progressDialog, R.string.is_handling)
    }

    private fun display(result: JSONObject) {
        try {
            Debug.d(TAG, "result $result")
            val list = result.getJSONArray("list")
            var actualVersion: String

            // Stays 0 if the package lookup fails, so every release whose version has a positive
            // number is skipped below.
            var actualVersionFormatted = 0
            try {
                actualVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName
                // All non-digits are stripped before parsing, e.g. "2.10.3" becomes 2103.
                actualVersionFormatted = actualVersion.replace("[^0-9]".toRegex(), "").toInt()
                Debug.d(TAG, "actualVersionFormatted = $actualVersionFormatted")
            } catch (e: PackageManager.NameNotFoundException) {
                Debug.e(TAG, "NameNotFoundException", e)
            }

            for (i in 0 until list.length()) {
                val version = list.getJSONObject(i).getString("version")
                    .replace("[^0-9]".toRegex(), "").toInt()

                // Releases newer than the installed one are skipped: with 2103 installed, "2.11.0"
                // (2110) is dropped and "2.9.0" (290) is kept.
                if (actualVersionFormatted < version) {
                    continue
                }

                val title = View.inflate(context, R.layout.textview_title_large, null) as TextView

                title.apply {
                    setPadding(
                        0,
                        Tools.convertDpToPixel(8, context),
                        Tools.convertDpToPixel(8, context),
                        Tools.convertDpToPixel(16, context)
                    )
                    text = list.getJSONObject(i).getString("version") + " / " + list.getJSONObject(i).getString("date")
                }

                linearLayout.addView(title)

                val listing = list.getJSONObject(i).getJSONArray("listing")

                for (x in 0 until listing.length()) {
                    val textView = View.inflate(context, R.layout.textview_body_large, null) as TextView
                    val typeId = listing.getJSONObject(x).getJSONObject("type").getInt("id")

                    // Unknown type ids give an empty label, so the line reads " - description".
                    val removePoint = when (typeId) {
                        TYPE_0_NA -> context.getString(R.string.versioning_type_0)
                        TYPE_1_FUNCTIONALITY -> context.getString(R.string.versioning_type_1)
                        TYPE_2_IMPROVEMENT -> context.getString(R.string.versioning_type_2)
                        TYPE_3_CORRECTION -> context.getString(R.string.versioning_type_3)
                        TYPE_4_NF525 -> context.getString(R.string.versioning_type_4)
                        else -> ""
                    }

                    textView.text = removePoint + " - " + listing.getJSONObject(x).getString("description")
                    linearLayout.addView(textView)
                }
            }
        } catch (e: JSONException) {
            // A malformed entry stops rendering at that point; views already added stay in the
            // layout.
            Debug.e(TAG, "JSONException " + e.message)
        }
    }

    companion object {
        protected var TAG = "NewVersionDialog"

        private const val TYPE_0_NA = 0
        private const val TYPE_1_FUNCTIONALITY = 1
        private const val TYPE_2_IMPROVEMENT = 2
        private const val TYPE_3_CORRECTION = 3
        private const val TYPE_4_NF525 = 4
    }
}
