/*
 * Shows a WebView whose page is chosen by the "to" extra: help, feedback, a forced URL, a house
 * link, or by default a recommendation detail for the CloudId extra. Help, feedback and detail
 * URLs come from YFConfig templates filled with user and version values. CustomWebViewClient
 * stores the failing URL and shows a local error page, and the header's right button uses that URL
 * to retry. In force mode the key handler consumes every key.
 */
package com.renlalio.cloudlib.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.cloudlib.view.Header;
import com.renlalio.common.YFConfig;

/**
 * 1.推荐记录详情；2.帮助中心;3.意见反馈
 */
public class ViewFocusActivity extends BaseActivity {


	/** 内核 */
	WebView webView;
	/** 是否强制模式，强制时屏蔽返回键 */
    boolean force=false;  
    
	/** 头布局 */
	Header header;
	/** 加载失败的地址 */
	String failedUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_focus);
		// 推荐详情的云ID
		String cloudId = getIntent().getStringExtra("CloudId");
		webView = (WebView) findViewById(R.id.webview_focus);
		header = (Header) findViewById(R.id.header);
		header.setRightText(getString(R.string.ViewFocusActivity_0));
		header.setRightVisible(View.VISIBLE);
		header.setRightListener(new OnClickListener() {
			public void onClick(View v) {
				// While the error page is showing, a reload would only reload that page, so the
				// stored failing URL is loaded instead and then cleared.
				if (failedUrl != null) {
					String retryUrl = failedUrl;
					failedUrl = null;
					webView.loadUrl(retryUrl);
				} else {
					webView.reload();
				}
			}
		});
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new CustomWebViewClient());
		webView.setDownloadListener(new MyWebViewDownLoadListener());
		YFConfig yf = YFConfig.instance();
		String userName = yf.get("userName", "");
		String usernm = yf.get("usernm", "");
		String userBrand = yf.get("userBrand", "");
		String notiUserId = yf.get("notiUserID", "");
		String tag = Util.getVersionName(this);
		final String to = getIntent().getStringExtra("to");
		// 加载帮助中心
		if (to != null && "help".equals(to)) {
			header.setTitle(getString(R.string.ViewFocusActivity_1));
			header.setLeftListener(new OnClickListener() {
				public void onClick(View v) {
					// Goes back in web history only when online; otherwise the left button leaves
					// the activity.
					if (webView.canGoBack() && Util.isNetworkConnected(ViewFocusActivity.this)) {
						webView.goBack();
					} else {
						onBackPressed();
					}
				}
			});
			webSettings.setBuiltInZoomControls(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setDefaultZoom(ZoomDensity.CLOSE);
			// The help template receives userBrand and then the app version name.
			String url = String.format(yf.get(Key.KEY_URL_HELP, ""),userBrand,tag);
			webView.loadUrl(url);
			StatService.onEvent(this, "viewHelp", userName, 1);
			// 加载意见反馈
		} else if (to != null && "feedback".equals(to)) {
			header.setTitle(getString(R.string.ViewFocusActivity_2));
			String url = String.format(yf.get(Key.KEY_URL_FEEDBACK, ""),userName,usernm,userBrand,tag,notiUserId);
			webView.loadUrl(url);
			StatService.onEvent(this, "feedback", userName, 1);
		}else if (to != null && "force".equals(to)) {
			String url = getIntent().getStringExtra("url");			
			if(!TextUtils.isEmpty(url)){
				// Hides the title and makes onKeyDown consume every key from now on.
				force = true;
				header.setTitleVisible(View.GONE);
				url = withWebScheme(url);
				webView.loadUrl(url);
				return;
			}
			// Shown when force mode has no url, so force stays false.
			t(getString(R.string.ViewFocusActivity_3));
		}else if (to != null && "houselink".equals(to)) {
			String url = getIntent().getStringExtra("url");
			if (!TextUtils.isEmpty(url)) {
				url = withWebScheme(url);
				webView.loadUrl(url);
				return;
			}
			t(getString(R.string.ViewFocusActivity_4));
			// 加载推荐详情
		} else {
			String url = String.format(yf.getString(Key.KEY_URL_RECOMMEND_DETAIL, ""), userName,usernm, cloudId,notiUserId);
			webView.loadUrl(url);
			StatService.onEvent(this, "viewRecommend", userName, 1);
		}
	}

	/** 非http/https开头的地址补全为http地址 */
	private static String withWebScheme(String url) {
		String trimmed = url.trim();
		if (trimmed.regionMatches(true, 0, "http://", 0, 7)
				|| trimmed.regionMatches(true, 0, "https://", 0, 8)) {
			return url;
		}
		return "http://" + trimmed;
	}

	/** 返回键返回上一个状态 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with history and a network connection steps back a page; otherwise force mode
		// consumes the key whatever its code.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& webView.canGoBack() && Util.isNetworkConnected(this)) {
				webView.goBack(); 
				return true;
			}
		if(force){  // 强制模式下屏蔽按键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 自定义显示 */
	class CustomWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			header.dismissProgress();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Loading the error page itself must not clear failedUrl, or the retry button would
			// lose the address it needs.
			if (!"file:///android_asset/showerror.html".equals(url)) {
				failedUrl = null;
			}
			header.showProgress();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Stores the address before switching to the error page so the header retry can load
			// it again.
			failedUrl = failingUrl;
			header.dismissProgress();
			// 加载本地错误页
			view.loadUrl("file:///android_asset/showerror.html");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView follow every link itself instead of passing it to
			// another app.
			return false;
		}
	}

	private class MyWebViewDownLoadListener implements DownloadListener {

		public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,long contentLength) {
			// Downloads go to whichever app handles ACTION_VIEW for the URL.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		}

	}

}
