/*
 * Decides whether and where the app should update, then opens that update. getUpdate compares the
 * installed version code with the one in the merchant account and picks a link based on the logged
 * operator and the device model. launch on the returned object either downloads the APK through
 * DownloadTask or hands the link to whatever app can view it. A null from getUpdate means no
 * update.
 */
package com.evvador.datas

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.core.content.pm.PackageInfoCompat
import com.evvador.R
import com.evvador.asynctask.DownloadTask
import com.evvador.datas.account.MerchantAccount
import com.evvador.datas.logs.UserLog
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.branono.devicerecognizer.POSDevices

/**
 * updateLink is the target address. download true asks for a direct APK download, which launch
 * only honours below Android 10.
 */
class UpdateLink(var updateLink: String?, var download: Boolean) {

    fun launch(activity: Context) {
        // On Android 10 and above, even download links are opened with ACTION_VIEW instead.
        if (download && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val downLoadTask = DownloadTask(activity, UPDATE_APK_NAME)
            downLoadTask.execute(updateLink)
        } else {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(updateLink)
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Debug.e(TAG, "Exception = " + e.message)
                Toast.makeText(activity, R.string.unavailable_feature, Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {

        const val PLAY_STORE = "play.google.com"

        const val TAG = "UpdateLink"
        const val UPDATE_APK_NAME = "update.apk"

        /**
         * Returns null when the installed version is current, when the device model gets no link,
         * or when any exception is thrown.
         */
        fun getUpdate(activity: Context): UpdateLink? {
            try {
                val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
                val versionCode: Int = MerchantAccount.instance.app.versionCode
                val versionPathSunmi: String? = MerchantAccount.instance.app.versionPathSunmi
                val versionPathImin: String? = MerchantAccount.instance.app.versionPathImin
                val versionPath: String? = MerchantAccount.instance.app.versionPath
                val versionPathNoPlayStore: String? = MerchantAccount.instance.app.versionPathNoPlayStore
                val versionTest: String? = MerchantAccount.instance.app.versionTest
                try {
                    // A super-admin operator with a non-empty versionTest gets the test link
                    // regardless of version numbers. A null versionTest throws at the !!, is
                    // caught just below, and the normal checks continue.
                    if (MyApplication.getInstance().userLogManager.loggedOperatorID == UserLog.SUPER_ADMIN_OBJECT.id && versionTest!!.length != 0) {
                        return  UpdateLink(versionTest, true)
                    }
                } catch (e: Exception) {
                    Debug.e(TAG, "Exception = " + e.message)
                }
                // Debug.debug forces the device checks even when up to date. Otherwise, for
                // example, installed code 40 against account code 41 proceeds, and 41 against 41
                // returns null.
                if (PackageInfoCompat.getLongVersionCode(info) < versionCode || Debug.debug) {
                    // MyPos, NexGo, Pax and LePhone devices never get a link.
                    if (!POSDevices.isMyPos() && !POSDevices.isNexGoDevice()) {
                        if (!POSDevices.isPax() && !POSDevices.isLePhone()) {
                            // Imin is checked before Sunmi. An empty or null vendor path falls
                            // through to the generic choice below.
                            if (POSDevices.isImin()) {
                                if (versionPathImin != null && versionPathImin.isNotEmpty()) {
                                    return UpdateLink(versionPathImin, false)
                                }
                            }
                            if (POSDevices.isSunmi()) {
                                if (versionPathSunmi != null && versionPathSunmi.isNotEmpty()) {
                                    return UpdateLink(versionPathSunmi, false)
                                }
                            }
                            // The Play Store path is used only when the store app is installed and
                            // the path contains its host. Otherwise the no-Play-Store path is
                            // returned with download true. A null versionPath with the store
                            // installed throws at the !! and ends in null.
                            return if (Tools.isApplicationInstalled(activity, Tools.PLAY_STORE_PACKAGE)
                                && versionPath!!.contains(PLAY_STORE)) {
                                UpdateLink(versionPath, false)
                            } else {
                                UpdateLink(versionPathNoPlayStore, true)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Debug.e(TAG, "Exception : " + e.message)
            }
            return null
        }
    }

}
