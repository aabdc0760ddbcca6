/*
 * Shows a web page in a WebView, choosing the start page from the Intent's "to" extra. Each case
 * reads a URL template from YFConfig and fills it with String.format, using the stored user id,
 * brand, token, display name and app version. CustomWebViewClient shows the header progress bar
 * while a page loads. On a load error it records the failing URL in failedUrl and shows a bundled
 * error page. The header's more button opens a popup whose refresh item retries that URL, and
 * whose share item posts the current page URL as XML and shares the server's reply through
 * Frontia.
 */
package com.renlalio.cloudlib.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.StringMessageHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class WebAppActivity extends BaseActivity {
    
    WebView webView;
    ProgressBar pb;
    
    /**
     * A new popup is built on every showOpitions call and replaces this reference, so each tap on
     * the more button gets a freshly inflated menu.
     */
    WXHeaderSelPopWindow popWindow;
    
    boolean isShejidao = false;
    
    String userId;
    /** 加载失败的地址 */
    String failedUrl;
    
    /**
     * 得到window点击监听器
     */
    View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            popWindow.dismiss();
        }
    };
    
    private void showOpitions() {
        popWindow = new WXHeaderSelPopWindow(this, itemsOnClick);
        View rl = findViewById(R.id.relative_wx_head);
        // showAsDropDown adds xoff to the anchor's left edge, so with xoff = -offset the popup's
        // right edge lands 10px inside the header's right edge; e.g. header 720 and popup 410 give
        // offset -300, so the popup spans x 300 to 710.
        int offset = 10 + popWindow.getWidth() - rl.getWidth();
        popWindow.showAsDropDown(rl, -offset, 0);
    }
    
    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webapp);
        isSlideFinish = false;
        webView = (WebView) findViewById(R.id.webview_webapp);
        ImageView moreButton = (ImageView) findViewById(R.id.wx_head_more);
        ImageView backButton = (ImageView) findViewById(R.id.wx_head_back);
        TextView titleTextView = (TextView) findViewById(R.id.web_title);
        pb = (ProgressBar)findViewById(R.id.wx_header_progressbar);
        moreButton.setOnClickListener(HeaderOnClick);
        backButton.setOnClickListener(HeaderOnClick);
        // JavaScript, DOM storage, the database API and the application cache are switched on, and
        // the cache is stored under the current user's cache path from FileUtil.
        WebSettings webSettings = webView.getSettings();  
        webSettings.setJavaScriptEnabled(true); 
        webSettings.setDomStorageEnabled(true);//设置是否开启DOM存储API权限，默认false
        webSettings.setDatabaseEnabled(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setAppCachePath(FileUtil.getCurentUserCachePath());
        
        // The client and download listener are attached before any loadUrl below, so errors and
        // downloads from the first page already go through them.
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        
        YFConfig preferences = YFConfig.instance();
        // userId and userName below both read the "userName" key and so hold the same value; the
        // "wdzp" branch uses userName, the others use userId.
        userId = preferences.get("userName", "");
        String displayName = preferences.get("usernm", "");
        // Stored in the userBrand field rather than a local, so the default branch's replacement
        // of the brand code persists for the rest of the activity.
        userBrand = preferences.get("userBrand", "");
        String usertoken = preferences.get("userToken", "");
        String appVersion = Util.getVersionName(WebAppActivity.this);
        String userName = preferences.get("userName", "");
        
        String to = getIntent().getStringExtra("to");
        titleTextView.setText(getIntent().getStringExtra("title"));
        String url;
        // A null or unrecognised "to" falls through to the final else branch, so that branch is
        // the default page.
        if(to != null && "xiaoguo".equals(to)) {
            url = preferences.getString(Key.KEY_URL_XIAOGUO, "");
            // String.format fills the template's %s slots in argument order: user id, display
            // name, brand, token, version. A template with fewer slots ignores the extra
            // arguments, and one with more throws MissingFormatArgumentException.
            url = String.format(url, userId,displayName,userBrand,usertoken,appVersion);
            webView.loadUrl(url);
            // Records the analytics event "pageCenter" with the user id as label and a count of 1;
            // the default branch logs "island" the same way.
            StatService.onEvent(this, "pageCenter", userId, 1);
        } else if(to != null && "blhd".equals(to)) {
            url = preferences.getString(Key.KEY_URL_HOME_TRIBE_ACTIVITY, "");
            url = String.format(url, userId, userBrand);
            webView.loadUrl(url);
        } else if(to != null && "qr".equals(to)) {
            url = preferences.get(Key.KEY_URL_QRCODE, "");
            url = String.format(url, userId, userBrand, appVersion);
            webView.loadUrl(url);
        } else if(to != null && "xy".equals(to)) {
            url = preferences.getString(Key.KEY_URL_SJSXY, "");
            url = String.format(url,userId,userBrand);
            webView.loadUrl(url);
        } else if(to != null && "good".equals(to)) {
            url = preferences.getString(Key.KEY_URL_GOOD, "");
            url = String.format(url, userId, userBrand);
            webView.loadUrl(url);
        } else if(to != null && "lcck".equals(to)){
            // The "caddr" extra goes into loupanurl and the "loupan" extra into caddr; these
            // values are used below exactly as named here.
            String loupanid = getIntent().getStringExtra("cid");
            String loupanurl = getIntent().getStringExtra("caddr");
            String caddr = getIntent().getStringExtra("loupan");
            // Setting noback makes onKeyDown ignore the hardware back key for this page.
            noback = true;
            try {
                // Percent-encodes the value so it can sit inside a query string, e.g. "a b&c"
                // becomes "a+b%26c"; the other arguments are inserted as they are.
                loupanurl = URLEncoder.encode(loupanurl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                 e.printStackTrace();
            }
             url = preferences.getString(Key.KEY_URL_LCCK, "");
             // Argument order is user id, cid, encoded caddr extra, loupan extra, brand, version,
             // and it must match the template's %s slots.
             url = String.format(url,userId,loupanid,loupanurl,caddr,userBrand,appVersion);
            l(url);
             webView.loadUrl(url);
        } else if(to != null && "wdzp".equals(to)){
            url = preferences.get(Key.KEY_URL_WDZP, "");
            url = String.format(url, userName,displayName,userBrand,usertoken,appVersion);
            webView.loadUrl(url);
        } else {
            // Only the default page maps the brand codes "SP" and "WY", compared
            // case-insensitively, to string resources; any other brand value is formatted
            // unchanged.
            if ("SP".equalsIgnoreCase(userBrand)) {
                userBrand = getString(R.string.WebAppActivity_0);
            } else if ("WY".equalsIgnoreCase(userBrand)) {
                userBrand = getString(R.string.WebAppActivity_1);
            }
            url = preferences.get(Key.KEY_URL_JIFEN, "");
            url = String.format(url, userId,userBrand);
            webView.loadUrl(url);
            isShejidao = true;
            StatService.onEvent(this, "island", userId, 1);
        }
    }
    
    /**
     * 从小区跳到链接，禁止使用物理返回
     */
    boolean noback = false;
    
    /**
     * One listener serves both header buttons and tells them apart by view id.
     */
    View.OnClickListener HeaderOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.wx_head_more) {
                showOpitions();
            } else if (v.getId() == R.id.wx_head_back) {
                // The back button calls onBackPressed directly; the history and noback handling in
                // onKeyDown applies to the hardware key.
                onBackPressed();
            }
        }
    };
    
    
    
    class CustomWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every clicked link itself instead of passing
            // it to another app.
            return false;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Loading the error page also fires onPageStarted. Skipping that URL here keeps
            // failedUrl for the refresh item, while any other page start clears it so refresh
            // reloads normally.
            if (!"file:///android_asset/showerror.html".equals(url)) {
                failedUrl = null;
            }
            pb.setVisibility(View.VISIBLE);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pb.setVisibility(View.INVISIBLE);
            
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            failedUrl = failingUrl;
            pb.setVisibility(View.INVISIBLE);
            view.loadUrl("file:///android_asset/showerror.html");
        }
    }
    
    private class MyWebViewDownLoadListener implements DownloadListener{

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength) {
            // Any download link is handed to the system as an ACTION_VIEW intent for the URL, and
            // the WebView itself downloads nothing.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
        
    }
    
    class WXHeaderSelPopWindow extends PopupWindow {
        
        private View mMenuView;
        
        private LinearLayout share_friends;
        private LinearLayout refresh;
        
        
        public WXHeaderSelPopWindow(Activity activity,
            View.OnClickListener itemsOnClick) {
            // The itemsOnClick argument is not read here; the menu items are wired to
            // OptionListener below.
            super(activity);
            LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Global.isYF selects the menu layout. The share item is looked up and wired only when
            // isYF is false, so in YF mode share_friends stays null.
            if(Global.isYF) {
                mMenuView = inflater.inflate(R.layout.menu_wxheader_pop2, null);
            } else {
                mMenuView = inflater.inflate(R.layout.menu_wxheader_pop, null);
            }
            int width = activity.getWindowManager().getDefaultDisplay().getWidth();
            if(!Global.isYF) {
                share_friends = (LinearLayout) mMenuView.findViewById(R.id.share_friends);
            }
            refresh = (LinearLayout) mMenuView.findViewById(R.id.wx_refresh);
            OptionListener optionListener = new OptionListener(activity);
            if(!Global.isYF) {
                share_friends.setOnClickListener(optionListener);
            }
            refresh.setOnClickListener(optionListener);
            // 设置弹出窗体的View
            this.setContentView(mMenuView);
            // Width is half the screen width plus 50px, e.g. 410 on a 720px display; showOpitions
            // relies on this value being set before the popup is shown.
            this.setWidth(width/2+50);
            this.setHeight(LayoutParams.WRAP_CONTENT);
            // Focusable lets the popup take key and touch input, and the non-null background lets
            // PopupWindow dismiss it on the back key and on touches outside it.
            this.setFocusable(true);
            this.setAnimationStyle(R.style.wx_head_in_out);
            // 设置弹出窗体的背景
            this.setBackgroundDrawable(new ColorDrawable(0));
            // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
            mMenuView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // pop_layout's top is measured within mMenuView, so a touch released above the
                    // visible menu in the inflated view dismisses the popup. Every touch is
                    // consumed by returning true.
                    int height = mMenuView.findViewById(R.id.pop_layout)
                        .getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });
        }
        
        /**
         * Posts the current page URL and the stored user fields to the KEY_URL_SHARE1 endpoint,
         * then builds a Frontia share to WEIXIN from the reply. The progress bar is shown on start
         * and hidden on failure and on finish.
         */
        private void share2WXfriend(final Activity context) {
            AsyncHttpClient httpClient = new AsyncHttpClient();
            YFConfig preferences = YFConfig.instance();
            final String userName = preferences.getString("userName", "");
            String userBrand = preferences.getString("userBrand", "");
            String usernm = preferences.getString("usernm", "");
            String appVersion = Util.getVersionName(WebAppActivity.this);
            StringBuilder xmlParamBuilder = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><mobileapi>");
            // The page URL is XML-escaped; the other values are appended without escaping, so a
            // name containing & or < produces XML the server may reject.
            xmlParamBuilder.append("<interface>").append(TextUtils.htmlEncode(String.valueOf(webView.getUrl()))).append("</interface>");
            xmlParamBuilder.append("<username>").append(userName).append("</username>");
            xmlParamBuilder.append("<brand>").append(userBrand).append("</brand>");
            xmlParamBuilder.append("<name>").append(usernm).append("</name>");
            xmlParamBuilder.append("<version>").append(appVersion).append("</version>");
            // os is always sent as 0.
            xmlParamBuilder.append("<os>0</os></mobileapi>");
            String xmlParams = xmlParamBuilder.toString();
            System.out.println("xmlParam = " + xmlParams);
            StringEntity entity = null;
            try {
                // The XML is sent as a UTF-8 entity, which matches the encoding declared in the
                // XML header and the content type passed to post.
                entity = new StringEntity(xmlParams, "UTF-8");
            } catch (java.nio.charset.UnsupportedCharsetException e1) {
            }
            // The first argument is a tag for the request; the handler's callbacks touch views, so
            // pb and the toasts belong to this activity.
            httpClient.post("WebAppActivity", preferences.get(Key.KEY_URL_SHARE1, ""), entity, "text/xml;charset=utf-8",
                new StringMessageHandler(){
                @Override
                public void onStart() {
                    super.onStart();
                    pb.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    pb.setVisibility(View.INVISIBLE);
                    Toast.makeText(WebAppActivity.this, getString(R.string.WebAppActivity_2), Toast.LENGTH_SHORT)
                        .show();
                }

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    System.out.println(content);
                    // Expected shape after conversion is mobileapi.retcode.status == 1 plus
                    // mobileapi.interface with title, content, url and image. A missing mobileapi
                    // or retcode, or another status, returns without any message.
                    JSONObject result = Utils.xml2JSON(content);
                    System.out.println(result.toString());
                    try {
                        if(!result.has("mobileapi")) return;
                        JSONObject msg = result.getJSONObject("mobileapi");
                        if(!msg.has("retcode")) return;
                        JSONObject status = msg.getJSONObject("retcode");
                        int statusInt = status.getInt("status");
                        if(statusInt != 1) return;
                        // Any of these keys missing throws a JSONException, which the catch below
                        // ends silently.
                        JSONObject object = msg.getJSONObject("interface");
                        String title = object.getString("title");
                        String description = object.getString("content");
                        String shareUrl = object.getString("url");
                        String imgUrl = object.getString("image");

                        FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();
                        // Type 2 is kept when an image URL is present; the branch below switches
                        // to type 5 when there is only a link.
                        mImageContent.setWXMediaObjectType(2);
                        
                        // With neither image nor link there is nothing to share, so the title is
                        // shown as a long toast instead.
                        if(TextUtils.isEmpty(imgUrl) && TextUtils.isEmpty(shareUrl)) {
                            Toast.makeText(WebAppActivity.this, title, Toast.LENGTH_LONG).show();
                            return;
                        }
                        if(TextUtils.isEmpty(imgUrl)){
                            mImageContent.setWXMediaObjectType(5);//处理没有图片的情况
                        } else {
                            mImageContent.setImageUri(Uri.parse(imgUrl));
                        }
                        
                        mImageContent.setTitle(TextUtils.isEmpty(title) ? "" : title);
                        mImageContent.setContent(TextUtils.isEmpty(description) ? "" : description);
                        mImageContent.setLinkUrl(TextUtils.isEmpty(shareUrl) ? "" : shareUrl);
                        FrontiaSocialShare mSocialShare = Frontia.getSocialShare();
                        // The client id comes from the WEIXIN_APP_KEY config value, and the share
                        // UI is attached to the decor view of the activity passed in.
                        String wxAppKey = YFConfig.instance().getString("WEIXIN_APP_KEY", "");

                        mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), wxAppKey);
                        mSocialShare.setParentView(context.getWindow().getDecorView());
                        mSocialShare.share(mImageContent,
                            FrontiaAuthorization.MediaType.WEIXIN.toString(),
                            new ShareListener(context), true);
                        
                        // The event is logged once share is called, before the user finishes or
                        // cancels; ShareListener reports the outcome separately.
                        StatService.onEvent(WebAppActivity.this, "shareWeixin", userName, 1);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    pb.setVisibility(View.INVISIBLE);
                }
            });
        }
        
        //为弹出窗口实现监听类
        class OptionListener implements View.OnClickListener {
            
            Activity activity;
            
            public OptionListener(Activity activity) {
                this.activity = activity;
            }
            
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the chosen action runs, for both items.
                WXHeaderSelPopWindow.this.dismiss();
                int id = v.getId();
                if (id == R.id.share_friends) {
                    share2WXfriend(activity);
                } else if (id == R.id.wx_refresh) {
                    // A non-null failedUrl means the error page is showing. Reloading would only
                    // reload that page, so the recorded URL is loaded again instead; e.g. after
                    // page A fails, refresh loads A.
                    if (failedUrl != null) {
                        String retryUrl = failedUrl;
                        failedUrl = null;
                        webView.loadUrl(retryUrl);
                    } else {
                        webView.reload();
                    }
                }
            }
        }
        
    }
    
    /**
     * Reports the share outcome as a short toast on the activity passed in: success, failure (the
     * error code and message are not shown) or cancel.
     */
    private class ShareListener implements FrontiaSocialShareListener {

        Activity context;
        
        public ShareListener(Activity context) {
            this.context = context;
        }
        
        @Override
        public void onSuccess() {
            Toast.makeText(context, getString(R.string.WebAppActivity_3), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            Toast.makeText(context, getString(R.string.WebAppActivity_4), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(context, getString(R.string.WebAppActivity_5), Toast.LENGTH_SHORT).show();
        }
    }
    
    /* 
     * 捕捉返回事件按钮 
     *  
     * WebView 有上一页且网络可用时后退，否则结束当前页面；noback 时忽略返回键
     */  
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back get the default handling; with noback set, back is swallowed and
        // does nothing.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&& !noback) {  
            // Steps back only when there is history and the network is connected; otherwise, even
            // with history, the activity finishes.
            if(webView.canGoBack() && Util.isNetworkConnected(this)) {
                webView.goBack(); //goBack()表示返回WebView的上一页面  
                return true;  
            } else {
                finish();
                return true;  
            }  
        }  
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
    
    /**
     * 用户品牌
     */
    String userBrand;
    
}
