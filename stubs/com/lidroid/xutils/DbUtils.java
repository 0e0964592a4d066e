/*
 * Stand-in for xUtils 2.x DbUtils (com.lidroid.xutils), a small SQLite ORM which no registry
 * serves; only the members this app calls.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Maps entity classes to tables of one SQLite database. Each non-static, non-transient field of
 * type String, int, long, short, boolean, float, double (or their boxes) or byte[] is a column;
 * see the Table, Column and Id annotations for the names. Tables are created when first written
 * or read.
 */
public class DbUtils {

    /** Called when the database on disk has another version than the one asked for. */
    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private final SQLiteDatabase database;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens (or creates) the named database. If it exists with another version, the listener
     * upgrades it; a new database just takes the version.
     */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        // Each call opens a new handle, whereas xUtils keeps one cached DbUtils per database name
        // and returns it again.
        SQLiteDatabase db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        DbUtils dbUtils = new DbUtils(db);
        int oldVersion = db.getVersion();
        if (oldVersion != dbVersion) {
            // With no listener, an existing database of another version keeps its tables here,
            // while xUtils drops them all before it stores the new version.
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(dbUtils, oldVersion, dbVersion);
            }
            db.setVersion(dbVersion);
        }
        return dbUtils;
    }

    /**
     * Accepted as in xUtils. Every write here is one SQL statement, which SQLite applies
     * atomically; callers open their own transactions for several.
     */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        return this;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void close() {
        database.close();
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                .append(tableName(entityType)).append("\" (");
        Field idField = idField(entityType);
        boolean first = true;
        for (Field field : columnFields(entityType)) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append('"').append(columnName(field)).append("\" ").append(sqlType(field.getType()));
            if (field.equals(idField)) {
                sql.append(isAutoId(field) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        sql.append(')');
        execNonQuery(sql.toString());
    }

    public void dropTable(Class<?> entityType) throws DbException {
        execNonQuery("DROP TABLE IF EXISTS \"" + tableName(entityType) + "\"");
    }

    /** Drops every table of the database. */
    public void dropDb() throws DbException {
        List<String> tables = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name <> 'sqlite_sequence' AND name <> 'android_metadata'", null);
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for (String table : tables) {
            execNonQuery("DROP TABLE IF EXISTS \"" + table + "\"");
        }
    }

    /** Inserts the entity as a new row; a generated id is left to the database. */
    public void save(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        try {
            database.insertOrThrow(tableName(entity.getClass()), null, values(entity, null));
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Writes the entity's columns (all but the id) to the row with its id. */
    public void update(Object entity) throws DbException {
        Field idField = idField(entity.getClass());
        if (idField == null) {
            throw new DbException("no id column in " + entity.getClass().getName());
        }
        update(entity, WhereBuilder.b(columnName(idField), "=", get(idField, entity)));
    }

    /**
     * Writes the named columns of the entity (all but the id when none are named) to the rows
     * that match the condition.
     */
    public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
        createTableIfNotExist(entity.getClass());
        List<String> names = updateColumnNames.length > 0 ? Arrays.asList(updateColumnNames) : null;
        try {
            database.update(tableName(entity.getClass()), values(entity, names),
                    whereBuilder.toString(), whereBuilder.getBindArgs());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        createTableIfNotExist(entityType);
        try {
            database.delete(tableName(entityType), whereBuilder.toString(), whereBuilder.getBindArgs());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        createTableIfNotExist(entityType);
        try {
            database.delete(tableName(entityType), null, null);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<?> type = selector.getEntityType();
        // A missing table is created here and an empty list comes back, where xUtils returns null
        // for a table that does not exist.
        createTableIfNotExist(type);
        WhereBuilder where = selector.getWhereBuilder();
        List<T> result = new ArrayList<>();
        Cursor cursor;
        try {
            cursor = database.query(tableName(type), null,
                    where == null ? null : where.toString(),
                    where == null ? null : where.getBindArgs(),
                    null, null, selector.getOrderBy(),
                    selector.getLimit() > 0 ? String.valueOf(selector.getLimit()) : null);
        } catch (SQLException e) {
            throw new DbException(e);
        }
        try {
            List<Field> fields = columnFields(type);
            while (cursor.moveToNext()) {
                result.add((T) fromCursor(type, fields, cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list.isEmpty() ? null : list.get(0);
    }

    // ---- mapping ----

    private static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        if (table != null && table.name().length() > 0) {
            return table.name();
        }
        return type.getName().replace('.', '_');
    }

    private static List<Field> columnFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> type) {
        Field byName = null;
        for (Field field : columnFields(type)) {
            if (field.isAnnotationPresent(Id.class)) {
                return field;
            }
            if (byName == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
                byName = field;
            }
        }
        return byName;
    }

    private static String columnName(Field field) {
        Id id = field.getAnnotation(Id.class);
        if (id != null && id.column().length() > 0) {
            return id.column();
        }
        Column column = field.getAnnotation(Column.class);
        if (column != null && column.column().length() > 0) {
            return column.column();
        }
        return field.getName();
    }

    private static boolean isAutoId(Field field) {
        Class<?> t = field.getType();
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        // Other field types, such as java.util.Date, char or byte, are left out of the table here,
        // while xUtils stores them through its column converters.
        return null;
    }

    /**
     * Column values of the entity, without a generated id; only the named columns when names is
     * not null.
     */
    private static ContentValues values(Object entity, List<String> names) throws DbException {
        ContentValues values = new ContentValues();
        Field idField = idField(entity.getClass());
        for (Field field : columnFields(entity.getClass())) {
            String name = columnName(field);
            if ((field.equals(idField) && isAutoId(field)) || (names != null && !names.contains(name))) {
                continue;
            }
            Object value = get(field, entity);
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Boolean) {
                values.put(name, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof byte[]) {
                values.put(name, (byte[]) value);
            } else if (value instanceof Float || value instanceof Double) {
                values.put(name, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(name, ((Number) value).longValue());
            } else {
                values.put(name, value.toString());
            }
        }
        return values;
    }

    private static Object fromCursor(Class<?> type, List<Field> fields, Cursor cursor) throws DbException {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            for (Field field : fields) {
                int index = cursor.getColumnIndex(columnName(field));
                if (index < 0 || (cursor.isNull(index) && field.getType().isPrimitive())) {
                    continue;
                }
                field.set(entity, cursor.isNull(index) ? null : read(field.getType(), cursor, index));
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    private static Object read(Class<?> t, Cursor cursor, int index) {
        if (t == String.class) {
            return cursor.getString(index);
        }
        if (t == int.class || t == Integer.class) {
            return cursor.getInt(index);
        }
        if (t == long.class || t == Long.class) {
            return cursor.getLong(index);
        }
        if (t == short.class || t == Short.class) {
            return cursor.getShort(index);
        }
        if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (t == float.class || t == Float.class) {
            return cursor.getFloat(index);
        }
        if (t == double.class || t == Double.class) {
            return cursor.getDouble(index);
        }
        return cursor.getBlob(index);
    }

    private static Object get(Field field, Object entity) throws DbException {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }
}
