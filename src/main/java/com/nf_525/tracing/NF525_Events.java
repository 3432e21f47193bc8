/*
 * Each constant carries a numeric code, a string resource id for its title and a canPurge flag.
 * The 27 codes run from 10 to 270 in steps of ten, one per constant, which keeps them below
 * CustomEvents' range starting at 1010. Only the last five constants, AUDIT_ONLINE_MODE through
 * AUDIT_CHANGE_TABLE, have canPurge set to true.
 */
package com.nf_525.tracing;

import com.evvador.R;

/**
 * Events of the fiscal journal (JET). Each has a code, unique among these and CustomEvents, and
 * a title. Events that may be purged are kept in the custom events table only.
 */
public enum NF525_Events {
    AUDIT_INITILIZATION_DATA(10, R.string.audit_initialization_data, false),
    AUDIT_SOFTWARE_VERSION(20, R.string.update_version, false),
    AUDIT_EVOLUTION_CONFORMITY(30, R.string.audit_evolution_conformity, false),
    AUDIT_TERMINAL_START(40, R.string.audit_terminal_start, false),
    AUDIT_TERMINAL_CLOSE(50, R.string.audit_terminal_close, false),
    AUDIT_USER_HABILITATION(60, R.string.audit_user_habilitation, false),
    AUDIT_MAINTENANCE(70, R.string.audit_maintenance, false),
    AUDIT_CHANGE_ASSUJETTI(80, R.string.audit_change_assujetti_system, false),
    AUDIT_CHANGE_EXERCICE(90, R.string.audit_change_exercice, false),
    AUDIT_PERIOD_CLOSING(100, R.string.audit_close_period, false),
    AUDIT_ARCHIVE_PERIOD(110, R.string.audit_archive_period, false),
    AUDIT_ARCHIVE_EXERCICE(120, R.string.audit_archive_exercice, false),
    AUDIT_DATA_EXPORT(130, R.string.audit_data_export, false),
    AUDIT_FISCAL_CONTROL(140, R.string.audit_fiscal_control, false),
    AUDIT_RESET(150, R.string.audit_reset, false),
    AUDIT_RESET_JET(160, R.string.audit_reset_jet, false),
    AUDIT_DUPLICATA(170, R.string.audit_duplicata, false),
    AUDIT_REVERSE_TICKET(180, R.string.audit_reverse_ticket, false),
    AUDIT_ITEM_RETURN(190, R.string.exchange_item, false),
    AUDIT_ITEM_FREE(200, R.string.free, false),
    AUDIT_CHANGE_PAYMENT(210, R.string.edit_payment, false),
    AUDIT_ABANDONMENT_NOTE(220, R.string.delete, false),
    /**
     * From here to the end, canPurge is true, covering codes 230 to 270.
     */
    AUDIT_ONLINE_MODE(230, R.string.audit_online_mode, true),
    AUDIT_OFFLINE_MODE(240, R.string.audit_offline_mode, true),
    AUDIT_UNVAILABLE_PRINTER(250, R.string.audit_unvailable_printer, true),
    AUDIT_NOT_PRINTING_NOTE(260, R.string.not_print, true),
    AUDIT_CHANGE_TABLE(270, R.string.change_table, true);

    /**
     * The number to persist for the event type. Unlike ordinal(), it stays the same when constants
     * are reordered, and a new constant needs a code not used by either enum.
     */
    private final int code;
    private final int title;
    /**
     * false for codes 10 to 220 and true for codes 230 to 270. The flag is fixed in each
     * constant's declaration and cannot change at run time.
     */
    private final boolean canPurge;

    NF525_Events(int code, int title, boolean canPurge) {
        this.code = code;
        this.title = title;
        this.canPurge = canPurge;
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

    public boolean canPurge() {
        return canPurge;
    }
}
