/*
 * Finds the app's folder on external storage and opens, creates and saves files in it, using
 * packaged assets as a fallback for reads. rootPath_ is set only in makeRoot, which creates that
 * folder and writes a .root XML log (built from the root.xml asset on first use) or updates its
 * access time and version. findPath, and every method that goes through it, builds paths from
 * rootPath_. getNamedData keeps NamedData objects it loads through openFile, and checkDebug reads
 * a debug mode from a .debug file in the same folder.
 */
package com.renlalio.cloudlib.drawing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.renlalio.cloudlib.R;
import com.renlalio.common.DataContextBuilder;
import com.renlalio.common.IDataContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;

public class AppData implements IApp
{
    
	/**
	 * Only stores the context, so rootPath_ stays null until makeRoot runs.
	 */
	public AppData(Context context) throws Exception
	{
    	if( !init(context) )
		{
			throw new Exception("cannot initialize AppData");
		}
	}


    
	/**
	 * Opens .debug in the root folder with no asset fallback. A missing file, bad XML or
	 * non-numeric mode is printed and swallowed, which leaves debugMode_ unchanged (0 by default).
	 */
	private void checkDebug(String relPathPart1)
	{
		try
		{
			IDataContext dc = DataContextBuilder.newXmlDomDC( openFile(".", "/.debug", null) );
			debugMode_ = Integer.parseInt( dc.getChild("com.renlalio.debug").getValue("mode") );
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * filename is null, so a missing .root throws instead of falling back to an asset, and
	 * makeRoot takes that throw as its cue to rebuild the log. saveFile(null, ...) resolves to
	 * rootPath_.
	 */
	private boolean checkRootLog(String relPathPart1) throws Exception
	{
		IDataContext dc = DataContextBuilder.newXmlDomDC( openFile(".", "/.root", null) );

		IDataContext dc2 = dc.getChild("com.renlalio.cloudlib");
		
		Date now = new Date();
		dc2.setValue("access", DrawUtil.date2String(now));
		dc2.setValue("version",this.getString(R.string.app_version));

		DataContextBuilder.saveXmlDomDC(dc, saveFile(null, "/.root"));
		
		return true;
	}
	
	private boolean createRootLog(String relPathPart1) throws Exception
	{
		// relPathPart2 is null, so storage is skipped and the root.xml asset is the template.
		// create and access get the same timestamp.
		IDataContext dc = DataContextBuilder.newXmlDomDC( openFile(".", null, "root.xml") );

		IDataContext dc2 = dc.getChild("com.renlalio.cloudlib");
		
		Date now = new Date();
		String now_txt = DrawUtil.date2String(now);
		dc2.setValue("create", now_txt);
		dc2.setValue("access", now_txt);
		dc2.setValue("version",this.getString(R.string.app_version));
		
		DataContextBuilder.saveXmlDomDC(dc, saveFile(null, "/.root"));
		
		return true;
	}
	
	private boolean init(Context context)
	{
		rootContext_ = context;
		return true;
	}

	/**
	 * rootPath_ is the external storage path with relPart1 appended by plain string concatenation,
	 * so relPart1 must carry its own leading separator. Any failure is printed and false is
	 * returned.
	 */
	private boolean makeRoot(String relPart1)
	{
		boolean result = false;
		
		try
		{
			String relPath = Environment.getExternalStorageDirectory().getPath() + relPart1;
			
			rootPath_ = relPath;
			File d1 = new File(rootPath_);

			if( !d1.isDirectory() )
			{
				d1.mkdirs();
				result = createRootLog(relPath);
			}
			else
			try
			{
				result = checkRootLog(rootPath_);
			}
			catch(Exception ex)
			{
				// An unreadable or missing .root in an existing folder is rebuilt from the asset
				// template.
				result = createRootLog(relPath);
			}
			
			if( result ) result = true;
			else throw new Exception("AppData.makeRoot.checkLog failed");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}



	@Override
	public int debugMode()
	{
		return debugMode_;
	}
	
	@Override
	public String findFile(int id, String filename) throws Exception
	{
		return findFile(getString(id), filename);
	}
	
	@Override
	public String findFile(String relPathPart1, String filename) throws Exception
	{
		DrawUtil.useExternalStorage();

		if( DrawUtil.stringIsEmpty(filename) ) throw new Exception("AppData.findFile : fileName cannot be empty");

		String path = findPath(relPathPart1, false);
		String fname = DrawUtil.appendFileName(path, filename);
		return fname;
	}
	
	@Override
	public String findPath(int id, boolean createIfNotExist) throws Exception
	{
		return findPath(getString(id), createIfNotExist);
	}
	
	@Override
	public String findPath(String relPathPart1, boolean createIfNotExist) throws Exception
	{
		DrawUtil.useExternalStorage();
		String relPath = null;

		// Empty or "." selects rootPath_ itself. A value that already starts with rootPath_ is
		// kept as given; any other value, e.g. "maps", is joined under rootPath_.
		if( !DrawUtil.stringIsEmpty(relPathPart1) && !relPathPart1.equalsIgnoreCase(".") )
		{
			relPath = relPathPart1;
			// rootPath_ must already be set, because indexOf(null) throws NullPointerException.
			if( relPath.indexOf(rootPath_) != 0 )
				relPath = DrawUtil.appendFileName(rootPath_, relPath);

			File f = new File(relPath);
			// A missing directory is created only on request. A failed mkdirs, or createIfNotExist
			// being false, raises FileNotFoundException.
			if( f.isDirectory() == false )
				if( createIfNotExist ) 
				{
					File f2 = new File(relPath);
					if( !f2.mkdirs() )
						throw new FileNotFoundException("AppData.findPath : cannot create path = " + relPath);
				}
				else
					throw new FileNotFoundException("AppData.findPath : unexisted path = " + relPath);
		}
		else relPath = rootPath_;
		
		return relPath;
	}

	@Override
	public String getDownloadServer()
	{
	    return null;
	}
	
	@Override
	public INamedData getNamedData(CharSequence name) throws Exception
	{
		INamedData result = null;
		
		// The name is cast to String for the key, so a non-String CharSequence misses the cache
		// and then throws ClassCastException.
		if( namedData_.containsKey(name) )
			result = namedData_.get(name);
		else
		{
			String fileName = new StringBuilder().append((String) name).append(".xml").toString();

			// Looks for rootPath_/app/<name>.xml first, creating the app folder if needed, and
			// then for the asset <name>.xml.
			InputStream ips = openFile("app", fileName, fileName);

			NamedData ndata = new NamedData(ips);
			namedData_.put((String) name, ndata);

			result = ndata;
		}
		
		return result;
	}

	@Override
	public Context getRootContext()
	{
		return rootContext_;
	}
	
	@Override
	public String getServerUrl(int id)
	{
		return null;
	}

	@Override
	public String getString(int id)
	{
		return rootContext_.getResources().getString(id);
	}
	
	@Override
	public InputStream openFile(int relPathPart1, String relPathPart2, String filename) throws Exception
	{
		return openFile(getString(relPathPart1), relPathPart2, filename);
	}
	
	// Tries the file on storage first, then falls back to the named asset.
	@Override
	public InputStream openFile(String relPathPart1, String relPathPart2, String filename) throws Exception
	{
		DrawUtil.useExternalStorage();

		InputStream result = null;

		// If relPathPart1 is null, relPathPart2 is opened as a path by itself; otherwise it is
		// joined under findPath(relPathPart1, true), which may create that folder. Any storage
		// error falls through to the asset.
		if( !DrawUtil.stringIsEmpty(relPathPart2) )
		{
			if( relPathPart1 != null )
				try
				{
					result = new FileInputStream(DrawUtil.appendFileName(findPath(relPathPart1, true), 
							relPathPart2));
				}
				catch(Exception e)
				{
					result = null;
				}
			else
				try
				{
					result = new FileInputStream(relPathPart2);
				}
				catch(Exception e)
				{
					result = null;
				}
		}
		
		if( result!=null )
		{
			return result;
		}
		
		// AssetManager.open throws IOException for a missing asset. The null check below fires
		// only when filename is empty and storage gave nothing.
		if( !DrawUtil.stringIsEmpty(filename) )
			result = rootContext_.getAssets().open(filename);

		if( result == null  )
		{
			throw new Exception("AppData.openFile failed");
		}

		return result;
	}
	
	@Override
	public OutputStream saveFile(int relPathPart1, String filename) throws Exception
	{
		return saveFile(getString(relPathPart1), filename);
	}
	
	@Override
	public OutputStream saveFile(String relPathPart1, String filename) throws Exception
	{
		DrawUtil.useExternalStorage();
		if( DrawUtil.stringIsEmpty(filename) ) throw new Exception("AppData.saveFile wrong name");

		// The folder is not created here, so saving into a missing folder throws. FileOutputStream
		// truncates any existing file.
		String path = findPath(relPathPart1, false);
		String logFilename = DrawUtil.appendFileName(path, filename);
		return new FileOutputStream(logFilename);
	}

	@Override
	public void showHelp(Activity activity, String id)
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The id argument plays no part in which page opens.
		i.setData(Uri.parse(helpUrl_));
		
		activity.startActivity(i);
	}

	@Override
	public void destroy()
	{
	}

    private int debugMode_;
	/**
	 * Loaded NamedData kept for the object's lifetime, keyed by name.
	 */
	private HashMap<String, NamedData> namedData_ = new HashMap<String, NamedData>();
    
    private String rootPath_ = null;
    private String rootUrl_ = "http://pp.cloud.example/phone";
    private String helpUrl_ = "http://pp.cloud.example/help";

	private Context rootContext_ = null;
	
	private String updateJobID_;
	private Date lastUpdateTime_;
}
