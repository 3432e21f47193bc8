/*
 * Builds and shows an Android dialog that lists devices from a MessageSignal. Each
 * ChangeDeviceInfo becomes one row, styled by its claim state, with LED images for online state
 * and claim state. Tapping or clicking a row sends its position to
 * CashRecycler.dialogChangeDeviceSelect and dismisses the dialog. manageListSelection is the entry
 * point: it stores the signal, then on the UI thread builds the dialog once (constructDialog, then
 * createContentLayout), shows it through instantiate, and fills the scroll area through
 * loadListView. The container and label fields are created by the layout step and reused by every
 * later fill, so the layout step must run first.
 */
package fr.selranor.api.delegates.dialog;

import fr.renvovex.android.libraries.event.AndroidClickHandler;
import fr.renvovex.android.libraries.exceptions.AndroidError;
import fr.renvovex.android.libraries.exceptions.AndroidException;
import fr.renvovex.android.libraries.model.AbstractCustomDialog;
import fr.renvovex.android.libraries.model.DialogVisibility;
import fr.renvovex.android.libraries.model.Dimension;
import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.android.libraries.utils.AndroidLed;
import fr.renvovex.core.logs.Log;
import fr.renvovex.widgets.shared.MessageApp;
import fr.selranor.api.ApiManager;
import fr.selranor.api.exceptions.RenvoVexError;
import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.signal.DialogNotification;
import fr.selranor.api.signal.MessageSignal;
import fr.selranor.generated.CashRecycler;
import fr.selranor.generated.enumeration.ClaimState;
import fr.selranor.generated.enumeration.EventStateType;
import fr.selranor.generated.structure.ChangeDeviceInfo;

