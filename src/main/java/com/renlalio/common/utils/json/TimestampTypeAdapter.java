/*
 * Gson adapter that writes a Timestamp as local time to the millisecond and reads it back with
 * Timestamp.valueOf. Bad text is wrapped in JsonParseException.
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

/**
 * java.sql.Timestamp 与 "yyyy-MM-dd HH:mm:ss[.SSS]" 文本互转
 */
public class TimestampTypeAdapter implements JsonSerializer<Timestamp>, JsonDeserializer<Timestamp> {

	public JsonElement serialize(Timestamp src, Type typeOfSrc, JsonSerializationContext context) {
		// SimpleDateFormat formats the Timestamp as a Date, so digits below the millisecond are
		// lost; e.g. .123456789 is written as .123.
		return new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(src));
	}

	public Timestamp deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		try {
			return Timestamp.valueOf(json.getAsString());
		} catch (IllegalArgumentException e) {
			throw new JsonParseException(json.getAsString(), e);
		}
	}
}
