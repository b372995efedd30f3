package com.taobao.idlefish.orm.db.encrypted;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * A database holding the tables of its daos; a new version drops and recreates them. SQLCipher
 * can't be had here (see the net.sqlcipher stand-in), so the file is plain SQLite and the key is
 * kept but not applied.
 */
public class JEncryptedDB {
    private final SQLiteOpenHelper helper;
    private final String key;

    public JEncryptedDB(Context context, String name, int version, final List<JEncryptedTableDao> daos, String key) {
        this.key = key;
        this.helper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (JEncryptedTableDao dao : daos) {
                    dao.createTable(db);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                for (JEncryptedTableDao dao : daos) {
                    dao.dropTable(db);
                }
                onCreate(db);
            }
        };
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }
}
