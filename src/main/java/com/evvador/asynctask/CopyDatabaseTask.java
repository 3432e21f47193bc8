/*
 * Copies a database file into the app's external files directory under a given name and, when
 * requested, uploads the source file to a backend. A progress dialog is shown during the work and
 * a toast reports the result. execute shows the dialog and hands doInBackground and onPostExecute
 * to the project's Observable helper as the work and result steps. The error callback only logs
 * what was thrown.
 */
package com.evvador.asynctask;

import android.content.Context;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import kotlin.Unit;

public class CopyDatabaseTask {
    public final static String TAG = "CopyDatabaseTask";
    private final Context ctx;
    private final String fileReturn;
    private final String dbPath;
    private final ProgressDialog progressDialog;
    private final String mimeType;
    private final boolean synchronize;
    /**
     * Database copy names offered to callers as fileReturn values.
     */
    public static final String DB_COPY_TRACING = "DATABASE_TR";
    public static final String DB_COPY_MAIN = "DATABASE_V1";
    public static final String MIME_TYPE_SQLITE3 = "application/vnd.sqlite3";
    public static final String MIME_TYPE_TEXT = "text/plain";

    public CopyDatabaseTask(Context ctx, ProgressDialog progressDialog, String dbPath, String fileReturn, String mimeType, boolean synchronize) {
        Debug.d(TAG, "CopyDatabaseTask() is called");
        this.ctx = ctx;
        this.progressDialog = progressDialog;
        this.dbPath = dbPath;
        this.fileReturn = fileReturn;
        this.mimeType = mimeType;
        this.synchronize = synchronize;
    }

    /**
     * Must be called on the UI thread, because it shows the dialog before the work starts.
     */
    public void execute() {
        Debug.d(TAG, "onPreExecute() is called");
        if (progressDialog != null) {
            progressDialog.setTitle(ctx.getString(R.string.is_transferring));
            progressDialog.show();
        }
        Observable.Companion.fromCallable(this::doInBackground,  this::onPostExecute, throwable -> {
            Debug.e(TAG, "Throwable " + throwable.getMessage());
            return null;
        });
    }

    /**
     * Returns true once the copy succeeds, whatever the upload does; a missing source or any I/O
     * failure is logged and gives false.
     */
    protected Boolean doInBackground() {
        Debug.d(TAG, "doInBackground() is called");
        try {
            File backupDB = new File(dbPath);
            // Open your local db as the input stream
            FileInputStream myInput = new FileInputStream(backupDB);

            Debug.d(TAG, "< Android 10");
            // The target name is relative to the app-specific external directory, so an existing
            // file with that name is overwritten.
            File file = new File(ctx.getExternalFilesDir(null), fileReturn);
            FileChannel src;
            FileChannel dst;
            src = myInput.getChannel();
            try {
                dst = new FileOutputStream(file).getChannel();
            } catch (IOException e) {
                myInput.close();
                throw e;
            }
            try {
                // Copies the whole source in one transferTo call starting at offset 0, and both
                // channels are closed even if it fails.
                src.transferTo(0, src.size(), dst);
            } finally {
                if (src != null) {
                    src.close();
                }
                if (dst != null) {
                    dst.close();
                }
            }
            if (synchronize) {
                org.json.JSONObject json;
                // The upload type tag is the device name with spaces removed. For example, a
                // device named "Till 2" gives MY_DATABASE_Till2.
                final String type = "MY_DATABASE_" + LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.DEVICE_NAME, "").replace(" ", "");
                // The original file at dbPath is uploaded, not the copy. The response is only
                // logged and does not change the result.
                json = new MyHttpConnection(ctx).apiFulleAppsUpload(ctx, "https://api.backend.example/upload_file", "text/plain", backupDB, type);
                Debug.d(TAG, "json  : " + json);
            }
            return true;
        } catch (
                FileNotFoundException e) {
            Debug.e(TAG, ("FileNotFoundException " + e.getMessage()));
        } catch (IOException e) {
            Debug.e(TAG, ("IOException " + e.getMessage()));
        }
        return false;
    }

    /**
     * Runs after doInBackground with its boolean result; it dismisses the dialog if one was given
     * and shows a success or failure toast.
     */
    protected Unit onPostExecute(Boolean params) {
        if (progressDialog != null) progressDialog.dismiss();
        if (params) {
            Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.copy_ok), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.copy_err), Toast.LENGTH_SHORT).show();
        }

        return null;
    }
}
