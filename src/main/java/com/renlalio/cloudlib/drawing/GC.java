/*
 * Per-application holder of the IApp data, built from AppData. The static helpers reach it through
 * the application context, which is cast to GCApp, and they track a use count there.
 */
package com.renlalio.cloudlib.drawing;

import android.content.Context;
import android.util.Log;

public final class GC
{
	private IApp	app_	= null;
	private int ref_ = 0;

	private GC(Context context) throws Exception
	{
		app_ = new AppData(context);
	}

	public static GC create(Context context) throws Exception
	{
		Log.i("yf-mobile-design", "creating GlobalConfig(GC)");
		return new GC(context);
	}

	public static boolean intialize(Context context)
	{
		((GCApp)context.getApplicationContext()).addRef();
		return true;
	}

	public static GC me(Context context)
	{
		// A null context gives null instead of throwing.
		if (context==null)
			return null;
		else
			return ((GCApp)context.getApplicationContext()).getGC();
	}

	public static boolean use(Context context)
	{
		return (((GCApp)context.getApplicationContext()).getRefCount()>=1);
	}

	public int addRef()
	{
		// Post-increment, so it returns the count before this call, for example 0 the first time.
		return ref_ ++;
	}

	public IApp getApp()
	{
		return app_;
	}
}
