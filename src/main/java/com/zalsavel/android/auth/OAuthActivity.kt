package com.zalsavel.android.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * Container of a sign-in page: opens the page it is started with in the browser, then closes.
 */
class OAuthActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.data?.let { startActivity(Intent(Intent.ACTION_VIEW, it)) }
        finish()
    }

    companion object {
        fun intent(context: Context, url: Uri, toolbarColor: Int, taskId: String): Intent =
            Intent(context, OAuthActivity::class.java)
                .setData(url)
                .putExtra("toolbar_color", toolbarColor)
                .putExtra("task_id", taskId)
    }
}
