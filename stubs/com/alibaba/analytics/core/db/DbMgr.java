// Stand-in for the analytics SDK's DbMgr: a small ORM over SQLiteOpenHelper. An Entity's @Column
// fields (its class and superclasses) are its columns; the table is @TableName or the class name.
// The audid SDK's DbManager extends it, mapping its own annotations, helper and log through the hooks.
package com.alibaba.analytics.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.analytics.core.db.annotation.Column;
import com.alibaba.analytics.core.db.annotation.Ingore;
import com.alibaba.analytics.core.db.annotation.TableName;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbMgr {
    private final SQLiteOpenHelper helper;

    private final Set<String> checkedTables = new HashSet<String>();

    public DbMgr(Context context, String dbName) {
        this(new SQLiteOpenHelper(context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        });
    }

    protected DbMgr(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public static String getTableName(Class<?> clz) {
        TableName name = clz.getAnnotation(TableName.class);
        return name != null ? name.value() : clz.getSimpleName();
    }

    protected String tableName(Class<?> clz) {
        return getTableName(clz);
    }

    /** The column the field is stored in, or null if it is not stored. */
    protected String columnName(Field f) {
        Column column = f.getAnnotation(Column.class);
        return column == null || f.getAnnotation(Ingore.class) != null ? null : column.value();
    }

    /** Ends one use of the database (and of the cursor, if any). */
    protected void release(SQLiteDatabase db, Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    protected void warn(String op, Throwable e) {
        Log.w("DbMgr", op, e);
    }

    List<Field> getColumnFields(Class<?> clz) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = clz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || columnName(f) == null) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    /** The field of the "_id" column, which holds -1 until the row is stored. */
    private Field idField(Class<?> clz) {
        for (Field f : getColumnFields(clz)) {
            if ("_id".equals(columnName(f))) {
                return f;
            }
        }
        throw new IllegalArgumentException(clz + " has no _id column");
    }

    private static String sqlType(Class<?> t) {
        if (t == long.class || t == int.class || t == boolean.class || t == Long.class
                || t == Integer.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == double.class || t == float.class || t == Double.class || t == Float.class) {
            return "REAL";
        }
        return "TEXT";
    }

    private void ensureTable(SQLiteDatabase db, Class<?> clz) {
        String table = tableName(clz);
        if (checkedTables.contains(table)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : getColumnFields(clz)) {
            String name = columnName(f);
            if (!"_id".equals(name)) {
                sql.append(", ").append(name).append(' ').append(sqlType(f.getType()));
            }
        }
        db.execSQL(sql.append(')').toString());
        checkedTables.add(table);
    }

    private ContentValues toValues(Object entity) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field f : getColumnFields(entity.getClass())) {
            String name = columnName(f);
            if ("_id".equals(name)) {
                continue;
            }
            Object v = f.get(entity);
            if (v == null) {
                values.putNull(name);
            } else if (v instanceof Boolean) {
                values.put(name, ((Boolean) v) ? 1 : 0);
            } else if (v instanceof Number) {
                if (v instanceof Double || v instanceof Float) {
                    values.put(name, ((Number) v).doubleValue());
                } else {
                    values.put(name, ((Number) v).longValue());
                }
            } else {
                values.put(name, v.toString());
            }
        }
        return values;
    }

    /** Inserts a new entity (_id -1) and sets its _id, or updates the stored row. */
    public synchronized void save(Object entity) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return;
        }
        try {
            ensureTable(db, entity.getClass());
            ContentValues values = toValues(entity);
            String table = tableName(entity.getClass());
            Field id = idField(entity.getClass());
            if (id.getLong(entity) == -1) {
                id.setLong(entity, db.insert(table, null, values));
            } else {
                db.update(table, values, "_id=?", new String[] {String.valueOf(id.getLong(entity))});
            }
        } catch (Throwable e) {
            warn("save", e);
        } finally {
            release(db, null);
        }
    }

    public synchronized void delete(Object entity) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return;
        }
        try {
            ensureTable(db, entity.getClass());
            db.delete(tableName(entity.getClass()), "_id=?",
                    new String[] {String.valueOf(idField(entity.getClass()).getLong(entity))});
        } catch (Throwable e) {
            warn("delete", e);
        } finally {
            release(db, null);
        }
    }

    /** Rows of the entity's table matching where (with ? args), in orderBy order, at most limit (0: all). */
    public synchronized <T> List<T> find(Class<T> clz, String where, String[] whereArgs,
                                         String orderBy, int limit) {
        List<T> result = new ArrayList<T>();
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return result;
        }
        Cursor cursor = null;
        try {
            ensureTable(db, clz);
            cursor = db.query(tableName(clz), null, where, whereArgs, null, null, orderBy,
                    limit > 0 ? String.valueOf(limit) : null);
            List<Field> fields = getColumnFields(clz);
            while (cursor.moveToNext()) {
                java.lang.reflect.Constructor<T> constructor = clz.getDeclaredConstructor();
                constructor.setAccessible(true);
                T item = constructor.newInstance();
                for (Field f : fields) {
                    int index = cursor.getColumnIndex(columnName(f));
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    Class<?> t = f.getType();
                    if (t == long.class || t == Long.class) {
                        f.set(item, cursor.getLong(index));
                    } else if (t == int.class || t == Integer.class) {
                        f.set(item, cursor.getInt(index));
                    } else if (t == boolean.class || t == Boolean.class) {
                        f.set(item, cursor.getInt(index) != 0);
                    } else if (t == double.class || t == Double.class) {
                        f.set(item, cursor.getDouble(index));
                    } else if (t == float.class || t == Float.class) {
                        f.set(item, cursor.getFloat(index));
                    } else {
                        f.set(item, cursor.getString(index));
                    }
                }
                result.add(item);
            }
        } catch (Throwable e) {
            warn("find", e);
        } finally {
            release(db, cursor);
        }
        return result;
    }
}
