/*
 * Base for dialogs that list lines of text. On its first call, open builds on the UI thread a
 * scroll view that wraps a vertical container, and later opens reuse both. Each open shows the
 * dialog and then calls updateDialog, which clears the container and adds one label per line from
 * getLines. Subclasses only supply the lines.
 */
package fr.renvovex.widgets.dialogs;

import fr.renvovex.android.libraries.model.AbstractCustomDialog;
import fr.renvovex.android.libraries.model.DialogVisibility;
import fr.renvovex.android.libraries.model.Dimension;
import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.core.logs.Log;
import fr.renvovex.widgets.shared.MessageApp;

import java.util.List;

/**
 * A dialog listing lines of text in a scroll view, closed by its one button.
 */
public abstract class AbstractListDialog extends AbstractCustomDialog {

    /**
     * Stays null until the first open builds the dialog. While it is null, updateDialog does
     * nothing.
     */
    private Object listContainer;

    /**
     * @return the lines to list, read each time the dialog is updated
     */
    protected abstract List<String> getLines();

    @Override
    public void open(Dimension size) {
        // The width is set on the calling thread, before the UI work is queued.
        setBaseWidth(size);
        try {
            AndroidBuilder.runOnUiThread(() -> {
                try {
                    // The dialog is built only on the first open. Later opens keep the same dialog
                    // and container, and their content is replaced by updateDialog.
                    if (getDialog() == null) {
                        Object scrollView = AndroidBuilder.widgets.getScrollView(60f);
                        listContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
                        AndroidBuilder.views.addView(scrollView, listContainer);
                        setDialog(AndroidBuilder.dialogs.getDialog(MessageApp.BTN_CANCEL.toString(), MessageApp.BTN_VALIDATE.toString(), scrollView));
                    }
                    // Unlike the building step, this and the following steps run on every open.
                    AndroidBuilder.actions.manageSelectionImpl(getDialog(), true, this);
                    AndroidBuilder.dialogs.showDialog(getDialog());
                    AndroidBuilder.dialogs.setCancelButton(getDialog(), new DialogVisibility(false, true));
                    AndroidBuilder.dialogs.setValidationButton(getDialog(), new DialogVisibility(false, true));
                    // The list is refilled after showing, so each open reflects what getLines
                    // returns at that moment.
                    updateDialog();
                    // The dialog is marked opened only if every step above succeeded. An exception
                    // leaves the flag unchanged and is only logged.
                    setOpened(true);
                } catch (Exception e) {
                    Log.error("CAN'T SHOW DIALOG " + getClass().getSimpleName(), e);
                }
            });
        } catch (Exception e) {
            Log.error("CAN'T SHOW DIALOG " + getClass().getSimpleName(), e);
        }
    }

    @Override
    public void updateDialog() {
        // Does nothing before the first open has built the container, such as when a refresh is
        // requested early.
        if (listContainer == null) {
            return;
        }
        try {
            // Clearing first makes repeated updates replace the lines instead of appending to
            // them.
            AndroidBuilder.layouts.clearViews(listContainer);
            for (String line : getLines()) {
                AndroidBuilder.views.addView(listContainer, AndroidBuilder.widgets.getLabel(line));
            }
        } catch (Exception e) {
            Log.error("CAN'T LIST " + getClass().getSimpleName(), e);
        }
    }

    /**
     * Validating, cancelling and a forced close all just dismiss the dialog.
     */
    public void doOnValid() {
        dismiss();
    }

    public void doOnCancel() {
        dismiss();
    }

    public void forceDialogsClosing() {
        dismiss();
    }

    @Override
    protected void doOnShown() {
    }
}
