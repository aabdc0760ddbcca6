/*
 * Tracks per-photo upload state in two ways. The deprecated methods keep path and isUpload rows in
 * the photo table of YFDBHelper's database. The current ones keep one status.properties file per
 * cid, whose keys are file names and whose values are "true" or "false". Each properties update
 * reads the whole file into a map, changes entries and rewrites the file from scratch. The
 * cid-based methods format the static mPath template, which only the no-argument getInstance()
 * fills in, so that call must come first.
 */
package com.renlalio.cloudlib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlalio.cloudlib.utils.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PhotoDB {
    /**
     * 配置信息所在文件的名字
     */
    public static final String PHOTO_STATUS = "status.properties";
    /**
     * 图片表名
     */
    public static final String PHOTO_TABLENAME = "photo";
    /**
     * 数据库操作辅助类
     */
    private YFDBHelper dbHelper;
    /**
     * One shared instance: whichever getInstance overload runs first creates it, and only the
     * Context overload supplies dbHelper, which the SQLite methods use.
     */
    private static PhotoDB instance;
    /**
     * 其将会在函数中生成具体打文件路径，形如"/xxx/xxx/%s/status.properties"
     */
    private static String mPath;

    private PhotoDB() {

    }

    private PhotoDB(Context context) {
        // 创建YFDBHelper对象
        dbHelper = new YFDBHelper(context);
    }

    public static PhotoDB getInstance() {
        if (instance == null) {
            instance = new PhotoDB();
        }
        // Rebuilt on every call from FileUtil's current room path; for cid 7 the template formats
        // to that path plus "/7/status.properties".
        mPath = FileUtil.getCuurentUserRoomPath() + "/%s/" + PHOTO_STATUS;
        return instance;
    }

    public static PhotoDB getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoDB(context);
        }
        return instance;
    }

    public static Map<String, String> readProperties(String filePath) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            BufferedInputStream bIs = new BufferedInputStream(
                    new FileInputStream(filePath)
            );
            Properties pro = new Properties();
            pro.load(bIs);
            // Keys beginning with # are dropped, and keys and values are trimmed. Any failure,
            // including a missing file, is swallowed and yields the entries read so far, usually
            // an empty map.
            for (Map.Entry<Object, Object> p : pro.entrySet())
                if (!p.getKey().toString().startsWith("#"))
                    map.put(((String) p.getKey()).trim(), ((String) p.getValue()).trim());
        } catch (Exception e) {
        }
        return map;
    }

    public static void writeProperties(int id, Map<String, String> map) {
        Properties pro = new Properties();
        InputStream inS = null;
        OutputStream out = null;
        try {
            // %s is filled with id, giving the same per-cid file that the instance methods use.
            String filePath = String.format(mPath, id);
            File reg = new File(filePath);
            // Creates the file if missing; opening the output with append false then truncates it,
            // so only the entries in map survive.
            if (!reg.exists()) reg.createNewFile();
            inS = new FileInputStream(filePath);
            out = new FileOutputStream(filePath, false);
            Map.Entry<String, String>[] entries = map.entrySet().toArray(new Map.Entry[map.size()]);
            for (int i = 0; i < entries.length; i++)
                pro.setProperty(entries[i].getKey()
                        , entries[i].getValue()
                );
            pro.store(out, "nothing marked");
            out.flush();
        } catch (IOException e) {
            // IO failures are printed and not rethrown, so callers get no signal that the write
            // failed.
            System.err.println("error occurred");
        } finally {
            try {
                if (out != null) out.close();
                if (inS != null) inS.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void writeProperties(String filePath, Map<String, String> map) {
        Properties pro = new Properties();
        InputStream inS = null;
        OutputStream out = null;
        try {
            // Same steps as the id overload, but with an explicit path; the instance methods go
            // through this one.
            File reg = new File(filePath);
            if (!reg.exists()) reg.createNewFile();
            inS = new FileInputStream(filePath);
            out = new FileOutputStream(filePath, false);
            Map.Entry<String, String>[] entries = map.entrySet().toArray(new Map.Entry[map.size()]);
            for (int i = 0; i < entries.length; i++)
                pro.setProperty(entries[i].getKey()
                        , entries[i].getValue()
                );
            pro.store(out, "nothing marked");
            out.flush();
        } catch (IOException e) {
            System.err.println("error occurred");
        } finally {
            try {
                if (out != null) out.close();
                if (inS != null) inS.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param fileName File name of local photo
     * @deprecated
     */
    @Deprecated
    public boolean exist(String fileName) {
        // Opens and closes its own connection per call; any row with this exact path makes the
        // result true.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from " + PHOTO_TABLENAME + " where path=?";
        Cursor cr = db.rawQuery(sql, new String[]{fileName});
        boolean result = cr.moveToFirst();
        cr.close();
        db.close();
        return result;
    }

    /**
     * @param fileName File name of local photo
     * @param isUpload upload state of the photo
     * @deprecated
     */
    @Deprecated
    public void add(String fileName, int isUpload) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Rows added here always get an empty cid.
        String sql = "insert into  " + PHOTO_TABLENAME + "(path,isUpload,cid) values(?,?,\"\")";
        db.execSQL(sql, new Object[]{fileName, isUpload});
        db.close();
    }

    @Deprecated
    public void add(int cid, String fileName) {
        String filePath = String.format(mPath, cid);
        Map<String, String> map = readProperties(filePath);
        // Overwrites any existing state for this file with "false", marking it as not uploaded.
        map.put(fileName, "false");
        writeProperties(filePath, map);
    }

    public Map<String, String> getMapConfig(int cid) {
        String filePath = String.format(mPath, cid);
        // Returns the whole file-name-to-state map for one cid, empty when the file is absent or
        // unreadable.
        Map<String, String> map = readProperties(filePath);
        return map;
    }

    /**
     * return false when given fileName has already uploaded
     *
     * @param fileName      File name of local photo
     * @deprecated
     */
    @Deprecated
    public boolean needUpload(String fileName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // isUpload 0 marks a pending file, so true comes back only for a known file not yet
        // uploaded; unknown files give false.
        String sql = "select * from " + PHOTO_TABLENAME + " where path=? and isUpload=0";
        Cursor cr = db.rawQuery(sql, new String[]{fileName});
        boolean result = cr.moveToFirst();
        cr.close();
        return result;
    }

    /**
     * return false when given fileName has not uploaded
     *
     * @param fileName      File name of local photo
     * @deprecated
     */
    @Deprecated
    public boolean isUploaded(String fileName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // isUpload 1 marks an uploaded file; unknown files also give false.
        String sql = "select * from " + PHOTO_TABLENAME + " where path=? and isUpload=1";
        Cursor cr = db.rawQuery(sql, new String[]{fileName});
        boolean result = cr.moveToFirst();
        cr.close();
        db.close();
        return result;
    }

    /**
     * @param binarySS new upload state
     * @deprecated
     */
    @Deprecated
    public void update(String fileName, int binarySS) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "update " + PHOTO_TABLENAME + " set isUpload=? where path=?";
        db.execSQL(sql, new Object[]{binarySS, fileName});
        db.close();
    }

    public void update(int cid, String fileName, boolean isSuccess) {
        String filePath = String.format(mPath, cid);
        Map<String, String> map = readProperties(filePath);
        // Unlike updateBatch, this always overwrites the entry for the file.
        map.put(fileName, isSuccess ? "true" : "false");
        writeProperties(filePath, map);
    }

    public void updateBatch(int cid, List<String> list, boolean isSuccess) {
        String filePath = String.format(mPath, cid);
        Map<String, String> map = readProperties(filePath);
        // Only names not yet in the file are added, and existing states stay. With {a=true}, list
        // [a, b] and isSuccess false, the file becomes {a=true, b=false}.
        for (String fileName : list)
            if (!map.containsKey(fileName)) {
                map.put(fileName, isSuccess ? "true" : "false");
            }
        writeProperties(filePath, map);
    }

    public String getmPath() {
        // The returned template still holds %s, and it is null until the no-argument getInstance()
        // has run.
        return mPath;
    }
}
