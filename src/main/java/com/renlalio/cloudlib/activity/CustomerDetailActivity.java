/*
 * Shows one customer's details, chosen by the "cid" and "isTemp" intent extras. For a regular
 * customer it requests the record from the server, saves the converted JSON to a per-customer
 * file, and fills two collapsible groups of rows. If the request fails, it reads that saved file
 * instead. For a temp customer it hides the grouped layout and fills a flat set of rows from
 * TempCustomerActivity's in-memory list. A popup menu offers background data recovery and a flow
 * that marks the customer lost, with reason checkboxes, a confirmation dialog and a "cuslost"
 * request.
 */
package com.renlalio.cloudlib.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlib.bean.Customer;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.view.CusRow;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.async.StringMessageHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户详情
 */
public class CustomerDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag passed to the logging helper when the converted server response is printed.
     */
    public String TAG = CustomerDetailActivity.class.getSimpleName();

    private LinearLayout ll_base_container, ll_lc_container;
    private ImageView group_indicator_base, group_indicator_lc;
    private RelativeLayout rela_base_container, rela_lc_container;

    private CusRow cd_code;
    private CusRow cd_name;
    private CusRow cd_tel;
    private CusRow cd_jdtime;//接待时间//案场量房时间
    private CusRow cd_jdname;//接待设计师//案场
    private CusRow cd_tjlctime;//提交量房时间//案场
    private CusRow cd_designer;//派单设计师//
    private CusRow cd_shopname;//装饰公司//案场
    private CusRow cd_shopcode;//门店编号//案场
    private CusRow cd_lcspace;//面积//首页量房
    private CusRow cd_homelctime;//首页量房时间//首页量房
    private CusRow cd_addr;//地址
    private CusRow cd_loupan;//楼盘
    private CusRow cd_remark;//备注

    private CusRow cl_lctime;//量房时间
    private CusRow cl_jhgttime;//计划跟踪时间
    private CusRow cl_khxz;//客户性质
    private CusRow cl_zxjd;//装修进度
    private CusRow cl_jhrz;//交换融资
    private CusRow cl_lcxz;//量房性质
    private CusRow cl_khzy;//客户职业
    private CusRow cl_area;//面积
    private CusRow cl_price;//造价
    private CusRow cl_hx;//户型
    private CusRow cl_ys;//预算
    private CusRow cl_jtcy;//家庭成员
    private CusRow cl_qt;//其他需求
    private CusRow cl_zxfg;//装修风格
    private CusRow cl_ygjj;//样片家具
    private CusRow cl_color;//颜色
    private CusRow cl_comment;//留言

    /**
     * The cache file name is cid plus this suffix, so cid "123" gives "123_detail.json".
     * doHanderData writes that name and onFailure reads it, so both sides stay in step only while
     * they share this field.
     */
    private String fileSuffixName = "_detail.json";
    /**
     * Read from the "cid" intent extra in onCreate. It is the lookup key into the temp list, part
     * of the cache file name, and a request parameter for the detail, lost and recovery calls.
     */
    private String cid;
    /**
     * Read from the "isTemp" extra. When true, initData skips the network and initViews shows the
     * flat temp layout. The popup also hides its expire option.
     */
    private boolean bIsTemp;
    /**
     * Dismissed by itemsOnClick, so it must hold a shown popup before that listener fires.
     */
    WXHeaderSelPopWindow popWindow;

    public void initData() {
        // Only regular customers are loaded from the network. Temp customers are filled
        // synchronously inside initViews, which runs first.
        if (!bIsTemp) {
            requestCustomerInfo();
        }
    }

    void initViews() {
        // Binds every row view. In temp mode it also swaps which container is visible and fills
        // the temp rows. This relies on cid and bIsTemp already being set by onCreate.
        LinearLayout ll_repo_container = (LinearLayout) findViewById(R.id.ll_zc);
        ll_base_container = (LinearLayout) findViewById(R.id.ll_base_container);
        group_indicator_base = (ImageView) findViewById(R.id.group_indicator_base);
        rela_base_container = (RelativeLayout) findViewById(R.id.rela_base_container);
        cd_code = (CusRow) findViewById(R.id.cd_code);
        cd_name = (CusRow) findViewById(R.id.cd_name);
        cd_tel = (CusRow) findViewById(R.id.cd_tel);
        // Linkify.PHONE_NUMBERS turns phone-number text in this row into tappable links once
        // setValue supplies it.
        cd_tel.setValueAutolink(Linkify.PHONE_NUMBERS);


        cd_jdtime = (CusRow) findViewById(R.id.cd_jdtime);
        cd_jdname = (CusRow) findViewById(R.id.cd_jdname);
        cd_tjlctime = (CusRow) findViewById(R.id.cd_tjlctime);
        cd_designer = (CusRow) findViewById(R.id.cd_designer);
        cd_shopname = (CusRow) findViewById(R.id.cd_shopname);
        cd_shopcode = (CusRow) findViewById(R.id.cd_shopcode);
        cd_lcspace = (CusRow) findViewById(R.id.cd_lcspace);
        cd_homelctime = (CusRow) findViewById(R.id.cd_homelctime);
        cd_addr = (CusRow) findViewById(R.id.cd_addr);
        cd_loupan = (CusRow) findViewById(R.id.cd_loupan);
        cd_remark = (CusRow) findViewById(R.id.cd_remark);

        ll_lc_container = (LinearLayout) findViewById(R.id.ll_lc_container);
        group_indicator_lc = (ImageView) findViewById(R.id.group_indicator_lc);
        rela_lc_container = (RelativeLayout) findViewById(R.id.rela_lc_container);
        cl_lctime = (CusRow) findViewById(R.id.cl_lctime);
        cl_jhgttime = (CusRow) findViewById(R.id.cl_jhgttime);
        cl_khxz = (CusRow) findViewById(R.id.cl_khxz);
        cl_zxjd = (CusRow) findViewById(R.id.cl_zxjd);
        cl_jhrz = (CusRow) findViewById(R.id.cl_jhrz);
        cl_lcxz = (CusRow) findViewById(R.id.cl_lcxz);
        cl_khzy = (CusRow) findViewById(R.id.cl_khzy);
        cl_area = (CusRow) findViewById(R.id.cl_area);
        cl_price = (CusRow) findViewById(R.id.cl_price);
        cl_hx = (CusRow) findViewById(R.id.cl_hx);
        cl_ys = (CusRow) findViewById(R.id.cl_ys);
        cl_jtcy = (CusRow) findViewById(R.id.cl_jtcy);
        cl_qt = (CusRow) findViewById(R.id.cl_qt);
        cl_zxfg = (CusRow) findViewById(R.id.cl_zxfg);
        cl_ygjj = (CusRow) findViewById(R.id.cl_ygjj);
        cl_color = (CusRow) findViewById(R.id.cl_color);
        cl_comment = (CusRow) findViewById(R.id.cl_comment);

        // The temp rows stay local variables because they are only filled here, once, and never
        // touched again.
        LinearLayout ll_temp_container = (LinearLayout) findViewById(R.id.ll_temp);
        CusRow cd_name_temp = (CusRow) findViewById(R.id.cd_name_temp);
        CusRow cd_sex_temp = (CusRow) findViewById(R.id.cd_sex_temp);
        CusRow cd_tel_temp = (CusRow) findViewById(R.id.cd_tel_temp);
        CusRow cd_loupan_temp = (CusRow) findViewById(R.id.cd_loupan_temp);
        CusRow cd_lcsj_temp = (CusRow) findViewById(R.id.cd_lcsj_temp);
        if (bIsTemp) {
            /*若是临时客户, 就不用分组显示*/
            ll_repo_container.setVisibility(View.GONE);
            ll_temp_container.setVisibility(View.VISIBLE);

            // The list may be null or empty. In that case the temp rows keep whatever their layout
            // defines.
            List<Customer> tempCustomers = TempCustomerActivity.getTempCustomers();
            if (tempCustomers != null && tempCustomers.size() > 0) {
                for (Customer customer : tempCustomers) {
                    // cid must be non-null here because equals is called on it. The loop stops at
                    // the first customer with a matching id, so any later duplicates are ignored.
                    if (cid.equals(customer.getCid())) {
                        cd_name_temp.setValue(customer.getCname());
                        cd_sex_temp.setValue(customer.getCsex());
                        cd_tel_temp.setValue(customer.getCtel());
                        cd_loupan_temp.setValue(customer.getLoupan());
                        cd_lcsj_temp.setValue(customer.getCtime());
                        return;
                    }
                }
            }
        }
    }

    void initListener() {
        // Only the two group header bars are clickable. onClick toggles the matching container and
        // its arrow icon.
        rela_base_container.setOnClickListener(this);
        rela_lc_container.setOnClickListener(this);
    }

    /**
     * 请求详细信息
     */
    @SuppressWarnings("deprecation")
    private void requestCustomerInfo() {

        // Builds and sends the "cusinfo" request. Results arrive on the handler callbacks below.
        // onActivityResult calls this again after a successful re-login.
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Request parameters are encoded as GBK.
        params.setENCODING("GBK");

        YFConfig config = YFConfig.instance();
        // The stored login name and token are sent as "n" and "p" on every request, in both URL
        // branches.
        String login_name = config.get("userName", "");
        String md5_password = config.get("userToken", "");
        params.put("n", login_name);
        params.put("p", md5_password);
        params.put("fn", "cusinfo");
        params.put("from", "yd");
        params.put("cid", String.valueOf(cid));

        // onStart shows the waiting dialog and onFinish hides it, so the dialog spans the whole
        // request whatever the outcome.
        StringMessageHandler handler = new StringMessageHandler() {
            @Override
            public void onStart() {
                super.onStart();
                CustomerDetailActivity.this.showWatingDialog();
            }

            @Override
            public void onSuccess(String xml) {
                super.onSuccess(xml);
                try {
                    // The server answers in XML. It is converted to JSON here, and that JSON is
                    // what gets cached, which is why the failure path parses the file with new
                    // JSONObject.
                    JSONObject xml2JSON = Utils.xml2JSON(xml);
                    CustomerDetailActivity.this.l(TAG, xml2JSON.toString());
                    JSONObject root = xml2JSON.getJSONObject("root");
                    // retcode 3 sends the user to the login screen with request code 0. The return
                    // skips doHanderData, so this response is neither cached nor shown, and
                    // onActivityResult reloads afterwards.
                    if (root.getInt("retcode") == 3) {//账号异常、被锁定或互踢
                        Toast.makeText(CustomerDetailActivity.this, root.getString("retmsg"), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(CustomerDetailActivity.this, Global.loginActivity);
                        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing login
                        // activity in the task instead of stacking a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        CustomerDetailActivity.this.startActivityForResult(intent, 0);
                        return;
                    }
                    // true makes doHanderData save this response before displaying it. Any
                    // exception from the conversion or parsing is caught below and leaves the rows
                    // as they were.
                    CustomerDetailActivity.this.doHanderData(xml2JSON, true);
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Hides the dialog right away so the fallback toasts or dialogs below are not
                // covered by it.
                CustomerDetailActivity.this.dismissWatingDialog();

                //显示本地数据
                String jsonMsg = FileUtil.getFromLocal(FileUtil.getCuurentUserCustomerPath(), cid + fileSuffixName);
                // Falls back to the file saved by the last successful load of this cid.
                if (!TextUtils.isEmpty(jsonMsg)) {
                    try {
                        // false stops the cached copy from being written back over itself.
                        JSONObject jsonObject = new JSONObject(jsonMsg);
                        //同时刷新UI数据
                        CustomerDetailActivity.this.doHanderData(jsonObject, false);
                    } catch (JSONException e) {
                        // A cache file that does not parse produces an error toast and nothing is
                        // filled.
                        CustomerDetailActivity.this.t(CustomerDetailActivity.this.getString(R.string.CustomerDetailActivity_10));
                        return;
                    }
                } else {
                    // With no cache, the user is sent to the login screen. This uses plain
                    // startActivity, so onActivityResult does not reload afterwards.
                    Toast.makeText(CustomerDetailActivity.this, CustomerDetailActivity.this.getString(R.string.CustomerDetailActivity_11), Toast.LENGTH_LONG).show();

                    //返回登录界面
                    Intent intent = new Intent(CustomerDetailActivity.this, Global.loginActivity);
                    CustomerDetailActivity.this.startActivity(intent);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                CustomerDetailActivity.this.dismissWatingDialog();
            }
        };
        // With Global.isYF, the URL template from "key_url_customer_info" is formatted with login
        // name, token, cid, "cusinfo" and "yd" in that order, and the params object is not sent.
        // Otherwise the same values go as query params to the KEY_URL_CUSTOMER address.
        if (Global.isYF) {
            httpClient.get(String.format(config.getString("key_url_customer_info", ""), login_name, md5_password,
                    String.valueOf(cid),  "cusinfo", "yd"), handler);
        } else {
            httpClient.get(config.getString(Key.KEY_URL_CUSTOMER, ""), params, handler);
        }
    }

    /**
     * 解析请求到或从本地获取的数据
     * @param jsonObject 客户详情数据
     * @param isWriteData 是否保存到本地
     */
    private void doHanderData(JSONObject jsonObject, boolean isWriteData) {
        // The save happens before any parsing, so every response that reaches here is cached,
        // including ones whose retcode is not 0.
        if (isWriteData) {
            //数据项写入到 实名客户>当前ID>下的其中一个文件
            FileUtil.save2Local(jsonObject.toString(), FileUtil.getCuurentUserCustomerPath(), cid + fileSuffixName, false);
        }
        try {
            // Rows are filled only when retcode is 0 and "custom" exists. Any other retcode falls
            // through silently. A missing baseinfo or lcinfo leaves that group's rows unchanged.
            if (jsonObject.has("root")) {
                JSONObject root = jsonObject.getJSONObject("root");
                int retcode = root.getInt("retcode");
                switch (retcode) {
                    case 0:
                        if (root.has("custom")) {
                            JSONObject custom = root.getJSONObject("custom");
                            if (custom.has("baseinfo"))
                                initBaseInfo(custom.getJSONObject("baseinfo"));
                            if (custom.has("lcinfo"))
                                initLcInfo(custom.getJSONObject("lcinfo"));
                        }
                        break;
                }
            }
        } catch (JSONException e) {
            // Rows already filled before a JSONException keep their new values, and the rest keep
            // their old ones. The toast only signals that parsing stopped.
            e.printStackTrace();
            t(getString(R.string.CustomerDetailActivity_12));
        }
    }

    private void initBaseInfo(JSONObject baseinfo) throws JSONException {
        // The code row comes from the intent's cid, not from the response. cname, csex and ctel
        // are read without a has check, so a missing key throws JSONException, stops the remaining
        // rows and shows the parse-error toast in doHanderData.
        cd_code.setValue(String.valueOf(cid));
        // Name and sex are combined into one row: cname "A" with csex "B" shows "A[B]".
        cd_name.setValue(baseinfo.getString("cname") + "[" + baseinfo.getString("csex") + "]");
        cd_tel.setValue(baseinfo.getString("ctel"));
        cd_jdtime.setValue(baseinfo.has("lctime") ? baseinfo.getString("lctime") : "");
        cd_jdname.setValue(baseinfo.has("") ? baseinfo.getString("") : "");
        cd_tjlctime.setValue(baseinfo.has("") ? baseinfo.getString("") : "");
        cd_designer.setValue(baseinfo.has("") ? baseinfo.getString("") : "");
        cd_shopname.setValue(baseinfo.has("") ? baseinfo.getString("") : "");
        cd_shopcode.setValue(baseinfo.has("") ? baseinfo.getString("") : "");
        cd_lcspace.setValue(baseinfo.has("space") ? baseinfo.getString("space") : "");
        // cd_homelctime reads "lctime0", while cd_jdtime above reads "lctime". The two rows come
        // from different keys.
        cd_homelctime.setValue(baseinfo.has("lctime0") ? baseinfo.getString("lctime0") : "");
        cd_addr.setValue(baseinfo.has("caddr") ? baseinfo.getString("caddr") : "");
        cd_loupan.setValue(baseinfo.has("loupan") ? baseinfo.getString("loupan") : "");
        cd_remark.setValue(baseinfo.has("ccomment") ? baseinfo.getString("ccomment") : "");

    }

    private void initLcInfo(JSONObject lcinfo) throws JSONException {
        // Every key here is optional. An absent key sets a blank value, so a partial lcinfo never
        // aborts the group.
        cl_lctime.setValue(lcinfo.has("lctime") ? lcinfo.getString("lctime") : "");
        cl_jhgttime.setValue(lcinfo.has("jhgttime") ? lcinfo.getString("jhgttime") : "");
        cl_khxz.setValue(lcinfo.has("khxz") ? lcinfo.getString("khxz") : "");
        cl_zxjd.setValue(lcinfo.has("zxjd") ? lcinfo.getString("zxjd") : "");
        cl_jhrz.setValue(lcinfo.has("jhrz") ? lcinfo.getString("jhrz") : "");
        cl_lcxz.setValue(lcinfo.has("lcxz") ? lcinfo.getString("lcxz") : "");
        cl_khzy.setValue(lcinfo.has("khzy") ? lcinfo.getString("khzy") : "");
        cl_area.setValue(lcinfo.has("area") ? lcinfo.getString("area") : "");
        cl_price.setValue(lcinfo.has("price") ? lcinfo.getString("price") : "");
        cl_hx.setValue(lcinfo.has("hx") ? lcinfo.getString("hx") : "");
        cl_ys.setValue(lcinfo.has("ys") ? lcinfo.getString("ys") : "");
        cl_jtcy.setValue(lcinfo.has("jtcy") ? lcinfo.getString("jtcy") : "");
        cl_qt.setValue(lcinfo.has("qt") ? lcinfo.getString("qt") : "");
        cl_zxfg.setValue(lcinfo.has("zxfg") ? lcinfo.getString("zxfg") : "");
        cl_ygjj.setValue(lcinfo.has("ygjj") ? lcinfo.getString("ygjj") : "");
        cl_color.setValue(lcinfo.has("color") ? lcinfo.getString("color") : "");
        cl_comment.setValue(lcinfo.has("comment") ? lcinfo.getString("comment") : "");
    }

    /***************************************************************************
     * UI
     **************************************************************************/

    @SuppressWarnings("deprecation")
    private void showDialog() {
        // Asks for confirmation before data recovery. setCancelable(false) means only the two
        // buttons close the dialog. The negative button does nothing beyond closing it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.CustomerDetailActivity_0));
        builder.setMessage(getString(R.string.CustomerDetailActivity_1));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.CustomerDetailActivity_2), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Records a "dataRecovery" statistics event tagged with this cid.
                StatService.onEvent(CustomerDetailActivity.this, "dataRecovery", cid, 1);
                // The flag is set as soon as recovery starts, whether or not it succeeds.
                // onBackPressed then reports it to the caller.
                recovery = true;
                new DataRecovery().execute();
            }
        });

        builder.setNegativeButton(getString(R.string.CustomerDetailActivity_3), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Once set by showDialog, this stays true for the activity's lifetime. onBackPressed reads it
     * to decide whether to return RESULT_OK.
     */
    boolean recovery = false;

    /**
     * Runs RoomController.dataRecovery off the main thread and then shows its two counts. res
     * stays null if cid is null or "0" or the call throws, and then only the waiting dialog is
     * closed.
     */
    class DataRecovery extends AsyncTask<Void, Void, Void> {
        int[] res;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showWatingDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A null or "0" cid skips recovery entirely.
            if (null != cid && !"0".equals(cid)) {
                try {
                    RoomController roomController = new RoomController(cid, bIsTemp);
                    // The result array is read at indexes 0 and 1 in onPostExecute, so it is
                    // expected to hold at least two counts.
                    res = roomController.dataRecovery();
                } catch (Exception e) {

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            CustomerDetailActivity.this.dismissWatingDialog();
            if (null != res) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CustomerDetailActivity.this);
                builder.setTitle(CustomerDetailActivity.this.getString(R.string.CustomerDetailActivity_4));
                StringBuffer msg = new StringBuffer();
                // Each message line wraps one count in a prefix and suffix string resource: res[0]
                // goes between strings 5 and 6, res[1] between 7 and 8.
                msg.append(CustomerDetailActivity.this.getString(R.string.CustomerDetailActivity_5)).append(res[0]).append(CustomerDetailActivity.this.getString(R.string.CustomerDetailActivity_6));
                msg.append(CustomerDetailActivity.this.getString(R.string.CustomerDetailActivity_7)).append(res[1]).append(CustomerDetailActivity.this.getString(R.string.CustomerDetailActivity_8));
                builder.setMessage(msg.toString());
                builder.setCancelable(true);
                builder.setPositiveButton(CustomerDetailActivity.this.getString(R.string.CustomerDetailActivity_9), null);
                builder.show();
            }
        }
    }

    /**
     * 微信客户放弃的PopWindow
     */
    class WXHeaderSelPopWindow extends PopupWindow {

        /**
         * Filled by the reason dialog's confirm handler and passed to unSold when the follow-up
         * confirmation is accepted.
         */
        String remark = "";// 备注
        String reasons = "";// 原因
        private View mMenuView;
        private LinearLayout datarecovery, expire;

        /**
         * Inflates the popup menu and wires both entries to one OptionListener. Its width is half
         * the screen width plus 50 pixels, so 1080 becomes 590.
         */
        public WXHeaderSelPopWindow(Activity context, View.OnClickListener itemsOnClick) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mMenuView = inflater.inflate(R.layout.menu_wxcustomer_pop, null);
            int totalWidth = context.getWindowManager().getDefaultDisplay().getWidth();

            datarecovery = (LinearLayout) mMenuView.findViewById(R.id.wx_datarecovery);
            expire = (LinearLayout) mMenuView.findViewById(R.id.wx_expire);

            OptionListener optionListener = new OptionListener(context);
            datarecovery.setOnClickListener(optionListener);
            expire.setOnClickListener(optionListener);

            // Temp customers get only the recovery entry, so the lost flow cannot start for them.
            if (bIsTemp) {
                // 若为临时用户, 则不显示该
                expire.setVisibility(View.GONE);
            }

            this.setContentView(mMenuView);
            this.setWidth(totalWidth / 2 + 50);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable lets the popup take touches and the back key while it is shown.
            this.setFocusable(true);// 获取焦点
            this.setAnimationStyle(R.style.wx_head_in_out);// 设置动画效果
            ColorDrawable dw = new ColorDrawable(0x0000000);
            this.setBackgroundDrawable(dw);// 透明背景
            // On ACTION_UP, a touch whose y lies above the top of pop_layout inside the menu view
            // dismisses the popup. Returning true consumes every touch on the view, including taps
            // inside it.
            mMenuView.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {

                    int height = mMenuView.findViewById(R.id.pop_layout).getTop();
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
         * Each click dismisses the popup first, then branches on the clicked view's id: recovery
         * opens showDialog, and expire opens the reason dialog.
         */
        class OptionListener implements View.OnClickListener {
            Activity context;

            public OptionListener(Activity context) {
                this.context = context;
            }

            public void onClick(View v) {
                dismiss();
                int id = v.getId();
                if (id == R.id.wx_datarecovery) {
                    showDialog();
                } else if (id == R.id.wx_expire) {
                    // Records an "invalid" statistics event before the reason dialog opens.
                    StatService.onEvent(CustomerDetailActivity.this, "invalid", "pass", 1);
                    // 自定义选择框
                    final List<String> reasonList = new ArrayList<String>();
                    reasonList.add(getString(R.string.CustomerDetailActivity_13));
                    reasonList.add(getString(R.string.CustomerDetailActivity_14));
                    reasonList.add(getString(R.string.CustomerDetailActivity_15));
                    reasonList.add(getString(R.string.CustomerDetailActivity_16));
                    reasonList.add(getString(R.string.CustomerDetailActivity_17));

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(getString(R.string.CustomerDetailActivity_18));
                    // Not cancelable, so only the two buttons close the dialog. The positive
                    // button can also hold it open, as below.
                    builder.setCancelable(false);
                    View view1 = LayoutInflater.from(context).inflate(R.layout.dialog_unsold, null);
                    final CheckBox ck1 = (CheckBox) view1.findViewById(R.id.ck_1);
                    final CheckBox ck2 = (CheckBox) view1.findViewById(R.id.ck_2);
                    final CheckBox ck3 = (CheckBox) view1.findViewById(R.id.ck_3);
                    final CheckBox ck4 = (CheckBox) view1.findViewById(R.id.ck_4);
                    final CheckBox ck5 = (CheckBox) view1.findViewById(R.id.ck_5);
                    final EditText et_remark = (EditText) view1.findViewById(R.id.dialog_et_remark);
                    builder.setView(view1);
                    builder.setPositiveButton(getString(R.string.CustomerDetailActivity_19), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // 未选原因时阻止对话框关闭
                                Field field2 = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field2.setAccessible(true);
                                field2.set(dialog, false);
                                boolean b1 = ck1.isChecked();
                                boolean b2 = ck2.isChecked();
                                boolean b3 = ck3.isChecked();
                                boolean b4 = ck4.isChecked();
                                boolean b5 = ck5.isChecked();

                                // Checked reasons are joined with commas in checkbox order. With
                                // ck1 and ck3 ticked, reasons becomes "r0,r2," and the substring
                                // call trims it to "r0,r2".
                                if (b1 || b2 || b3 || b4 || b5) {
                                    if (b1) {
                                        reasons += reasonList.get(0) + ",";
                                    }
                                    if (b2) {
                                        reasons += reasonList.get(1) + ",";
                                    }
                                    if (b3) {
                                        reasons += reasonList.get(2) + ",";
                                    }
                                    if (b4) {
                                        reasons += reasonList.get(3) + ",";
                                    }
                                    if (b5) {
                                        reasons += reasonList.get(4) + ",";
                                    }
                                    // 去除最后条,
                                    reasons = reasons.substring(0, reasons.length() - 1);
                                    System.out.println(reasons);

                                    // The remark text is optional and is passed on as typed.
                                    remark = et_remark.getText().toString();
                                    TextUtils.isEmpty(remark);

                                    // Restores the flag so that dismiss really closes the dialog.
                                    field2.set(dialog, true);
                                    dialog.dismiss();

                                    // A second confirmation. Accepting it sends the lost request
                                    // with the collected remark and reasons, and the negative
                                    // button only closes it.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(CustomerDetailActivity.this);
                                    builder.setTitle(getString(R.string.CustomerDetailActivity_21));
                                    builder.setMessage(getString(R.string.CustomerDetailActivity_22));
                                    builder.setCancelable(true);
                                    builder.setPositiveButton(getString(R.string.CustomerDetailActivity_23), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            unSold(remark, reasons);
                                        }
                                    });

                                    builder.setNegativeButton(getString(R.string.CustomerDetailActivity_24), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    builder.show();
                                } else {
                                    // No reason ticked: the toast appears and the dialog stays
                                    // open, because mShowing is still false.
                                    t(getString(R.string.CustomerDetailActivity_20));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.CustomerDetailActivity_25), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Sets mShowing back to true before dismissing. A previous
                                // rejected confirm left it false, and without this reset the
                                // cancel button could not close the dialog.
                                Field field2 = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field2.setAccessible(true);
                                field2.set(dialog, true);
                                dialog.dismiss();
                            } catch (Exception e) {

                            }
                        }
                    });
                    builder.show();
                }

            }

        }

        /**
         * 废单
         */
        @SuppressWarnings("deprecation")
        void unSold(String remark, String reason) {
            // Sends the "cuslost" request with credentials, cid, remark as "cmt" and reason, to
            // the URL stored under "key_url_delete_customer". The waiting dialog spans the request
            // through onStart and onFinish.
            AsyncHttpClient httpClient = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.setENCODING("GBK");

            YFConfig config = YFConfig.instance();
            String login_name = config.get("userName", "");
            String md5_password = config.get("userToken", "");
            params.put("n", login_name);
            params.put("p", md5_password);

            params.put("fn", "cuslost");// 微信客户接口

            params.put("cid", cid);
            params.put("cmt", remark);
            params.put("reason", reason);
            params.put("from", "yd");
            httpClient.get(config.getString("key_url_delete_customer", ""), params, new StringMessageHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    CustomerDetailActivity.this.showWatingDialog();
                }

                @Override
                public void onSuccess(String xml) {
                    super.onSuccess(xml);
                    try {
                        JSONObject xml2JSON = Utils.xml2JSON(xml);
                        JSONObject root = xml2JSON.getJSONObject("root");
                        System.out.println(root.toString());
                        int retcode = root.getInt("retcode");
                        // On success it returns to TaskActivity. "force" and the saved
                        // "mCurrentTab" index go along, and CLEAR_TOP plus finish remove this
                        // screen from the back stack.
                        if (retcode == 0) {
                            CustomerDetailActivity.this.t(CustomerDetailActivity.this.getString(R.string.CustomerDetailActivity_26));
                            Intent intent = new Intent(CustomerDetailActivity.this, TaskActivity.class);
                            intent.putExtra("force", true);// 任务页面进来的
                            intent.putExtra("tab", YFConfig.instance().getInt("mCurrentTab", 0));// 当前的Tab状态
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            CustomerDetailActivity.this.startActivity(intent);
                            CustomerDetailActivity.this.finish();
                        } else {
                            // A non-zero retcode shows the server's retmsg, and the activity stays
                            // open.
                            CustomerDetailActivity.this.t(root.getString("retmsg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    // A network failure only closes the dialog and prints to standard output. The
                    // user sees no message.
                    CustomerDetailActivity.this.dismissWatingDialog();
                    if (null != error) {
                        System.out.println("请求发生异常" + error.getLocalizedMessage());
                    }
                    if (null != content) {
                        System.out.println("请求发生异常" + content);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    CustomerDetailActivity.this.dismissWatingDialog();
                }
            });
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail);
        // cid and bIsTemp must be set before initViews and initData, which both branch on them.
        cid = getIntent().getStringExtra("cid");
        bIsTemp = getIntent().getBooleanExtra("isTemp", false);
        // Records a "viewCustomer" statistics event with this cid each time the screen is created.
        StatService.onEvent(CustomerDetailActivity.this, "viewCustomer", String.valueOf(cid), 1);

        initViews();
        initListener();
        initData();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is used only by the re-login path in requestCustomerInfo. The reload runs
        // whatever resultCode the login screen returns.
        if (requestCode == 0) {
            /*重新登录成功则刷新数据*/
            requestCustomerInfo();
        }
    }

    @Override
    public void onBackPressed() {
        // After recovery, the caller receives RESULT_OK with a "recovery" extra. Otherwise no
        // result is set before the default back handling finishes the activity.
        if (recovery) {
            Intent intent = new Intent();
            intent.putExtra("recovery", recovery);
            setResult(Activity.RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Each header toggles its own container between VISIBLE and GONE and swaps the arrow icon
        // to match, so the two groups collapse independently.
        int id = v.getId();
        if (id == R.id.rela_base_container) {
            if (ll_base_container.getVisibility() == View.VISIBLE) {
                ll_base_container.setVisibility(View.GONE);
                group_indicator_base.setImageResource(R.drawable.indicator_unexpanded);
            } else {
                ll_base_container.setVisibility(View.VISIBLE);
                group_indicator_base.setImageResource(R.drawable.indicator_expanded);
            }
        } else if (id == R.id.rela_lc_container) {
            if (ll_lc_container.getVisibility() == View.VISIBLE) {
                ll_lc_container.setVisibility(View.GONE);
                group_indicator_lc.setImageResource(R.drawable.indicator_unexpanded);
            } else {
                ll_lc_container.setVisibility(View.VISIBLE);
                group_indicator_lc.setImageResource(R.drawable.indicator_expanded);
            }
        }
    }

    /**
     * 为弹出窗口实现监听类
     */
    View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // The popup listener's only action is to close the popup.
            popWindow.dismiss();
        }
    };

}
