package com.evvador.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * Image helpers for product tiles: rounded-corner copies and colour squares labelled with the
 * start of a product name.
 */
public class ImageHelper {

    public static final String TAG = "ImageHelper";

    public static int CORNER_RADIUS = 72;

    /**
     * this method is used to cut the image with rounded corners
     * @param scaleBitmapImage the bitmap to cut
     * @param cornerRadius the radius
     * @return the rounded picture, or the original bitmap if it fails
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap scaleBitmapImage, int cornerRadius) {
        try {
            int targetWidth = scaleBitmapImage.getWidth();
            int targetHeight = scaleBitmapImage.getHeight();
            Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
                    targetHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(targetBitmap);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, scaleBitmapImage.getWidth(), scaleBitmapImage.getHeight());
            RectF rectF = new RectF(rect);
            float roundPx = (float) cornerRadius;

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            // The rounded rectangle must be on the canvas before SRC_IN is set, because SRC_IN
            // draws the bitmap only where the canvas already has content.
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(scaleBitmapImage, rect, rect, paint);
            return targetBitmap;
        } catch (Exception e) {
            // Any Exception, including a null input, returns the input unchanged, so a null bitmap
            // comes back as null.
            return scaleBitmapImage;
        }
    }

    /**
     * this method draws a colored square with the first four letters of the name,
     * and the first four letters of its second word on a second line
     * @param packName the color in string value
     * @param productName the name of the product whose letters are drawn
     * @return the square picture
     */
    public static Bitmap createColoredSquare(String packName, String productName)
    {
        // Example: "Menu Enfant" gives "Menu" on the first line and "Enfa" on the second. An empty
        // name leaves both lines empty and uses the one-line layout.
        String part1_name = productName;
        String part2_name = null;
        if (productName.length() > 4) {
            part1_name = productName.substring(0, 4);
        }
        // Splits on single spaces and only the second word is used. Two spaces in a row give an
        // empty second word, which still selects the two-line layout.
        String[] split = productName.split(" ");
        if (split.length > 1) {
            if (split[1].length() > 4) {
                part2_name = split[1].substring(0, 4);
            } else {
                part2_name = split[1];
            }
        }
        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(22);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        textPaint.setTextAlign(Paint.Align.CENTER);
        Rect textSizeRect = new Rect();
        textPaint.getTextBounds(part1_name, 0, part1_name.length(), textSizeRect);
        Bitmap.Config conf = Bitmap.Config.RGB_565;
        // Create a bitmap to draw on
        Bitmap bitmap = Bitmap.createBitmap(100, 100, conf);
        // Convert it to a mutable bitmap
        Bitmap bmpWithBorder = bitmap.copy(bitmap.getConfig(), true);

        // Draw on it with a canvas
        Canvas c = new Canvas(bmpWithBorder);
        c.drawColor(Color.WHITE);
        // Create paint object
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Set color
        paint.setColor(Color.parseColor(packName));
        paint.setStyle(Paint.Style.FILL);
        c.drawRect(0, 0, 100, 100, paint);
        if (part2_name != null) {
            Paint textPaint2 = new Paint();
            textPaint2.setColor(Color.WHITE);
            textPaint2.setTextSize(22);
            textPaint2.setAntiAlias(true);
            textPaint2.setTextAlign(Paint.Align.CENTER); //center the text ...
            textPaint2.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            textSizeRect = new Rect();
            textPaint2.getTextBounds(part1_name, 0, part1_name.length(), textSizeRect);
            // The y values are text baselines, 25 px apart, placing the two lines around the
            // middle of the square.
            c.drawText(part1_name, 50, 42, textPaint);
            c.drawText(part2_name, 50, 67, textPaint2);
        } else {
            // 5 px below the middle so the text looks center aligned
            c.drawText(part1_name, 50, 55, textPaint);
        }
        return bmpWithBorder;
    }
}
