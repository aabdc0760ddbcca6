/*
 * Wraps the application's default SharedPreferences in one shared instance: init builds it from a
 * Context and stores it in a static field, and instance() returns that same object afterwards.
 * Typed getters read straight through with caller-supplied defaults. Each put method writes one
 * key with a synchronous commit and logs it. Objects are stored as Base64 text of their Java
 * serialization, so putObject and getObject must be used as a pair on the same key.
 */
package com.renlalio.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Map;

public class YFConfig {

	private String TAG = getClass().getSimpleName();
	/**
	 * Holds the instance built by the latest init call; each call to init replaces it, and until
	 * the first call instance() returns null.
	 */
	private static YFConfig config;
	private SharedPreferences preferences;
	
	private YFConfig(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * Must run before instance() is used; calling it again builds a new wrapper over the default
	 * preferences of the given context.
	 */
	public static YFConfig init(Context context) {
		config = new YFConfig(context);
		return config;
	}
	
	public static YFConfig instance() {
		return config;
	}
	
	public String get(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public Map<String, ?> getAllConfig() {
		return preferences.getAll();
	}
	
	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	/**
	 * Returns the empty string rather than null when the key is absent.
	 */
	public String getConfig(String key) {
		return preferences.getString(key, "");
	}

	public float getFloat(String key, long defValue) {
		return preferences.getFloat(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}

	/**
	 * 从配置中读取以字符串方式保存的对象
	 * @param key
	 * @param classOfT
	 */
	@SuppressWarnings("unchecked")
	public <T> T getObject(String key, Class<T> classOfT) {
		// An absent key yields null without touching the streams; a present value whose bytes fail
		// to deserialize also yields null, since obj stays null when a caught IO or class-lookup
		// exception ends the try block early.
		if (preferences.contains(key)) {
			ByteArrayInputStream bai = null;
			ObjectInputStream ois = null;
			Object obj = null;
			try {
				String objStr = preferences.getString(key, null);
	            byte[] mobileBytes = Base64.decode(objStr.getBytes(), Base64.DEFAULT);
	            bai = new ByteArrayInputStream(mobileBytes);
	            ois = new ObjectInputStream(bai);
	            obj = ois.readObject();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (bai != null) {
					try {
						bai.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
            // The cast is unchecked, so a stored object of another type passes through here and
            // fails with ClassCastException only where the caller assigns the result.
            return (T) obj;
		}
		return null;
	}

	/**
	 * 获取配置配置文件是字符串
	 * @param key
	 * @param defValue
	 * @return
	 */
	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}
	
	public String getXmlStringForRes(Context context, int resid) {
		return context.getResources().getString(resid);
	}

	/**
	 * commit blocks until the write finishes; its boolean result is not checked, and the key and
	 * value go to the debug log as plain text.
	 */
	public void put(String key, String value) {
		Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
		Log.d(TAG, "key:" + key + ",value:" + value);
	}

	public void putBoolean(String key, boolean value) {
		Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
		Log.d(TAG, "key:" + key + ",value:" + value);
	}

	public void putFloat(String key, float value) {
		Editor editor = preferences.edit();
		editor.putFloat(key, value);
		editor.commit();
		Log.d(TAG, "key:" + key + ",value:" + value);
	}

	public void putInt(String key, int value) {
		Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
		Log.d(TAG, "key:" + key + ",value:" + value);
	}

	public void putLong(String key, long value) {
		Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
		Log.d(TAG, "key:" + key + ",value:" + value);
	}

	/**
	 * 将对象以字符串方式存入安全框架配置
	 * @param key
	 * @param obj
	 */
	public void putObject(String key, Object obj) {
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			// obj must implement Serializable; otherwise writeObject throws
			// NotSerializableException, an IOException, which is printed, and the key keeps its
			// previous value.
			oos.writeObject(obj);
			byte[] mobileBytes = baos.toByteArray();
			// Base64 turns the binary serialization into text that fits a string preference;
			// getObject reverses these steps in the opposite order.
			String objStr = new String(Base64.encode(mobileBytes, Base64.DEFAULT));
			Editor editor = preferences.edit();
			editor.putString(key, objStr);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 保存按传入键值队保存的字符串格式
	 * @param key
	 * @param value
	 */
	public void putString(String key, String value) {
		Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
		Log.d(TAG, "key:" + key + ",value:" + value);
	}

	/**
	 * 移除指定key对应的值
	 * @param key
	 */
	public void removeConfig(String key) {
		Editor editor = preferences.edit();
		editor.remove(key);
		editor.commit();
	}
	
	/**
	 * 以键值队的形式保存字符串
	 * 保存数据须为偶数个，格式：key,value,key,value
	 * @param keyAndValue
	 */
	public void saveConfig(String... keyAndValue) {
		Editor editor = preferences.edit();
		// Each pass uses two arguments, key then value, because Java evaluates the two i++
		// operands left to right: ("a","1","b","2") stores a=1 and b=2. An odd count makes the
		// last pass index past the end and throw ArrayIndexOutOfBoundsException before commit, so
		// none of the pairs is saved.
		for (int i = 0; i < keyAndValue.length;) {
			editor.putString(keyAndValue[i++], keyAndValue[i++]);
		}
		// All pairs go out in a single commit, so they are stored together.
		editor.commit();
	}

}
