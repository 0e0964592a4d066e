/*
 * Stand-in for xUtils 2.x DbUtils (com.lidroid.xutils), a small SQLite ORM which no registry
 * serves; only the members this app calls.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/** A condition "column op value", the value passed as a bound argument. */
public class WhereBuilder {

    private final String clause;
    private final List<String> bindArgs = new ArrayList<>();

    private WhereBuilder(String columnName, String op, Object value) {
        if (value == null) {
            clause = "\"" + columnName + "\" " + ("=".equals(op) ? "IS NULL" : "IS NOT NULL");
        } else {
            clause = "\"" + columnName + "\" " + op + " ?";
            bindArgs.add(toArg(value));
        }
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder(columnName, op, value);
    }

    /** The SQL condition with "?" for the value. */
    @Override
    public String toString() {
        return clause;
    }

    public String[] getBindArgs() {
        return bindArgs.toArray(new String[0]);
    }

    /** Booleans are stored as 1/0. */
    private static String toArg(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        return String.valueOf(value);
    }
}
