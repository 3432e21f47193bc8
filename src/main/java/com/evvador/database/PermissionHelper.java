package com.evvador.database;

/**
 * Operator permissions. _MainDatabaseHelper builds it; nothing reads or writes it yet, so it has no table.
 */
public class PermissionHelper {

    PermissionHelper(_MainDatabaseHelper helper) {
    }
}
