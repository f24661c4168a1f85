/*
 * Small working replacement for KJFrameForAndroid's SqlBuilder, written from the app's callers
 * (KjfDbAdapter).
 */
package org.kymjs.kjframe.database;

import java.lang.reflect.Field;

import org.kymjs.kjframe.database.utils.TableInfo;

/** SQL text made from a class's TableInfo. */
public final class SqlBuilder {

    private SqlBuilder() {
    }

    /**
     * CREATE TABLE IF NOT EXISTS for the class's table: the id column first (INTEGER PRIMARY KEY
     * AUTOINCREMENT for an integer id, else TEXT PRIMARY KEY), then the other columns.
     */
    public static String getCreatTableSQL(Class<?> clazz) {
        TableInfo info = TableInfo.get(clazz);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        sql.append(quote(info.getTableName())).append(" (");
        boolean first = true;
        Field id = info.getIdField();
        if (id != null) {
            sql.append(quote(id.getName()));
            sql.append(info.isAutoId() ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT PRIMARY KEY");
            first = false;
        }
        for (Field field : info.propertyMap.values()) {
            if (!first) {
                sql.append(", ");
            }
            sql.append(quote(field.getName())).append(' ').append(TableInfo.sqlType(field.getType()));
            first = false;
        }
        return sql.append(')').toString();
    }

    /** A table or column name as an SQL identifier. */
    public static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
