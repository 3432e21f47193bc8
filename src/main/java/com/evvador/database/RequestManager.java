/*
 * Builds SQL statement text from pieces gathered through add and set calls, then assembles them in
 * buildQuery. The type given at construction picks a SELECT, INSERT, UPDATE or DELETE layout.
 * Lists are joined with Tools.implode: columns, values and tables with commas, conditions with
 * AND. Pieces only accumulate and are never cleared, so each instance builds one statement.
 */
package com.evvador.database;

import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import java.util.ArrayList;

public class RequestManager {

    public static final String TAG = "RequestManager";

    public static final String SELECT = "SELECT";
    public static final String UPDATE = "UPDATE";
    public static final String INSERT = "INSERT";
    public static final String DELETE = "DELETE";

    private ArrayList<String> wheres;
    private ArrayList<String> tables;
    private ArrayList<String> columns;
    private ArrayList<String> values;
    private String groupBy;
    private String orderby;
    private String leftJoin;
    /**
     * Compared with equals against the four constants; any other value makes buildQuery return an
     * empty string, and null throws there.
     */
    private String type;

    public RequestManager(String type) {
        wheres = new ArrayList<>();
        tables = new ArrayList<>();
        columns = new ArrayList<>();
        values = new ArrayList<>();
        leftJoin = "";
        groupBy = "";
        orderby = "";
        this.type = type;
    }

    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    public void setOrderby(String orderby) {
        this.orderby = orderby;
    }

    public void setLeftJoin(String leftJoin) {
        // Appends instead of replacing, so repeated calls chain several joins in call order.
        this.leftJoin += " " + leftJoin + " " ;
    }

    public String getWheres() {
        return Tools.implode(" AND ", wheres);
    }

    public String getColumns() {
        return Tools.implode(" , ", columns);
    }

    public String getValues() {
        return Tools.implode(" , ", values);
    }

    public String getTables() {
        return Tools.implode(" , ", tables);
    }

    public void addWhere(String where) {
        wheres.add(where);
    }

    public void addFunctionValue(String value) {
        // Added verbatim, without quotes, for SQL expressions.
        values.add(value);
    }

    public void addValue(String value) {
        // Wraps the text in quotes and doubles inner quotes: it's becomes 'it''s'. A null argument
        // becomes the quoted text 'null'.
        values.add("'" + String.valueOf(value).replace("'", "''") + "'");
    }

    public void addValue(float value) {
        // Written as Java formats the float, for example 2.5f as 2.5.
        values.add(String.valueOf(value));
    }

    public void addTable(String table) {
        tables.add(table);
    }

    public void addColumn(String column) {
        columns.add(column);
    }

    public String buildQuery() {

        StringBuilder stringBuilder = new StringBuilder();

        // type request
        if(this.type.equals(SELECT)) {

            stringBuilder.append("SELECT");
            stringBuilder.append(" " + this.getColumns() + " ");
            stringBuilder.append(" FROM ");
            stringBuilder.append(" " + this.getTables() + " ");
            // Joins come right after the table list and are empty when setLeftJoin was never
            // called.
            stringBuilder.append(" " + this.leftJoin + " ");

            if(!wheres.isEmpty()) {
                stringBuilder.append(" WHERE " + this.getWheres() + " ");
            }

            if(!groupBy.isEmpty()) {
                stringBuilder.append(" GROUP BY " + groupBy + " ");
            }

            if(!orderby.isEmpty()) {
                stringBuilder.append(" ORDER BY " + orderby + " ");
            }
        }
        else if(this.type.equals(INSERT)) {

            stringBuilder.append("INSERT INTO ");

            stringBuilder.append(" " + this.getTables() + " ");
            stringBuilder.append(" ( ");
            stringBuilder.append(" " + this.getColumns() + " ");
            stringBuilder.append(" )  VALUES  ( ");
            stringBuilder.append(" " + this.getValues() + " ");
            stringBuilder.append(" ) ");

            // INSERT also appends WHERE when conditions were added.
            if(!wheres.isEmpty()) {
                stringBuilder.append(" WHERE " + this.getWheres() + " ");
            }
        }
        else if(this.type.equals(UPDATE)) {

            stringBuilder.append("UPDATE");
            stringBuilder.append(" " + this.getTables() + " ");
            stringBuilder.append(" SET ");

            ArrayList<String> assignements = new ArrayList<>();
            // Columns and values are paired by index, so values must hold at least as many entries
            // as columns, or get throws. Columns NAME, PRICE with values 'x', 2.5 give NAME = 'x'
            // , PRICE = 2.5.
            for(int i = 0 ; i < columns.size() ; i++) {
                assignements.add(this.columns.get(i) + " = " + this.values.get(i));
            }

            stringBuilder.append(Tools.implode(" , ", assignements));

            if(!wheres.isEmpty()) {
                stringBuilder.append(" WHERE " + this.getWheres() + " ");
            }
        }
        else if(this.type.equals(DELETE)) {

            stringBuilder.append("DELETE FROM ");
            stringBuilder.append(" " + this.getTables() + " ");

            if(!wheres.isEmpty()) {
                stringBuilder.append(" WHERE " + this.getWheres() + " ");
            }
        }
        Debug.d(TAG, "stringBuilder = " + stringBuilder.toString());
        return stringBuilder.toString();
    }

}
