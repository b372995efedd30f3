// Stand-in for the audid SDK's DbManager: a small ORM over SqliteHelper. An Entity's @Column
// fields (its class and superclasses) are its columns; the table is @TableName or the class name.
// The ORM itself is the analytics stand-in's DbMgr, here read through audid's own annotations.
package com.ta.audid.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.analytics.core.db.DbMgr;
import com.ta.audid.db.annotation.Column;
import com.ta.audid.db.annotation.Ingore;
import com.ta.audid.db.annotation.TableName;
import com.ta.audid.utils.UtdidLogger;

import java.lang.reflect.Field;

public class DbManager extends DbMgr {
    private final SqliteHelper helper;

    public DbManager(Context context, String dbName) {
        this(new SqliteHelper(context, dbName));
    }

    private DbManager(SqliteHelper helper) {
        super(helper);
        this.helper = helper;
    }

    public static String getTableName(Class<?> clz) {
        TableName name = clz.getAnnotation(TableName.class);
        return name != null ? name.value() : clz.getSimpleName();
    }

    @Override
    protected String tableName(Class<?> clz) {
        return getTableName(clz);
    }

    @Override
    protected String columnName(Field f) {
        Column column = f.getAnnotation(Column.class);
        return column == null || f.getAnnotation(Ingore.class) != null ? null : column.value();
    }

    @Override
    protected void release(SQLiteDatabase db, Cursor cursor) {
        helper.closeCursor(cursor);
        helper.releaseDatabase(db);
    }

    @Override
    protected void warn(String op, Throwable e) {
        UtdidLogger.w("DbManager", op, e);
    }
}
