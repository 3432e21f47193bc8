/*
 * Prints a fixed test page through the inherited PrinterManager output calls. It prints a header
 * with no note, five sample two-column rows and a line of letters and digits. It then prints the
 * same three alignment labels at standard, medium and big size, with horizontal rules between the
 * groups, and ends with a feed and a cut. Each call adds to the output in order, so the order of
 * the calls is the layout.
 */
package com.evvador.printing.manager.templates;

import android.content.Context;

import com.evvador.printing.manager.PrinterManager;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.utility.Debug;

public class TestManager extends PrinterManager {
    public static final String TAG = "TestManager";

    public TestManager(Context ctx, PrintingTask printingTask) {
        super(ctx, printingTask);
    }

    public void print() {
        Debug.d(TAG, "print is called");
        header(null);
        monoSpace();

        // Each row passes a left label and a right-hand amount to getDetailLine, which builds one
        // line from the two parts.
        for (int i = 0; i < 5; i++) {
            text(getDetailLine("2    ARTICLES", "10.00€"));
            lineFeed();
        } // End for
        lineFeed();

        text("abcdefghijklmnopqrstuvwxyz123456789");
        lineFeed();

        horizontalLine();

        // Size is set again before every label rather than relying on the setting left by the
        // previous label.
        standardSize(); // Changement en mode normal
        alignLeft();
        text("ALIGNEMENT GAUCHE");
        lineFeed();
        lineFeed();

        standardSize(); // Changement en mode normal
        alignCenter();
        text("ALIGNEMENT CENTRE");
        lineFeed();
        lineFeed();

        standardSize(); // Changement en mode normal
        alignRight();
        text("ALIGNEMENT DROITE");
        lineFeed();
        lineFeed();

        horizontalLine();

        mediumSize();
        alignLeft();
        text("ALIGNEMENT GAUCHE");
        lineFeed();
        lineFeed();

        mediumSize();
        alignCenter();
        text("ALIGNEMENT CENTRE");
        lineFeed();
        lineFeed();

        mediumSize();
        alignRight();
        text("ALIGNEMENT DROITE");
        lineFeed();
        lineFeed();

        horizontalLine();

        bigSize();
        alignLeft();
        text("ALIGNEMENT GAUCHE");
        lineFeed();
        lineFeed();

        bigSize();
        alignCenter();
        text("ALIGNEMENT CENTRE");
        lineFeed();
        lineFeed();

        bigSize();
        alignRight();
        text("ALIGNEMENT DROITE");
        // The last big label gets a single line feed before the rule, where the other labels get
        // two.
        lineFeed();

        horizontalLine();

        // The final feed comes before the cut, so the page ends the same way as the real tickets.
        endLineFeed();

        cut();
    }
}
