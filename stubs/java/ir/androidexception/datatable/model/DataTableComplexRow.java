// Stand-in for the DataTable widget's cell (ir.androidexception.datatable, a modified fork that
// is not served): a text with its colour, typeface style (0 normal, 1 bold), alignment and size.
package ir.androidexception.datatable.model;

import android.graphics.Color;
import android.graphics.Typeface;

import ir.androidexception.datatable.enums.Gravity;

public class DataTableComplexRow {
    public static final float TEXT_SIZE_SP = 12f;
    public static final float MEDIUM_TEXT_SIZE_SP = 16f;

    public final String text;
    public final int color;
    public final int typefaceStyle;
    public final Gravity gravity;
    public float textSizeSp = TEXT_SIZE_SP;

    public DataTableComplexRow(String text) {
        this(text, Color.BLACK, Typeface.NORMAL, Gravity.LEFT);
    }

    public DataTableComplexRow(String text, int color, int typefaceStyle, Gravity gravity) {
        this.text = text;
        this.color = color;
        this.typefaceStyle = typefaceStyle;
        this.gravity = gravity;
    }

    public DataTableComplexRow setMediumFontSize() {
        textSizeSp = MEDIUM_TEXT_SIZE_SP;
        return this;
    }
}
