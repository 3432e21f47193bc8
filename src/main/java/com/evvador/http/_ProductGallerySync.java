/*
 * Fetches /product_gallery and writes its "list" into the product_gallery table through
 * JsonTable.replace. Each item becomes one row of product id, image link and default flag. When a
 * handler is given, the whole answer is then posted to it as a message with what 2.
 */
package com.evvador.http;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.evvador.database.JsonTable;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the list of the products' pictures into the product gallery; the pictures themselves
 * are fetched afterwards by ProductGalleryHelper.getDefault.
 */
public class _ProductGallerySync {

    public static String TAG = "_ProductGallerySync";

    public static void get(Context context, Handler timetableHandler) throws JSONException {
        Debug.d(TAG, "get() is called");
        JSONObject response = new MyHttpConnection(context).apiFulleApps(context, "GET", "/product_gallery", new JSONObject());
        JsonTable.replace(MyApplication.getInstance().getDatabase().myDataBase, "product_gallery", response.getJSONArray("list"), json -> {
            ContentValues values = new ContentValues();
            values.put("ID_PRODUCT", json.getLong("id_product"));
            values.put("IMAGE_LINK", json.getString("image_link"));
            // is_default is optional; optInt gives 0 when it is absent.
            values.put("IS_DEFAULT", json.optInt("is_default"));
            return values;
        });
        // The message's obj is the raw answer object; with no handler, nothing is signalled.
        if (timetableHandler != null)
            timetableHandler.sendMessage(timetableHandler.obtainMessage(2, response));
    }
}
