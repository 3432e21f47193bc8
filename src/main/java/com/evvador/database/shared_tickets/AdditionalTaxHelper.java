package com.evvador.database.shared_tickets;

import com.evvador.database._MainDatabaseHelper;

/**
 * Additional taxes of tickets. _MainDatabaseHelper builds it; nothing reads or writes it yet,
 * so it has no table.
 */
public class AdditionalTaxHelper {

    public AdditionalTaxHelper(_MainDatabaseHelper helper) {
    }
}
