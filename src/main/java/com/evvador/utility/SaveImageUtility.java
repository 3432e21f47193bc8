package com.evvador.utility;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The file a camera photo is written to: createImageFile makes a new one in the app's pictures
 * folder, getImageFile returns the last one made.
 */
public class SaveImageUtility {

    private static SaveImageUtility instance;
    private File imageFile;

    public static synchronized SaveImageUtility getInstance() {
        if (instance == null)
            instance = new SaveImageUtility();
        return instance;
    }

    public File createImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        imageFile = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
        return imageFile;
    }

    public File getImageFile() {
        return imageFile;
    }
}
