/*
 * Keeps rubrics and their per-sale-method VAT codes in two tables, and rebuilds Rubric objects
 * from them, with VAT codes from activity.tvaCodeHelper, the ids of their children and their
 * groupings. insert clears the groupings table first and then, for each rubric, writes its
 * groupings before returning the rubric's own row to JsonTable.replace. Every read goes through
 * get(where, args), which selects COLUMNS ordered by short name and passes each row to generate.
 * The public methods only build the WHERE text and its ? arguments, whose order must follow the
 * placeholders.
 */
package com.evvador.database.datas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.database.JsonTable;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.Rubric;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Rubrics (GET /rubrics), in two levels: top rubrics and their children ("id_parent"). A rubric's
 * VAT code may differ per sale method (table rubrics_tax_groupings).
 */
public class RubricHelper {

    public static final String TAG = "RubricHelper";
    private static final String TABLE = "rubrics";
    private static final String TABLE_TAX_GROUPINGS = "rubrics_tax_groupings";
    /**
     * The order here fixes the indexes that generate reads: 0 ID, 1 name, 2 short name, 3 VAT code
     * id, 4 colour, 5 decimals, 6 excluded, 7 favorite. The leading and trailing spaces keep it
     * apart from the SQL text around it.
     */
    private static final String COLUMNS = " r.ID, r.N_RUBRIC, r.A_RUBRIC, r.ID_TVA_CODE, r.HEXA_COLOR, r.DECIMALS, r.EXCLUDED, r.FAVORITE ";
    /**
     * Both cases occur: insert stores 0 through optLong when "id_parent" is missing.
     */
    private static final String TOP = " (r.ID_PARENT IS NULL OR r.ID_PARENT = 0) ";
    /**
     * Rubrics with a product for sale in the sale method given as argument.
     */
    private static final String FOR_SALE = " r.ID IN (SELECT p.ID_RUBRIC FROM products p, products_prices pp"
            + " WHERE pp.ID_PRODUCT = p.ID AND pp.FOR_SALE = 1 AND p.ARCHIVE = 0 AND pp.ID_SALE_METHOD = ?) ";

    private final _MainDatabaseHelper activity;
    private final SQLiteDatabase myDataBase;

    public RubricHelper(_MainDatabaseHelper helper) {
        activity = helper;
        myDataBase = helper.myDataBase;
    }

    public void insert(JSONArray list) {
        // Grouping rows are only appended below, so clearing them all up front stops each refresh
        // from duplicating them.
        myDataBase.delete(TABLE_TAX_GROUPINGS, null, null);
        JsonTable.replace(myDataBase, TABLE, list, rubric -> {
            JSONArray taxGroupings = rubric.optJSONArray("tax_groupings");
            for (int j = 0; taxGroupings != null && j < taxGroupings.length(); j++) {
                ContentValues grouping = new ContentValues();
                grouping.put("ID_RUBRIC", rubric.getLong("id"));
                grouping.put("ID_SALE_METHOD", taxGroupings.getJSONObject(j).getLong("id_sale_method"));
                grouping.put("ID_TAX_GROUPING", taxGroupings.getJSONObject(j).getLong("id_tax_grouping"));
                myDataBase.insert(TABLE_TAX_GROUPINGS, null, grouping);
            }
            ContentValues values = new ContentValues();
            values.put("ID", rubric.getLong("id"));
            values.put("ID_PARENT", rubric.optLong("id_parent"));
            values.put("N_RUBRIC", rubric.getString("name"));
            // getString("name") is evaluated first as the fallback, so a rubric without "name"
            // throws JSONException even when it has a "short_name".
            values.put("A_RUBRIC", rubric.optString("short_name", rubric.getString("name")));
            values.put("ARCHIVE", rubric.optInt("archive"));
            values.put("DECIMALS", rubric.optInt("decimals"));
            values.put("EXCLUDED", rubric.optInt("excluded"));
            // A missing colour is stored as NULL rather than as a string.
            values.put("HEXA_COLOR", rubric.optString("color", null));
            // "id_tax_grouping" is required here, while the other numeric fields fall back to 0
            // through the opt methods.
            values.put("ID_TVA_CODE", rubric.getLong("id_tax_grouping"));
            values.put("ID_KITCHEN_LEVEL", rubric.optLong("id_kitchen_level"));
            values.put("FAVORITE", rubric.optInt("favorite"));
            return values;
        });
    }

