/*
 * Singleton list dialog showing a title line, then one line per entry of a shared map that callers
 * fill through getData. The lines reflect the map as it stands when the dialog is opened or
 * updated, not when entries are put.
 */
package fr.renvovex.widgets.dialogs;

import fr.renvovex.widgets.shared.MessageApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Shows the stock of the device, one line per denomination (label to quantity).
 */
public class StockDialog extends AbstractListDialog {

    private static StockDialog instance;
    /**
     * The insertion-ordered map lists lines in the order denominations were first put. Putting an
     * existing label again updates its value without moving it.
     */
    private final LinkedHashMap<String, String> data = new LinkedHashMap<>();

    private StockDialog() {
    }

    public static synchronized StockDialog getInstance() {
        if (instance == null) {
            instance = new StockDialog();
        }
        return instance;
    }

    public LinkedHashMap<String, String> getData() {
        return data;
    }

    @Override
    protected List<String> getLines() {
        List<String> lines = new ArrayList<>();
        lines.add(MessageApp.STOCKS.toString());
        for (String label : data.keySet()) {
            // For example, an entry "5 EUR" to "12" becomes the line "5 EUR : 12".
            lines.add(label + " : " + data.get(label));
        }
        return lines;
    }
}
