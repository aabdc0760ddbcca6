/*
 * Bridge for page script that downloads files into app storage on request and tracks them by
 * alias. downloadFile stores a status Bundle per alias in filePaks_ and asks WebActivity to start
 * the download. taskStatus, called on completion, runs the script's callback, and findLocalFile
 * returns a path only for finished entries whose file exists.
 */
package com.renlalio.common;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

public class WebScriptObject
{
	private WebActivity activity_;
	private Bundle filePaks_;
	private String fileRootDir_;
	public WebScriptObject(WebActivity activity)
	{
		activity_ = activity;
		try
		{
			// Falls back to /tmp if the lookup throws, including when it yields null.
			fileRootDir_ = activity_.getExternalFilesDir(null).getAbsolutePath();
		} catch (Exception e)
		{
			fileRootDir_ = "/tmp";
		}
		filePaks_ = new Bundle();
	}
	private String findLocalFile(String remoteFile)
	{
		if (!filePaks_.containsKey(remoteFile))
		{
			return "";
		}
		Bundle filepak = (Bundle)filePaks_.getParcelable(remoteFile);
		int dlSt = filepak.getInt("st");
		// 只检查下载完成的文件
		if (dlSt != 100)
		{
			return "";
		}
		// "local" 已是完整路径（下载完成时由 localroot 加文件名得到）
		String localfile = filepak.getString("local");
		// 和文件存在
		if (YfUtil.fileExists(localfile, 0))
		{
			return localfile;
		}
		return "";
	}
	private void startDownload(Bundle filepack)
	{
		activity_.postDownloadTask(filepack);
	}
	@JavascriptInterface
	public void getHtmlContent(String htmlContent)
	{
		activity_.webGetHtmlContent(htmlContent);
	}
	@JavascriptInterface
	public String downloadFile(String url, String as, String jsCallback)
	{
		if (YfUtil.stringIsEmpty(url))
		{
			return "";
		}
		// 如果没指定别名，就用url作为别名
		String filename = YfUtil.stringIsEmpty(as) ? url : as;
		// 检查有没这个文件
		// 有，返回它的路径
		String localfile = findLocalFile(filename);
		if (!YfUtil.stringIsEmpty(localfile))
		{
			return localfile;
		}
		// 3.以缺省状态填入字典
		Bundle filepak = new Bundle();
		filepak.putString("name", filename);
		filepak.putString("remote", url);
		filepak.putString("local", "");
		filepak.putString("localroot", fileRootDir_);
		filepak.putInt("st", 0);
		filepak.putString("jscb", jsCallback);
		// Replaces any earlier entry for the same alias, so repeating a request for an unfinished
		// file starts a second download.
		filePaks_.putParcelable(filename, filepak);
		// 4.启动下载
		startDownload(filepak);
		// Returns the alias, which the completion callback later receives as its first argument.
		return filename;
	}
	public String saveFile(String fileBytes, String destDir, String filename)
	{
		return "";
	}
	public int resetData(String type)
	{
		return 0;
	}
	public void taskStatus(Bundle data)
	{
		int dlSt = data.getInt("st");
		if (dlSt == 100)
		{
			String filename = data.getString("name");
			String jsCallback = data.getString("jscb");
			String args = "ok";
			// Calls jsCallback(name,'ok') in the page. Any status other than 100 is ignored.
			activity_.callJS(jsCallback, filename, args);
		}
	}
	@JavascriptInterface
	public String getLocalFile(String file)
	{
		return findLocalFile(file);
	}
}