    private ArrayList<Long> getIds(String sql, String[] args) {
        ArrayList<Long> ids = new ArrayList<>();
        Cursor cursor = myDataBase.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        cursor.close();
        return ids;
    }

    private Rubric generate(Cursor cursor) {
        long id = cursor.getLong(0);
        Rubric rubric = new Rubric(id, cursor.getString(1), cursor.getString(2), activity.tvaCodeHelper.get(cursor.getLong(3)));
        rubric.setHexadecimal(cursor.getString(4));
        rubric.setDecimals(cursor.getInt(5));
        rubric.setExcluded(cursor.getInt(6) == 1);
        rubric.setFavorite(cursor.getInt(7) == 1);
        // Only non-archived children are listed, as ids sorted by short name. Each rubric built
        // costs this query and the groupings query below.
        rubric.setChilds(getIds("SELECT ID FROM " + TABLE + " WHERE ID_PARENT = ? AND ARCHIVE = 0 ORDER BY A_RUBRIC", new String[]{String.valueOf(id)}));
        Cursor groupings = myDataBase.rawQuery("SELECT ID_SALE_METHOD, ID_TAX_GROUPING FROM " + TABLE_TAX_GROUPINGS + " WHERE ID_RUBRIC = ?", new String[]{String.valueOf(id)});
        while (groupings.moveToNext()) {
            rubric.setTaxGroupingForSaleMethod(groupings.getLong(0), activity.tvaCodeHelper.get(groupings.getLong(1)));
        }
        groupings.close();
        return rubric;
    }

    private ArrayList<Rubric> get(String where, String... args) {
        ArrayList<Rubric> rubrics = new ArrayList<>();
        // where is inserted into the SQL as raw text, so callers must keep values out of it and
        // pass them in args.
        Cursor cursor = myDataBase.rawQuery("SELECT" + COLUMNS + "FROM " + TABLE + " r WHERE " + where + " ORDER BY r.A_RUBRIC", args);
        while (cursor.moveToNext()) {
            rubrics.add(generate(cursor));
        }
        cursor.close();
        return rubrics;
    }

    /**
     * Null when no rubric has this id.
     */
    public Rubric get(long id) {
        ArrayList<Rubric> rubrics = get("r.ID = ?", String.valueOf(id));
        return rubrics.isEmpty() ? null : rubrics.get(0);
    }

    /**
     * archive -1 gives archived rubrics too; onlyTop leaves out the children.
     */
    public ArrayList<Rubric> getAll(int archive, boolean onlyTop) {
        // "1" is always true, so appending " AND r.ARCHIVE = ?" still gives valid SQL when onlyTop
        // is false.
        String where = onlyTop ? TOP : "1";
        return archive < 0 ? get(where) : get(where + " AND r.ARCHIVE = ?", String.valueOf(archive));
    }

    /**
     * Shorthand for top rubrics only.
     */
    public ArrayList<Rubric> getAll(int archive) {
        return getAll(archive, true);
    }

    /**
     * The top rubrics with a product for sale in the sale method, in them or in a child.
     */
    public ArrayList<Rubric> getForSaleMethod(long idSaleMethod) {
        // A top rubric is kept when it has a product for sale itself, or when it is the parent of
        // an active child that has one. FOR_SALE appears twice, so idSaleMethod is passed twice,
        // once for each placeholder.
        return get("r.ARCHIVE = 0 AND" + TOP + "AND (" + FOR_SALE + "OR r.ID IN (SELECT r.ID_PARENT FROM " + TABLE + " r WHERE r.ARCHIVE = 0 AND" + FOR_SALE + "))",
                String.valueOf(idSaleMethod), String.valueOf(idSaleMethod));
    }

    public ArrayList<Rubric> getChildsForSaleMethod(long idSaleMethod, long idParent) {
        // The arguments follow the placeholder order: idParent for ID_PARENT first, then
        // idSaleMethod for the FOR_SALE subquery.
        return get("r.ARCHIVE = 0 AND r.ID_PARENT = ? AND" + FOR_SALE, String.valueOf(idParent), String.valueOf(idSaleMethod));
    }

    public ArrayList<Rubric> getChildsObject(long idParent) {
        // Same children as getChildsForSaleMethod, without the sale filter, returned as full
        // Rubric objects instead of the id list generate builds.
        return get("r.ARCHIVE = 0 AND r.ID_PARENT = ?", String.valueOf(idParent));
    }
}
