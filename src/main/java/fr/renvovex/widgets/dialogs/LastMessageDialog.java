/*
 * Singleton list dialog whose lines come from the messages kept by MessageManager. Opening it with
 * a StatusPanel stores that panel, so that every build of the lines also clears the panel device's
 * important message flag. loadLastMessages refreshes a dialog that is already built, on the UI
 * thread.
 */
package fr.renvovex.widgets.dialogs;

import fr.renvovex.android.libraries.model.Dimension;
import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.core.logs.Log;
import fr.renvovex.widgets.library.MessageManager;
import fr.renvovex.widgets.library.StatusPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the last messages of the device, newest first. Reading them clears the status panel's
 * urgent message flag.
 */
public class LastMessageDialog extends AbstractListDialog {

    private static LastMessageDialog instance;
    /**
     * Null until the dialog is opened through open(StatusPanel, Dimension). A plain
     * open(Dimension) keeps whichever panel was stored last.
     */
    private StatusPanel status;

    private LastMessageDialog() {
    }

    public static synchronized LastMessageDialog getInstance() {
        if (instance == null) {
            instance = new LastMessageDialog();
        }
        return instance;
    }

    public void open(StatusPanel status, Dimension size) {
        this.status = status;
        // The panel is stored before opening because open fills the list, and getLines reads this
        // field.
        open(size);
    }

    /**
     * Fills the dialog with the messages kept by the MessageManager.
     */
    public void loadLastMessages() {
        try {
            // Before the first open this has no visible effect, because updateDialog returns while
            // the list container is unset.
            AndroidBuilder.runOnUiThread(this::updateDialog);
        } catch (Exception e) {
            Log.error("CAN'T LOAD LAST MESSAGES", e);
        }
    }

    @Override
    protected List<String> getLines() {
        List<String> lines = new ArrayList<>();
        for (String[] message : MessageManager.getInstance().getMessages()) {
            // A message array holds the full text, severity, label, sub label and id. For example,
            // {"Jam in module", "ERROR", "Jam", "", "7"} becomes "ERROR - Jam" and a new line with
            // "Jam in module". The sub label and id are not shown.
            lines.add(message[1] + " - " + message[2] + "\n" + message[0]);
        }
        if (status != null) {
            // The flag is cleared on every build of the lines, including refreshes, even when no
            // message is kept.
            status.getDevice().setMessageImportant(false);
        }
        return lines;
    }
}
