/*
 * Uploads each archive row that archiveHelper.getCursor(false) yields, one POST /archives request
 * per archive, and marks it through setSync when the answer's code is positive. A failed archive
 * doesn't stop the loop, so the later archives are still tried. The boolean is true only when
 * every archive in the cursor was accepted, and also when the cursor is empty.
 */
package com.evvador.http;

import android.content.Context;
import android.util.Base64;

import com.evvador.database.ArchiveHelper;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import com.google.common.io.Files;

import java.io.File;

import org.json.JSONObject;

/**
 * Sends the fiscal archives not yet on the server, each with its zip, and marks those the server
 * took.
 */
public class _ArchiveSync {

    public static String TAG = "_ArchiveSync";

    /**
     * Synchronized on the class, so two callers can't upload and mark archives at the same time.
     */
    public static synchronized boolean send(Context context, MyHttpConnection myHttpConnection) {
        Debug.d(TAG, "send() is called");
        boolean success = true;
        for (ArchiveHelper.ArchiveCursor archive : MyApplication.getInstance().getDatabase().archiveHelper.getCursor(false)) {
            try {
                JSONObject json = new JSONObject();
                json.put("local_id", archive.idLine);
                json.put("date", archive.date);
                json.put("period", archive.period);
                json.put("signature", archive.signature);
                json.put("file", archive.file);
                File zip = new File(context.getFilesDir(), archive.file);
                // If the zip is missing from the files directory, the metadata is still posted,
                // without a "content" field.
                if (zip.exists()) {
                    json.put("content", Base64.encodeToString(Files.toByteArray(zip), Base64.NO_WRAP));
                }
                JSONObject response = myHttpConnection.apiFulleApps(context, "POST", "/archives", json);
                // A null answer or a code of zero or less leaves the archive unmarked and turns
                // the result to false.
                if (response != null && response.getInt("code") > 0) {
                    MyApplication.getInstance().getDatabase().archiveHelper.setSync(archive.idLine);
                } else {
                    success = false;
                }
            } catch (Exception e) {
                // A JSON or file-read exception ends only this archive's attempt and makes the
                // result false.
                Debug.e(TAG, "Exception " + e.getMessage());
                success = false;
            }
        }
        return success;
    }
}
