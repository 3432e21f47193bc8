package com.evvador.datas;

import android.content.Context;

import com.evvador.printing.model.Prepare;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A preparation ticket sent to a kitchen printer (table kitchen_history_v5), kept to be printed
 * again. printer is the printer's signature. The single-letter names are the JSON keys between
 * tills.
 */
public class KitchenHistory {
    @Expose
    @SerializedName("a")
    private final long id;
    @Expose
    @SerializedName("b")
    private final String printer;
    @Expose
    @SerializedName("c")
    private final String printerName;
    @Expose
    @SerializedName("d")
    private final Prepare prepare;
    @Expose
    @SerializedName("e")
    private final String date;

    public KitchenHistory(long id, String printer, String printerName, Prepare prepare, String date) {
        this.id = id;
        this.printer = printer;
        this.printerName = printerName;
        this.prepare = prepare;
        this.date = date;
    }

    /** The lines of the ticket, "2 BURGER, -1 FRIES" (a cancelled line counts negative). */
    public String toStringDetails(Context context) {
        ArrayList<String> lines = new ArrayList<>();
        for (NoteDetailPrepare line : prepare.getPreparations()) {
            lines.add(line.getOrder().getQuantity() + " " + line.getOrder().getShortName());
        }
        for (NoteDetailPrepare line : prepare.getCancellations()) {
            lines.add("-" + line.getOrder().getQuantity() + " " + line.getOrder().getShortName());
        }
        return String.join(", ", lines);
    }

    public long getId() {
        return id;
    }

    public String getPrinter() {
        return printer;
    }

    public String getPrinterName() {
        return printerName;
    }

    public Prepare getPrepare() {
        return prepare;
    }

    public String getDate() {
        return date;
    }
}
