/*
 * Stand-in for SQLCipher (net.sqlcipher), whose library is device-native code that can't load
 * here. The app's databases are opened as plain android.database.sqlite databases instead (see
 * JEncryptedDB): encryption is not rebuilt, and the key is not applied.
 */
package net.sqlcipher.database;

import android.content.Context;

public class SQLiteDatabase {

    /**
     * Loads nothing: there is no native library to load.
     */
    public static void loadLibs(Context context) {
    }
}
