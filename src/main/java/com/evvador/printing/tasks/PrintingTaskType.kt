/*
 * Names the integer codes for each kind of print job and maps a code to a text label for logging.
 * The codes are plain Int constants, so any Int can be passed where a print type is expected, and
 * unknown values are handled by getDescription's fallback.
 */
package com.evvador.printing.tasks

/**
 * Print types
 */
object PrintingTaskType {
    /**
     * TEST is the only negative code.
     */
    const val TEST = -1
    const val TICKET = 0
    const val PREPARE = 1
    /**
     * Value 23 sits out of numeric order among the constants; codes are matched by value only, so
     * their position here does not matter.
     */
    const val PREPARE_REPRINT = 23
    const val JUSTIFICATIF = 2
    const val CASH_DRAWER = 3
    const val CASH_FLOW_REPORT = 4
    const val CASH_FLOW_EDIT = 5
    const val ASSET = 6
    const val ADVANCE_PAYMENT = 7
    const val ACCOUNT_BALANCE = 8
    const val ORDER = 9
    const val INVOICE = 10
    const val FLASH_INFO = 12
    const val STATE_STOCK = 13
    const val TOP_PRODUCTS = 14
    const val DIARY_SALES = 15
    const val RECLAM = 16
    const val KITCHEN_MESSAGE = 17
    const val TICKET_NO_PRICE = 18
    const val LETTERING = 19
    const val ORDER_DETAIL = 20
    const val BOOKING = 21
    const val CB_RECEIPT = 22
    const val ORDER_KITCHEN = 24
    const val GIFT_CHECK = 25
    const val BARCODE = 26
    const val CONTREMARQUE = 27
    const val ACCOUNT_STATEMENT = 28
    const val WAITING_NOTE = 29
    
    @JvmStatic
    fun getDescription(what: Int): String {
        return when (what) {
            TEST                -> "Test"
            TICKET              -> "Ticket"
            PREPARE             -> "Prepare"
            JUSTIFICATIF        -> "Justificatif"
            CASH_DRAWER         -> "Cash_Drawer"
            CASH_FLOW_REPORT    -> "CASH_FLOW_REPORT"
            CASH_FLOW_EDIT      -> "CASH_FLOW_EDIT"
            ASSET               -> "ASSET"
            ADVANCE_PAYMENT     -> "ADVANCE_PAYMENT"
            ACCOUNT_BALANCE     -> "ACCOUNT_BALANCE"
            INVOICE             -> "INVOICE"
            ORDER               -> "ORDER"
            FLASH_INFO          -> "FLASH_INFO"
            STATE_STOCK         -> "STATE_STOCK"
            TOP_PRODUCTS        -> "TOP_PRODUCTS"
            DIARY_SALES         -> "DIARY_SALES"
            RECLAM              -> "RECLAM"
            KITCHEN_MESSAGE     -> "KITCHEN_MESSAGE"
            TICKET_NO_PRICE     -> "TICKET_NO_PRICE"
            LETTERING           -> "LETTERING"
            ORDER_DETAIL        -> "ORDER_DETAIL"
            BOOKING             -> "BOOKING"
            CB_RECEIPT          -> "CB_RECEIPT"
            PREPARE_REPRINT     -> "PREPARE_REPRINT"
            ORDER_KITCHEN       -> "ORDER_KITCHEN"
            GIFT_CHECK          -> "GIFT_CHECK"
            BARCODE             -> "BARCODE"
            CONTREMARQUE        -> "CONTREMARQUE"
            ACCOUNT_STATEMENT   -> "ACCOUNT_STATEMENT"
            WAITING_NOTE        -> "WAITING_NOTE"
            else -> ""
        }
    }
}
