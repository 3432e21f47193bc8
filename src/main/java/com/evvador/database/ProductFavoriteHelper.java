package com.evvador.database;

/**
 * Favourite products: ProductHelper joins this table on the product ID and sorts or filters by
 * COLUMN_FAVORITE.
 */
public class ProductFavoriteHelper {

    public static final String TABLE = "products_favorites";
    public static final String COLUMN_FAVORITE = "FAVORITE";

    ProductFavoriteHelper(_MainDatabaseHelper helper) {
    }
}
