/*
 * Opens the user_login.db SQLite file and creates its single user table, with an auto-numbered _id
 * plus a name and password per row, when the file is first made.
 */
package com.renlalio.cloudlib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LoginDBHelper extends SQLiteOpenHelper {

    private static final String TAG = LoginDBHelper.class.getSimpleName();

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "user_login.db";

    /**
     * IF NOT EXISTS keeps onCreate harmless if the table is already present.
     */
    private String sql="CREATE TABLE IF NOT EXISTS user(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "name VARCHAR, password VARCHAR)";

    public LoginDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "database onUpgrade()");
    }

}
