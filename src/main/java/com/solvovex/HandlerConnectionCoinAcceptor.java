/*
 * Turns the machine's Messages into calls on the abstract methods, chosen by code. Every message
 * is marked handled. Codes this switch does not name reach success only when their payload is null
 * or text.
 */
package com.solvovex;

import android.os.Bundle;
import android.os.Message;

import com.solvovex.utility.cash.Stacker;

import java.util.List;

/**
 * A listener of the machine outside payments: failures, states, ends of operations and the
 * stackers once some run low or fail.
 */
public abstract class HandlerConnectionCoinAcceptor implements HandlerCoinAcceptor {

    public abstract void success(String textSucces);

    public abstract void error(int errorNumber, String errorInfo);

    public abstract void status(String status);

    public abstract void finishTransaction(String text);

    public abstract void inventoryStatus(List<Stacker> inventoryList);

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case ERROR:
                Bundle error = (Bundle) msg.obj;
                error(error.getInt("TypeError"), error.getString("TypeErrorMessage"));
                break;
            case STATUS:
                status(String.valueOf(msg.obj));
                break;
            case PAID:
                // PAID passes on only the msg text; the amounts in its Bundle are not read here.
                finishTransaction(((Bundle) msg.obj).getString("msg"));
                break;
            case CANCELLED:
                finishTransaction(String.valueOf(msg.obj));
                break;
            case INVENTORY:
                List<Stacker> stackers = ((Bundle) msg.obj).getParcelableArrayList("listDenomination");
                // inventoryStatus is called at most once per INVENTORY message, with the whole
                // list, and only when at least one stacker is low or has failed.
                for (Stacker stacker : stackers) {
                    if (stacker.isLow() || stacker.getHasErrorOccur()) {
                        inventoryStatus(stackers);
                        break;
                    }
                }
                break;
            default:
                // CONNECTED and RELEASED arrive here; INCOMPLETE, whose payload is a Bundle, is
                // dropped.
                if (msg.obj == null || msg.obj instanceof String) {
                    success(msg.obj == null ? "" : (String) msg.obj);
                }
        }
        return true;
    }
}
