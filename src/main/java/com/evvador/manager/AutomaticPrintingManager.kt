/*
 * Decides which print jobs to start after a ticket is processed. Every job starts the print
 * service through PrintServiceManager, and its work runs in the listener once the service is
 * available. Opening the cash drawer does not depend on the other jobs. At most one of the
 * note/ticket/contremarque branches runs, and the kitchen preparation block is checked on its own
 * after that. ctx is non-null asserted wherever a job starts, so callers must pass a context
 * whenever any job will run.
 */
package com.evvador.manager

import android.content.Context

import com.evvador.datas.NoteTicket
import com.evvador.datas.SaleMethod
import com.evvador.datas.account.MerchantAccount
import com.evvador.datas.country.CountrySpecification
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.printing.DeviceType
import com.evvador.printing.manager.PrintServiceManager
import com.evvador.printing.tasks.PrintingTaskType
import com.evvador.service.PrintService
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.evvador.utility.SnackBarWrapper

object AutomaticPrintingManager {

    const val TAG = "AutomaticPrintingManager"
    fun execute(
        ctx: Context?,
        ticketToEdit: NoteTicket,
        cashExpress: Boolean,
        cashDrawer: Boolean,
        quantity: Int,
        printPrepare: Boolean
    ) {

        Debug.d(TAG, "execute is called")
        Debug.d(TAG, "cashExpress / $cashExpress")
        Debug.d(TAG, "cashDrawer / $cashDrawer")
        Debug.d(TAG, "quantity / $quantity")
        Debug.d(TAG, "getLevel / ${ticketToEdit.level}")

        // The invoice snackbar id is recorded only for tickets above PAYABLE when a Ticket-type
        // printer exists.
        if (ticketToEdit.level > NoteTicket.PAYABLE && MyApplication.getInstance().database.printerHelper.havePrinter(DeviceType.Ticket)) {
            Debug.d(TAG, "SnackBarWrapper.SNACKBAR_INVOICE = ${ticketToEdit.idTicket}")
            SnackBarWrapper.SNACKBAR_INVOICE = ticketToEdit.idTicket
        }

        //region Envoi des demandes d'impression ------------------------------------------------------------------------------------------------------------
        if (cashDrawer) {
            // The drawer job runs whatever the ticket level, and alongside any print job below.
            PrintServiceManager.getInstance().startService(ctx!!.applicationContext, object: PrintServiceManager.MyServiceListener {
                override fun onServiceResult(printService: PrintService) {
                    printService.cashDrawerAutomatic()
                }
            })
        }

        // The first condition that matches in this chain wins. For example, a ticket above PAYABLE
        // that has asset -99 and also a contremarque prints only the note or ticket, never the
        // contremarque.
        if (ticketToEdit.level > NoteTicket.PAYABLE && ticketToEdit.payments.hasAsset(-99)) {
            Debug.d(TAG, "hasAsset = true")
            PrintServiceManager.getInstance().startService(ctx!!.applicationContext, object: PrintServiceManager.MyServiceListener {
                override fun onServiceResult(printService: PrintService) {
                    printService.noteOrTicket(ticketToEdit)
                }
            })
        }
        else if (ticketToEdit.level > NoteTicket.PAYABLE && CountrySpecification.haveToPrintUpTo(ticketToEdit.dynamicTotalTTC)) {
            Debug.d(TAG, "haveToPrintUpTo = true")
            PrintServiceManager.getInstance().startService(ctx!!.applicationContext, object: PrintServiceManager.MyServiceListener {
                override fun onServiceResult(printService: PrintService) {
                    printService.noteOrTicket(ticketToEdit)
                }
            })
        }
        else if (LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PREFERENCE_PRINT_NOTE_AUTOMATIC, false)) {
            Debug.d(TAG, "PREFERENCE_PRINT_NOTE_AUTOMATIC = true")
            PrintServiceManager.getInstance().startService(ctx!!.applicationContext, object: PrintServiceManager.MyServiceListener {
                override fun onServiceResult(printService: PrintService) {
                    printService.noteOrTicket(ticketToEdit)
                }
            })
        }
        else if (cashExpress && LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PREFERENCE_PRINT_TICKET_AUTOMATIC, false)) {
            Debug.d(TAG, "PREFERENCE_PRINT_TICKET_AUTOMATIC = true")
            PrintServiceManager.getInstance().startService(ctx!!.applicationContext, object: PrintServiceManager.MyServiceListener {
                override fun onServiceResult(printService: PrintService) {
                    printService.noteOrTicket(ticketToEdit)
                }
            })
        }
        else if (ticketToEdit.level > NoteTicket.PAYABLE && ticketToEdit.hasContreMarque()) { // contre marque
            Debug.d(TAG, "hasContreMarque = true")
            PrintServiceManager.getInstance().startService(ctx!!.applicationContext, object: PrintServiceManager.MyServiceListener {
                override fun onServiceResult(printService: PrintService) {
                    printService.contremarque(ticketToEdit)
                }
            })
        }
        // Runs whatever happened in the chain above, but only when printPrepare is set and the
        // sale method's kitchen level is STANDARD_KITCHEN or LEVEL_KITCHEN.
        if (printPrepare && (ticketToEdit.saleMethod.getKitchenLevel() == SaleMethod.STANDARD_KITCHEN || ticketToEdit.saleMethod.getKitchenLevel() == SaleMethod.LEVEL_KITCHEN)) {
            if (LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PREFERENCE_PRINT_PREPARE_AUTOMATIC, false)) { // préparations
                PrintServiceManager.getInstance().startService(ctx!!.applicationContext, object: PrintServiceManager.MyServiceListener {
                    override fun onServiceResult(printService: PrintService) {
                        printService.prepare(PrintingTaskType.PREPARE, ticketToEdit)
                    }
                })
            }

            // Checked independently of the print preference, so both preparation jobs can start,
            // each through its own startService request.
            if (MerchantAccount.getInstance().hasKitchenDisplayOption()) {
                PrintServiceManager.getInstance().startService(ctx!!.applicationContext, object: PrintServiceManager.MyServiceListener {
                    override fun onServiceResult(printService: PrintService) {
                        // Uses the same PREPARE task type, but targets the service's
                        // kitchenDisplays instead of the default preparation output.
                        printService.prepare(PrintingTaskType.PREPARE, ticketToEdit, 1, printService.kitchenDisplays)
                    }
                })
            }
        }
    }
}
