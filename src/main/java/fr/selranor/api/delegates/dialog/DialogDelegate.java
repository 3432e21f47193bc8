/*
 * Keeps one shared set of three dialogs (notification, question and device list) and acts as the
 * observer of each, sending a DIALOG_SHOWN signal through ApiManager whenever any of them opens or
 * is dismissed. getInstance creates the instance lazily and wires every dialog back to it. Callers
 * store the latest MessageSignal with setLastSignalReceived, so refreshLastSignal can later
 * rebuild the matching dialog from that signal's parameters.
 */
package fr.selranor.api.delegates.dialog;

import fr.renvovex.android.libraries.model.DialogObserver;
import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.selranor.api.ApiManager;
import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.signal.ClientEventType;
import fr.selranor.api.signal.ClientState;
import fr.selranor.api.signal.DialogNotification;
import fr.selranor.api.signal.MessageSignal;
import fr.selranor.api.signal.SignalParam;

public class DialogDelegate implements DialogObserver  {

    private static DialogDelegate instance;
    /**
     * Written only by setLastSignalReceived. While it is null, refreshLastSignal does nothing.
     */
    private MessageSignal lastSignalReceived;

    private final Notification notification;
    private final Question question;
    private final ListSelection listSelection;

    private DialogDelegate() {
        this.notification = new Notification();
        this.question = new Question();
        this.listSelection = new ListSelection();
        // This is a static flag on the shared builder, so it takes effect process-wide once the
        // first delegate is created.
        AndroidBuilder.invertButtonOrder = true;
    }

    public static DialogDelegate getInstance() {
        if (instance == null) {
            instance = new DialogDelegate();
            // Observers are attached here, after the instance is assigned, so each dialog reports
            // open and dismiss events to this one shared delegate.
            instance.notification.setDialogObserver(instance);
            instance.question.setDialogObserver(instance);
            instance.listSelection.setDialogObserver(instance);
        }

        return instance;
    }

    public void forceDialogsClosing() {
        this.notification.dismiss();
        this.question.dismiss();
        this.listSelection.dismiss();
    }

    public Notification getNotification() {
        return this.notification;
    }

    public Question getQuestion() {
        return this.question;
    }

    public ListSelection getListSelection() {
        return this.listSelection;
    }

    public void setLastSignalReceived(MessageSignal messageSignal) {
        this.lastSignalReceived = messageSignal;
    }


    /**
     * Reopens the dialog matching the last signal received
     */
    public void refreshLastSignal() {
        // Does nothing when no signal has been stored or the panel runs without a GUI.
        if (this.lastSignalReceived != null && !ApiManager.getInstance().getControlPanel().getPanelProperties().hasNoGuiMode()) {
            // DIALOG_SHOWN YES is sent before the switch. A signal type that matches none of the
            // three cases is therefore reported as shown even though nothing reopens.
            ApiManager.getInstance().sendClientSignal(ClientEventType.DIALOG_SHOWN, ClientState.YES);
            try {
                switch (this.lastSignalReceived.getType()) {
                    case NOTIFICATION:
                        // Parameter 0 must hold a DialogNotification; any other value fails this
                        // cast.
                        getInstance().getNotification().manageNotification((DialogNotification) lastSignalReceived.getParams().get(0).getValue());
                        break;
                    case QUESTION:
                        // For a question, parameters 0 and 1 are passed on as strings.
                        getInstance().getQuestion().manageQuestion(lastSignalReceived.getParams().get(0).getValue().toString(), lastSignalReceived.getParams().get(1).getValue().toString());
                        break;
                    case DEVICE_NOTIFICATION:
                        // The device list needs the whole signal, because it reads several
                        // parameter positions itself.
                        getInstance().getListSelection().manageListSelection(this.lastSignalReceived);
                }
            } catch (ServerException e) {
                e.handle();
            }
        }
    }

    @Override
    public void onValid() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onDismiss() {
        // Mirrors onOpen, so the server sees YES while a dialog is up and NO after it closes.
        ApiManager.getInstance().sendClientSignal(ClientEventType.DIALOG_SHOWN, ClientState.NO);
    }

    @Override
    public void onOpen() {
        ApiManager.getInstance().sendClientSignal(ClientEventType.DIALOG_SHOWN, ClientState.YES);
    }


}
