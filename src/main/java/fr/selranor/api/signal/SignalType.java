package fr.selranor.api.signal;

import java.util.ArrayList;

/**
 * Signals of the server that open a dialog on the client. Each type holds the parameters of
 * its last signal.
 */
public enum SignalType {
    /**
     * A notification: its DialogNotification.
     */
    NOTIFICATION,
    /**
     * A question: its title and its text.
     */
    QUESTION,
    /**
     * A choice of cash recycler: the ChangeDeviceInfo list, whether the choice is always asked,
     * the current device's index and the title.
     */
    DEVICE_NOTIFICATION;

    private ArrayList<SignalParam> params = new ArrayList<>();

    public ArrayList<SignalParam> getParams() {
        return params;
    }

    void setParams(ArrayList<SignalParam> params) {
        this.params = params;
    }
}
