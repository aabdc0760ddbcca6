/*
 * Opens the cloud.db SQLite file at version 2 and, when the file is first created, makes its
 * message table of titled, typed, timed entries with a text isNew flag and an extra field.
 */
package com.renlalio.cloudlib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库连接辅助类。在此管理数据库创建、更新的方式
 *
 */
public class YFDBHelper extends SQLiteOpenHelper {
    String sql_message = "CREATE table IF NOT EXISTS message ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "title TEXT, content TEXT," + "type TEXT," + "time TEXT,"
            + "isNew TEXT,extra text)";


    /**
     * 当前版本号
     */
    public static final int CLOUD_DBVERSION = 2;

    /**
     * 当前数据库名称
     */
    public static final String CLOUD_DBNAME = "cloud.db";

    public static final String TAG = "YFDBHelper";

    public YFDBHelper(Context context) {
			/*
			 * 数据库文件被创建在：data/data/app/databases
			 */
        super(context, CLOUD_DBNAME, null, CLOUD_DBVERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 消息接受相关表
        db.execSQL(sql_message);
    }

    /**
     * Only logs, so a file at an older version is marked as version 2 without any table being
     * changed or added.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "database onUpgrade()");
    }
}
