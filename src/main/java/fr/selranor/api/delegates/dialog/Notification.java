/*
 * Shows a server notification in an Android dialog and sends the user's choice back.
 * manageNotification builds the dialog on first use and reuses it later, sets title and message,
 * shows it and then sets which buttons appear, all inside a runOnUiThread call; nothing is shown
 * in no-GUI mode. Validating or cancelling closes the dialog and, when online, calls dialogValid
 * or dialogCancel on a new CashRecycler.
 */
package fr.selranor.api.delegates.dialog;

import fr.renvovex.android.libraries.model.AbstractCustomDialog;
import fr.renvovex.android.libraries.model.DialogVisibility;
import fr.renvovex.android.libraries.model.Dimension;
import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.core.logs.Log;
import fr.renvovex.widgets.shared.MessageApp;
import fr.selranor.api.ApiManager;
import fr.selranor.api.exceptions.RenvoVexError;
import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.signal.DialogNotification;
import fr.selranor.generated.CashRecycler;

/**
 * Shows a notification of the server, with the buttons it offers; the user's answer goes back to
 * the server as dialogValid or dialogCancel.
 */
public class Notification extends AbstractCustomDialog {

    public void manageNotification(DialogNotification notification) throws ServerException {
        if (ApiManager.getInstance().getControlPanel().getPanelProperties().hasNoGuiMode()) {
            return;
        }
        try {
            // Errors inside the runnable are caught and logged there, so the outer catch only
            // reports errors thrown by runOnUiThread itself.
            AndroidBuilder.runOnUiThread(() -> {
                try {
                    // Built only once; later notifications reuse it with new text and buttons.
                    if (getDialog() == null) {
                        setDialog(AndroidBuilder.dialogs.getDialog(MessageApp.BTN_CANCEL.toString(), MessageApp.BTN_VALIDATE.toString(), null));
                    }
                    AndroidBuilder.actions.manageSelectionImpl(getDialog(), false, this);
                    AndroidBuilder.dialogs.setQuestionInfo(getDialog(), notification.getTitle(), notification.getMessage());
                    AndroidBuilder.dialogs.showDialog(getDialog());
                    // Button visibility comes from the notification's cancel and validate flags
                    // and is applied after the dialog is shown.
                    DialogVisibility visibility = new DialogVisibility(notification.isCanCancel(), notification.isCanValid());
                    AndroidBuilder.dialogs.setCancelButton(getDialog(), visibility);
                    AndroidBuilder.dialogs.setValidationButton(getDialog(), visibility);
                    setShown(true);
                } catch (Exception e) {
                    Log.error("ANDROID EXCEPTION : UI Thread : " + e.getMessage(), e);
                }
            });
        } catch (Exception e) {
            throw new ServerException(RenvoVexError.DIALOG_ANDROID_EXCEPTION.withExtraMessage(e.getMessage()));
        }
    }

    public void doOnValid() {
        answer(true);
    }

    public void doOnCancel() {
        answer(false);
    }

    /**
     * The dialog closes first; a refused answer is only logged.
     */
    private void answer(boolean valid) {
        dismiss();
        // When offline, the dialog is still closed but nothing is sent.
        if (ApiManager.getInstance().isOffline()) {
            return;
        }
        try {
            CashRecycler cashRecycler = new CashRecycler();
            // A result that isn't valid is only logged.
            if (!(valid ? cashRecycler.dialogValid() : cashRecycler.dialogCancel()).isValid()) {
                Log.error("Error on answering dialog ");
            }
        } catch (ServerException e) {
            e.handle();
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller's thread.
            Thread.currentThread().interrupt();
            Log.warn("Dialog answer interrupted");
        }
    }

    /**
     * Showing, opening and updating need nothing extra here; the work is done in
     * manageNotification.
     */
    @Override
    protected void doOnShown() {
    }

    @Override
    public void open(Dimension screenSize) {
    }

    @Override
    public void updateDialog() {
    }
}
