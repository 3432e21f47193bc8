package com.evvador.http;

import android.content.Context;

import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import java.io.File;

import org.json.JSONObject;

/**
 * Sends the network diagnostic logs of the past days (one file a day in the external ping folder)
 * to the upload service once; a sent file is renamed with the ".sent" suffix, which the log
 * cleaning still reads as its date.
 */
public class _FileSync {

    public static String TAG = "_FileSync";

    public static final String UPLOAD_URL = "https://api.uploads.example/upload_file";
    private static final String SENT = ".sent";

    public static synchronized boolean send(Context context, MyHttpConnection myHttpConnection) {
        Debug.d(TAG, "send() is called");
        File[] files = new File(context.getExternalFilesDir(null), "ping").listFiles();
        if (files == null) return true;
        String type = "PING_" + LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.DEVICE_NAME, "").replace(" ", "");
        boolean success = true;
        for (File file : files) {
            if (file.getName().endsWith(SENT) || file.getName().equals(Tools.today())) continue;
            JSONObject response = myHttpConnection.apiFulleAppsUpload(context, UPLOAD_URL, "text/plain", file, type);
            if (response != null && response.optInt("code") == 1) {
                file.renameTo(new File(file.getParentFile(), file.getName() + SENT));
            } else {
                success = false;
            }
        }
        return success;
    }
}
