/*
 * Runs downloads one at a time on a dedicated background HandlerThread. postTask queues a
 * DownloadRunnable on that thread's looper, and the runnable fetches the Bundle's remote URL with
 * YfHttpClient. As YfHttpClient's observer, the runnable reports progress by updating the Bundle
 * and broadcasting it under the com.renlalio.WebDownloadManager action, which WebActivity listens
 * for.
 */
package com.renlalio.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class WebDownloadManager
{
	private volatile DownloadHandler downloadHandler_;
	private volatile Looper downloadLooper_ = null;
	private Context context_ = null;
	public WebDownloadManager(Context context)
	{
		this.downloadHandler_ = null;
		this.context_ = null;
		this.context_ = context;
		// The thread is started before getLooper so its looper exists. Every later task shares
		// this one thread, so downloads run in the order they were posted.
		HandlerThread ht = new HandlerThread("AutoupdateActivity.UpdateHandler", 10);
		ht.start();
		downloadLooper_ = ht.getLooper();
		downloadHandler_ = new DownloadHandler(downloadLooper_);
	}
	public void postTask(Intent info)
	{
		downloadHandler_.post(new DownloadRunnable(context_, info));
	}
	private class DownloadHandler extends Handler
	{
		public DownloadHandler(Looper lp)
		{
			super(lp);
		}
		@Override
		public void handleMessage(Message msg)
		{
			Bundle data = (Bundle)msg.obj;
			super.handleMessage(msg);
		}
	}
	private class DownloadRunnable implements Runnable, YfHttpClient.Observer
	{
		private Context context_ = null;
		private Intent data_ = null;
		public DownloadRunnable(Context c, Intent d)
		{
			context_ = c;
			data_ = d;
		}
		public void run()
		{
			YfHttpClient d = new YfHttpClient(context_, this);
			Bundle filepak = data_.getBundleExtra("filepak");
			String str_url = filepak.getString("remote");
			try
			{
				d.downloadFile(str_url);
			} catch (Exception e)
			{
				// A thrown download is reported as an error: passing -1 for both sizes makes
				// showProgress choose flag -1.
				this.showProgress(e.getMessage(), -1, -1);
			}
		}
		public boolean shouldContinue()
		{
			return true;
		}
		public String getOutputPath()
		{
			Bundle filepak = data_.getBundleExtra("filepak");
			return filepak.getString("localroot");
		}
		public void showProgress(String text, long contentLength, long loadedSize)
		{
			Intent info = new Intent("com.renlalio.WebDownloadManager");
			Bundle filepak = data_.getBundleExtra("filepak");
			info.putExtra("file", text);
			// For example, 512 of 2048 bytes gives "25.00%".
			info.putExtra("progress", String.format("%.2f%%", 100 * ((float)loadedSize / (float)contentLength)));
			//-1--出错，0--下载中，1--下载完成
			int flag = 0;
			// A negative length marks an error (st 31). Once loadedSize reaches contentLength, st
			// becomes 100 and local is set to localroot joined with the file name passed as text.
			if (contentLength < 0)
			{
				flag = -1;
				filepak.putInt("st", 31);
			} else if (loadedSize >= contentLength)
			{
				flag = 1;
				filepak.putInt("st", 100);
				String f = YfUtil.appendFileName(filepak.getString("localroot"), text);
				filepak.putString("local", f);
			}
			info.putExtra("flag", flag);
			info.putExtra("filepak", filepak);
			context_.sendBroadcast(info);
		}
	}
}
