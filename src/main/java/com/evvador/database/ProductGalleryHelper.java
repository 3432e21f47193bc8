package com.evvador.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.utility.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Product pictures: links to the images of each product, one of them its default.
 */
public class ProductGalleryHelper {

    public static final String TAG = "ProductGalleryHelper";
    private static final String TABLE = "product_gallery";

    private final SQLiteDatabase myDataBase;

    ProductGalleryHelper(_MainDatabaseHelper helper) {
        myDataBase = helper.myDataBase;
    }

    /**
     * The link of the product's default picture (else its first one), or null.
     */
    public String get(long idProduct) {
        String link = null;
        Cursor cursor = myDataBase.query(TABLE, new String[]{"IMAGE_LINK"}, "ID_PRODUCT = ?", new String[]{String.valueOf(idProduct)},
                null, null, "IS_DEFAULT DESC, _id", "1");
        if (cursor.moveToFirst()) {
            link = cursor.getString(0);
        }
        cursor.close();
        return link;
    }

    /**
     * Downloads each product's default picture to p_images/product-&lt;id&gt;.png in the external
     * files, where the product lists and the customer display look for it. A picture already
     * there is only fetched again when force is set.
     */
    public void getDefault(Context context, boolean force) {
        File folder = new File(context.getExternalFilesDir(null), "p_images");
        folder.mkdirs();
        Cursor cursor = myDataBase.query(TABLE, new String[]{"ID_PRODUCT", "IMAGE_LINK"}, "IS_DEFAULT = 1", null, null, null, null);
        while (cursor.moveToNext()) {
            File file = new File(folder, "product-" + cursor.getLong(0) + ".png");
            if (force || !file.exists()) {
                try (InputStream in = new URL(cursor.getString(1)).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    Debug.e(TAG, "IOException " + e.getMessage());
                    file.delete();
                }
            }
        }
        cursor.close();
    }
}
