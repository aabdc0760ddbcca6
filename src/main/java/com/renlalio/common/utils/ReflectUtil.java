/*
 * Reads and writes object properties through reflection, either on fields directly or through
 * getters and setters whose names are built from the field name. Failures print a stack trace and
 * then return null or do nothing rather than throw, so a null result can mean either a null value
 * or an error.
 */
package com.renlalio.common.utils;

import android.annotation.SuppressLint;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil
{
	public ReflectUtil()
	{

	}

	public static Method getMethod(Object object, String methodName, Class<?>... classes)
	{
		Method method = null;
		Class<?> cls = object.getClass();
		try
		{
			// Class.getMethod finds only public methods, inherited ones included; when none
			// matches, null is returned.
			method = cls.getMethod(methodName, classes);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		return method;
	}

	/**
	 * 获取属性对应的get或set方法名
	 * 
	 * @param fieldName
	 *            属性名
	 * @param isGetter
	 *            是否是get方法
	 * @return 方法名
	 */
	@SuppressLint("DefaultLocale")
	public static String getMethodName(String fieldName, boolean isGetter)
	{
		// "name" becomes "getName" or "setName", and an empty name throws from substring. Only the
		// first letter changes case, using the default locale.
		String firstLetter = fieldName.substring(0, 1).toUpperCase();
		String rest = fieldName.substring(1);
		String methodName = new StringBuilder(isGetter ? "get" : "set").append(firstLetter).append(rest).toString();
		return methodName;
	}

	public static Object invokeGetFieldMethod(Field field, Object object)
	{
		// Opening access lets private fields be read as well.
		field.setAccessible(true);
		try
		{
			return field.get(object);
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 方法获取属性值
	 * 
	 * @param object
	 * @param fieldName
	 * @return
	 */
	public static Object invokeGetterMethod(Object object, String fieldName)
	{
		Object object2 = null;
		try
		{
			Class<?> ownerClass = object.getClass();
			String methodName = getMethodName(fieldName, true);
			// Looks up a public getter with no arguments. Any failure, including the getter itself
			// throwing, yields null.
			Method method = ownerClass.getMethod(methodName);
			method.setAccessible(true);
			object2 = method.invoke(object);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return object2;
	}

	/**
	 * 用于属性值反射调用的方法
	 * 
	 * @param method
	 *            调用方法
	 * @param object
	 *            目标对象
	 * @param args
	 *            传入参数
	 * @return 方法返回值，出错时为null
	 */
	public static Object invokeMethod(Method method, Object object, Object... args)
	{

		method.setAccessible(true);

		try
		{
			return method.invoke(object, args);
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 通过set方法设置属性值
	 * 
	 * @param object
	 *            目标对象
	 * @param fieldName
	 *            属性名
	 * @param value
	 *            值
	 */
	public static void invokeSetterMethod(Object object, String fieldName, Object value)
	{
		try
		{
			Class<? extends Object> ownerClass = object.getClass();
			// getDeclaredField sees only fields declared on the object's own class, so a field
			// inherited from a superclass is not found and nothing is set.
			Field field = ownerClass.getDeclaredField(fieldName);
			Class<?> type = field.getType();
			String methodName = getMethodName(fieldName, false);

			// The setter must take exactly the field's declared type. A value of the wrong type
			// fails at invoke, and that failure is only printed.
			Method method = ownerClass.getMethod(methodName, type);
			method.setAccessible(true);

			method.invoke(object, value);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
