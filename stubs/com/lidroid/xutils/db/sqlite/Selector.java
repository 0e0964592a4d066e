/*
 * Stand-in for xUtils 2.x DbUtils (com.lidroid.xutils), a small SQLite ORM which no registry
 * serves; only the members this app calls.
 */
package com.lidroid.xutils.db.sqlite;

/** A query on one entity's table: one condition, one sort column and a row limit. */
public class Selector {

    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;
    private int limit;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        this.where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    /** desc: true sorts from the highest value down. */
    public Selector orderBy(String columnName, boolean desc) {
        this.orderBy = "\"" + columnName + "\"" + (desc ? " DESC" : " ASC");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The condition, or null for all rows. */
    public WhereBuilder getWhereBuilder() {
        return where;
    }

    /** The ORDER BY term, or null. */
    public String getOrderBy() {
        return orderBy;
    }

    /** The row limit; 0 for none. */
    public int getLimit() {
        return limit;
    }
}
