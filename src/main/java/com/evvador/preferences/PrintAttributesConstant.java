package com.evvador.preferences;

import android.print.PrintAttributes;

/**
 * Paper sizes offered for A4 printing; the preference CLOUD_PRINT_MEDIA_SIZE holds a position in
 * this list (4, A4, by default).
 */
public class PrintAttributesConstant {

    public static final PrintAttributes.MediaSize[] listGoogleCloudPrint = {
            PrintAttributes.MediaSize.ISO_A0,
            PrintAttributes.MediaSize.ISO_A1,
            PrintAttributes.MediaSize.ISO_A2,
            PrintAttributes.MediaSize.ISO_A3,
            PrintAttributes.MediaSize.ISO_A4,
            PrintAttributes.MediaSize.ISO_A5,
            PrintAttributes.MediaSize.ISO_A6,
            PrintAttributes.MediaSize.NA_LETTER,
            PrintAttributes.MediaSize.NA_LEGAL
    };
}
