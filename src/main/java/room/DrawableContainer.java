package room;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.util.HashMap;

/**
 * The pictures of the plan's tables, decoded once and kept by name ("drawable/table_4") for the
 * whole application. A picture the resources lack is drawn as a plain grey square, so the table
 * still shows.
 */
public final class DrawableContainer {

    private static DrawableContainer instance;

    private final Context context;
    private final HashMap<String, Bitmap> bitmaps = new HashMap<>();

    private DrawableContainer(Context context) {
        this.context = context;
    }

    public static synchronized DrawableContainer getInstance(Context context) {
        if (instance == null) {
            instance = new DrawableContainer(context);
        }
        return instance;
    }

    /**
     * The picture of that name. The rotated flag keys a second entry for the turned element; the
     * caller turns it.
     */
    public synchronized Bitmap getBitmap(String name, boolean rotated) {
        String key = name + (rotated ? "_90" : "");
        Bitmap bitmap = bitmaps.get(key);
        if (bitmap == null) {
            int id = context.getResources().getIdentifier(name, null, context.getPackageName());
            bitmap = id != 0 ? BitmapFactory.decodeResource(context.getResources(), id) : null;
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(new int[]{Color.LTGRAY}, 1, 1, Bitmap.Config.ARGB_8888);
            }
            bitmaps.put(key, bitmap);
        }
        return bitmap;
    }
}
