/*
 * Converts between JSON text and Java objects with Gson, building a new Gson on each call with
 * type adapters registered for java.util.Date and the java.sql date types. Both parsers return
 * null for null or empty text, and also when parsing throws after printing the stack trace.
 * Callers therefore cannot tell bad input from absent input.
 */
package com.renlalio.common.utils.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class GsonUtil {
	
	public static <T> T fromJson(String jsonText, TypeToken<T> typeToken){
		if(jsonText !=null && jsonText.length() != 0){
			GsonBuilder gsonBuilder = new GsonBuilder();
			
			// Only this TypeToken overload sets a LONG date style; the Class overload leaves
			// Gson's default date handling for types without an adapter.
			gsonBuilder.setDateFormat(DateFormat.LONG);// 设置日期解析
			//注册适配器
			gsonBuilder.registerTypeAdapter(Date.class, new DateTypeAdapter());
			gsonBuilder.registerTypeAdapter(java.sql.Date.class, new DateTypeAdapter());
			gsonBuilder.registerTypeAdapter(java.sql.Timestamp.class, new TimestampTypeAdapter());
			gsonBuilder.registerTypeAdapter(java.sql.Time.class, new DateTypeAdapter());
			
			Gson gson = gsonBuilder.create();
			try{
				T result = gson.fromJson(jsonText, typeToken.getType());
				return result;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static <T> T fromJson(String jsonText, Class<T> clazz){
		if(jsonText !=null && jsonText.length() != 0){
			GsonBuilder gsonBuilder = new GsonBuilder();
			//注册适配器
			gsonBuilder.registerTypeAdapter(Date.class, new DateTypeAdapter());
			gsonBuilder.registerTypeAdapter(java.sql.Date.class, new DateTypeAdapter());
			gsonBuilder.registerTypeAdapter(java.sql.Timestamp.class, new TimestampTypeAdapter());
			gsonBuilder.registerTypeAdapter(java.sql.Time.class, new DateTypeAdapter());
			
			
			Gson gson = gsonBuilder.create();
			try{
				
				T result = gson.fromJson(jsonText, clazz);
				return result;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
	public static void main(String[] args) throws ParseException {
		// Gson parses leniently here, which accepts the unquoted keys and single-quoted strings;
		// date goes through TimestampTypeAdapter because the field is declared as Timestamp.
		JsonBean bean = GsonUtil.fromJson("{t:'t',row:2,value:3,ish:'1',date:'2015-07-08 22:22:22.222'}", JsonBean.class);
		System.out.println(bean.getDate());
	}
	
	public static String toJson(Object object) {
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Only the Timestamp and java.util.Date adapters are registered for output, so
		// java.sql.Date and Time values are not covered by an adapter here.
		gsonBuilder.registerTypeAdapter(java.sql.Timestamp.class, new TimestampTypeAdapter());
		gsonBuilder.registerTypeAdapter(Date.class, new DateTypeAdapter());
		Gson gson = gsonBuilder.create();
		try{
			  return gson.toJson(object);
			}catch(Exception e){
				e.printStackTrace();
			}
		return null;
	}
	
	
}
