/*
 * Static helpers that share no state apart from logStringCache. They are a recursive XML-to-JSON
 * converter over a pull parser, a writer for the push bind flag in the default preferences, and a
 * reader for application meta-data. None of them needs any setup.
 */
package com.renlalio.cloudlib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Xml;

import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Utils {
	/** 推送调试日志的缓存 */
	public static String logStringCache = "";

	/**
	 * 把服务器返回的 XML 转成 JSON：根元素是最外层的键；重复出现的元素成为 JSONArray，只出现一次的成为
	 * JSONObject；只有文本的元素直接取文本（空元素为 ""）；属性成为同名的键，元素同时有属性或子元素和文本时，文本放在
	 * "content" 下。文本一律保留为字符串。解析失败返回 null。
	 */
	public static JSONObject xml2JSON(String xml) {
		if (xml == null) {
			return null;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			// Skips the prolog, comments and whitespace before the first element. A document with
			// no element yields null.
			int type = parser.next();
			while (type != XmlPullParser.START_TAG) {
				if (type == XmlPullParser.END_DOCUMENT) {
					return null;
				}
				type = parser.next();
			}
			JSONObject root = new JSONObject();
			// readElement returns once it reaches the root's END_TAG, so anything after the root
			// is never read.
			root.put(parser.getName(), readElement(parser));
			return root;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Object readElement(XmlPullParser parser) throws XmlPullParserException, java.io.IOException, JSONException {
		JSONObject jo = new JSONObject();
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			// accumulate turns a repeated name into an array, which is how repeated children
			// become a JSONArray. For example, <a><b>1</b><b>2</b></a> gives
			// {"a":{"b":["1","2"]}}.
			jo.accumulate(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		StringBuilder text = new StringBuilder();
		int type;
		while ((type = parser.next()) != XmlPullParser.END_TAG) {
			if (type == XmlPullParser.END_DOCUMENT) {
				// A truncated document becomes an exception, so xml2JSON returns null rather than
				// a partial object.
				throw new XmlPullParserException("unexpected end of document");
			} else if (type == XmlPullParser.START_TAG) {
				String name = parser.getName();
				jo.accumulate(name, readElement(parser));
			} else if (type == XmlPullParser.TEXT) {
				// Text is joined from all chunks, including those between child elements, and
				// trimmed only once at the end.
				text.append(parser.getText());
			}
		}
		String content = text.toString().trim();
		// With no attributes and no children, the element collapses to its trimmed text; <n> 5
		// </n> becomes the string "5", never a number.
		if (jo.length() == 0) {
			return content;
		}
		if (content.length() > 0) {
			jo.accumulate("content", content);
		}
		return jo;
	}

	/** 记录推送是否已绑定 */
	public static void setBind(Context context, boolean flag) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("bind_flag", flag).commit();
	}

	/** 读取 AndroidManifest 中 application 的 meta-data，没有时返回 null */
	public static String getMetaValue(Context context, String metaKey) {
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the application declares no meta-data at all.
			if (ai.metaData != null) {
				return ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
