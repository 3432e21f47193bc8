package fr.renvovex.android.libraries.model;

import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.android.libraries.utils.AndroidSize;
import fr.renvovex.core.logs.Log;

import java.lang.reflect.InvocationTargetException;

/**
 *
 *
 * The place to share all your modal and non modal dialogs
 *
 */
public abstract class AbstractCustomDialog {

    /**
     * Kept as Object and handed to the reflective helpers in AndroidBuilder.
     */
    private Object alertDialogInstance;
    private DialogObserver dialogObserver;

    // status management
    private volatile boolean shown = false; // the dialog is shown or not
    private boolean opening = false; // the dialog is opening or not
    private boolean opened = false; // the dialog is opened or not

    protected boolean singleButtonMode = false;
    // dp Value of screen size
    protected AndroidSize deviceSize = new AndroidSize();
    protected int baseWidth = 0;
    protected final int naturalSpace = 20;
    protected int smallHeightLandscapeSpace = 0;

    /**
     * Example: 411 dp wide gives a baseWidth of 391. 800 dp wide gives 780, which is capped to
     * 700. A height under 400 dp (landscape phones) sets an extra 40 dp of space.
     */
    protected void setBaseWidth(Dimension pScreenSize) {
        // compute usable screen size :  total size minus margin ( 10 px for left and Right side )
        baseWidth = (int) deviceSize.getWidthInDp() - naturalSpace;
        // cap the width on wide screens
        if (deviceSize.getWidthInDp() > 750 && baseWidth > 700) {
            baseWidth = 700;
        }
        if (deviceSize.getHeightInDp() < 400) {
            smallHeightLandscapeSpace = 2 * naturalSpace;
        }
    }

    public synchronized Object getDialog() {
        return alertDialogInstance;
    }

    /**
     * Clearing the dialog also resets shown, opening and opened through setShown(false).
     */
    protected synchronized void setDialog(Object pDialog) {
        if (pDialog == null) {
            setShown(false);
        }
        this.alertDialogInstance = pDialog;
    }

    // this is the way to over write behaviour when the dialog is shown
    protected abstract void doOnShown();

    public boolean isShown() {
        return shown;
    }

    /**
     * Showing also marks the dialog opened, so the observer's onOpen fires before doOnShown runs.
     */
    public void setShown(boolean pIsShown) {
        shown = pIsShown;

        if (pIsShown) {
            setOpened(true);
            doOnShown(); // call the overwritten function
        } else {
            setOpening(false);
            setOpened(false);
        }
    }

    protected boolean isOpening() {
        return opening;
    }

    protected void setOpening(boolean isOpen) {
        this.opening = isOpen;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean pIsOpen) {
        this.opened = pIsOpen;
        if (pIsOpen) {
            if (dialogObserver != null) {
                dialogObserver.onOpen();
            }
        }
    }

    /**
     * Does nothing when no dialog is held. onDismiss fires only after the reference is cleared,
     * and not at all if the reflective dismissal throws.
     */
    public void dismiss() {
        try {
            if (getDialog() != null) {
                AndroidBuilder.dialogs.dismissDialog(getDialog());
                setOpened(false);
                setDialog(null);
                if (dialogObserver != null) {
                    dialogObserver.onDismiss();
                }
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            Log.error("reflection error on closing window ", e);
        }
    }

    public  abstract void open(Dimension pScreenSizeSize);

    public abstract void updateDialog();

    /**
     * enableValidButton : enable or disable the valid button
     *
     * @param pState boolean true or false
     *
     * this property is propagated as button object state.
     */
    public void enableValidButton(boolean pState) {
        // Runs on its own thread because it polls isShown() every 100 ms until it is true. An
        // interrupt is logged and polling continues. The enable change itself is posted to the UI
        // thread.
        Thread waitingThread = new Thread(() -> {
            // is the popup really shown ? 
            // else wait for it
            while (!isShown()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    Log.warn("THEAD WAITING FOR DIALOG TO BE SHOWN HAS BEEN INTERRUPTED !!! ");
                }
            }
            // here : the Dialog is shown , we can play with button property
            try {
                // When invertButtonOrder is true, the valid button sits in the negative slot.
                Object button;
                // -2 is the negative button, -1 the positive one
                if (AndroidBuilder.invertButtonOrder) {
                    button = AndroidBuilder.widgets.getButton(getDialog(), -2);
                } else {
                    button = AndroidBuilder.widgets.getButton(getDialog(), -1);
                }
                if (button != null) {
                    AndroidBuilder.runOnUiThread(() -> {
                        try {
                            AndroidBuilder.widgets.setEnabled(button, pState);
                        } catch (Exception ex) {
                            Log.error("EXCEPTION ON VALID BUTTON AVAILABILITY : " + ex.getMessage(), ex);
                        }
                    });
                }
            } catch (Exception e) {
                Log.error("EXCEPTION ON VALID BUTTON AVAILABILITY : " + e.getMessage(), e);
            }
        });
        waitingThread.start();
    }

    public void setSingleButtonMode(boolean pMode) {
        singleButtonMode = pMode;
    }

    public void setDialogObserver(DialogObserver pDialogObserver) {
        dialogObserver = pDialogObserver;
    }

    public DialogObserver getDialogObserver() {
        return dialogObserver;
    }

}
