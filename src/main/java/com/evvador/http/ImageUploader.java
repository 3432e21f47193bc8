package com.evvador.http;

import android.content.Context;
import android.graphics.Bitmap;

import com.evvador.utility.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Uploads a picture of the catalogue (a product's, a point of sale's logo...) to the upload
 * service, which answers its URL and files.
 */
public class ImageUploader {

    public static final String TAG = "ImageUploader";
    private final Context ctx;

    public ImageUploader(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * @param type the kind of picture, sent as IMAGE_&lt;type&gt;
     */
    public JSONObject uploadBmp(Bitmap bitmap, int type) {
        File file = new File(ctx.getCacheDir(), "upload-" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Debug.e(TAG, "IOException " + e.getMessage());
            return null;
        }
        try {
            return new MyHttpConnection(ctx).apiFulleAppsUpload(ctx, _FileSync.UPLOAD_URL, "image/png", file, "IMAGE_" + type);
        } finally {
            file.delete();
        }
    }
}
