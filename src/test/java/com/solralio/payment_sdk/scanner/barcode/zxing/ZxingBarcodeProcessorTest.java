/*
 * Feeds ZxingBarcodeProcessor grayscale frames built in memory and checks that a code is reported
 * only after three frames in a row decode to the same text. frame draws a QR code with ZXing's
 * writer into a SIZE by SIZE luma buffer. The setup callback collects each BarcodeResult, and
 * every process call gets a completion callback counted in done. setup comes before any process
 * call, and shutdown ends the test.
 */
package com.solralio.payment_sdk.scanner.barcode.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Size;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solralio.payment_sdk.scanner.SetupBarcodeData;
import com.solralio.payment_sdk.scanner.barcode.BarcodeResult;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZxingBarcodeProcessorTest {
    /**
     * Width and height of every frame; the QR code is encoded at this same size, so the bit matrix
     * has one entry per luma byte.
     */
    private static final int SIZE = 200;

    /** The luma plane of a camera frame showing the QR code of text. */
    private static byte[] frame(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        byte[] luma = new byte[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Set bits become black (0) and the others white (255, stored as the byte -1),
                // laid out row by row as y * SIZE + x like a camera Y plane.
                luma[y * SIZE + x] = matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        return luma;
    }

    @Test
    public void aBarcodeIsReportedOnceThreeFramesInARowReadIt() throws Exception {
        List<BarcodeResult> results = new ArrayList<>();
        int[] done = {0};
        ZxingBarcodeProcessor processor = new ZxingBarcodeProcessor();
        processor.setup(new SetupBarcodeData(RuntimeEnvironment.getApplication(), new Size(SIZE, SIZE),
                SetupBarcodeData.CameraApi.API_1, result -> {
                    results.add(result);
                    return Unit.INSTANCE;
                }));
        byte[] ticket = frame("3760001234567");
        byte[] other = frame("OTHER");
        // An all-zero frame is uniformly black and contains no code to decode.
        byte[] blank = new byte[SIZE * SIZE];

        // Trace of the run the test expects: ticket, ticket gives 2; other resets it; ticket gives
        // 1; the blank frame reads nothing and leaves it at 1; ticket gives 2, so nothing is
        // reported yet.
        for (byte[] f : new byte[][]{ticket, ticket, other, ticket, blank, ticket}) {
            processor.process(f, SIZE, SIZE, () -> {
                done[0]++;
                return Unit.INSTANCE;
            });
        }
        assertTrue(results.isEmpty());
        // Every one of the six frames must call its completion callback, including the frames that
        // report nothing.
        assertEquals(6, done[0]);

        // This seventh frame is the third ticket in the run, counting past the blank one, so
        // exactly one result is reported.
        processor.process(ticket, SIZE, SIZE, () -> Unit.INSTANCE);
        assertEquals(1, results.size());
        assertEquals("3760001234567", results.get(0).getBarcode());
        assertEquals("QRCODE", results.get(0).getSymbologyName());
        processor.shutdown();
    }
}
