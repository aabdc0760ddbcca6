/*
 * Static helpers for an Android app: string and path trimming, file and directory checks, date
 * formatting, device and network queries, and debug logging. appendFileName relies on
 * stringIsEmpty, stringRtrim and stringLtrim, and getNewPath probes candidate folders through
 * appendFileName. The only shared state is the static formatter and the writer pw, both used by
 * log, which appends timestamped lines to a file on external storage. fileExists and pathExists
 * turn exceptions into false, while checkServerResult and useExternalStorage report problems by
 * throwing Exception.
 */
package com.renlalio.common;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Vibrator;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class YfUtil {
	/**
	 * Used by log for its timestamps; date2String and string2Date build their own instances with
	 * the same pattern.
	 */
	static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Opened lazily in append mode by log and reused for every later line; nothing in this class
	 * closes it.
	 */
	protected static PrintWriter pw=null;
	
	/**
	 * 根据目前的情形添加路径后只
	 * @param basePath
	 * @param more
	 * @return
	 */
	public final static String appendFileName(String basePath, String more)
	{
		// Null or empty inputs return basePath unchanged, so a null base stays null.
		if(stringIsEmpty(basePath) || stringIsEmpty(more)) return basePath;
		// Trimming both sides before joining leaves exactly one slash: "/sdcard/" and "/a.txt"
		// give "/sdcard/a.txt", and a base of "/" trims to "" and becomes "/".
		basePath = stringRtrim(basePath, '/'); //先掐掉右边的
		basePath += '/';
		return basePath + stringLtrim(more,'/');
	}
	
	/**
	 * 产生应用程序描述
	 * @param context
	 * @param descRes
	 * @return
	 */
	public static String buildAppDesc(Context context, int descRes)
	{
		Resources resource = context.getResources();
		
		String uid = getDeviceUID(context);
		// Stays null if the package lookup fails, and that null is passed to the format string.
		String shortVersion = null;
	    try {
	        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

	        shortVersion = info.versionName;
	       
	    } 
	    catch (NameNotFoundException e) { }
	    
	    try
	    {
	    	 // Puts manufacturer and model on a second line after the device id, so the second
	    	 // format argument spans two lines.
	    	 uid += "\n" ;
	    	 uid += android.os.Build.MANUFACTURER;
	    	 uid += " ";
	    	 uid += android.os.Build.MODEL;	    	 
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
		// The resource string takes two arguments in order: version name, then the id text.
		return String.format(resource.getString(descRes), shortVersion, uid);
	}
	
	/**
	 * 检查服务器返回结果
	 * @return
	 * @throws Exception
	 */
	public static void checkServerResult(IDataContext dataContext) throws Exception
	{
		// Only an "error" child marks a failure; its "msg" value forms the message, e.g.
		// "Error=timeout".
		IDataContext node = dataContext.getChild("error");
		if (node != null) {
			String szMsg = "Error="+node.getValue("msg");
			throw new Exception(szMsg); // 远端返回错误了。
		}	
	}
	
	/**
	 * 日期转换成字符串
	 * @param date
	 * @return str
	 */
	public static String date2String(Date date){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(date);
    }
	
	
	/**
	 * 日期转换成字符串 (本地格式)
	 * @param date
	 * @return str
	 */
	public static String date2StringL(Context ctx, Date date){
        String szDate = "";
        java.text.DateFormat df = DateFormat.getMediumDateFormat(ctx);
        szDate += df.format(date);
        szDate += " "; 
        df = DateFormat.getTimeFormat(ctx); //得到本地格式
        szDate += df.format(date);
        return szDate;
    }	
	
	/**
	 * 删除某个目录
	 * @param dir
	 * @return
	 */
	public static boolean deleteDir(File dir) { 
	   // Depth-first, because delete only succeeds on empty directories; a plain file skips the
	   // loop and is deleted directly.
	   if (dir.isDirectory()) { 
	       String[] children = dir.list(); 
	       for (int i=0; i<children.length; i++) { 
	           boolean success = deleteDir(new File(dir, children[i])); 
	           // Stops at the first child that can't be deleted, and entries already removed stay
	           // gone.
	           if (!success) { 
	               return false; 
	           } 
	       } 
	   } 
	   // 目录此时为空，可以删除 
	   return dir.delete(); 
	} 
	
	public static boolean deleteDir(String path)
	{
		return deleteDir(new File(path));
	}
	
	/**
	 * 震动手机
	 * @param activity
	 * @param n
	 */
	public static void doVibrator(Activity activity, int n)
	{
		Vibrator vib = (Vibrator)activity.getSystemService(Service.VIBRATOR_SERVICE);
		// Durations in milliseconds alternate wait and buzz (wait 100, buzz 200, wait 100, buzz
		// 300); repeat index -1 plays the pattern once.
		vib.vibrate(new long[]{100,200,100,300}, -1);
	}
	
	/**
	 * 检测文件是否存在
	 * @param path
	 * @return
	 */
	public final static boolean fileExists(String path, int minLen)
	{
		try
		{
			File file = new File(path);
			
			if (!file.isFile()) {
				return false;
			}
			
			long len = file.length();		
			
			// Strictly greater: with minLen 0 an empty file gives false, and with minLen 10 a
			// 10-byte file also gives false.
			if (len > minLen) {
				return true;
			}
			return false;
		}
		catch(Exception e){
			return false;
		}
	}
	
	/**
	 * 根据全路径取得它的文件名（不包含路径）
	 * @param fullpath
	 * @return
	 */
	public final static String getFileName(String fullpath)
	{
		if(stringIsEmpty(fullpath)) return fullpath;
		// Without a slash, pos is -1 and the whole string is returned; "a/b/" yields "".
		int pos = fullpath.lastIndexOf('/');
		
		return fullpath.substring(pos+1);
		
		
	}

	
	/**
	 * 返回设备ID
	 * @param context
	 * @return
	 */
	public static String getDeviceUID(Context context)
	{
		DeviceUuidFactory df = new DeviceUuidFactory(context);
		return df.getDeviceUuid().toString();
	}
	
	public static String getMacSerial(String InterfaceName) {
        Runtime runtime = Runtime.getRuntime();
        String str = "";
        String macSerial = null;
        try {
        	
            // Reads the interface's address file through a shell cat and keeps only the first
            // line, trimmed.
            Process pp = runtime.exec("cat /sys/class/net/"+ InterfaceName +"/address ");
            InputStreamReader ir=new InputStreamReader(pp.getInputStream());
            LineNumberReader input=new LineNumberReader(ir);
            for (; null != str;) { 
                str = input.readLine();
                if (str != null) {
                	macSerial = str.trim();          
                	break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            // Null here on an I/O error, and also null below when the command prints nothing.
            return null;
        }
        return macSerial;
	}
	
	
	/**
	 * 找目前这个目录里面空闲用的目录名
	 * @param rootPath sdcard里某目录的根目录路径
	 * @param prefix 不带扩展名的目录名前缀，会自动在其后面加 0， 1，...
	 * @return
	 */
	public final static String getNewPath(String rootPath, String prefix)
	{
		// Tries prefix0, prefix1, and so on, and returns the first name that is not an existing
		// directory: with img0 and img1 present it returns "img2". Only the name is returned, not
		// the joined path, and a regular file with that name counts as free.
		for(int idx =0; ; idx++)
		{
			String name = prefix + Integer.toString(idx);
			File file = new File(YfUtil.appendFileName(rootPath, name));
			if (!file.isDirectory()) {
				return name;
			}			
		}
	}
	
	
	/**
	 * 判断是否有网络
	 * @param c
	 * @return
	 */
	public static boolean isValidNetwork(Context c)
	{
		ConnectivityManager cnnManager = (ConnectivityManager)c.getApplicationContext()
										 .getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any active network counts, whether or not it reports being connected.
		if(cnnManager==null || cnnManager.getActiveNetworkInfo()==null) 
			return false;
		
		return true;
	}
	
	/**
	 * 判断wifi网络是否连接
	 * @param c
	 * @return
	 */
	public static boolean isWifiActive(Context c) 
	{
		ConnectivityManager cnnManager = (ConnectivityManager)c.getApplicationContext()
				 						.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cnnManager!=null)
		{
			NetworkInfo ni = cnnManager.getActiveNetworkInfo();
			// Needs both the "WIFI" type name and a connected state, unlike isValidNetwork.
			if (ni != null && "WIFI".equals(ni.getTypeName()) && ni.isConnected())
				return true;
		}
		return false;
	}
	
	/**
	 * 把信息输出到某个日志文件中（供调试用）
	 * @param msg
	 */
	public static void log(String msg)
	{

		// Without mounted external storage the message is dropped silently.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		
		String file = Environment.getExternalStorageDirectory()+"/yf_log.txt";
		if(pw==null)			
			try {
				File f = new File(file);
				if(!f.exists())
					f.createNewFile();				
				// Append mode keeps lines from earlier runs, and the flush after each println
				// writes every line out at once.
				pw = new PrintWriter(new FileWriter(f,true));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		Date curDate = new Date();
		String dt = formatter.format(curDate);		
		try{
			pw.println("["+dt+"] "+msg);
			pw.flush();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	
	}
	
	/**
	 * dialog remain status
	 * @param dlg
	 * @param remain
	 */
	public static void makeDialogDismissable(DialogInterface dlg, boolean remain)
	{
		try
		{
			// Looks up mShowing on the superclass of the dialog's runtime class; any failure, such
			// as the field not existing there, is swallowed and nothing changes.
			Field field = dlg.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			// 设置mShowing变量，为false时表示对话框已关闭
			field.set(dlg, remain);
		}
		catch(Exception e)
		{
		}

		
	}
	
	/**
	 * 判断某个路径是否存在，即检测目录是否存在
	 * @param path
	 * @return
	 */
	public final static boolean pathExists(String path)
	{
		try
		{
			File f = new File(path);
			// Only directories count; a path to a regular file gives false.
			if (f.isDirectory()) return true;
			return false;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	/**
	 * 给某个文件变化名字
	 * @param oldPath
	 * @param newPath
	 */
	public static boolean renamePath(String oldPath, String newPath) throws Exception {
		File oF = new File(oldPath);
		File toF = new File(newPath);
		// Returns the result of renameTo, so this is false when the rename fails.
		return oF.renameTo(toF);
	}
	
	/**
	 * 将uuid转化成short
	 * @param uuid
	 * @return
	 */
	public static int shortForResID(int uuid)
	{
		// Keeps the low 16 bits, e.g. 0x7F0A1234 gives 0x1234 (4660).
		return uuid & 0xFFFF;
	}
	
	/**
	 * 字符串转日期
	 * @param str
	 * @return
	 */
	public static Date string2Date(String str)
    {

        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Any parse failure, null input included, falls through to the current time, so
            // callers can't tell a bad string from now.
            return sdf.parse(str);
        }
        catch (Exception e)
        {
        	
        }

        return new Date();

    }
	
	/**
	 * 检测字符串是否为空
	 * @param str
	 * @return
	 */
	public final static boolean stringIsEmpty(String str)
	{
		if (str == null) return true;
		if(str.length() == 0) return true;
		return false;
	}
	
	/**
	 * 判断服务器返回的字符串是否全Ascii
	 * @param szText
	 * @return
	 */
	public static boolean stringIsPureAscii(String szText)
	{
		   // Encodes with the platform default charset, then decodes as US-ASCII, whose decoder
		   // reports bytes above 0x7F as malformed, so such bytes lead to false.
		   byte bytes[] = szText.getBytes();
		   Charset set = Charset.forName("US-ASCII");
		   CharsetDecoder decoder = set.newDecoder();
		   CharBuffer charBuffer;
		try {
			charBuffer = decoder.decode(ByteBuffer.wrap(bytes));
			String r = charBuffer.toString();
			   return true;			
		} catch (CharacterCodingException e) {
		}
		   
		   return false;
	}	
	
	/**
	 * 删除左边的指定字符
	 * @param szNr
	 * @param cFilt
	 * @return
	 */
	public final static String stringLtrim(String szNr, int cFilt)
	{
		// Null and empty both return "", never null.
		if(szNr==null) return ""; 
		if(szNr.length()<1) return ""; 
		// Strips every leading copy: "//a" with '/' gives "a".
		while (szNr.length() > 0 && szNr.charAt(0) == cFilt)
		{
			szNr = szNr.substring(1);
		}
		return szNr;
	}
	
	/**
	 * 删除右边的指定字符
	 * @param szNr
	 * @param cFilt
	 * @return
	 */
	public final static String stringRtrim(String szNr, int cFilt)
	{
		if(szNr==null) return ""; 
		int len = szNr.length();
		if( len  <1) return "";	
		
		// Strips every trailing copy: "a//" with '/' gives "a", and an all-slash string becomes
		// "".
		while (len > 0 && szNr.charAt(len-1) == cFilt)
		{
			szNr = szNr.substring(0, len-1);
			len = szNr.length();
		}		
		return szNr;		
	}
	
	
	/**
	 * 是否有效SD卡，并可读写
	 * @throws Exception
	 */
	public static void useExternalStorage() throws Exception
	{
		// MEDIA_MOUNTED means mounted with read and write access, so read-only media fail this
		// check too.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			throw new Exception("没有 sdcard 读写权限");
		}		
	}
	
}
