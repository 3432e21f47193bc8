package com.evvador.database;

/**
 * Favourite rubrics. _MainDatabaseHelper builds it; nothing reads or writes it yet, so it has no table.
 */
public class RubricFavoriteHelper {

    RubricFavoriteHelper(_MainDatabaseHelper helper) {
    }
}
