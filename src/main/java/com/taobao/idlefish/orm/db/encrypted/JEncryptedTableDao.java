/*
 * Maps a bean class onto one SQLite table by reflection. The constructor collects the public
 * non-static, non-transient fields; they become the columns in createTable, are written by save
 * and are filled back by query. Values pass through put on the way in and read on the way out, so
 * those two type switches must stay in step with columnType. Each call takes a JEncryptedDB and
 * uses its writable database.
 */
package com.taobao.idlefish.orm.db.encrypted;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A table whose columns are the public fields of its bean class: numbers and booleans as INTEGER
 * or REAL, strings as TEXT, other objects as JSON text. One field is the primary key.
 */
public class JEncryptedTableDao<T> {
    private final Class<T> type;
    private final String table;
    private final String key;
    private final List<Field> fields = new ArrayList<>();

    public JEncryptedTableDao(Class<T> type, String table, String key) {
        this.type = type;
        this.table = table;
        this.key = key;
        // getFields also returns inherited public fields, and each field's name is used directly
        // as its column name.
        for (Field field : type.getFields()) {
            int mod = field.getModifiers();
            if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)) {
                fields.add(field);
            }
        }
    }

    void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        for (Field field : fields) {
            sql.append(field.getName()).append(' ').append(columnType(field.getType())).append(", ");
        }
        // The key is written as given, so it must name one of the collected columns. The table is
        // only created when absent, so changed fields take effect only when JEncryptedDB's version
        // rises and the tables are dropped and recreated.
        sql.append("PRIMARY KEY (").append(key).append("))");
        db.execSQL(sql.toString());
    }

    void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + table);
    }

    public void save(JEncryptedDB db, T bean) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields) {
                put(values, field.getName(), field.get(bean));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Replace on conflict means that saving a bean whose key already exists overwrites that
        // whole row, and null fields are stored as NULL.
        db.getDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public T load(JEncryptedDB db, Object keyValue) {
        // The key value is bound in its string form; the result is the first matching row, or null
        // when none matches.
        List<T> found = query(db, key + " = ?", new String[]{String.valueOf(keyValue)}, null);
        return found.isEmpty() ? null : found.get(0);
    }

    public List<T> loadAll(JEncryptedDB db) {
        return query(db, null, null, null);
    }

    public List<T> query(JEncryptedDB db, String where, String[] args, String orderBy) {
        List<T> beans = new ArrayList<>();
        Cursor cursor = db.getDatabase().query(table, null, where, args, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                beans.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return beans;
    }

    public int delete(JEncryptedDB db, String where, String[] args) {
        return db.getDatabase().delete(table, where, args);
    }

    private T read(Cursor cursor) {
        try {
            T bean = type.newInstance();
            for (Field field : fields) {
                int index = cursor.getColumnIndex(field.getName());
                // A missing column or a NULL value leaves the field as the new instance set it, so
                // a null boxed field comes back null.
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> c = field.getType();
                if (c == long.class || c == Long.class) {
                    field.set(bean, cursor.getLong(index));
                } else if (c == int.class || c == Integer.class) {
                    field.set(bean, cursor.getInt(index));
                } else if (c == boolean.class || c == Boolean.class) {
                    // put stores booleans as 1 or 0, so any non-zero value reads back as true.
                    field.set(bean, cursor.getInt(index) != 0);
                } else if (c == double.class || c == Double.class) {
                    field.set(bean, cursor.getDouble(index));
                } else if (c == float.class || c == Float.class) {
                    field.set(bean, cursor.getFloat(index));
                } else if (c == String.class) {
                    field.set(bean, cursor.getString(index));
                } else {
                    // Other types were stored as JSON text and are parsed back into the field's
                    // raw declared class, without its generic parameters.
                    field.set(bean, JSON.parseObject(cursor.getString(index), c));
                }
            }
            return bean;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(ContentValues values, String name, Object value) {
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof Long || value instanceof Integer) {
            // Integers widen to long and floats to double to fit the INTEGER and REAL columns; for
            // example, int 7 is stored as 7L.
            values.put(name, ((Number) value).longValue());
        } else if (value instanceof Boolean) {
            values.put(name, (Boolean) value ? 1 : 0);
        } else if (value instanceof Double || value instanceof Float) {
            values.put(name, ((Number) value).doubleValue());
        } else if (value instanceof String) {
            values.put(name, (String) value);
        } else {
            // Any other non-null object, such as a nested bean, is written as JSON text into a
            // TEXT column.
            values.put(name, JSON.toJSONString(value));
        }
    }

    private static String columnType(Class<?> c) {
        if (c == long.class || c == Long.class || c == int.class || c == Integer.class
                || c == boolean.class || c == Boolean.class) {
            return "INTEGER";
        }
        if (c == double.class || c == Double.class || c == float.class || c == Float.class) {
            return "REAL";
        }
        return "TEXT";
    }
}
