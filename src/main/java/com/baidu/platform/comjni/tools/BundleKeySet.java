/*
 * Copies a Bundle's keys into a String array, and returns null rather than an empty array for a
 * null or empty Bundle.
 */
package com.baidu.platform.comjni.tools;

import android.os.Bundle;

public class BundleKeySet {
    public String[] getBundleKeys(Bundle b) {
        if (b == null || b.isEmpty()) {
            return null;
        }
        String[] keys = new String[b.size()];
        int i = 0;
        for (String key : b.keySet()) {
            keys[i] = key.toString();
            i++;
        }
        return keys;
    }
}
