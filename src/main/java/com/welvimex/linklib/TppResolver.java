/*
 * Queries a content provider for its currency table and turns each row into a CurrencyInfo,
 * matching columns by name. It returns null when the query yields no cursor; otherwise it returns
 * a list, which is empty when there are no rows.
 */
package com.welvimex.linklib;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TppResolver {

    private static final String TAG = TppResolver.class.getSimpleName();

    public List<CurrencyInfo> getCurrencyInfos(Context context){
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.welvimex.tpp.data/currency");
        Cursor cursor = resolver.query(uri,null,null,null,null);
        if(cursor == null){
            return null;
        }
        List<CurrencyInfo> infos = new ArrayList<>();
        String[] columnNames = cursor.getColumnNames();
        Log.e(TAG, "columnNames.length --> " + columnNames.length);
        try {
        while (cursor.moveToNext()){
            CurrencyInfo info = new CurrencyInfo();
            // Every column is read as a string and matched by exact name. Columns with other names
            // are only logged, and CurrencyInfo fields with no matching column keep their
            // defaults.
            for(String columnName : columnNames){
                int index = cursor.getColumnIndex(columnName);
                String content = cursor.getString(index);
                if(TextUtils.equals(columnName,"currencyCode")){
                    info.setCurrencyCode(content);
                }else if(TextUtils.equals(columnName,"currencyAlphaCode")){
                    info.setCurrencyAlphaCode(content);
                }else if(TextUtils.equals(columnName,"currencyDescribe")){
                    info.setCurrencyDescribe(content);
                }else if(TextUtils.equals(columnName,"symbol")){
                    info.setSymbol(content);
                }else if(TextUtils.equals(columnName,"amountNumberDecimal")){
                    // Integer.parseInt throws NumberFormatException on null or non-numeric text
                    // such as "2.0". The finally block still closes the cursor, and the exception
                    // then reaches the caller.
                    info.setAmountNumberDecimal(Integer.parseInt(content));
                }else if(TextUtils.equals(columnName,"floorLimit")){
                    info.setFloorLimit(Integer.parseInt(content));
                }
                Log.d(TAG,"columnName=" + columnName + ",content --> " + content + " ,index=" + index);
            }
            infos.add(info);
        }
        } finally {
            // Reached whether or not every row parsed without an exception.
            cursor.close();
        }
        Log.d(TAG,"=================================");

        return infos;
    }
}
