// Stand-in for the payment terminal SDK's print command (com.fenlalio.smartsdk), not served: sent
// as JSON to the terminal's printer.
package com.fenlalio.smartsdk.print;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class PrinterCommand {
    public enum CommandType { IMAGE }

    private final CommandType type;
    private final String image;

    public PrinterCommand(CommandType type, Bitmap bitmap) {
        this.type = type;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        this.image = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }
}
