/*
 * Each constant pairs a numeric event code with a string resource id for its title. The 26 codes
 * run from 1010 to 1260 in steps of ten, one per constant, so they are unique within this enum.
 */
package com.nf_525.tracing;

import com.evvador.R;

/**
 * Audit events of the application outside the fiscal journal; they go to the custom events
 * table only. Codes follow on from NF525_Events so the two never share one.
 */
public enum CustomEvents {
    /**
     * 1010 is above NF525_Events' highest code, 270, so the two ranges cannot overlap.
     */
    SERVICE_OPEN(1010, R.string.open_service),
    SERVICE_CLOSE(1020, R.string.close_service),
    LOGIN_OPERATOR(1030, R.string.log_in),
    LOGIN_OPERATOR_FORCE(1040, R.string.force),
    ITEM_DISCOUNT(1050, R.string.discount),
    ITEM_CANCEL_FREE(1060, R.string.cancel_free),
    ITEM_SPLIT_PAYER(1070, R.string.split_note_per_payer),
    DETAIL_PRICE_EDIT(1080, R.string.change_price),
    SPLIT_NOTE(1090, R.string.split_note),
    TRANSFER_NOTE(1100, R.string.transfer),
    HOTEL_TRANSFER(1110, R.string.transfer_note_to_pms),
    PRINT_TICKET(1120, R.string.print),
    TICKET_GIFT(1130, R.string.ticket),
    GIFT_CHECK_EDIT(1140, R.string.gift_card),
    ACCOUNT_CLIENT(1150, R.string.client_account),
    ADD_ADVANCE_PAYMENT(1160, R.string.audit_add_advance_payment),
    CANCEL_ADVANCE_PAYMENT(1170, R.string.audit_remove_advance_payment),
    CASH_DRAWER_MANUAL(1180, R.string.cash_drawer),
    CASH_OVERFLOW_MOVEMENT(1190, R.string.audit_cash_overflow),
    CASH_RECYCLER(1200, R.string.cash_recycler),
    TPE_LINK(1210, R.string.terminal_link_activated),
    MULTIPOS_SERVER_START(1220, R.string.multipos),
    MULTIPOS_SERVER_STOP(1230, R.string.multipos_destroying),
    MULTIPOS_CLIENT_START(1240, R.string.connection_multipos),
    RAM_GESTION(1250, R.string.warning),
    TRACE_LOG(1260, R.string.information);

    /**
     * The number to keep for the event. Unlike ordinal(), it does not change when constants are
     * reordered, and a new constant needs a code not used in either enum.
     */
    private final int code;
    /**
     * A resource id, not text; the caller resolves it against the app's resources.
     */
    private final int title;

    CustomEvents(int code, int title) {
        this.code = code;
        this.title = title;
    }

    public int getCode() {
        return code;
    }

    /**
     * A string resource id.
     */
    public int getTitle() {
        return title;
    }
}
