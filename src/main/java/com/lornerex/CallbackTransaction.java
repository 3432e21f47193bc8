package com.lornerex;

import android.os.Handler;

import GALTADEX.OPI.FlowManager;

/**
 * What receives a transaction's events: every kind of device request of the terminal (through
 * FlowManager's listeners, on the flow's thread) and the results ControllerLorneRex sends as
 * Handler messages.
 */
public interface CallbackTransaction extends FlowManager.CashierDisplayListener, FlowManager.CustomerDisplayListener,
        FlowManager.AbortRequestListener, FlowManager.DeliveryBoxListener, FlowManager.FlowEndedListener,
        FlowManager.PrinterListener, FlowManager.UnknownListener, FlowManager.EJournalListener,
        FlowManager.JournalPrinterListener, Handler.Callback {
}
