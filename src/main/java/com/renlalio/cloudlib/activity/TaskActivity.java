package com.renlalio.cloudlib.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlib.activity.fragment.FragmentDesign;
import com.renlalio.cloudlib.activity.fragment.FragmentProduce;
import com.renlalio.cloudlib.activity.fragment.FragmentScale;
import com.renlalio.cloudlib.activity.fragment.FragmentTemp;
import com.renlalio.cloudlib.activity.fragment.IndicatorFragmentActivity;
import com.renlalio.cloudlib.bean.Customer;
import com.renlalio.cloudlib.utils.ContactUtil;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.view.ActionItem;
import com.renlalio.cloudlib.view.ElasticScrollView;
import com.renlalio.cloudlib.view.TitlePopup;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.async.StringMessageHandler;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TaskActivity extends IndicatorFragmentActivity implements
        ElasticScrollView.ScrolledListener {

    private DataCallback temp;
    private DataCallback scale;

    private DataCallback design;

    private DataCallback produce;

    private boolean forceRefresh = false;
    private List<Customer> bases;

    String cid;

    /**
     * Message 1 reloads the locally saved customers, runs the temp migration, and then merges.
     * Exceptions are only logged.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {

                if (msg.what == 1) {
                    bases = getLocalCustomers();

                    Global.migTemp();

                    appendTempCus();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    /**
     * Merges the sorted temp customers in front of the server or cached list, keeps unread flags
     * in step with the previous save, saves the non-temp part, and hands the merged list to each
     * tab callback. Tabs are gated by CLIENT_STAGE: temp when the stage is 3 or more, produce only
     * when it is 4. With an empty result it shows a message and ends the pull-to-refresh on each
     * fragment.
     */
    private void appendTempCus() {
        List<Customer> customers = TempCustomerActivity.getTempCustomers();
        // Sorts customers with a null cid first and the rest by cid in descending order. For cids
        // "10" and "9" the result is "9" before "10", because String.compareTo compares
        // characters, not numbers. When both cids are null the result is -1 in either direction,
        // which is not a consistent ordering.
        Collections.sort(customers, new Comparator<Customer>() {

            @Override
            public int compare(Customer arg0, Customer arg1) {

                if (arg0.getCid() == null) {
                    return -1;
                }

                if (arg1.getCid() == null) {
                    return 1;
                }

                if (arg0.getCid().compareTo(arg1.getCid()) <= 0) {

                    if (arg0.getCid().compareTo(arg1.getCid()) < 0) {
                        return 1;
                    }
                    return 0;
                } else {
                    return -1;
                }
            }

        });

        if (bases == null) {
            bases = customers;
        } else {

            List<Customer> tempNumber = new ArrayList<Customer>();

            for (Customer customer : bases) {

                if (customer.isTemp()) {
                    tempNumber.add(customer);
                }
            }

            if (tempNumber.size() > 0) {
                // Temp entries left from an earlier merge are removed first, so calling this
                // again does not duplicate them, and cleared ones do not stay.
                bases.removeAll(tempNumber);
            }

            bases.addAll(0, customers);// 整个都集体放到前列

        }

        if (bases != null && bases.size() > 0) {

            // The previous save has to be read before saveLocalCustomer overwrites it, or
            // statusChanged would only ever compare against this same run.
            List<Customer> historyTarget = getLocalCustomers();// 之前存储的本地数据

            List<Customer> customerTmp = new ArrayList<Customer>();

            for (Customer customer : bases) {

                if (!customer.isTemp()) {

                    // 查找该项的状态是否和上次拉取的同状态
                    if (statusChanged(historyTarget, customer)) {
                        customer.read = false;
                    }

                    customerTmp.add(customer);
                }

            }

            if (customerTmp.size() > 0) {
                // Only non-temp customers are written to the customer file. Temp customers are
                // stored separately by TempCustomerActivity.
                saveLocalCustomer(customerTmp);// 把这次拉取到的内容存储到本地
            }

            int stage = YFConfig.instance().getInt("CLIENT_STAGE", 4);

            if (stage >= 3) {
                temp.loadData(bases);

            }

            scale.loadData(bases);

            design.loadData(bases);

            if (stage == 4) {
                produce.loadData(bases);
            }

            new BackgroundWarnTask().execute();

        } else {

            t(getString(R.string.TaskActivity_35));

            dismissWatingDialog();

            // bases can be null here, and the callbacks still receive it.
            scale.loadData(bases);
            design.loadData(bases);

            int stage = YFConfig.instance().getInt("CLIENT_STAGE", 4);

            if (stage >= 3) {
                temp.loadData(bases);

                // FragmentTemp.ft and the other static fragment references must already be set, or
                // this throws.
                FragmentTemp.ft.root_scrollview.onRefreshComplete();

            }
            FragmentScale.fc.root_scrollview.onRefreshComplete();
            FragmentDesign.fd.root_scrollview.onRefreshComplete();

            if (stage == 4) {
                produce.loadData(bases);
                FragmentProduce.fp.root_scrollview.onRefreshComplete();
            }

        }
    };

    /**
     * Reports whether a customer with the same cid exists in the list. A null or empty list gives
     * false. The history entries' cids must not be null.
     */
    private static boolean existCustomer(List<Customer> historyTarget,
            Customer customer) {
        if (historyTarget == null || historyTarget.size() == 0) {
            return false;
        }

        for (Customer historyCustomer : historyTarget) {

            if (historyCustomer.getCid().equals(customer.getCid())) {
                return true;
            }
        }
        return false;

    }

    /**
     * Same as the method above but matches by cid string. A null cid would throw once the list is
     * not empty.
     */
    private boolean existCustomer(List<Customer> historyTarget, String cid) {

        if (historyTarget == null || historyTarget.size() == 0) {
            return false;
        }

        for (Customer historyCustomer : historyTarget) {

            if (cid.equals(historyCustomer.getCid())) {
                return true;
            }
        }

        return false;

    }

	/**
	 * Reads the saved customer list from allcustomer.json. A missing or empty file gives an empty
	 * list. If the file fails to parse as a plain array, the older layout root.customs is tried,
	 * where count above 1 means custom is an array and count of 1 means it is a single object. Any
	 * failure in that second path is swallowed and leaves an empty list.
	 */
	public static List<Customer> getLocalCustomers(){
		List<Customer> customerTmp = new ArrayList<Customer>();
		String data = null;
		try {
			data = FileUtil.getFromLocal(FileUtil.getCuurentUserCustomerPath(),fileName);
			if (data == null || "".equals(data)) {
				return customerTmp;
			}

			if (data.length() > 0) {
				customerTmp = JSONArray.parseArray(data, Customer.class);
			}

		} catch (Exception e) {
			// 此处兼容之前的存储数据结构
			e.printStackTrace();
			System.out.println("客户列表兼容模式");

		    if(TextUtils.isEmpty(data)){
		    	return customerTmp;
			}
			// 兼容模式获取
			try {
				JSONObject root = new JSONObject(data);

				if (!root.has("customs")) {
					return customerTmp;
				}

				customerTmp = new ArrayList<Customer>();

				JSONObject customer = root
						.getJSONObject("customs");

				// A count of 0 or less, or a missing count, leaves the list empty.
				if (customer.getInt("count") > 1) {

					customerTmp = JSONArray.parseArray(
							customer.getJSONArray("custom").toString(),
							Customer.class);

				} else if (customer.getInt("count") == 1) {
					Customer customTmp = com.alibaba.fastjson.JSONObject.parseObject(
							customer.getJSONObject("custom").toString(),
							Customer.class);

					customerTmp = new ArrayList<Customer>();

					customerTmp.add(customTmp);// 添加一项

				}

			} catch (Exception e1) {

			}

		}
		return customerTmp;
	}

    /**
     * Turns the XML reply into JSON and acts on root.retcode. A value of 3 shows retmsg and opens
     * the login screen with request code 0. Any other nonzero value is ignored. A value of 0
     * rebuilds bases and merges in temp customers.
     */
    private void handle(String xmlResponse) {
        JSONObject xml = Utils.xml2JSON(xmlResponse);

        if (xml != null) {
            System.out.println("json response:" + xml.toString());
            try {
                JSONObject root = (JSONObject) xml.getJSONObject("root");

                int retcode = root.getInt("retcode");// 0正常返回

                switch(retcode){
                    case 3:
                        Toast.makeText(TaskActivity.this, root.getString("retmsg"), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(TaskActivity.this, Global.loginActivity);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // onActivityResult checks request code 0 and compares the result code with
                        // R.string.login.
                        startActivityForResult(intent, 0);
                        return;
                    default:break;
                }

                if(retcode!=0)return;

                parseCustomer(root);

                appendTempCus();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * 将临时客户解析为customer 显示到客户列表中
     * @param file
     * @return
     */
    private static Customer parseCustomer(String file){

        Customer customer = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

            factory.setNamespaceAware(true);

            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(file));

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {

                    case XmlPullParser.START_DOCUMENT:

                        break;
                    // There is no break after the if chain, so the mobileapi case falls out of the
                    // switch through the end of the block, which is harmless here because nothing
                    // follows.
                    case XmlPullParser.START_TAG: {

                        if ("mobileapi".equals(parser.getName())) {
                            customer = new Customer();
                            customer.setTemp(true);
                        } else if ("customer_id".equals(parser.getName())) {

                            if (customer != null) {
                                customer.setCid(parser.nextText());
                            }
                            break;
                        } else if ("cname".equals(parser.getName())) {

                            if (customer != null) {

                                customer.setCname(parser.nextText());
                            }
                            break;
                        } else if ("csex".equals(parser.getName())) {

                            if (customer != null) {

                                customer.setCsex(parser.nextText());
                            }
                            break;
                        } else if ("ctel".equals(parser.getName())) {

                            if (customer != null) {

                                customer.setCtel(parser.nextText());
                            }
                            break;
                        }
                        else if ("caddr".equals(parser.getName())) {

                            if (customer != null) {

                                customer.setCaddr(parser.nextText());
                            }
                            break;
                        } else if ("loupan".equals(parser.getName())) {

                            if (customer != null) {

                                customer.setLoupan(parser.nextText());
                            }
                            break;
                        }

                    }
                }
                eventType = parser.next();
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
         return customer;
    }

    /**
     * Replaces bases with the customers under root.customs. bases is cleared first, so a reply
     * without customs, or with a count of 0, leaves an empty list or null. A count of 0 also
     * empties the customer file.
     */
    private void parseCustomer(JSONObject root) throws Exception {

        if (bases != null) {
            bases.clear();
        }

        if (root.has("customs")) {

            JSONObject customer = root
                    .getJSONObject("customs");

            if (customer.getInt("count") > 1) {

                bases = JSONArray.parseArray(
                        customer.getJSONArray("custom").toString(),
                        Customer.class);

            } else if (customer.getInt("count") == 1) {
                Customer customTmp = com.alibaba.fastjson.JSONObject.parseObject(
                        customer.getJSONObject("custom").toString(),
                        Customer.class);

                bases = new ArrayList<Customer>();

                bases.add(customTmp);// 添加一项

            } else if (customer.getInt("count") == 0) {

                // An empty saved file makes doLoadData treat the data as absent the next time it
                // runs.
                FileUtil.save2Local("",
                        FileUtil.getCuurentUserCustomerPath(),
                        fileName, false);

            }
        }


    }

    /**
     * 本地临时客户找回
     */
    public static List<Customer> rescovaryTemp() {

        List<Customer> recovaryCustomers = new ArrayList<Customer>();

        File fileTarget = new File(FileUtil.getTempRootPath());

        if (fileTarget.exists()) {

            File[] listFiles = fileTarget.listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    if (pathname.getAbsolutePath().endsWith(".xml")) {
                        return true;
                    }
                    return false;
                }
            });


            if (listFiles != null && listFiles.length > 0) {

                for (File file : listFiles) {

                    String ret = FileUtil.getFromLocal(file);
                    if(!TextUtils.isEmpty(ret)){
                        Customer customer=parseCustomer(ret);
                        if(customer!=null){
                            recovaryCustomers.add(customer);
                        }
                    }

                }

            }

        }

        if (recovaryCustomers.size() > 0) {
            TempCustomerActivity.saveTempCustomer(recovaryCustomers);
        }

        return recovaryCustomers;

    }

    /**
     * 客户列表持久化
     *
     * @param customerTmp
     */
    public static void saveLocalCustomer(List<Customer> customerTmp) {

        if (customerTmp != null) {
            com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();

            json.put("data", customerTmp);

            // Storing the list under "data" and reading it back gives the array form through
            // fastjson's serialisation of the value.
            String jsonDate = json.get("data").toString();

            FileUtil.save2Local(jsonDate,
                    FileUtil.getCuurentUserCustomerPath(),
                    fileName, false);
        }

    }

    /**
     * 判断该项的状态是否和上次拉取的同状态
     *
     * @param historyTarget
     * @param customer
     * @return
     */
    public static boolean statusChanged(List<Customer> historyTarget,
                                  Customer customer) {

        // 如果本次推送的客户更新项在原有数据中不存在，属于【新客户】
        // 一定会产生更新
        if (existCustomer(historyTarget, customer)) {

            for (Customer historyCustomer : historyTarget) {

                if (customer.getCid().equals(historyCustomer.getCid())) {

                    if (customer.getCstatus().equals(historyCustomer.getCstatus())) {

                        if (!historyCustomer.read) {// 如果之前的状态没有修改成已读状态，后续都重置为未读状态
                            return true;
                        }
                    } else {

                        // 状态发生改变
                        return true;
                    }

                }

            }

        } else {// 不存在，产生更新事件
            return true;
        }
        return false;
    }

    private void t(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    public void dismissWatingDialog() {
        // 去掉加载动画
        if (task_progressbar != null) {
            task_progressbar.setVisibility(View.GONE);
        }

    }

    /**
     * Chooses the data source. With no saved file, or when a refresh is forced, it fetches pushed
     * temp customers first (requestTemp(true) then goes on to the full list) when temp customers
     * are not kept separate and TEMPCLIENT_FROMSERVER is set. Otherwise it fetches the list
     * directly, or rebuilds from local data through the handler.
     */
    @Override
    public void doLoadData() {

        String customer = FileUtil.getFromLocal(
                FileUtil.getCuurentUserCustomerPath(), fileName);

        if (TextUtils.isEmpty(customer)) {
            // 本地不存在
            boolean fServer = YFConfig.instance().getBoolean(
                    "TEMPCLIENT_FROMSERVER", true);
            // 是否区分临时客户
            if (!Global.isTemCLient && fServer) {// 是否客户区分临时客户
                requestTemp(true);
            } else {

                // The short delay followed by a message puts the merge on the main thread, where
                // the handler was created, after onCreate has returned. By then the fragments have
                // had a chance to register their callbacks.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                            handler.sendEmptyMessage(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }

        } else {

            if (forceRefresh) {
                boolean fServer = YFConfig.instance().getBoolean(
                        "TEMPCLIENT_FROMSERVER", true);
                // 是否区分临时客户
                if (!Global.isTemCLient && fServer) {// 是否客户区分临时客户
                    requestTemp(true);
                } else {
                    getDataFromWeb();
                }

            } else {

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                            handler.sendEmptyMessage(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }

        }

    }

    /**
     * Requests the customer list with GBK parameters. Depending on Global.isYF, the token is sent
     * as auth_token or as p. On failure the saved customers are read back and merged anyway.
     */
    public void getDataFromWeb() {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.setENCODING("GBK");

        YFConfig config = YFConfig.instance();
        String userName = config.get("userName", "");

        String userToken = config.get("userToken", "");

        params.put("n", userName);

        if(Global.isYF) {
            params.put("auth_token", userToken);
        }else{
            params.put("p", userToken);
        }

        params.put("fn", "cuslist");
        params.put("from", "yd");

        String url = config.getString(Key.KEY_URL_CUSTOMER, "");

        client.get(url, params, new StringMessageHandler() {
            @Override
            public void onFailure(Throwable error, String msg) {
                super.onFailure(error, msg);

                dismissWatingDialog();

                if(error!=null) {
                    if ("Unauthorized".equals(error.getLocalizedMessage())) {
                        Global.autokenInvalible(TaskActivity.this);
                    } else {
                        System.out.println("请求发生异常" + error.getLocalizedMessage());
                    }
                }


                if (msg != null) {
                    System.out.println("请求发生异常" + msg);
                }

                String data = FileUtil.getFromLocal(
                        FileUtil.getCuurentUserCustomerPath(), fileName);

                if (!TextUtils.isEmpty(data)) {

                    try {

                        // The saved file is normally a JSON array; getLocalCustomers also reads
                        // the older object layout.
                        bases = getLocalCustomers();

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                } else {

                    bases = null;
                }

                appendTempCus();

            }

            @Override
            public void onStart() {
                super.onStart();
                showWatingDialog();
            }

            public void onFinish() {

                super.onFinish();
                dismissWatingDialog();
            }

            public void onSuccess(String response) {
                super.onSuccess(response);
                System.out.println(response);
                handle(response);

            }

        });

    }


    public boolean isForceRefresh() {
        return forceRefresh;
    }

    /**
     * Request 0 is the login screen opened for retcode 3. Any result code other than
     * R.string.login shows a message and stops. A successful login ends the refreshes and reloads.
     * Request 1 is the temp customer screen, and it reloads only when that screen returned data.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {

            if (resultCode != R.string.login) {
                t(getString(R.string.TaskActivity_36));
                return;
            }

            FragmentTemp.ft.root_scrollview
                    .onRefreshComplete();
            FragmentScale.fc.root_scrollview
                    .onRefreshComplete();
            FragmentDesign.fd.root_scrollview
                    .onRefreshComplete();

            // The produce fragment is only touched when produced is set, because it exists only at
            // CLIENT_STAGE 4.
            if (produced) {
                FragmentProduce.fp.root_scrollview.onRefreshComplete();
            }

            doLoadData();

        } else if (requestCode == 1) {
            if (data != null) {

                doLoadData();
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // instance is set before super.onCreate so that code running during the parent's setup can
        // already reach this activity.
        instance = this;
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            bases = (List<Customer>) savedInstanceState
                    .getSerializable("bases");
        }

        header.setCompoundDrawablePadding(10);

        header.setRightBackground(R.drawable.room_list_btn_more_bg);
        header.setRightVisible(View.VISIBLE);
        header.setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                TitlePopup titlePopup = new TitlePopup(
                        TaskActivity.this);

                final int curTab = YFConfig.instance().getInt("mCurrentTab", 0);
                if (curTab == 0) {
                    titlePopup.addAction(new ActionItem(TaskActivity.this, getString(R.string.TaskActivity_0),
                            R.drawable.roomlist_pop_detail));

                    titlePopup.addAction(new ActionItem(TaskActivity.this, getString(R.string.TaskActivity_1),
                            R.drawable.roomlist_pop_detail));

                    titlePopup.addAction(new ActionItem(TaskActivity.this, getString(R.string.TaskActivity_2),
                            R.drawable.roomlist_pop_detail));

                    titlePopup.addAction(new ActionItem(TaskActivity.this, getString(R.string.TaskActivity_3),
                            R.drawable.roomlist_pop_detail));
                } else {
                    titlePopup.addAction(new ActionItem(TaskActivity.this, getString(R.string.TaskActivity_4),
                            R.drawable.roomlist_pop_detail));
                }
                boolean multiSMS = YFConfig.instance().getBoolean("MULTISMS", false);
                if(multiSMS){
                    titlePopup.addAction(new ActionItem(TaskActivity.this,getString(R.string.TaskActivity_5),
                            R.drawable.roomlist_pop_detail));
                }

                titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

                    @Override
                    public void onItemClick(ActionItem item, int position) {

                        // Menu items are matched by title text, so two items that share a title
                        // would take the same branch.
                        if (item.mTitle.equals(getString(R.string.TaskActivity_6))) {

                            if (!Global.isTemCLient) {
                                int maxClientCnt = YFConfig.instance().getInt(
                                        "TEMPCLIENT_MAXCNT", 10);

                                List<Customer> customers = TempCustomerActivity
                                        .getTempCustomers();

                                // Outside the separate temp mode, adding a temp customer is
                                // limited by TEMPCLIENT_MAXCNT, which defaults to 10.
                                if (customers.size() < maxClientCnt) {

                                    Intent intent = new Intent(TaskActivity.this,
                                            TempCustomerActivity.class);
                                    startActivityForResult(
                                            intent,
                                            1);
                                } else {

                                    t(getString(R.string.TaskActivity_7)
                                            + customers.size()
                                            + getString(R.string.TaskActivity_8));
                                    return;

                                }

                            } else {
                                Intent intent = new Intent(TaskActivity.this,
                                        TempCustomerActivity.class);
                                startActivityForResult(intent,
                                        1);
                            }

                        } else if (item.mTitle.equals(getString(
                                R.string.TaskActivity_9))) {
                            StatService.onEvent(TaskActivity.this,"3_multisms",cid,1);

                            Intent intent = new Intent(TaskActivity.this,
                                    SendAllUserSMSActivity.class);
                            intent.putExtra("curTab",curTab);
                            startActivity(intent);
                        }
                        else if (item.mTitle.equals(getString(R.string.TaskActivity_10))) {
                            StatService.onEvent(TaskActivity.this,"3_cleartemp",cid,1);

                            showWatingDialog();
                            List<Customer> tempCustomers = TempCustomerActivity.getTempCustomers();
                            List<Customer> frontCars = new ArrayList();
                            int moveCar = 0;
                            for (Customer customer : tempCustomers) {
                                String cid = customer.getCid();
                                RoomController roomController = new RoomController(cid, true);
                                int count = 0;
                                // A temp customer with no rooms, or whose room files are all
                                // marked deleted, has its folder and XML file removed and is
                                // dropped from the temp list. If any file is not marked deleted,
                                // the customer is kept.
                                if (roomController.getRoomList() != null && roomController.getRoomList().nRooms != null && roomController.getRoomList().nRooms.size() > 0) {

                                    for (RoomController.Rooms.NRoom room : roomController.getRoomList().nRooms) {
                                        if (room.resource != null) {
                                            for (RoomController.Rooms.NRoom.NFile nFile : room.resource) {

                                                if (!RoomController.PS_UNUPLOAD_DELETE.equals(nFile.status) && !RoomController.PS_UPLOAD_DELETE.equals(nFile.status)) {
                                                    count++;
                                                }
                                            }
                                        }
                                    }

                                    if (count == 0) {
                                        FileUtil.deleteFile(FileUtil.getTempRootPath()+File.separator+customer.getCid());
                                        FileUtil.deleteFile(FileUtil.getTempRootPath()+File.separator+customer.getCid()+".xml");
                                        moveCar++;
                                        frontCars.add(customer);
                                    }
                                }else{
                                    FileUtil.deleteFile(FileUtil.getTempRootPath()+File.separator+customer.getCid());
                                    FileUtil.deleteFile(FileUtil.getTempRootPath()+File.separator+customer.getCid()+".xml");
                                    moveCar++;
                                    frontCars.add(customer);
                                }

                            }

                            tempCustomers.removeAll(frontCars);

                            TempCustomerActivity.saveTempCustomer(tempCustomers);

                            if (moveCar != 0) {
                                // Fetches again with isAll false, so only the temp merge runs
                                // afterwards.
                                requestTemp(false);
                            }

                            dismissWatingDialog();

                            t(getString(R.string.TaskActivity_11)
                                    + moveCar + getString(R.string.TaskActivity_12));
                        }
                        else if (item.mTitle.equals(getString(R.string.TaskActivity_13))) {

                            showWatingDialog();

                            File fileTarget = new File(FileUtil.getTempRootPath());
                            if (fileTarget.exists()) {

                                File[] listFiles = fileTarget
                                        .listFiles(new FileFilter() {

                                            @Override
                                            public boolean accept(File pathname) {
                                                if (pathname.isDirectory()) {
                                                    return true;
                                                }
                                                return false;
                                            }
                                        });

                                if (listFiles != null && listFiles.length > 0) {
                                    List<Customer> customers = TempCustomerActivity
                                            .getTempCustomers();
                                    List<String> temCustomerId = new ArrayList<String>();
                                    for (Customer base : customers) {
                                        temCustomerId.add(base.getCid());
                                    }

                                    int count = 0;
                                    for (File file : listFiles) {
                                        String cid = file.getName();
                                        // Only folders whose name starts with a digit and that are
                                        // not already in the temp list are taken as lost
                                        // customers. Those without a readable XML get a
                                        // placeholder XML that uses the folder name as both cid
                                        // and name.
                                        if (cid.length() > 0
                                                && Character.isDigit(cid.charAt(0))
                                                && temCustomerId.indexOf(cid) == -1) {// 表示是缓存数据

                                            // 先判断工程是否在临时客户列表中如果存在就不考虑

                                            Customer customer = RoomController
                                                    .parseXML2Customer(file
                                                            .getAbsolutePath()
                                                            + ".xml");

                                            if (customer != null) {
                                                customer.setTemp(true);
                                                customer.setCid(cid);
                                                customers.add(customer);
                                                customer.setCstatus(getString(R.string.TaskActivity_14));
                                                // 恢复成功!
                                                count++;
                                            } else {
                                                customer = new Customer();
                                                customer.setCid(cid);
                                                customer.setCname(cid);
                                                customer.setCstatus(getString(R.string.TaskActivity_15));
                                                customer.setTemp(true);

                                                RoomController.createCustomerXML(
                                                        customer, true);
                                                customers.add(customer);
                                                count++;

                                            }
                                    }

                                    }

                                    if (count != 0) {
                                        requestTemp(false);
                                    }

                                    // 临时客户持久化
                                    TempCustomerActivity
                                            .saveTempCustomer(customers);

                                    dismissWatingDialog();
                                    t(getString(R.string.TaskActivity_16)+ count + getString(R.string.TaskActivity_17));
                                    return;

                                }
                            }

                            dismissWatingDialog();
                            t(getString(R.string.TaskActivity_18));
                        } else if (item.mTitle.equals(getString(R.string.TaskActivity_19))) {

                            StatService.onEvent(TaskActivity.this, "3_backtotemp", cid,1);

                            showWatingDialog();

                            File fileTarget = new File(
                                    FileUtil.getCuurentUserRoomPath());

                            File[] listFiles = fileTarget
                                    .listFiles();
                            if (listFiles != null && listFiles.length > 0) {
                                List<Customer> customers = RoomController
                                        .getALLCustomers(true);

                                if (customers != null && customers.size() > 0) {
                                    List<String> temCustomerId = new ArrayList<String>();
                                    for (Customer base : customers) {
                                        temCustomerId.add(base.getCid());
                                    }

                                    List<File> temArrlists = new ArrayList<File>();

                                    for (File file : listFiles) {

                                        String cid = file.getName();
                                        // Room folders with no matching customer XML are moved
                                        // into the temp root along with their XML, turned into
                                        // temp customers, and indexed again.
                                        if (temCustomerId.indexOf(cid) == -1) {
                                            temArrlists.add(file);
                                        }

                                    }

                                    if (temArrlists.size() > 0) {

                                        String localTemp_svr_path = FileUtil.getTempRootPath();

                                        String localCustomerDir = FileUtil
                                                .getCuurentUserCustomerPath();

                                        List<Customer> tempCustomers = TempCustomerActivity
                                                .getTempCustomers();

                                        int moveCar = 0;
                                        for (File file : temArrlists) {

                                            Customer customer = RoomController
                                                    .parseXML2Customer(localCustomerDir + File.separator + file.getName() + ".xml");

                                            if (customer != null) {

                                                FileUtil.move(
                                                        file.getAbsolutePath(),
                                                        localTemp_svr_path);

                                                FileUtil.move(
                                                        localCustomerDir
                                                                + File.separator
                                                                + file.getName() + ".xml",
                                                        localTemp_svr_path);

                                                customer.setTemp(true);

                                                customer.setSaveCon(false);

                                                customer.setCstatus(getString(R.string.TaskActivity_20));

                                                tempCustomers.add(customer);

                                                RoomController controller = new RoomController(customer.getCid(), true);
                                                controller.buildIndex(true);

                                                moveCar++;

                                            }

                                        }

                                        TempCustomerActivity
                                                .saveTempCustomer(tempCustomers);

                                        if (moveCar != 0) {
                                            requestTemp(false);
                                        }

                                        dismissWatingDialog();
                                        t(moveCar + getString(R.string.TaskActivity_21));
                                        return;

                                    }

                                    dismissWatingDialog();
                                    t(getString(R.string.TaskActivity_22));

                                } else {

                                    dismissWatingDialog();
                                    t(getString(R.string.TaskActivity_23));
                                }

                            } else {
                                dismissWatingDialog();
                                t(getString(R.string.TaskActivity_24));
                            }
                        } else if (item.mTitle.equals(getString(R.string.TaskActivity_25))) {
                            requestTemp(true);
                        }

                    }
                });
                titlePopup.show(header.getRightButton());
            }
        });

        StatService.onEvent(this, "viewTask",
                YFConfig.instance().get("userName", ""), 1);//查看客户列表

        YFConfig.instance().putInt("remind_khgl", 0);

        forceRefresh = getIntent().getBooleanExtra("force", false);

        Intent intent = getIntent();

        boolean design = intent.getBooleanExtra("willToDesign", false);
        if (design) {
            cid = intent.getStringExtra("cid");

        }

        int flag = intent.getFlags();
        // The exact comparison means a launch with CLEAR_TOP plus any other flag does not force a
        // refresh.
        if (flag == Intent.FLAG_ACTIVITY_CLEAR_TOP) {
            System.out.println("helol");
            forceRefresh = true;// 刷新客户列表
        }

        doLoadData();

    }

    public static TaskActivity instance;

    private static String fileName = "allcustomer.json";

    private static int SEND_ALL_MESSAGE;

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        new BackgroundWarnTask().execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // The cast assumes bases is a Serializable list such as ArrayList, or null.
        outState.putSerializable("bases", (Serializable) bases);

        Log.d("BaseFragment", "TaskActivity onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /**
     * A scroll value of 0 is the top and hides the tab indicator. A value of 1 is the bottom and
     * shows it. Any other value leaves it as it is.
     */
    @Override
    public void onScrollChange(int scroll) {

        if (scroll == 0) {// 顶部

            mIndicator.setVisibility(View.GONE);

        } else if (scroll == 1) {// 底部

            mIndicator.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Fetches customers pushed to this user, with the user name filled into the URL format, and
     * adds those whose cid is not yet in the temp list as unread temp customers. Success, a parse
     * error and a failure all lead to the same next step: the full server list when isAll is true,
     * otherwise only the local merge.
     */
    public void requestTemp(final boolean isAll) {

        YFConfig config = YFConfig.instance();

        String userName = config.getString("userName", "");

        String url = String.format(
                config.getString(Key.KEY_URL_PUSH_ME_CUSTOMER, ""), userName);

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new StringMessageHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showWatingDialog();
            }

            @Override
            public void onSuccess(String msg) {
                super.onSuccess(msg);

                try {

                    JSONObject xml = Utils.xml2JSON(msg);
                    // xml2JSON returning null, or a reply without mobileapi, ends up in the catch
                    // block, which still carries on to the next step.
                    JSONObject root = xml.getJSONObject("mobileapi");
                    if (root != null) {

                        List<Customer> list = new ArrayList<Customer>();

                        System.out.println("临时客户json：" + root.toString());

                        if ("SUCCESS".equals(root.getString("retcode"))) {

                            if (root.has("interface")) {

                                Object object = root
                                        .getJSONObject("interface").get("data");

                                // data can be an array or a single object, depending on how many
                                // customers were pushed.
                                if (object instanceof org.json.JSONArray) {
                                    list = JSONArray.parseArray(
                                            root.getJSONObject("interface")
                                                    .getJSONArray("data")
                                                    .toString(), Customer.class);
                                } else if (object instanceof JSONObject) {
                                    Customer customTmp = com.alibaba.fastjson.JSONObject.parseObject(
                                            root.getJSONObject("interface")
                                                    .getJSONObject("data")
                                                    .toString(), Customer.class);

                                    list.add(customTmp);
                                }

                                if (YFConfig.instance().getBoolean(
                                        "AUTOCONTACTS", false)) {

                                    ArrayList<String> contactsPhones = ContactUtil
                                            .getInstance(TaskActivity.this)
                                            .getPhoneContacts();

                                    for (int i = 0; i < list.size(); i++) {

                                        Customer customer = list.get(i);

                                        String ctel = customer.getCtel();

                                        // 去重复
                                        if (!contactsPhones.contains(ctel)) {

                                            String cname = customer.getCname();

                                            String sex = customer.getCsex();

                                            String loupan = customer
                                                    .getLoupan();
                                            ContactUtil.getInstance(
                                                    TaskActivity.this).insert(
                                                    cname,
                                                    ctel,
                                                    loupan,
                                                    sex,
                                                    null, null);
                                        }

                                    }

                                }

                            }
                        }

                        // 将data约束到客户实体中去

                        if (list.size() > 0) {

                            List<Customer> customers = TempCustomerActivity
                                    .getTempCustomers();

                            for (Customer customer : list) {

                                customer.setTemp(true);
                                // 标记只要在临时客户找到此cid客户，直接忽略掉

                                if (!existCustomer(customers, customer.getCid())) {
                                    customer.read = false;
                                    customers.add(customer);
                                }

                            }

                            TempCustomerActivity.saveTempCustomer(customers);
                        }

                    }

                    if (isAll) {
                        getDataFromWeb();
                    } else {
                        appendTempCus();
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    if (isAll) {
                        getDataFromWeb();
                    } else {
                        appendTempCus();
                    }

                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissWatingDialog();
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                super.onFailure(error, msg);
                dismissWatingDialog();

                if (isAll) {
                    getDataFromWeb();
                } else {
                    appendTempCus();
                }

            }

        });
    }

    public void setDesignCallback(DataCallback callback) {
        this.design = callback;
    }

    public void setForceRefresh(boolean refresh) {
        this.forceRefresh = refresh;
    }

    public void setProduceCallback(DataCallback callback) {
        this.produce = callback;
    }

    public void setScaleCallback(DataCallback callback) {
        this.scale = callback;
    }

    public void setTempCallback(DataCallback callback) {
        this.temp = callback;
    }

    public void showWatingDialog() {

        if (task_progressbar != null) {
            task_progressbar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Implemented by each tab fragment. loadData receives the full merged list, which may be null,
     * and the fragment does its own filtering.
     */
    public static interface DataCallback {

        public void loadData(List<Customer> data);

        public void performClick(int index);
    }

    /**
     * Scans temp and locally saved customers off the UI thread and sets the small unread dot on
     * each tab. Tab 0 is temp customers, tabs 1 to 3 are grouped by status text. The map is only
     * filled when at least one customer exists.
     */
    class BackgroundWarnTask extends AsyncTask<String, String, String> {

        private ArrayList<String> mContactsNumber = new ArrayList<String>();

        Map<Integer, Boolean> tabIndicator = new HashMap<Integer, Boolean>();

        public BackgroundWarnTask() {

        }

        @Override
        protected String doInBackground(String... params) {

            // The temp list is extended in place with local customers, so this relies on
            // getTempCustomers returning a list that can be modified.
            List<Customer> customers = TempCustomerActivity.getTempCustomers();
            customers.addAll(getLocalCustomers());

            if (customers.size() > 0) {

                tabIndicator.put(0, false);
                tabIndicator.put(1, false);
                tabIndicator.put(2, false);
                tabIndicator.put(3, false);

                for (Customer customer : customers) {

                    if (customer.isTemp()) {
                        // Temp customers mark only tab 0, whatever their status.
                        if (!customer.read) {// 如果没有标致成已读，那么就会推送成未读
                            tabIndicator.put(0, true);
                        }
                    } else {

                        if (getString(R.string.TaskActivity_26).equals(
                                customer.getCstatus())) {
                            if (!customer.read) {
                                tabIndicator.put(1, true);
                            }
                        } else if (getString(R.string.TaskActivity_27).equals(
                                customer.getCstatus())
                                || getString(R.string.TaskActivity_28).equals(
                                customer.getCstatus())
                                || getString(R.string.TaskActivity_29).equals(
                                customer.getCstatus())
                                || getString(R.string.TaskActivity_30).equals(
                                customer.getCstatus())) {
                            if (!customer.read) {
                                tabIndicator.put(2, true);
                            }
                        } else if (getString(R.string.TaskActivity_31).equals(
                                customer.getCstatus())
                                || getString(R.string.TaskActivity_32).equals(
                                customer.getCstatus())
                                || getString(R.string.TaskActivity_33).equals(
                                customer.getCstatus())
                                || getString(R.string.TaskActivity_34).equals(
                                customer.getCstatus())) {
                            if (!customer.read) {
                                tabIndicator.put(3, true);
                            }
                        }

                    }

                }

                publishProgress("");

            }

            return "";
        }

        @Override
        protected void onProgressUpdate(String... values) {

            if (mIndicator != null && mIndicator.getTabCount() > 0) {
                for (int i = 0; i < mIndicator.getTabCount(); i++) {

                    // 标签页 id 从 0xffff00 开始
                    ImageView views = (ImageView) mIndicator.findViewById(
                            0xffff00 + i).findViewById(
                            R.id.tab_title_tips);

                    // tabIndicator stays empty when there were no customers, but publishProgress
                    // is only called after the map is filled, so every index 0 to 3 has a value
                    // here. If more than four tabs exist, get(i) returns null and unboxing throws.
                    if (tabIndicator.get(i)) {
                        views.setVisibility(View.VISIBLE);
                    } else {
                        views.setVisibility(View.INVISIBLE);
                    }

                }

            }

        }

    }
}
