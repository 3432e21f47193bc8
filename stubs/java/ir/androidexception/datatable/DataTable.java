// Stand-in for the DataTable widget (ir.androidexception.datatable, a modified fork that is not
// served). inflate() lays the table out: the header row on its background colour, then the rows
// in a scrolling list, every row's cells weighted like the header's columns.
package ir.androidexception.datatable;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ir.androidexception.datatable.enums.Gravity;
import ir.androidexception.datatable.model.DataTableComplexRow;
import ir.androidexception.datatable.model.DataTableHeader;
import ir.androidexception.datatable.model.DataTableRow;

/**
 * In this stub the setters only store the header, rows, colour and gravity, and nothing is drawn
 * until inflate(). Each inflate() clears the table and rebuilds it, leaves it empty while no
 * header is set, and gives weight 1 to any cell past the header's column count.
 */
public class DataTable extends LinearLayout {
    private DataTableHeader header;
    private List<DataTableRow> rows = new ArrayList<>();
    private int headerBackgroundColor;
    private Gravity headerGravity = Gravity.LEFT;

    public DataTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setHeader(DataTableHeader header) {
        this.header = header;
    }

    public void setRows(ArrayList<DataTableRow> rows) {
        this.rows = rows;
    }

    public void setHeaderBackgroundColor(int color) {
        this.headerBackgroundColor = color;
    }

    public void setHeaderGravity(Gravity gravity) {
        this.headerGravity = gravity;
    }

    public void inflate(Context context) {
        removeAllViews();
        if (header == null) {
            return;
        }
        LinearLayout headerRow = row(context, header.items);
        headerRow.setBackgroundColor(headerBackgroundColor);
        headerRow.setGravity(headerGravity.value);
        addView(headerRow);

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(VERTICAL);
        for (DataTableRow row : rows) {
            body.addView(row(context, row.values));
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(body);
        addView(scroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private LinearLayout row(Context context, List<DataTableComplexRow> cells) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
        for (int i = 0; i < cells.size(); i++) {
            DataTableComplexRow cell = cells.get(i);
            TextView text = new TextView(context);
            text.setText(cell.text);
            text.setTextColor(cell.color);
            text.setTypeface(null, cell.typefaceStyle == 1 ? Typeface.BOLD : Typeface.NORMAL);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, cell.textSizeSp);
            text.setGravity(cell.gravity.value);
            text.setPadding(padding, padding, padding, padding);
            float weight = i < header.weights.size() ? header.weights.get(i) : 1;
            row.addView(text, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        }
        return row;
    }
}