import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class ListSelection extends AbstractCustomDialog implements AndroidClickHandler {

    /**
     * Root vertical container. It is created by constructDialog, or by createContentLayout when it
     * is missing, and becomes the dialog body.
     */
    private Object mainContainer;
    /**
     * Holds one child per device row. It is recreated on each layout build and cleared before each
     * list load.
     */
    private Object scrollContainer;
    private Object availableCashMachineLabel;
    private Object titleLabel;
    /**
     * Set by manageListSelection before any UI work. createContentLayout and getCurrentIndex read
     * it.
     */
    private MessageSignal signal = null;
    private JFrame frameForDesktop = null;
    /**
     * Desktop Swing dialog, set only through setDialog and disposed by forceClose.
     */
    private JDialog jdialog;

    @Override
    protected void doOnShown() {
    }

    @Override
    public void open(Dimension dimension) {

    }
    
    /**
     * Assembles the body first, then wraps it in a dialog with cancel and validate buttons.
     * Reflection failures are reported with the exception class, message and cause; anything else
     * is reported as a bad context.
     */
    private void constructDialog() throws ServerException {
        try {
            mainContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
            createContentLayout();
            setDialog(AndroidBuilder.dialogs.getDialog(MessageApp.BTN_CANCEL.toString(), MessageApp.BTN_VALIDATE.toString(), mainContainer));

        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
            throw new ServerException(RenvoVexError.DIALOG_ANDROID_EXCEPTION.withExtraMessage(e.getClass().getName() + " : " + e.getMessage() + " " + String.valueOf(e.getCause())));
        } catch (Exception e) {
            throw new ServerException(RenvoVexError.DIALOG_ANDROID_EXCEPTION.withExtraMessage(" bad context => " + e.getMessage()));
        }
    }

    @SuppressWarnings("Duplicates")
    public void createContentLayout() throws ServerException {
        // With no stored signal this leaves mainContainer untouched. The layout is therefore only
        // built meaningfully after manageListSelection has set the signal.
        if (this.signal != null) {
            try {
                // Normally constructDialog has already created the container; this branch covers
                // direct calls.
                if (mainContainer == null) {
                    mainContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
                }

                // Clearing first keeps a rebuild from stacking a second copy of every section
                // under the root.
                AndroidBuilder.layouts.clearViews(mainContainer);

                Object topContainer = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
                AndroidBuilder.layouts.adjustSize(topContainer, -1, 40);

                Object bottomContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
                Object bottomTopContainer = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
                AndroidBuilder.layouts.adjustSize(bottomContainer, -1, 75);

                Object bottomBottomContainer = AndroidBuilder.widgets.getScrollView(60f);
                scrollContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");

                AndroidBuilder.layouts.adjustSize(scrollContainer, -1, -2);

                // The title comes from parameter 3 of the signal's type. loadListView later
                // overwrites the label's text from the signal's own parameters.
                String title = signal.getType().getParams().get(3).getValue().toString();
                // Encodes the title with the platform default charset, then decodes the bytes as
                // UTF-8.
                titleLabel = AndroidBuilder.widgets.getLabel(new String(title.getBytes(), StandardCharsets.UTF_8));
                AndroidBuilder.widgets.setTextSize(titleLabel, 16);

                availableCashMachineLabel = AndroidBuilder.widgets.getLabel("Automates disponibles : ");
                AndroidBuilder.layouts.setGravity(availableCashMachineLabel, "CENTER");
                AndroidBuilder.layouts.adjustSize(availableCashMachineLabel, -1, 30);

                // This label and the switch below sit in bottomTopContainer, which is hidden just
                // after. Only the available-machines label shows in that section.
                Object changeLabel = AndroidBuilder.widgets.getLabel("Changement Permanent : ");
                Object changeButton = AndroidBuilder.getAndroidInstanceForClass("android.widget.Switch");
                AndroidBuilder.layouts.adjustSize(changeButton, -2, -2);
                // 8 = View.GONE
                AndroidBuilder.views.setVisibility(bottomTopContainer, 8);

                AndroidBuilder.views.addView(topContainer, titleLabel);
                AndroidBuilder.views.addView(bottomContainer, bottomTopContainer);
                AndroidBuilder.views.addView(bottomContainer, availableCashMachineLabel);
                AndroidBuilder.views.addView(bottomTopContainer, changeLabel);
                AndroidBuilder.views.addView(bottomTopContainer, changeButton);
                AndroidBuilder.views.addView(bottomBottomContainer, scrollContainer);

                // The order of these three calls fixes the vertical order: title, then the label
                // section, then the scrolling device list.
                AndroidBuilder.views.addView(mainContainer, topContainer);
                AndroidBuilder.views.addView(mainContainer, bottomContainer);
                AndroidBuilder.views.addView(mainContainer, bottomBottomContainer);
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
                throw new ServerException(RenvoVexError.DIALOG_ANDROID_EXCEPTION.withExtraMessage(e.getMessage()));
            } catch (Exception e) {
                throw new ServerException(RenvoVexError.DIALOG_ANDROID_EXCEPTION.withExtraMessage(" bad context => " + e.getMessage()));
            }
        }
    }

    @SuppressWarnings("Duplicates")
    public void manageListSelection(MessageSignal signal) throws ServerException {

        // In no-GUI mode the signal is not even stored, so a later call starts from the previous
        // state.
        if (ApiManager.getInstance().getControlPanel().getPanelProperties().hasNoGuiMode()) return;

        // Any open notification is closed before the list is shown.
        DialogDelegate.getInstance().getNotification().dismiss();
        // Stored before the UI-thread work because createContentLayout, loadListView's caller and
        // getCurrentIndex all read this field.
        this.signal = signal;

        try {

            // Exceptions thrown inside the lambda are logged or handled on the UI thread and never
            // reach the caller. The outer catches only cover failure to schedule the work.
            AndroidBuilder.runOnUiThread(() -> {
                try {
                    // The dialog is built once. Later calls reuse it and only refresh the label
                    // text, the title and the rows.
                    if (getDialog() == null) {
                        constructDialog();
                    }
                    // instantiate registers the click handler and shows the dialog before the rows
                    // are added; loadListView fills the already visible scroll area.
                    instantiate();
                    AndroidBuilder.widgets.setText(availableCashMachineLabel, "Automates disponibles : ");
                    loadListView(signal);
                } catch (IllegalArgumentException e) {
                    Log.error("ANDROID EXCEPTION : UI Thread : " + e.getMessage(), e);
                } catch (ServerException e) {
                    Log.error("SERVER EXCEPTION :  ", e);
                    e.handle();
                } catch (AndroidException e) {
                    Log.error("ANDROID EXCEPTION :  ", e);
                    e.handle();
                } catch (Exception e) {
                    Log.error("ANDROID EXCEPTION : UI Thread : bad context => " + e.getMessage(), e);
                }
            });
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
            throw new ServerException(RenvoVexError.DIALOG_ANDROID_EXCEPTION.withExtraMessage(e.getMessage()));
        } catch (Exception e) {
            throw new ServerException(RenvoVexError.DIALOG_ANDROID_EXCEPTION.withExtraMessage(" bad context => " + e.getMessage()));
        }
    }

    private void instantiate() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {

        // Registers this object as the selection handler, so taps on the dialog reach performClick
        // and performSingleTapUp.
        AndroidBuilder.actions.manageSelectionImpl(getDialog(), true, this);
        AndroidBuilder.dialogs.showDialog(getDialog());

        // The DialogNotification only carries the flags: cancel allowed, validate not. Both button
        // setters receive the same DialogVisibility(true, false).
        DialogNotification dialogNotification = new DialogNotification();
        dialogNotification.setCanCancel(true);
        dialogNotification.setCanValid(false);
        AndroidBuilder.dialogs.setCancelButton(getDialog(), new DialogVisibility(dialogNotification.isCanCancel(), dialogNotification.isCanValid()));
        AndroidBuilder.dialogs.setValidationButton(getDialog(), new DialogVisibility(dialogNotification.isCanCancel(), dialogNotification.isCanValid()));
    }

    @SuppressWarnings("unchecked")
    private void loadListView(MessageSignal signal) throws ServerException, AndroidException {
        try {
            // Removes rows from a previous signal, because the dialog instance is reused between
            // calls.
            AndroidBuilder.layouts.clearViews(scrollContainer);

            // Unlike createContentLayout, this reads parameter 3 from the signal itself rather
            // than from its type.
            AndroidBuilder.widgets.setText(titleLabel, new String(signal.getParams().get(3).getValue().toString().getBytes(), StandardCharsets.UTF_8));

            // i is the row's position in the list and becomes the row's view id. For three devices
            // the ids are 0, 1 and 2, and tapping the third row sends 2 to
            // dialogChangeDeviceSelect.
            int i = 0;
            // Parameter 0 must be a list of ChangeDeviceInfo. A wrong type surfaces as
            // ClassCastException, which is rethrown as a ServerException.
            for (ChangeDeviceInfo changeDeviceInfo : (ArrayList<ChangeDeviceInfo>) signal.getParams().get(0).getValue()) {
                AndroidBuilder.views.addView(scrollContainer, getRowForDevice(changeDeviceInfo, i));
                i++;
            }

        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException | ClassCastException e) {
            throw new ServerException(RenvoVexError.DIALOG_ANDROID_EXCEPTION.withExtraMessage(e.getMessage()));
        }
    }


    @SuppressWarnings("Duplicates")
    private Object getRowForDevice(ChangeDeviceInfo changeDeviceInfo, int i) throws ServerException, AndroidException {

        try {
            Object row = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
            // The outer row is 170 high and wraps a 280 by 160 background. The difference leaves
            // spacing between stacked rows.
            AndroidBuilder.layouts.adjustSize(row, -1, 170);
            AndroidBuilder.views.setId(row, i);

            // Rows in the UNKNOWN claim state get no click handler, so they cannot be selected by
            // a click.
            if (!changeDeviceInfo.getClaim_state().equals(ClaimState.UNKNOWN))
                AndroidBuilder.actions.manageClick(row, this);

            Object rowBackground = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
            AndroidBuilder.layouts.adjustSize(rowBackground, 280, 160);

            applyColorBasedOnState(changeDeviceInfo, rowBackground);
            AndroidBuilder.views.addView(row, rowBackground);

            attachTitle(changeDeviceInfo, rowBackground);

            // A device whose start status is not ok shows only its start error message, with no
            // LED table or claim message.
            if (changeDeviceInfo.getStart_status().getOk()) {
                attachStateTable(changeDeviceInfo, rowBackground);
                attachMessage(changeDeviceInfo, rowBackground);
            } else {
                attachErrorMessage(changeDeviceInfo, rowBackground);
            }
            return row;
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException | InstantiationException | NoSuchFieldException e) {
            throw new ServerException(RenvoVexError.DIALOG_ANDROID_EXCEPTION.withExtraMessage(e.getMessage()));
        }
    }

    private void applyColorBasedOnState(ChangeDeviceInfo changeDeviceInfo, Object rowBackground) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {

        // Sets the fill for the four listed claim states. Any other state leaves the fill unset
        // here.
        switch (changeDeviceInfo.getClaim_state()) {
            case UNKNOWN:
                AndroidBuilder.views.setBackgroundColor(rowBackground, "0,0,0,20");
                break;
            case FREE:
                AndroidBuilder.views.setBackgroundColor(rowBackground, "0,255,0,30");
                break;
            case IN_USE_BY_MYSELF:
                AndroidBuilder.views.setBackgroundColor(rowBackground, "0,0,255,30");
                break;
            case IN_USE_BY_ANOTHER:
                AndroidBuilder.views.setBackgroundColor(rowBackground, "255,0,0,30");
                break;
        }

        // Padding is applied to every row, whatever its state.
        AndroidBuilder.layouts.setPadding(rowBackground, 20);

        // The cornered background is chosen in priority order. UNKNOWN wins even when the device
        // is the current one. The current device is matched by its own index field, not by its row
        // position, and receives a different outline argument from the other rows.
        if (changeDeviceInfo.getClaim_state().equals(ClaimState.UNKNOWN))
            AndroidBuilder.views.setBackgroundWithCorner(rowBackground, 15, "0,0,0,20", "0,0,0,20", 3);
        else if (changeDeviceInfo.getIndex() == getCurrentIndex())
            AndroidBuilder.views.setBackgroundWithCorner(rowBackground, 15, "0,0,0,0", "0,0,0,255", 3);
        else
            AndroidBuilder.views.setBackgroundWithCorner(rowBackground, 15, "0,0,0,0", "0,0,0,20", 3);
    }

    private void attachTitle(ChangeDeviceInfo changeDeviceInfo, Object rowBackground) throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException, ClassNotFoundException, AndroidException, NoSuchFieldException {

        // The device name is the row heading, in bold.
        Object header = AndroidBuilder.widgets.getLabel(changeDeviceInfo.getName());
        AndroidBuilder.layouts.setGravity(header, "CENTER");
        AndroidBuilder.layouts.adjustSize(header, -1, 30);
        AndroidBuilder.widgets.setTextSize(header, 16);
        // 1 = Typeface.BOLD
        AndroidBuilder.widgets.setTextStyle(header, 1);

        AndroidBuilder.views.addView(rowBackground, header);
    }

    private void attachStateTable(ChangeDeviceInfo changeDeviceInfo, Object rowBackground) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, InstantiationException, IllegalAccessException, NoSuchFieldException, AndroidException {

        // A full-width strip holds a 200-wide group of two 100-wide cells, placed side by side.
        Object table = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
        AndroidBuilder.layouts.adjustSize(table, -1, -2);

        Object cells = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
        AndroidBuilder.layouts.adjustSize(cells, 200, -2);

        Object tableCell1 = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
        AndroidBuilder.layouts.adjustSize(tableCell1, 100, -2);

        Object tableCell2 = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
        AndroidBuilder.layouts.adjustSize(tableCell2, 100, -2);

        Object readyLabel = AndroidBuilder.widgets.getLabel(" Pr\u00eat:");
        AndroidBuilder.layouts.setGravity(readyLabel, "CENTER");
        AndroidBuilder.views.addView(tableCell1, readyLabel);
        // The first cell shows the ready label with an LED chosen from the device's online state.
        AndroidBuilder.views.addView(tableCell1, new AndroidLed(30).getImage(getColor(changeDeviceInfo.getDevice_online_state())));

        // Converts the label to ISO-8859-1 bytes and decodes them as UTF-8 before display.
        Object availableLabel = AndroidBuilder.widgets.getLabel(new String(" Disponible:".getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        AndroidBuilder.layouts.setGravity(availableLabel, "CENTER");
        AndroidBuilder.views.addView(tableCell2, availableLabel);
        // The second cell's LED reflects the claim state, so it matches the row styling.
        AndroidBuilder.views.addView(tableCell2, new AndroidLed(30).getImage(getColor(changeDeviceInfo.getClaim_state())));

        // Nesting order: table holds cells, and cells holds both columns. Attaching the containers
        // before or after filling them gives the same tree.
        AndroidBuilder.views.addView(table, cells);
        AndroidBuilder.views.addView(cells, tableCell1);
        AndroidBuilder.views.addView(cells, tableCell2);

        AndroidBuilder.views.addView(rowBackground, table);
    }

    private void attachMessage(ChangeDeviceInfo changeDeviceInfo, Object rowBackground) throws InvocationTargetException, NoSuchMethodException, ClassNotFoundException, NoSuchFieldException, IllegalAccessException, InstantiationException, AndroidException {

        Object message;
        // The claim state message is shown only for devices whose start status is ok.
        message = AndroidBuilder.widgets.getLabel(changeDeviceInfo.getClaim_state_message());
        AndroidBuilder.layouts.setGravity(message, "CENTER");
        AndroidBuilder.layouts.adjustSize(message, 170, 65);
        AndroidBuilder.widgets.setTextSize(message, 12);
        // 2 = Typeface.ITALIC
        AndroidBuilder.widgets.setTextStyle(message, 2);

        AndroidBuilder.views.addView(rowBackground, message);
    }

    private void attachErrorMessage(ChangeDeviceInfo changeDeviceInfo, Object rowBackground) throws InvocationTargetException, NoSuchMethodException, ClassNotFoundException, NoSuchFieldException, IllegalAccessException, InstantiationException, AndroidException {

        Object message;
        // Shows the start status message in a taller box (100 instead of 65), using the same
        // italic style value as attachMessage.
        message = AndroidBuilder.widgets.getLabel(changeDeviceInfo.getStart_status().getMessage());
        AndroidBuilder.layouts.setGravity(message, "CENTER");
        AndroidBuilder.layouts.adjustSize(message, 170, 100);
        AndroidBuilder.widgets.setTextSize(message, 12);
        AndroidBuilder.widgets.setTextStyle(message, 2);

        AndroidBuilder.views.addView(rowBackground, message);
    }

    @SuppressWarnings("unchecked")
    private int getCurrentIndex() {
        // Reads parameter 2 of the signal's type and clamps anything not positive to 0. A value of
        // -1 gives 0, and 3 stays 3. A non-Integer value fails the cast.
        return (int) signal.getType().getParams().get(2).getValue() > 0 ? (int) signal.getType().getParams().get(2).getValue() : 0;
    }

    /**
     * Selects the device of the clicked row and closes the dialog
     * @param view the clicked view
     * @throws AndroidException
     */
    @Override
    public void performClick(Object view) throws AndroidException {
        try {
            // The view id is the row position set in getRowForDevice. dismiss runs only if the
            // selection call succeeds.
            new CashRecycler().dialogChangeDeviceSelect(AndroidBuilder.views.getId(view));
            dismiss();
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException | InterruptedException | ServerException e) {
            // Every failure, including an interrupted wait, is rethrown as an INVALID_ACTIVITY
            // AndroidException.
            throw new AndroidException(AndroidError.INVALID_ACTIVITY.withExtraMessage(e.getMessage()));
        }
    }

    @Override
    public void performSwipeLeft(Object view) {
        // Ignored
    }

    @Override
    public void performSwipeRight(Object view) {
        // Ignored
    }

    /**
     * Selects the device of the tapped row and closes the dialog
     * @param event the up event
     * @param previousEvent the previous event
     * @throws AndroidException
     */
    @Override
    public void performSingleTapUp(Object event, Object previousEvent) throws AndroidException {
        try {
            // Same path as performClick, but the id is read from the tap event object.
            new CashRecycler().dialogChangeDeviceSelect(AndroidBuilder.views.getId(event));
            dismiss();
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException | InterruptedException | ServerException e) {
            throw new AndroidException(AndroidError.INVALID_ACTIVITY.withExtraMessage(e.getMessage()));
        }
    }

    private String getColor(Object object) {

        // Maps a state enum to an LED image path. Values not listed fall back to the purple LED.
        // Any other object, including null, yields an empty string.
        if (object instanceof ClaimState) {
            switch ((ClaimState) object) {
                case FREE:
                    return "/leds/ledlightgreen.png";
                case IN_USE_BY_MYSELF:
                    return "/leds/ledlightblue.png";
                case IN_USE_BY_ANOTHER:
                    return "/leds/ledred.png";
                default:
                    return "/leds/ledpurple.png";
            }
        } else if (object instanceof EventStateType) {
            // For online state, NO, PARTIALLY and YES map to the red, yellow and light green LEDs.
            switch ((EventStateType) object) {
                case NO:
                    return "/leds/ledred.png";
                case PARTIALLY:
                    return "/leds/ledyellow.png";
                case YES:
                    return "/leds/ledlightgreen.png";
                default:
                    return "/leds/ledpurple.png";
            }
        } else
            return "";
    }

    public void doOnValid() {
        CashRecycler cashRecycler = new CashRecycler();
        // No validation is sent while the API is offline.
        if (!ApiManager.getInstance().isOffline()) {
            try {
                // A negative answer is only logged. The dialog stays as it is and no exception is
                // raised.
                if (!cashRecycler.dialogValid().isValid())
                    Log.error("Error on validate list selection ");
            } catch (ServerException e) {
                e.handle();
            } catch (InterruptedException e) {
                // Do nothing.
            }
        }
    }

    @Override
    public void updateDialog() {
    }

    public void forceClose() {
        // Only the desktop Swing dialog is disposed. When setDialog was never called, nothing
        // happens.
        if (jdialog != null) {
            jdialog.dispose();
        }
    }

    public JFrame getFrameForDesktop() {
        return frameForDesktop;
    }

    public void setFrameForDesktop(JFrame frameForDesktop) {
        this.frameForDesktop = frameForDesktop;
        // Logs the frame at trace level so its assignment can be followed.
        Log.trace("Frame from Destktop " + getFrameForDesktop());
    }

    public void setDialog(JDialog jdialog) {
        this.jdialog = jdialog;
    }

}
