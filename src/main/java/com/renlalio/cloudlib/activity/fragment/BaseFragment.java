/*
 * Builds the customer list inside an elastic scroll view, one inflated row per customer, and wires
 * each row to dialing, the SMS screen, the map, the room list and long-press dialogs. doHanderData
 * fills the rows and gives each row a view id derived from its customer id, and RefreshPhotoTask
 * and refreshList later use the same rule to find rows again. A long press opens either a reason
 * dialog or a delete confirmation, and both can end in unSold, which reports the customer to the
 * server and restarts TaskActivity on success. Pull-to-refresh and the wait dialog are handled by
 * the static TaskActivity.instance.
 */
package com.renlalio.cloudlib.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlib.activity.MapActivity;
import com.renlalio.cloudlib.activity.RoomListActivity;
import com.renlalio.cloudlib.activity.SMSActivity;
import com.renlalio.cloudlib.activity.TaskActivity;
import com.renlalio.cloudlib.activity.TempCustomerActivity;
import com.renlalio.cloudlib.bean.Customer;
import com.renlalio.cloudlib.utils.ContactUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.cloudlib.view.ElasticScrollView;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.async.StringMessageHandler;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class BaseFragment extends Fragment {
    /**
     * Root of the inflated layout, assigned in onCreateView.
     */
    protected View mMainView;
    /**
     * Container for the customer rows; it stays null until onCreateView runs, so doHanderData,
     * refreshList and RefreshPhotoTask need the view to exist first.
     */
    public ElasticScrollView root_scrollview;
    private String TAG = BaseFragment.class.getSimpleName();
    /**
     * Last list passed to doHanderData; confirmDialog removes a deleted temporary customer from
     * it.
     */
    private List<Customer> customers;
    /**
     * Overwritten by GeneralListener on every click, before it decides which screen to open.
     */
    private Customer currentCustomer;
    /**
     * Kept as fields rather than locals because the reason dialog writes them and the later
     * confirmation dialog's listener reads them when it calls unSold.
     */
    String selectedReasons = "";
    String remark = "";
    /**
     * Empty-state label; isNull treats it as the sign that the view was built, and confirmDialog
     * makes it visible when the temporary list becomes empty.
     */
    TextView textView;

    protected String getLTag() {
        return TAG;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mMainView = inflater.inflate(R.layout.fragment_common, container, false);// 加载布局文件

        textView = (TextView) mMainView.findViewById(R.id.txt_no_data);
        root_scrollview = (ElasticScrollView) mMainView.findViewById(R.id.root_scrollview);
        root_scrollview.setScrollListener(TaskActivity.instance);

        root_scrollview.setonRefreshListener(new ElasticScrollView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The stored tab index decides what a pull reloads: tab 0 requests the temporary
                // customers and any other tab reloads from the web; doHanderData later ends the
                // refresh state with onRefreshComplete.
                if (YFConfig.instance().getInt("mCurrentTab", 0) == 0) {
                    System.out.println("临时客户下拉刷新");
                    TaskActivity.instance.requestTemp(false);
                } else {
                    TaskActivity.instance.getDataFromWeb();
                }
            }
        });
        return mMainView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds every row from scratch; when the fragment is detached (getActivity is null) it does
     * nothing, and the list is not stored either.
     */
    void doHanderData(List<Customer> customers) {
        if (this.getActivity() != null) {
            root_scrollview.removeAllChildViews();
            LayoutInflater inflater = LayoutInflater.from(this.getActivity());
            this.customers = customers;
            for (final Customer base : customers) {
                int id;
                try {
                    // 客户id可能超出int范围，截取后用作view的id
                    if (base.getCid().length() > 10) {
                        // Long ids are shortened by dropping their first four characters, e.g.
                        // "12345678901" (11 chars) becomes "5678901" and id 5678901.
                        id = Integer.parseInt(base.getCid().substring(4));
                    } else {
                        // A cid of 10 characters or fewer is parsed whole; a non-numeric cid or a
                        // 10-digit one above 2147483647 throws, and the catch below skips that
                        // customer with no row at all.
                        id = Integer.parseInt(base.getCid());
                    }
                } catch (Exception e) {
                    continue;
                }
                View view = inflater.inflate(R.layout.item_customer_list, null);
                // The id lets RefreshPhotoTask and refreshList find this row later with
                // findViewById, and the tag carries the Customer itself.
                view.setId(id);
                view.setTag(base);
                TextView tvName = (TextView) view.findViewById(R.id.item_customer_name);
                TextView tvAddr = (TextView) view.findViewById(R.id.item_customer_address);
                TextView tvTel = (TextView) view.findViewById(R.id.item_customer_tel);
                TextView tvStatus = (TextView) view.findViewById(R.id.item_customer_status);
                Button btnSms = (Button) view.findViewById(R.id.item_customer_sms_btn);
                Button btnApply = (Button) view.findViewById(R.id.item_customer_apply_btn);
                ImageView iv = (ImageView) view.findViewById(R.id.item_customer_image);
                ImageView ivSee = (ImageView) view.findViewById(R.id.item_customer_see);
                // The unread marker is visible only while the customer's read flag is false.
                if (base.read == false) {
                    ivSee.setVisibility(View.VISIBLE);
                } else {
                    ivSee.setVisibility(View.GONE);
                }
                // Temporary customers always get the delete confirmation; other customers get the
                // reason dialog unless INVALIDCUSTOM_DIALOG is set to false (default true).
                // Returning true consumes the press so no click follows.
                view.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        if (base.isTemp()) {
                            confirmDialog(base, v);
                        } else {
                            if (YFConfig.instance().getBoolean("INVALIDCUSTOM_DIALOG", true)) {
                                setInvalidate(base);
                            } else {
                                confirmDialog(base, v);
                            }
                        }
                        return true;
                    }
                });

                tvName.setText(base.getCname());
                // The address line shows caddr when loupan is empty or equals a particular string
                // resource, and loupan otherwise.
                if (TextUtils.isEmpty(base.getLoupan()) || getString(R.string.BaseFragment_0).equals(base.getLoupan())) {
                    tvAddr.setText(base.getCaddr());
                } else {
                    tvAddr.setText(base.getLoupan());
                }
                tvTel.setText(base.getCtel());
                // An empty status is replaced by a string resource; any other status is shown as
                // is.
                if ("".equals(base.getCstatus())) {
                    tvStatus.setText(getString(R.string.BaseFragment_1));
                } else {
                    tvStatus.setText(base.getCstatus());
                }
                // If the sex matches any of three string resources, the woman drawable is used;
                // otherwise the layout's default image stays.
                if (getString(R.string.BaseFragment_2).equals(base.getCsex())
                        || getString(R.string.BaseFragment_3).equals(base.getCsex())
                        || getString(R.string.BaseFragment_4).equals(base.getCsex())) {
                    iv.setImageResource(R.drawable.customer_list_item_woman);
                }

                // One listener serves five views and tells them apart by view id; only the SMS,
                // phone and address ids are kept, so taps on the row itself and on the apply
                // button both fall through to the room list branch.
                GeneralListener itemListener = new GeneralListener(base, btnSms.getId(), tvTel.getId(),
                        btnApply.getId(), tvAddr.getId());
                btnSms.setOnClickListener(itemListener);
                tvTel.setOnClickListener(itemListener);
                view.setOnClickListener(itemListener);
                btnApply.setOnClickListener(itemListener);
                tvAddr.setOnClickListener(itemListener);
                // The row is added only after all its text and listeners are set.
                root_scrollview.addChild(view);
            }
            // Ends the pull-to-refresh state started by the listener in onCreateView.
            root_scrollview.onRefreshComplete();
        }
    }

    /**
     * Click handler for one row; it opens a different activity depending on which of the row's
     * views was tapped.
     */
    class GeneralListener implements View.OnClickListener {

        private Customer tag;
        private int smsId, telId, addrId;

        public GeneralListener(Object tag, int smsId, int telId, int applyId, int addrId) {
            // The tag is cast at construction, so a non-Customer argument throws
            // ClassCastException here rather than on click.
            this.tag = (Customer) tag;
            this.smsId = smsId;
            this.telId = telId;
            this.addrId = addrId;
        }

        @Override
        public void onClick(View v) {

            // Set before the branch choice, so it changes even when the address tap returns early
            // because the map is disabled.
            currentCustomer = tag;
            Intent intent = null;

            if (v.getId() == smsId) {
                // 短信直接拨打
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + currentCustomer.getCtel()));
            } else if (v.getId() == telId) {
                intent = new Intent(getActivity(), SMSActivity.class);

                List<Customer> customers = new ArrayList<Customer>();
                customers.add(currentCustomer);
                intent.putExtra("customer_data", (Serializable) customers);
            } else if (v.getId() == addrId) {
                // With USEMAP set to false (default true), address taps do nothing.
                if (!YFConfig.instance().getBoolean("USEMAP", true)) {
                    return;
                }
                intent = new Intent(getActivity(), MapActivity.class);
                intent.putExtra("gps", currentCustomer.getGps());
                intent.putExtra("isTemp", currentCustomer.isTemp());
                String address = "";
                // The map destination uses the same fallback as the row's address line: caddr when
                // loupan is empty or equals a string resource, loupan otherwise.
                if (!TextUtils.isEmpty(currentCustomer.getLoupan())
                        && !getString(R.string.BaseFragment_26).equals(currentCustomer.getLoupan())) {
                    address = currentCustomer.getLoupan();
                } else {
                    address = currentCustomer.getCaddr();
                }
                intent.putExtra("dest", address);
            } else {
                intent = new Intent(getActivity(), RoomListActivity.class);
                intent.putExtra("cid", currentCustomer.getCid());
                intent.putExtra("cname", currentCustomer.getCname());
                intent.putExtra("isTemp", currentCustomer.isTemp());
                intent.putExtra("addr", currentCustomer.getCaddr());
                intent.putExtra("loupan", currentCustomer.getLoupan());
                intent.putExtra("mobile", currentCustomer.getCtel());
                intent.putExtra("state", currentCustomer.getCstatus());
            }
            // When no activity can handle the intent, for example when no dialer is installed, the
            // exception is swallowed and the tap has no effect.
            try {
                startActivity(intent);

            } catch (ActivityNotFoundException afe) {

            }
        }

    }

    /**
     * Computes one customer's photo summary off the main thread and writes it into the given
     * TextView through publishProgress, because views may only be changed on the UI thread.
     */
    class BackgroundRefreshTask extends AsyncTask<String, String, String> {

        Customer c;

        public BackgroundRefreshTask(TextView tvPhoto, Customer c) {
            this.tvPhoto = tvPhoto;
            this.c = c;
        }

        TextView tvPhoto;

        @Override
        protected String doInBackground(String... arg0) {
            StringBuffer sb = new StringBuffer();
            RoomController roomController = new RoomController(c.getCid(), c.isTemp());
            int[] summary = roomController.getPhotoSummary();
            // The text is the second summary entry, a slash, then the first, e.g. summary {5, 2}
            // gives "2/5".
            sb.append(summary[1]).append("/").append(summary[0]);
            publishProgress(sb.toString());

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            try {
                // Any error while setting the text, such as a null TextView, is ignored.
                tvPhoto.setText(values[0]);
            } catch (Exception e) {
            }

        }

    }

    /**
     * Walks every customer in the background and publishes a (cid, summary text) pair for each, so
     * the UI updates row by row instead of after the whole loop.
     */
    class RefreshPhotoTask extends AsyncTask<String, String, String> {

        public RefreshPhotoTask(ElasticScrollView root, List<Customer> c) {
            this.root = root;
            this.bases = c;
        }

        ElasticScrollView root;
        List<Customer> bases;

        @Override
        protected String doInBackground(String... arg0) {
            for (Customer c : bases) {
                StringBuffer sb = new StringBuffer();
                RoomController roomController = new RoomController(c.getCid(), c.isTemp());
                int[] summary = roomController.getPhotoSummary();
                sb.append(summary[1]).append("/").append(summary[0]);
                // values[0] is the cid and values[1] the "x/y" text built the same way as in
                // BackgroundRefreshTask.
                publishProgress(c.getCid(), sb.toString());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            try {
                int id;
                // The cid is turned into a view id with the same rule as doHanderData; if the two
                // rules ever differ, rows are no longer found.
                if (values[0].length() > 10) {
                    id = Integer.parseInt(values[0].substring(4));
                } else {
                    id = Integer.parseInt(values[0]);
                }
                // The row is looked up in the fragment's root_scrollview.
                View view = root_scrollview.findViewById(id);
                // Customers that got no row in doHanderData, or whose row was removed, are skipped
                // quietly.
                if (view != null) {
                    TextView tvPhoto = (TextView) view.findViewById(R.id.item_customer_photo);
                    tvPhoto.setText(values[1]);

                    ImageView read = (ImageView) view.findViewById(R.id.item_customer_see);

                    // The customer is found again by cid equality to sync its unread marker; this
                    // is a linear scan for each update, so a full refresh is quadratic in the list
                    // size.
                    for (Customer c : bases) {
                        if (c.getCid().equals(values[0])) {
                            if (c.read) {
                                read.setVisibility(View.GONE);
                            } else {
                                read.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                    }

                }
            } catch (Exception e) {
            }

        }

    }

    /**
     * Records a statistics event, then shows a non-cancelable dialog with five checkboxes and a
     * remark field, so only its two buttons can close it.
     */
    private void setInvalidate(final Customer base) {
        StatService.onEvent(getActivity(), "invalid", "pass", 1);
        // The order of this list must match ck_1 to ck_5, since checkbox n picks reasons.get(n -
        // 1).
        final List<String> reasons = new ArrayList<String>();
        reasons.add(getString(R.string.BaseFragment_5));
        reasons.add(getString(R.string.BaseFragment_6));
        reasons.add(getString(R.string.BaseFragment_7));
        reasons.add(getString(R.string.BaseFragment_8));
        reasons.add(getString(R.string.BaseFragment_9));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.BaseFragment_10));
        builder.setCancelable(false);
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_unsold, null);
        final CheckBox ck1 = (CheckBox) root.findViewById(R.id.ck_1);
        final CheckBox ck2 = (CheckBox) root.findViewById(R.id.ck_2);
        final CheckBox ck3 = (CheckBox) root.findViewById(R.id.ck_3);
        final CheckBox ck4 = (CheckBox) root.findViewById(R.id.ck_4);
        final CheckBox ck5 = (CheckBox) root.findViewById(R.id.ck_5);
        final EditText et_remark = (EditText) root.findViewById(R.id.dialog_et_remark);
        builder.setView(root);
        builder.setPositiveButton(getString(R.string.BaseFragment_11), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // 阻止对话框在点击后自动关闭
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    field.set(dialog, false);
                    // At least one reason has to be checked; if none is, a toast appears and the
                    // dialog stays open because mShowing is still false.
                    boolean ck1IsChoose = ck1.isChecked();
                    boolean ck2IsChoose = ck2.isChecked();
                    boolean ck3IsChoose = ck3.isChecked();
                    boolean ck4IsChoose = ck4.isChecked();
                    boolean ck5IsChoose = ck5.isChecked();
                    if (ck1IsChoose || ck2IsChoose || ck3IsChoose || ck4IsChoose || ck5IsChoose) {
                        // Cleared first so a second attempt does not append to the first; e.g.
                        // checking boxes 1 and 3 builds "r1,r3," and the substring below trims it
                        // to "r1,r3".
                        selectedReasons = "";
                        if (ck1IsChoose) {
                            selectedReasons += reasons.get(0) + ",";
                        }

                        if (ck2IsChoose) {
                            selectedReasons += reasons.get(1) + ",";
                        }

                        if (ck3IsChoose) {
                            selectedReasons += reasons.get(2) + ",";
                        }

                        if (ck4IsChoose) {
                            selectedReasons += reasons.get(3) + ",";
                        }

                        if (ck5IsChoose) {
                            selectedReasons += reasons.get(4) + ",";
                        }

                        // At least one reason was appended, so the string always ends in a comma
                        // that can be dropped.
                        selectedReasons = selectedReasons.substring(0, selectedReasons.length() - 1);
                        System.out.println(selectedReasons);
                        remark = et_remark.getText().toString();
                        if (TextUtils.isEmpty(remark)) {

                        }
                        // mShowing is set back to true before dismiss, so this dismiss really
                        // closes the reason dialog.
                        field.set(dialog, true);
                        dialog.dismiss();
                        // A second, cancelable dialog asks for confirmation; only its positive
                        // button sends the request, and its negative button just closes it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getString(R.string.BaseFragment_13));
                        builder.setMessage(getString(R.string.BaseFragment_14));
                        builder.setCancelable(true);
                        builder.setPositiveButton(getString(R.string.BaseFragment_15), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Without a network connection the request is not sent and a toast
                                // is shown.
                                if (Util.isNetworkConnected(getActivity())) {
                                    unSold(remark, selectedReasons, base);
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.BaseFragment_16), Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                        builder.setNegativeButton(getString(R.string.BaseFragment_17), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.BaseFragment_12), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // If the mShowing lookup fails, nothing after it runs, including the reason
                    // check and the confirmation dialog.
                    e.printStackTrace();
                }

            }
        });
        builder.setNegativeButton(getString(R.string.BaseFragment_18), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Needed because a failed positive click leaves mShowing false, and without
                // resetting it the cancel button could not close the dialog.
                try {
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    field.set(dialog, true);
                    // 恢复mShowing后才能正常关闭对话框
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
        builder.show();
    }

    /**
     * Sends a GBK-encoded GET request marking the customer as lost, with the comment and the
     * comma-separated reasons; on success TaskActivity is restarted so the list reloads.
     */
    void unSold(String cmt, String reason, final Customer base) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.setENCODING("GBK");
        YFConfig yConfig = YFConfig.instance();
        String userName = yConfig.get("userName", "");
        String userToken = yConfig.get("userToken", "");
        yConfig.get(Key.BRAND_ID, "");
        params.put("n", userName);
        // The token is sent as auth_token when Global.isYF is true and as p otherwise.
        if (Global.isYF) {
            params.put("auth_token", userToken);
        } else {
            params.put("p", userToken);
        }
        params.put("fn", "cuslost");
        params.put("cid", base.getCid());
        params.put("cmt", cmt);
        params.put("reason", reason);
        params.put("from", "yd");
        // The endpoint URL comes from config and defaults to an empty string.
        client.get(yConfig.getString("key_url_delete_customer", ""), params, new StringMessageHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (error != null) {
                    System.out.println("请求发生异常" + error.getLocalizedMessage());
                    if (!"Unauthorized".equals(error.getLocalizedMessage())) {
                        Toast.makeText(getActivity(), getString(R.string.BaseFragment_20) + error.getLocalizedMessage(),
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Global.autokenInvalible(getActivity());
                    }
                } else if (content != null) {
                    Toast.makeText(getActivity(), getString(R.string.BaseFragment_21) + content, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(final String content) {
                super.onSuccess(content);
                try {
                    System.out.println(content);
                    JSONObject object = Utils.xml2JSON(content);
                    JSONObject json = object.getJSONObject("root");
                    System.out.println(json.toString());
                    if (json.getInt("retcode") == 0) {
                        Toast.makeText(getActivity(), getString(R.string.BaseFragment_19), Toast.LENGTH_SHORT).show();
                        Intent restart = new Intent(getActivity(), TaskActivity.class);
                        restart.putExtra("force", true);
                        restart.putExtra("tab", YFConfig.instance().getInt("mCurrentTab", 0));
                        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing TaskActivity and removes
                        // activities above it; the force and tab extras tell it to reload and
                        // which tab to show.
                        restart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(restart);
                    } else {
                        Toast.makeText(getActivity(), json.getString("retmsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 申请私人定制
    public void doApply(final String cid) {
        // Fills the config URL pattern with the user name and cid, sends it as parameter s, and
        // shows the wait dialog from start to finish or failure.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        final YFConfig config = YFConfig.instance();
        String userName = config.get("userName", "");
        // String.format puts userName in the pattern's first placeholder and cid in the second; an
        // empty pattern gives an empty s.
        String str = String.format(config.getString(Key.KEY_URL_APPLY_PRIVATE_PAR, ""), userName, cid);
        params.put("s", str);
        Log.d(TAG, "申请私人定制param = " + str);
        asyncHttpClient.get(YFConfig.instance().get(Key.KEY_URL_APPLY_PRIVATE, ""), params,
                new StringMessageHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        TaskActivity.instance.dismissWatingDialog();
                        if (error != null) {
                            Log.d(TAG, "请求发生异常" + error.getLocalizedMessage());
                        }
                        if (content != null) {
                            Log.d(TAG, "请求发生异常" + content);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        TaskActivity.instance.dismissWatingDialog();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        TaskActivity.instance.showWatingDialog();
                    }

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        JSONObject json = Utils.xml2JSON(content);
                        Log.d(TAG, json.toString());
                        try {
                            String retCode = json.getString("retcode");
                            // Only the raw retcode string is shown to the user.
                            Toast.makeText(getActivity(), retCode, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * 刷新列表中的客户名，并在当前客户名后加红色标记
     * 
     * @param list
     */
    public void refreshList(List<Customer> list) {
        // A null or empty list changes nothing, and the current-customer marker below is not
        // applied either.
        if (list != null && list.size() > 0) {
            for (Customer customer : list) {
                String cid = customer.getCid();
                // Ids are derived the same way as in doHanderData.
                View view = root_scrollview.findViewById((int) Long.parseLong(cid.length() > 10 ? cid.substring(4) : cid));
                if (view == null) {
                    continue;
                }
                TextView tvName = (TextView) view.findViewById(R.id.item_customer_name);
                tvName.setText(customer.getCname());

            }
            YFConfig config = YFConfig.instance();
            // Both keys start with the user name, so each user keeps a separate current customer;
            // id 0 means none is stored.
            int id = config.getInt(config.get("userName", "") + "current_customer_id", 0);
            String name = config.get(config.get("userName", "") + "current_customer_name", "");
            if (id != 0) {
                // The stored id is used directly as a view id, so it has to match the id that
                // doHanderData gave the row.
                View view = root_scrollview.findViewById(id);
                if (view != null) {
                    TextView tvName = (TextView) view.findViewById(R.id.item_customer_name);
                    // The stored name, not the name from the list, is shown with a red bracketed
                    // label from a string resource.
                    tvName.setText(Html.fromHtml(name + "<font color=red>["
                            + Global.globalContext.getString(R.string.BaseFragment_27) + "]</font>"));
                }
            }
        }

    }

    /**
     * 获取当前日期
     * 
     * @return yyyy-MM-dd格式的日期
     */
    public String getTodayData() {
        // Calendar months start at 0, so a month index of 2 becomes 3 and is padded to "03"; day 5
        // is padded to "05".
        Calendar calendar = Calendar.getInstance();
        String year = calendar.get(Calendar.YEAR) + "";
        String month;
        String day;
        if (calendar.get(Calendar.MONTH) + 1 < 10) {
            month = "0" + (calendar.get(Calendar.MONTH) + 1);
        } else {
            month = (calendar.get(Calendar.MONTH) + 1) + "";
        }
        if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
            day = "0" + calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            day = calendar.get(Calendar.DAY_OF_MONTH) + "";
        }
        return year + "-" + month + "-" + day;
    }

    /**
     * 判断视图是否尚未创建
     * 
     */
    public boolean isNull() {
        // textView is assigned only in onCreateView, so this stays true until the fragment's view
        // has been inflated.
        if (textView == null) {
            return true;
        }
        return false;
    }

    /**
     * 长按删除
     * 
     * @param base
     * @param v
     */
    private void confirmDialog(final Customer base, final View v) {

        // The positive button carries the system Cancel label and does nothing; the negative
        // button carries OK and runs the deletion.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.BaseFragment_22));
        if (base.isTemp()) {
            builder.setMessage(getString(R.string.BaseFragment_23) + base.getCname() + "]");
        } else {
            builder.setMessage(getString(R.string.BaseFragment_24) + base.getCname() + "]");
        }

        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 有方案（效果图）的不能删除
                RoomController roomController = new RoomController(base.getCid(), base.isTemp());
                // When checkDelAll is false, the customer is kept and a toast explains why.
                if (roomController.checkDelAll()) {
                    // 临时客户直接删除本地数据
                    if (base.isTemp()) {
                        // The stored temporary list holds its own objects, so the customer is
                        // matched by cid rather than by reference.
                        List<Customer> customers = TempCustomerActivity.getTempCustomers();
                        Customer remove = null;
                        for (Customer cus : customers) {
                            if (cus.getCid().equals(base.getCid())) {
                                remove = cus;
                                break;
                            }
                        }
                        if (remove != null) {
                            customers.remove(remove);
                            // The shortened list is saved before the phone contact and the row are
                            // removed.
                            TempCustomerActivity.saveTempCustomer(customers);
                            YFConfig.instance().getBoolean("AUTOCONTACTS", false);
                            String phone = remove.getCtel();
                            try {
                                ContactUtil contactUtil = ContactUtil.getInstance(getActivity());
                                // 删除联系人
                                contactUtil.deleteContactCosumerByPhone(phone);
                            } catch (Exception e) {
                                // A failure to delete the contact is only printed; the local
                                // deletion still goes on.
                                e.printStackTrace();
                            }
                            // Only the pressed row is removed, so the other rows and their ids
                            // stay in place.
                            root_scrollview.removeChild(v);

                            BaseFragment.this.customers.remove(base);
                            // TaskActivity.instance.onResume is called directly so the activity
                            // refreshes its own state after the deletion.
                            TaskActivity.instance.onResume();
                            // The local customers here is the saved temporary list, not the
                            // fragment's field, and the empty-state label appears when that list
                            // is empty.
                            if (customers.size() == 0) {
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // 无效客户
                        unSold("", "", base);
                    }
                } else {

                    Toast.makeText(getActivity(), getString(R.string.BaseFragment_25), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.show();
    }
}
