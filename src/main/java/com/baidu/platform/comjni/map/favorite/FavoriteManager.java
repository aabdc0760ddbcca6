/*
 * Wraps a native favorites store behind one integer handle. create() gets the handle from
 * JNIFavorite and keeps it, and every other call passes that handle back, so create() must run
 * first and release() ends its use. add() and update() also set the shared static
 * ChangeFlag.changed. getAll(), getValue() and isExist() catch failures and return 0, null or
 * false, while the other calls let native exceptions propagate.
 */
package com.baidu.platform.comjni.map.favorite;

import android.os.Bundle;

public class FavoriteManager {
    /**
     * Zero until create() runs, and passed unchanged to every native call.
     */
    private int handle = 0;
    private JNIFavorite nativeFavorite = null;

    public FavoriteManager() {
        this.nativeFavorite = new JNIFavorite();
    }

    public int create() {
        this.handle = this.nativeFavorite.Create();
        return this.handle;
    }

    public int getAll(Bundle b) {
        try {
            return this.nativeFavorite.GetAll(this.handle, b);
        } catch (Throwable th) {
            return 0;
        }
    }

    public boolean setType(int type) {
        return this.nativeFavorite.SetType(this.handle, type);
    }

    public boolean remove(String key) {
        return this.nativeFavorite.Remove(this.handle, key);
    }

    public boolean add(String key, String value) {
        // The flag is set before the native call, so it stays true even if Add returns false or
        // throws.
        ChangeFlag.markChanged();
        return this.nativeFavorite.Add(this.handle, key, value);
    }

    public boolean load(String workspacedir, String key, String value, int type, int max_recors, int filter) {
        return this.nativeFavorite.Load(this.handle, workspacedir, key, value, type, max_recors, filter);
    }

    public int release() {
        return this.nativeFavorite.Release(this.handle);
    }

    public String getValue(String key) {
        try {
            return this.nativeFavorite.GetValue(this.handle, key);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean update(String key, String value) {
        ChangeFlag.markChanged();
        return this.nativeFavorite.Update(this.handle, key, value);
    }

    public boolean clear() {
        return this.nativeFavorite.Clear(this.handle);
    }

    public boolean isExist(String key) {
        try {
            return this.nativeFavorite.IsExist(this.handle, key);
        } catch (Throwable th) {
            return false;
        }
    }

    public boolean saveCache() {
        return this.nativeFavorite.SaveCache(this.handle);
    }

    /* Set once favorites have been added or updated. */
    public static class ChangeFlag {
        /**
         * Public and static, so all FavoriteManager instances share it, and nothing here resets it
         * to false.
         */
        public static boolean changed = false;

        private static void markChanged() {
            changed = true;
        }
    }
}
