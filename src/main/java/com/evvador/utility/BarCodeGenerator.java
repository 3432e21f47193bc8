/*
 * Draws barcodes and 2D codes as Android bitmaps with ZXing. generate zero-pads short EAN-13
 * input, encodes it at ten times the requested width and turns the matrix into a bitmap through
 * BarcodeEncoder. encodeAsBitmap adds a UTF-8 hint when guessAppropriateEncoding finds characters
 * above Latin-1, then fills an RGB_565 bitmap pixel by pixel.
 */
package com.evvador.utility;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.EnumMap;
import java.util.Map;

public class BarCodeGenerator {
    public static final String TAG = "BarCodeGenerator";
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    /*******************************************************
     ******************** PUBLIC METHOD ********************
     *******************************************************/

    public static Bitmap generate(String data, BarcodeFormat barcodeFormat, int width, int height) {
        // Stays null when encoding throws WriterException, so callers must handle a null bitmap.
        Bitmap bitmap = null;
        MultiFormatWriter writer = new MultiFormatWriter();
        try {

            // EAN_13: left-pad contents shorter than 12 digits with zeros
            if (barcodeFormat == BarcodeFormat.EAN_13 && data.length()<12) {
                // For example "12345" gives n = 7 and becomes "000000012345". Null data is not
                // caught here and throws on length().
                int n = 12-data.length();
                StringBuilder padded = new StringBuilder(data);
                for (int i=0;i<n;i++) {
                    padded.insert(0, "0");
                }
                data = padded.toString();
            }
            // Only the width is scaled: width 30 and height 80 request a 300 by 80 matrix.
            BitMatrix bitMatrix = writer.encode(data, barcodeFormat, width*10, height);
            BarcodeEncoder encoder = new BarcodeEncoder();
            bitmap = encoder.createBitmap(bitMatrix);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return bitmap;
    }


    /*******************************************************
     ******************** PRIVATE METHOD *******************
     *******************************************************/

    private static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight) throws WriterException {

        // Null contents give null rather than an exception.
        if (contents == null) {
            return null;
        }
        Map<EncodeHintType,Object> hints = null;
        String encoding = guessAppropriateEncoding(contents);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType,Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            // An unsupported format returns null, while a WriterException propagates to the
            // caller.
            result = writer.encode(contents, format, desiredWidth, desiredHeight, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Row-major layout: with width 100, module (3, 2) lands at index 203. A set module
                // is opaque black, a clear one opaque white.
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        // RGB_565 has no alpha channel, which suits these fully opaque pixels.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static String guessAppropriateEncoding(CharSequence contents) {
        // Very crude at the moment
        for (int i = 0; i < contents.length(); i++) {
            // Any char above 0xFF triggers the UTF-8 hint. Otherwise null is returned, no
            // CHARACTER_SET hint is set, and the writer uses its default charset.
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }
}
