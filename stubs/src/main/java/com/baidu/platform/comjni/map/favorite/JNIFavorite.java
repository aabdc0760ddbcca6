// Stand-in for the Baidu map SDK's JNI favourites class: the native entry points FavoriteManager
// calls, left native (no library is loaded, as none is in the project).
package com.baidu.platform.comjni.map.favorite;

import android.os.Bundle;

public class JNIFavorite {
	public native int Create();

	public native int GetAll(int handle, Bundle bundle);

	public native boolean SetType(int handle, int type);

	public native boolean Remove(int handle, String key);

	public native boolean Add(int handle, String key, String value);

	public native boolean Load(int handle, String dir, String key, String value, int type, int max, int filter);

	public native int Release(int handle);

	public native String GetValue(int handle, String key);

	public native boolean Update(int handle, String key, String value);

	public native boolean Clear(int handle);

	public native boolean IsExist(int handle, String key);

	public native boolean SaveCache(int handle);
}
