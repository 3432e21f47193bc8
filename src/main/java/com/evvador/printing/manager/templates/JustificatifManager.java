/*
 * Prints every justificatif attached to a note ticket, one after another, through the inherited
 * printJustificatif, which gets both the ticket and the justificatif.
 */
package com.evvador.printing.manager.templates;

import android.content.Context;

import com.evvador.datas.NoteTicket;
import com.evvador.printing.manager.PrinterManager;
import com.evvador.printing.model.Justificatif;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.utility.Debug;

public class JustificatifManager extends PrinterManager {

    // region Constructor
    public JustificatifManager(Context ctx, PrintingTask printingTask) {
        super(ctx, printingTask);
        Debug.d("PrinterManager", "JustificatifManager is called");
    }
    // endregion

    public void print(NoteTicket ticket) {
        // An empty list returns before any printer output, so nothing at all is produced for that
        // ticket.
        if(ticket.getJustificatifs().isEmpty())
            return;
        
        for(Justificatif justificatif : ticket.getJustificatifs())
            printJustificatif(ticket, justificatif);
    }
}
