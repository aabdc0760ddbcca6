package com.renlalio.cloudlib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlalio.cloudlib.bean.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存消息记录
 *
 */
public class MessageDB {
    /** 数据库操作辅助类 */
    private YFDBHelper dbHelper;
    /** message表的名称 */
    public static final String MSG_TABLENAME = "message";

    public MessageDB(Context context) {
        dbHelper = new YFDBHelper(context);
    }

    /** 根据查询结果生成message对象 */
    private Message mkMessage(Cursor cr) {
        int id = cr.getInt(0);
        String title = cr.getString(1);
        String content = cr.getString(2);
        String type = cr.getString(3);
        String time = cr.getString(4);
        int isNew = cr.getInt(5);
        String extra = cr.getString(6);
        Message msg = new Message(id, title, content, time, type, extra, isNew);
        return msg;
    }

    /** 删除所有消息 */
    public void delAllMessage() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from message";
        db.execSQL(sql);
        db.close();
    }

    /** 删除一个消息 */
    public void delMessage(int id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from message where _id="+id;
        db.execSQL(sql);
        db.close();
    }

    /**
     * 查询未读消息数量
     */
    public long getCount(String type) {
        long count = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select count(*) from message";
        sql += " where ";
        String[] args = null;
        if (type != null) {
            sql += " type = ? and ";
            args = new String[]{type};
        }
        sql += "isNew = 0";
        System.out.println(sql);
        Cursor cr = db.rawQuery(sql, args);
        cr.moveToFirst();
        count = cr.getLong(0);
        cr.close();
        db.close();
        return count;
    }

    /**
     * 获取指定id的消息
     */
    public Message getMessageById(int id) {
        String sql = "select _id,title,content,type,time,isNew,extra from message";
        sql += " where _id="+id;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cr = db.rawQuery(sql, null);
        if (cr.moveToFirst()) {
            Message msg = mkMessage(cr);
            return msg;
        } else {
            db.close();
            return null;
        }
    }

    /** 查询消息 */
    public List<Message> getMessageList(int start, int length) {
        List<Message> list = new ArrayList<Message>();
        String sql = "select _id,title,content,type,time,isNew,extra from message";
        sql += " order by time desc limit ?,?";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cr = db.rawQuery(sql, new String[]{String.valueOf(start), String.valueOf(start + length)});
        while (cr.moveToNext()) {
            Message msg = mkMessage(cr);
            list.add(msg);
        }
        cr.close();
        db.close();
        return list;
    }

    /** 标记消息为已读 */
    public void markMessageReaded(int id) {
        String sql = "update message set isNew=1 where _id="+id;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }

    /** 标记消息为已读 */
    public void markMessageReaded(Message msg) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "update message set isNew=1 where title=? and content=?";
        db.execSQL(sql, new Object[]{msg.getTitle(), msg.getContent()});
        db.close();
    }

    /** 保存消息 */
    public void saveMessage(Message msg) {
        if (msg == null) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "insert into message(title,content,type,time,isNew,extra) values(?,?,?,?,?,?)";
        db.execSQL(sql, new Object[]{msg.getTitle(), msg.getContent(), msg.getType(), msg.getTime(), msg.isNew(), msg.getExtraString()});
        db.close();
    }
}
