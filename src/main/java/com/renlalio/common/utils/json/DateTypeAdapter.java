/*
 * Gson adapter that writes any Date as local time to whole seconds. It reads text in
 * Timestamp.valueOf form and returns java.sql.Date, java.sql.Time or a plain Date, depending on
 * the requested type.
 */
package com.renlalio.common.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date、java.sql.Date、java.sql.Time 与 "yyyy-MM-dd HH:mm:ss[.SSS]" 文本互转
 */
public class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

	public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
		// Milliseconds are dropped, so a round trip truncates to the second.
		return new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(src));
	}

	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		long time;
		try {
			// Timestamp.valueOf needs yyyy-mm-dd hh:mm:ss with an optional fraction. A date alone
			// is rejected and surfaces as JsonParseException.
			time = Timestamp.valueOf(json.getAsString()).getTime();
		} catch (IllegalArgumentException e) {
			throw new JsonParseException(json.getAsString(), e);
		}
		if (typeOfT == java.sql.Date.class) {
			return new java.sql.Date(time);
		}
		if (typeOfT == java.sql.Time.class) {
			return new java.sql.Time(time);
		}
		return new Date(time);
	}
}
