/*
 * Declares what the drawing code needs from its host: locating, opening and saving files by a
 * numeric id or a path part, named record tables, server addresses, strings, help and teardown.
 */
package com.renlalio.cloudlib.drawing;

import android.app.Activity;
import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The application's files, named data tables and resources, as AppData gives them.
 */
public interface IApp {
	int debugMode();

	/**
	 * The int overloads name a location by id, and the String overloads by a relative path part.
	 */
	String findFile(int id, String filename) throws Exception;

	String findFile(String relPathPart1, String filename) throws Exception;

	String findPath(int id, boolean createIfNotExist) throws Exception;

	String findPath(String relPathPart1, boolean createIfNotExist) throws Exception;

	String getDownloadServer();

	INamedData getNamedData(CharSequence name) throws Exception;

	Context getRootContext();

	String getServerUrl(int id);

	String getString(int id);

	InputStream openFile(int relPathPart1, String relPathPart2, String filename) throws Exception;

	InputStream openFile(String relPathPart1, String relPathPart2, String filename) throws Exception;

	OutputStream saveFile(int relPathPart1, String filename) throws Exception;

	OutputStream saveFile(String relPathPart1, String filename) throws Exception;

	void showHelp(Activity activity, String id);

	void destroy();

	/**
	 * A named XML table of records (NamedData).
	 */
	interface INamedData {
		String[] getArray(String field);

		/**
		 * Returns a table itself, so searches can be chained before reading an array.
		 */
		INamedData search(String condition, String value);

		/**
		 * The list adapter that a table makes of its records.
		 */
		interface IAdapter {
		}
	}
}
