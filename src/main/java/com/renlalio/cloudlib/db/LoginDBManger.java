/*
 * Wraps one writable handle on the login database from LoginDBHelper and uses it to add, delete
 * and look up stored accounts and to change their passwords, all keyed by the name column. The
 * handle is opened in the constructor and shared by every method until closeDB, after which the
 * object can no longer be used.
 */
package com.renlalio.cloudlib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlalio.cloudlib.bean.YFUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 本地数据封装类，用于保存登录账号信息
 *
 */
public class LoginDBManger {
    public static final String TAG = LoginDBManger.class.getSimpleName();
    private LoginDBHelper helper = null;
    //我在这里封装了SQLiteDatabase的对象
    private SQLiteDatabase db = null;

    public LoginDBManger(Context context) {
        helper = new LoginDBHelper(context);
        //因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0, mFactory);
        //所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里
        db = helper.getWritableDatabase();
    }

    /**
     * add users
     *
     * @param accountList
     */
    public void add(List<YFUser> accountList) {
        //采用事务处理,确保数据完整性
        db.beginTransaction(); //开始事务
        try {
            for (YFUser user : accountList) {
                // The null fills _id so AUTOINCREMENT assigns it; the two placeholders bind name
                // then password in table column order.
                db.execSQL("INSERT INTO user VALUES(null, ?, ?)", new Object[]{user.getDr_Name(), user.getDr_PW()});
            }
            // Marked successful only after every insert ran, so an exception in the loop makes
            // endTransaction roll back the whole batch and none of the list is stored.
            db.setTransactionSuccessful();  //设置事务成功完成
        } finally {
            db.endTransaction();    //结束事务
        }
    }

    /**
     * delete user by name
     *
     * @param user
     */
    public void deleteOldPerson(YFUser user) {
        //  db.delete(String table, String whereClause, String[] whereArgs);
        //参数1 : 要删除的表名
        //参数2 : 删除条件
        //参数3 : 删除条件的值数组
        db.delete("user", "name = ?", new String[]{user.getDr_Name()});
    }

    /**
     * update user's password
     *
     * @param user
     */
    public void updatePassword(YFUser user) {
        //ContentValues : 将一个值存入相应的键值对,再修改指定键的值
        ContentValues cv = new ContentValues();
        // Only password is set, and every row whose name equals the user's name is changed, not
        // just one.
        cv.put("password", user.getDr_PW());
        //  db.update(String table, ContentValues values, String whereClause, String[] whereArgs)
        //参数1 : 要更新的表名
        //参数2 : ContentValues对象
        //参数3 : 查询条件
        //参数4 : 查询条件的值数组
        db.update("user", cv, "name = ?", new String[]{user.getDr_Name()});
    }

    /**
     * query all users, return cursor
     *
     * @return Cursor
     */
    public Cursor queryTheCursor() {
        // The caller owns the returned cursor and must close it; it holds every row and column of
        // user.
        Cursor c = db.rawQuery("SELECT * FROM user", null);
        return c;
    }

    /**
     * query users whose name contains the given text, return list
     *
     * @return List<YFUser>
     */
    public List<YFUser> query(String name) {
        ArrayList<YFUser> accounts = new ArrayList<YFUser>();
        Cursor c = queryTheCursor();
        while (c.moveToNext()) {
            YFUser acc = new YFUser();
            // Filtering is done in Java, not SQL: each row is read and kept when its name contains
            // the text, case-sensitively. With rows "tom" and "atom", query("tom") returns both,
            // and an empty string matches every row.
            String name1 = c.getString(c.getColumnIndex("name"));
            //添加新模拟条件，根据输入名进行任意关键字查询对象
            if (name1.contains(name)) {
                acc.set_id(c.getInt(c.getColumnIndex("_id")));
                acc.setDr_Name(c.getString(c.getColumnIndex("name")));
                acc.setDr_PW(c.getString(c.getColumnIndex("password")));
                accounts.add(acc);
            }
        }
        c.close();
        return accounts;
    }

    /**
     * query the specific name
     *
     * @return true if a user with this name exists
     */
    public boolean queryName(String name) {
        Cursor c = db.rawQuery("select * from user where name = ?", new String[]{name});
        while (c.moveToNext()) {
            // Returns on the first row, so the result is true when at least one account has
            // exactly this name.
            return true;
        }
        return false;
    }

    /**
     * close database
     */
    public void closeDB() {
        db.close();
    }
}
