/*
 * Hosts a WebView screen that subclasses set up and drive. createMe configures the view with
 * caching, JavaScript and the two clients below, and can also expose a WebScriptObject to page
 * script as "yflib". Page events reach subclasses through overridable hooks for commands, finished
 * pages, errors and HTML content, while callJS and openUrl push script and URLs back into the
 * page. Each page load arms a Timer whose tick is passed to mHandler on the UI thread to report a
 * slow load. Downloads requested by script go through postDownloadTask to a WebDownloadManager
 * created on first use, and its completion broadcasts come back through DownloadBroadcastReceiver.
 */
package com.renlalio.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class WebActivity extends Activity
{
	/**
	 * Fallback start page used by getPreferUrl when there is neither a saved preference nor a
	 * resource id.
	 */
	protected static final String BLANKPAGE = "file:///android_asset/blank.html";
	private WebView webview_;
	private WebScriptObject webScriptObject_;
	/**
	 * Read by createMe and startGetHtmlContent, so enableWebScriptObject must be called before
	 * createMe or the bridge is never added.
	 */
	private boolean enableWebScriptObject_ = false;
	private WebDownloadManager downloadManager_;
	/**
	 * Stays null until the first postDownloadTask, so onPause and onResume do nothing before any
	 * download.
	 */
	private DownloadBroadcastReceiver br_ = null;
	public WebActivity()
	{
		br_ = null;
	}
	/**
	 * Must run after the content view is set, because webViewId is looked up in the current
	 * layout. It returns true on every path.
	 */
	protected boolean createMe(int webViewId)
	{
		webview_ = (WebView)findViewById(webViewId);
		webview_.clearCache(true);
		webview_.setWebViewClient(new AWebViewClient());
		webview_.setWebChromeClient(new AWebChromeClient());
		WebSettings webSettings = webview_.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		// Cached copies are used whenever they are present and the network is used only on a miss;
		// clearCache above empties the cache on each call to createMe.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setAppCacheMaxSize(32 * 1024 * 1024);
		Context applicationContext = getApplicationContext();
		webSettings.setAppCachePath(applicationContext.getDir("cache", Context.MODE_PRIVATE).getPath());
		webSettings.setPluginState(PluginState.ON);
		webSettings.setJavaScriptEnabled(true);
		if (enableWebScriptObject_)
		{
			webScriptObject_ = new WebScriptObject(this);
			// Page script reaches this object as window.yflib, which is the name
			// startGetHtmlContent calls.
			webview_.addJavascriptInterface(webScriptObject_, "yflib");
		}
		return true;
	}
	protected void enableWebScriptObject(boolean enable)
	{
		enableWebScriptObject_ = enable;
	}
	/**
	 * Reached from DownloadBroadcastReceiver on completion. webScriptObject_ is set only when the
	 * bridge was enabled before createMe, so downloads depend on that setup.
	 */
	public void downloadTaskStatus(Bundle data)
	{
		webScriptObject_.taskStatus(data);
	}
	public boolean callJS(String fun, String param)
	{
		String cmd = "javascript:";
		// Builds a javascript: URL. For example, fun "done" and param "a.png" give
		// javascript:done('a.png').
		cmd = cmd + fun + "('" + param + "')";
		return openUrl(cmd);
	}
	public boolean callJS(String fun, String param, String param2)
	{
		String cmd = "javascript:";
		// This two-argument form is used by WebScriptObject.taskStatus and gives
		// javascript:cb('name','ok').
		cmd = cmd + fun + "('" + param + "','" + param2 + "')";
		return openUrl(cmd);
	}
	protected void webOnYfCommand(String cmd)
	{
	}
	protected void webOnPageFinished(String url)
	{
	}
	/**
	 * Asks the page to send its whole html element back through the yflib bridge, and the text
	 * arrives later in webGetHtmlContent. Returns false without loading anything when the bridge
	 * is disabled.
	 */
	protected boolean startGetHtmlContent()
	{
		if (!enableWebScriptObject_)
		{
			return false;
		}
		webview_.loadUrl("javascript:window.yflib.getHtmlContent(document.getElementsByTagName('html')[0].outerHTML);");
		return true;
	}
	public void webGetHtmlContent(String htmlContent)
	{
	}
	protected void webOnReceivedError(int errorCode, String description, String failingUrl)
	{
	}
	/**
	 * Also carries the javascript: URLs built by callJS. It returns false only if loadUrl throws;
	 * later load failures arrive through webOnReceivedError instead.
	 */
	public boolean openUrl(String url)
	{
		String aurl = url;
		try
		{
			webview_.loadUrl(aurl);
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	private String validUrl(String url)
	{
		if (url.startsWith("file://") || url.startsWith("http://") || url.startsWith("https://"))
		{
			return url;
		}
		String aurl = "http://" + url;
		return aurl;
	}
	protected String getPreferUrl(int startUrlStringId)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String url = sp.getString("pref_url", "");
		if (url.length() == 0)
		{
			if (startUrlStringId == 0)
			{
				url = BLANKPAGE;
			} else
			{
				url = (String)this.getString(startUrlStringId);
			}
		}
		url = this.validUrl(url);
		return url;
	}
	protected Dialog createAboutDialog(int title_id, int resource_id)
	{
		String title = this.getString(title_id);
		Context context = this.getApplicationContext();
		// The message reads "V" followed by versionName, or "V_" when the package lookup fails.
		String version = "V";
		PackageInfo info;
		try
		{
			PackageManager manager = context.getPackageManager();
			info = manager.getPackageInfo(context.getPackageName(), 0);
			version += info.versionName;
		} catch (NameNotFoundException e)
		{
			version += "_";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(resource_id);
		builder.setTitle(title);
		builder.setMessage(version);
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		return builder.create();
	}
	protected Dialog createMessageDialog(int title_id, int resource_id, String message)
	{
		String title = this.getString(title_id);
		Context context = this.getApplicationContext();
		String version = message;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(resource_id);
		builder.setTitle(title);
		builder.setMessage(version);
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		return builder.create();
	}
	private class AWebViewClient extends WebViewClient
	{
		@Override
		public void onLoadResource(WebView view, String url)
		{
			super.onLoadResource(view, url);
			if (url.contains("yfcmd://"))
			{
				String cmd = url.substring("yfcmd://".length());
				webOnYfCommand(cmd);
			}
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning false lets the WebView load every link itself.
			return false;
		}
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			webOnPageFinished(url);
			timer.cancel();
			timer.purge();
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			// Cancels any timer left from an earlier load, so only one timeout is pending at a
			// time.
			if (timer != null)
			{
				timer.cancel();
			}
			timer = new Timer();
			TimerTask task = new TimerTask()
			{
				public void run()
				{
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessage(message);
				}
			};
			// The first tick comes after timeout (7000 ms) and later ticks every 1000 ms. mHandler
			// cancels the timer on the first tick, so it acts once. The tick runs on the Timer
			// thread, which is why it sends a Message instead of touching the UI.
			timer.schedule(task, timeout, 1000);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			webOnReceivedError(errorCode, description, failingUrl);
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			// Refuse pages whose certificate does not validate
			handler.cancel();
		}
	}
	private class AWebChromeClient extends WebChromeClient
	{
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result)
		{
			// Shows the page alert as a native dialog. setCancelable(false) and confirm() in the
			// OK button keep the script waiting until OK is pressed, and returning true marks the
			// alert as handled.
			AlertDialog.Builder b = new AlertDialog.Builder(WebActivity.this);
			b.setTitle("js.alert");
			b.setMessage(message);
			b.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					result.confirm();
				}
			});
			b.setCancelable(false);
			b.create().show();
			return true;
		}
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback)
		{
			super.onShowCustomView(view, callback);
		}
	}
	// Page load timeout in milliseconds
	private long timeout = 7000;
	private Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// Broadcasts sent while the activity is paused are not received, because the receiver is
		// registered only while it is resumed.
		if (br_ != null)
		{
			br_.unregister(this);
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		if (br_ != null)
		{
			br_.register(this);
		}
	}
	/**
	 * Created on the main thread, so ticks from the Timer thread are handled where Toast and the
	 * WebView can be used.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 1)
			{
				// The toast appears only if the page has not reached 100 percent when the tick
				// arrives.
				if (webview_.getProgress() < 100)
				{
					Toast.makeText(WebActivity.this, "加载超时", Toast.LENGTH_SHORT).show();
				}
				timer.cancel();
				timer.purge();
			}
		}
	};
	public void postDownloadTask(Bundle data)
	{
		// The first download creates the manager and registers the receiver, and later calls reuse
		// both.
		if (downloadManager_ == null)
		{
			downloadManager_ = new WebDownloadManager(this);
			br_ = new DownloadBroadcastReceiver();
			br_.register(this);
		}
		Intent info = new Intent();
		info.putExtra("filepak", data);
		downloadManager_.postTask(info);
	}
	class DownloadBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			int flag = intent.getIntExtra("flag", 0);
			// Only completion broadcasts (flag 1) are forwarded. In-progress (0) and error (-1)
			// updates are dropped here.
			if (flag == 1)
			{
				Bundle b = intent.getBundleExtra("filepak");
				downloadTaskStatus(b);
			}
		}
		public void register(Activity activity)
		{
			IntentFilter filter = new IntentFilter();
			// Matches the action that DownloadRunnable.showProgress broadcasts.
			filter.addAction("com.renlalio.WebDownloadManager");
			activity.registerReceiver(this, filter);
		}
		public void unregister(Activity activity)
		{
			activity.unregisterReceiver(this);
		}
	}
}
