/*
 * Sends an XTD payload from the launching intent to a server action chosen by the "type" extra,
 * then shows the returned page in a WebView. onCreate reads the extras, sets the header title,
 * picks the action URL from YFConfig and calls requestMatch. requestMatch converts the XML
 * response to JSON and loads the reply's url when it reports success. CustomWebViewClient drives
 * the header's progress indicator and swaps in a bundled error page when loading fails. It also
 * watches for a download link whose payload it returns to the caller as the activity result. While
 * a network connection exists, the back key steps through the WebView history.
 */
package com.renlalio.cloudlib.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlib.drawing.DrawRoom;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.cloudlib.view.Header;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.StringMessageHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * 匹配或出效果图
 */
public class MatchActivity extends BaseActivity {
	private static final int CLOUD_MATCH_BACK = 41;// 匹配结果返回
	WebView webView;
	Header header;
	// 匹配与出效果图
	private String match = null;
	private String arrange = null;

	/**
	 * 发送匹配请求
	 * 
	 * @param action
	 * @param xtd
	 */
	private void requestMatch(String action, String xtd) {
		StringEntity entity = null;
		AsyncHttpClient client = new AsyncHttpClient();
		try {
			// The body is encoded as UTF-8 to match the "text/xml;charset=utf-8" content type sent
			// with the post below.
			entity = new StringEntity(xtd, HTTP.UTF_8);
		} catch (java.nio.charset.UnsupportedCharsetException e1) {
		}

		// The waiting dialog is shown in onStart and dismissed in onFinish; onFailure also
		// dismisses it before showing the local error page.
		client.post("DrawRoom", action, entity, "text/xml;charset=utf-8",
				new StringMessageHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						dismissWatingDialog();
						// The bundled error page replaces whatever the WebView was showing, so a
						// failed request never leaves a stale result on screen.
						webView.loadUrl("file:///android_asset/showerror.html");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dismissWatingDialog();
					}

					@Override
					public void onStart() {
						super.onStart();
						showWatingDialog();
					}

					@Override
					public void onSuccess(String xml) {
						super.onSuccess(xml);
						System.out.println("匹配结果：" + xml);
						// The expected reply is mobiapi > retcode "SUCCESS" plus interface > url;
						// a null conversion, any other retcode or a missing url all leave the
						// WebView unchanged.
						JSONObject mobiApi = Utils.xml2JSON(xml);
						if (mobiApi != null) {
							try {
								mobiApi = mobiApi.getJSONObject("mobiapi");
								if (mobiApi.has("retcode")) {
									String retCode = mobiApi
											.getString("retcode");
									if ("SUCCESS".equals(retCode)) {
										JSONObject interfaceObj = mobiApi
												.getJSONObject("interface");
										if (interfaceObj.has("url")) {
											String url = interfaceObj
													.getString("url");
											webView.loadUrl(url);
										}
									}
								}
							} catch (Exception e) {
								// JSON errors end up here, for example a SUCCESS reply without an
								// interface object; the exception message is appended to the
								// localized text passed to t.
								t(getString(R.string.MatchActivity_3) + e.getLocalizedMessage());
							}
						}
					}
				});

	}

	/**
	 * Suppresses lint's warning about the setJavaScriptEnabled(true) call below.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_focus);
		webView = (WebView) findViewById(R.id.webview_focus);
		webView.setWebViewClient(new CustomWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);

		match = YFConfig.instance().getString(
				"key_url_match", "");// 匹配调用的接口
		arrange = YFConfig.instance().getString(
				"key_url_arrange", "");// 出效果图调用的接口
		header = (Header) findViewById(R.id.header);
		header.setRightText(getString(R.string.MatchActivity_0));
		header.setRightVisible(View.VISIBLE);
		header.setRightListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloads only the page currently in the WebView; it does not send the XTD request
				// again.
				webView.reload();
			}
		});
		// 待发送XTD数据
		String xtd = this.getIntent().getStringExtra("xtd");
		// 操作类型
		String type = this.getIntent().getStringExtra("type");
		// If type is neither "match" nor "arrange", action stays null and the title is left unset,
		// yet requestMatch is still called with the null action.
		String action = null;
		if ("match".equals(type)) {
			// Each launch records one statistics event, labelled with the type value.
			StatService.onEvent(this, "3_cloudmatch",type, 1);//云匹配
			action = YFConfig.instance().getString(
					"key_url_match", "");
			header.setTitle(getString(R.string.MatchActivity_1));
		} else if ("arrange".equals(type)) {
			StatService.onEvent(this, "3_cloudarrange",type, 1);//出效果图
			action = YFConfig.instance().getString(
					"key_url_arrange", "");
			header.setTitle(getString(R.string.MatchActivity_2));
		}
		requestMatch(action, xtd);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves to the previous web page only when there is history and the network is
		// connected; otherwise it falls through to the default key handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (webView.canGoBack() && Util.isNetworkConnected(this)) {
				webView.goBack(); // goBack()表示返回webView的上一页面
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	class CustomWebViewClient extends WebViewClient {

		public CustomWebViewClient() {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// The header progress indicator spans onPageStarted to onPageFinished; onReceivedError
			// hides it as well.
			header.dismissProgress();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			header.showProgress();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			header.dismissProgress();
			// Load errors for any page replace it with the bundled error page.
			view.loadUrl("file:///android_asset/showerror.html");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The page's download link is "wb:xform?download:" followed by the drawing's XML.
			if (url.startsWith("wb:xform?download:")) {// 原文中的wb:xform?download: 前缀
				// 18 is the length of "wb:xform?download:", so "wb:xform?download:<a/>" yields
				// "<a/>". The DrawRoom intent only carries the "xml" extra back to the caller
				// through setResult with RESULT_OK before this activity finishes.
				String xmlDoc = url.substring(18); // 去掉前缀获取效果图xml
				Intent i = new Intent(MatchActivity.this, DrawRoom.class);
				i.putExtra("xml", xmlDoc);
				setResult(RESULT_OK, i);
				finish();
			}
			return false;// return false 表示不拦截，此时该url将主动加载到WebView中
		};
	}
}
