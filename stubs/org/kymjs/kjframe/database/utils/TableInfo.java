/*
 * Small working replacement for KJFrameForAndroid's TableInfo, written from the app's callers
 * (KjfDbAdapter, and KJDB and SqlBuilder here).
 */
package org.kymjs.kjframe.database.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.database.annotate.Table;

/**
 * How KJDB maps a class to a table. The table is the class's Table name, else its simple class
 * name. Each field of a plain type (the primitives, their boxes and String; not static, not
 * transient) of the class and its superclasses is a column of the same name. The field named
 * "id" or "_id" is the id column: the primary key, numbered by SQLite when it is an integer. A
 * class without one has no key column of its own, and its first column serves as key for the
 * by-id calls.
 */
public class TableInfo {

    private static final Map<Class<?>, TableInfo> CACHE = new HashMap<Class<?>, TableInfo>();

    private final String tableName;

    private final Field idField;

    /** The columns other than the id column, by name, superclass fields first. */
    public final Map<String, Field> propertyMap = new LinkedHashMap<String, Field>();

    private TableInfo(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        tableName = table != null ? table.name() : clazz.getSimpleName();

        List<Class<?>> hierarchy = new ArrayList<Class<?>>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        Field id = null;
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || !isColumnType(field.getType())) {
                    continue;
                }
                if (id == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
                    id = field;
                } else {
                    propertyMap.put(field.getName(), field);
                }
            }
        }
        idField = id;
    }

    /** The mapping of clazz. */
    public static TableInfo get(Class<?> clazz) {
        synchronized (CACHE) {
            TableInfo info = CACHE.get(clazz);
            if (info == null) {
                info = new TableInfo(clazz);
                CACHE.put(clazz, info);
            }
            return info;
        }
    }

    public String getTableName() {
        return tableName;
    }

    /** The id column's field, or null. */
    public Field getIdField() {
        return idField;
    }

    /** Whether the id column is an integer that SQLite numbers on insert. */
    public boolean isAutoId() {
        return idField != null && isIntegerType(idField.getType());
    }

    /** The field the by-id calls look up: the id column, else the first column (or null). */
    public Field getKeyField() {
        if (idField != null) {
            return idField;
        }
        return propertyMap.isEmpty() ? null : propertyMap.values().iterator().next();
    }

    /** Whether a field of this type is kept as a column. */
    public static boolean isColumnType(Class<?> type) {
        return isIntegerType(type) || type == boolean.class || type == Boolean.class
                || type == float.class || type == Float.class || type == double.class
                || type == Double.class || type == String.class;
    }

    /** The SQLite type of a column of this Java type. */
    public static String sqlType(Class<?> type) {
        if (isIntegerType(type) || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class
                || type == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }

    private static boolean isIntegerType(Class<?> type) {
        return type == int.class || type == Integer.class || type == long.class
                || type == Long.class || type == short.class || type == Short.class
                || type == byte.class || type == Byte.class;
    }
}
