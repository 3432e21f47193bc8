package fr.selranor.api.signal;

import java.util.ArrayList;

/**
 * A signal of the server asking the client to show a dialog.
 */
public class MessageSignal {

    private final SignalType type;
    private final ArrayList<SignalParam> params;

    public MessageSignal(SignalType type, ArrayList<SignalParam> params) {
        this.type = type;
        this.params = params;
        type.setParams(params);
    }

    public SignalType getType() {
        return type;
    }

    public ArrayList<SignalParam> getParams() {
        return params;
    }
}
