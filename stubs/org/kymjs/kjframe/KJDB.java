/*
 * Small working replacement for KJFrameForAndroid's KJDB, written from the app's callers
 * (KjfDbAdapter, SceneDao and the entities they keep).
 */
package org.kymjs.kjframe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.kymjs.kjframe.database.SqlBuilder;
import org.kymjs.kjframe.database.utils.TableInfo;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * Keeps entities in one SQLite database, a table per class as TableInfo describes it. A table is
 * created the first time its class is used. Values always go into the SQL as parameters; a
 * where-clause or order-by string given by the caller is the caller's SQL and is used as given
 * (null or "" means none).
 */
public final class KJDB {

    private static final String DB_NAME = "kjdb.db";

    /** Called when the database is opened with a higher version than it has. */
    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private final SQLiteDatabase db;

    private final boolean debug;

    private final Set<String> createdTables = new HashSet<String>();

    private KJDB(Context context, boolean isDebug, int version, final DbUpdateListener listener) {
        this.debug = isDebug;
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, DB_NAME, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are made when their class is first used.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (listener != null) {
                    listener.onUpgrade(db, oldVersion, newVersion);
                }
            }
        };
        db = helper.getWritableDatabase();
    }

    /**
     * Opens the database at the given version; an older one is handed to listener.onUpgrade
     * first. With isDebug each statement is logged.
     */
    public static KJDB create(Context context, boolean isDebug, int version,
            DbUpdateListener listener) {
        return new KJDB(context, isDebug, version, listener);
    }

    /** Inserts the entity as a new row; an integer id is numbered by SQLite. */
    public void save(Object entity) {
        TableInfo info = table(entity.getClass());
        ContentValues values = valuesOf(info, entity);
        Field id = info.getIdField();
        if (id != null && !info.isAutoId()) {
            putValue(values, id.getName(), get(id, entity));
        }
        log("insert into " + info.getTableName() + ": " + values);
        db.insert(SqlBuilder.quote(info.getTableName()),
                info.isAutoId() ? SqlBuilder.quote(id.getName()) : null, values);
    }

    /** Inserts each entity, all in one transaction. */
    public void save(List<?> entities) {
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                save(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Writes every column but the id into the row with the entity's id (or key column). */
    public void update(Object entity) {
        TableInfo info = table(entity.getClass());
        Field key = keyOf(info);
        String where = SqlBuilder.quote(key.getName()) + " = ?";
        String[] args = { String.valueOf(get(key, entity)) };
        log("update " + info.getTableName() + " where " + where + " " + args[0]);
        db.update(SqlBuilder.quote(info.getTableName()), valuesOf(info, entity), where, args);
    }

    /** Writes every column but the id into each row that strWhere selects. */
    public void update(Object entity, String strWhere) {
        TableInfo info = table(entity.getClass());
        log("update " + info.getTableName() + " where " + strWhere);
        db.update(SqlBuilder.quote(info.getTableName()), valuesOf(info, entity), clause(strWhere),
                null);
    }

    /**
     * Deletes the entity's row: by its id when it has one that is set (not null, not 0),
     * otherwise every row equal to it in all other columns.
     */
    public void delete(Object entity) {
        TableInfo info = table(entity.getClass());
        Field id = info.getIdField();
        Object idValue = id == null ? null : get(id, entity);
        boolean idSet = idValue != null
                && !(idValue instanceof Number && ((Number) idValue).longValue() == 0);
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<String>();
        if (idSet) {
            where.append(SqlBuilder.quote(id.getName())).append(" = ?");
            args.add(String.valueOf(idValue));
        } else {
            for (Field field : info.propertyMap.values()) {
                if (where.length() > 0) {
                    where.append(" AND ");
                }
                Object value = sqlValue(get(field, entity));
                if (value == null) {
                    where.append(SqlBuilder.quote(field.getName())).append(" IS NULL");
                } else {
                    where.append(SqlBuilder.quote(field.getName())).append(" = ?");
                    args.add(String.valueOf(value));
                }
            }
        }
        log("delete from " + info.getTableName() + " where " + where + " " + args);
        db.delete(SqlBuilder.quote(info.getTableName()), where.toString(),
                args.toArray(new String[args.size()]));
    }

    /** Deletes the row whose id (or key column) is id. */
    public void deleteById(Class<?> clazz, Object id) {
        TableInfo info = table(clazz);
        String where = SqlBuilder.quote(keyOf(info).getName()) + " = ?";
        log("delete from " + info.getTableName() + " where " + where + " " + id);
        db.delete(SqlBuilder.quote(info.getTableName()), where, new String[] { String.valueOf(id) });
    }

    /** Deletes the rows that strWhere selects; all rows when it is null or "". */
    public void deleteByWhere(Class<?> clazz, String strWhere) {
        TableInfo info = table(clazz);
        log("delete from " + info.getTableName() + " where " + strWhere);
        db.delete(SqlBuilder.quote(info.getTableName()), clause(strWhere), null);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return query(clazz, null, null, null);
    }

    /** All rows, in the order that the order-by clause orderBy gives. */
    public <T> List<T> findAll(Class<T> clazz, String orderBy) {
        return query(clazz, null, null, orderBy);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
        return query(clazz, strWhere, null, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
        return query(clazz, strWhere, null, orderBy);
    }

    /** The row whose id (or key column) is id, or null. The entities have no linked fields to fill. */
    public <T> T findWithManyToOneById(Object id, Class<T> clazz) {
        return findById(id, clazz);
    }

    /**
     * The row whose id (or key column) is id, or null. Each List field whose element class has a
     * column named like clazz's key column is filled with the rows of that class whose column
     * holds id.
     */
    public <T> T findWithOneToManyById(Object id, Class<T> clazz) {
        T entity = findById(id, clazz);
        if (entity == null) {
            return null;
        }
        String keyName = keyOf(TableInfo.get(clazz)).getName();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Class<?> element = listElement(field);
                if (element == null || TableInfo.isColumnType(element)) {
                    continue;
                }
                TableInfo child = TableInfo.get(element);
                if (!child.propertyMap.containsKey(keyName)) {
                    continue;
                }
                List<?> rows = query(element, SqlBuilder.quote(keyName) + " = ?",
                        new String[] { String.valueOf(id) }, null);
                set(field, entity, rows);
            }
        }
        return entity;
    }

    private <T> T findById(Object id, Class<T> clazz) {
        TableInfo info = TableInfo.get(clazz);
        List<T> rows = query(clazz, SqlBuilder.quote(keyOf(info).getName()) + " = ?",
                new String[] { String.valueOf(id) }, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private <T> List<T> query(Class<T> clazz, String selection, String[] args, String orderBy) {
        TableInfo info = table(clazz);
        log("select from " + info.getTableName() + " where " + selection + " order by " + orderBy);
        List<T> list = new ArrayList<T>();
        Cursor cursor = db.query(SqlBuilder.quote(info.getTableName()), null, clause(selection),
                args, null, null, clause(orderBy));
        try {
            List<Field> columns = new ArrayList<Field>();
            if (info.getIdField() != null) {
                columns.add(info.getIdField());
            }
            columns.addAll(info.propertyMap.values());
            while (cursor.moveToNext()) {
                T entity = newInstance(clazz);
                for (Field field : columns) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) {
                        readColumn(cursor, index, field, entity);
                    }
                }
                list.add(entity);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The class's table info; its table is created on first use. */
    private synchronized TableInfo table(Class<?> clazz) {
        TableInfo info = TableInfo.get(clazz);
        if (createdTables.add(info.getTableName())) {
            String sql = SqlBuilder.getCreatTableSQL(clazz);
            log(sql);
            db.execSQL(sql);
        }
        return info;
    }

    private static Field keyOf(TableInfo info) {
        Field key = info.getKeyField();
        if (key == null) {
            throw new IllegalArgumentException("table " + info.getTableName() + " has no columns");
        }
        return key;
    }

    private static String clause(String sql) {
        return sql == null || sql.trim().length() == 0 ? null : sql;
    }

    /** The values of every column but the id column. */
    private static ContentValues valuesOf(TableInfo info, Object entity) {
        ContentValues values = new ContentValues();
        for (Field field : info.propertyMap.values()) {
            putValue(values, field.getName(), get(field, entity));
        }
        return values;
    }

    private static void putValue(ContentValues values, String column, Object value) {
        Object v = sqlValue(value);
        if (v == null) {
            values.putNull(column);
        } else if (v instanceof Long) {
            values.put(column, (Long) v);
        } else if (v instanceof Double) {
            values.put(column, (Double) v);
        } else {
            values.put(column, v.toString());
        }
    }

    /** A field value as SQLite keeps it: Long, Double, String or null. */
    private static Object sqlValue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value;
    }

    private static void readColumn(Cursor cursor, int index, Field field, Object entity) {
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                set(field, entity, null);
            }
            return;
        }
        Object value;
        if (type == int.class || type == Integer.class) {
            value = cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            value = cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            value = cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            value = (byte) cursor.getInt(index);
        } else if (type == boolean.class || type == Boolean.class) {
            value = cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            value = cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            value = cursor.getDouble(index);
        } else {
            value = cursor.getString(index);
        }
        set(field, entity, value);
    }

    /** The element class of a List field, or null when the field is no List of a class. */
    private static Class<?> listElement(Field field) {
        if (!List.class.isAssignableFrom(field.getType())) {
            return null;
        }
        Type type = field.getGenericType();
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                return (Class<?>) arg;
            }
        }
        return null;
    }

    private static <T> T newInstance(Class<T> clazz) {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(clazz.getName() + " needs a constructor without arguments", e);
        }
    }

    private static Object get(Field field, Object entity) {
        try {
            field.setAccessible(true);
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(Field field, Object entity, Object value) {
        try {
            field.setAccessible(true);
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private void log(String msg) {
        if (debug) {
            KJLoger.debug("KJDB: " + msg);
        }
    }
}
