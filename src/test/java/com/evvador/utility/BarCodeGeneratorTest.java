/*
 * Checks BarCodeGenerator.generate. A five-digit EAN-13 content still gives a bitmap ten times the
 * width argument, 30 to 300, at the given height of 80. Content too large for a QR code gives
 * null.
 */
package com.evvador.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarCodeGeneratorTest {

    @Test
    public void shortEan13IsPaddedAndDrawnTenTimesWider() {
        Bitmap bitmap = BarCodeGenerator.generate("12345", BarcodeFormat.EAN_13, 30, 80);
        assertEquals(300, bitmap.getWidth());
        assertEquals(80, bitmap.getHeight());
    }

    @Test
    public void contentTooBigForTheCodeGivesNoBitmap() {
        assertNull(BarCodeGenerator.generate("9".repeat(8000), BarcodeFormat.QR_CODE, 30, 80));
    }
}
