package com.evvador.tools;

/**
 * SQL helpers for searches.
 */
public class SQLQuery {

    private static final String[][] ACCENTS = {
            {"à", "a"}, {"â", "a"}, {"ä", "a"}, {"á", "a"}, {"ç", "c"},
            {"é", "e"}, {"è", "e"}, {"ê", "e"}, {"ë", "e"}, {"î", "i"}, {"ï", "i"}, {"í", "i"},
            {"ô", "o"}, {"ö", "o"}, {"ó", "o"}, {"ù", "u"}, {"û", "u"}, {"ü", "u"}, {"ú", "u"},
            {"ÿ", "y"}, {"ñ", "n"}
    };

    /**
     * The SQL expression of the column or literal with its accented letters replaced by plain
     * ones, lower-cased, so that a LIKE between two such expressions ignores accents and case.
     */
    public String getReplaceAccentString(String expression) {
        StringBuilder sql = new StringBuilder("LOWER(" + expression + ")");
        for (String[] accent : ACCENTS)
            sql.insert(0, "REPLACE(").append(", '").append(accent[0]).append("', '").append(accent[1]).append("')");
        return sql.toString();
    }
}
