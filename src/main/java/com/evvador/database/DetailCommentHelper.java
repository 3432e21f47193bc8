package com.evvador.database;

/**
 * Comments offered on note lines. _MainDatabaseHelper builds it; nothing reads or writes it yet,
 * so it has no table.
 */
public class DetailCommentHelper {

    DetailCommentHelper(_MainDatabaseHelper helper) {
    }
}
