package com.lornerex.dialog;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.lornerex.BR;

/**
 * What the transaction dialog shows: the terminal's message, whether the flow timed out, and
 * whether a question of the terminal is asked (action). Cancel asks the terminal to abort.
 */
public class DialogTransactionBind extends BaseObservable {
    private final Runnable abort;
    private String message;
    private boolean timeout;
    private boolean action;

    public DialogTransactionBind(Runnable abort) {
        this.abort = abort;
    }

    @Bindable
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
        notifyPropertyChanged(BR.message);
    }

    @Bindable
    public boolean isTimeout() {
        return timeout;
    }

    public void setTimeout(boolean timeout) {
        this.timeout = timeout;
        notifyPropertyChanged(BR.timeout);
    }

    @Bindable
    public boolean isAction() {
        return action;
    }

    public void setAction(boolean action) {
        this.action = action;
        notifyPropertyChanged(BR.action);
    }

    public void abortRequest() {
        abort.run();
    }
}
