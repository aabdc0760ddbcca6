/*
 * Shows the current user's orders, grouped by status, in an expandable list. The data comes either
 * from a cached JSON file for the user or from a GET request whose XML reply is converted to JSON.
 * loadData picks between the cache and the network using dragRefresh. parseOrders fills the shared
 * bases list through mkCategory and mkOrder, splits off orders whose budan is 1 into extra
 * categories, drops empty categories and hands the result to showOrders. A token error in the
 * reply starts the login activity for a result, and onActivityResult uses the same request code to
 * end the refresh indicator.
 */
package com.renlalio.cloudlib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlib.activity.adapter.MyExpandableListAdapter;
import com.renlalio.cloudlib.bean.Category;
import com.renlalio.cloudlib.bean.Order;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.view.Header;
import com.renlalio.cloudlib.view.XExpandableListView;
import com.renlalio.common.YFConfig;
import com.renlalio.common.YfUtil;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.async.StringMessageHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity {

	private XExpandableListView xListView;

	private TextView textView;
	/**
	 * When true, loadData goes to the network even if a cache exists. It is set from the "refresh"
	 * extra and by pull-to-refresh, and nothing here resets it to false.
	 */
	private boolean dragRefresh = false;
	/**
	 * Position of the one expanded group, or -1 when none is open.
	 */
	int expandFlag = -1;

	/**
	 * Categories last parsed and shown; onResume only loads data when this is null or empty.
	 */
	private List<Category> bases;

	/**
	 * Replaced by each mkCategory call, so after parsing it holds the orders of the last category
	 * built.
	 */
	private List<Order> orders;

	private String fileName = "order_list.json";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is derived from the login string's resource id, the same value
		// startActivityForResult uses in onSuccess.
		if(requestCode == YfUtil.shortForResID(R.string.login)){//返回请求
			xListView.stopRefresh();
			xListView.setRefreshTime(System.currentTimeMillis());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		StatService.onEvent(this, "viewOrder", YFConfig.instance().get("userName", ""), 1);
		initView();

		// Read in onCreate, which runs before onResume, so the first loadData call already sees
		// this extra.
		dragRefresh = getIntent().getBooleanExtra("refresh", false);
		
		// Resets the stored "remind_ddgl" value to 0 each time the screen is created.
		YFConfig.instance().putInt("remind_ddgl", 0);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Covers the first load and skips reloading when the screen comes back to the front with
		// categories already shown.
		if(bases == null || bases.size() == 0){
			loadData();
		}
	}

	/**
	 * 从网络获取数据
	 */
	private void getDataFromWeb() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Parameters are encoded as GBK for this endpoint.
		params.setENCODING("GBK");
		YFConfig config = YFConfig.instance();
		String username = config.get("userName", "");
		String password = config.get("userToken", "");
		// Credentials come from YFConfig and default to empty strings; "fn" and "from" are fixed
		// values.
		params.put("n", username);
		params.put("p", password);
		params.put("fn", "l");
		params.put("from", "yd");

		client.get(config.getString(Key.KEY_URL_ORDER, ""), params, new StringMessageHandler() {

			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissWatingDialog();
				if (error != null) {
					System.out.println("请求发生异常" + error.getLocalizedMessage());
				}
				if (content != null) {
					System.out.println("请求发生异常" + content);
				}
				// On failure, the cached list is shown instead. If the cache is empty, the view is
				// left as it was.
				String json = FileUtil.getFromLocal(FileUtil.getCuurentUserOrderPath(), fileName);
				if(!TextUtils.isEmpty(json)){
					JSONObject jo;
					try {
						jo = new JSONObject(json);
						parseOrders(jo);
					} catch (Exception e) {
						e.printStackTrace();
						showNoData();
					}
				}
			}

			public void onStart() {
				super.onStart();
				showWatingDialog();
			}

			public void onFinish() {
				super.onFinish();
				dismissWatingDialog();
			}

			public void onSuccess(String content) {
				super.onSuccess(content);
				// If the XML-to-JSON conversion yields null, nothing on screen changes.
				JSONObject jo = Utils.xml2JSON(content);
				if (jo != null) {
					System.out.println("json response:" + jo.toString());
					try {
						if (jo.has("err")) {
							// Only the error text from OrderActivity_1 leads to login; any other
							// "err" value shows nothing.
							if (getString(R.string.OrderActivity_1).equals(jo.getString("err"))) {// userToken验证失败，要重新登陆
								Intent intent = new Intent(OrderActivity.this, Global.loginActivity);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivityForResult(intent, YfUtil.shortForResID(R.string.login));
								return;
							}
						} else if (!"".equals(jo.get("list"))) {// 有数据返回
							JSONObject order = jo.getJSONObject("list");
							parseOrders(order);
							// The cache is written only after parseOrders succeeds, so a reply
							// that fails to parse never replaces the saved copy.
							FileUtil.save2Local(order.toString(), FileUtil.getCuurentUserOrderPath(), fileName, false);
						} else {
							System.out.println("订单list为空");
							showNoData();
							// An empty cache makes the next loadData go to the network.
							FileUtil.save2Local("", FileUtil.getCuurentUserOrderPath(), fileName, false);
						}
					} catch (Exception e) {
						e.printStackTrace();
						showNoData();
					}
				}
			}
		});
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		Header header = (Header) findViewById(R.id.header);
		header.setRightVisible(View.VISIBLE);
		header.setRightText(getString(R.string.OrderActivity_0));
		header.setRightListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDataFromWeb();
			}
		});

		xListView = (XExpandableListView) findViewById(R.id.order_group_listview);
		xListView.setGroupIndicator(null);
		// Pull-to-load-more is off; only pull-to-refresh is active, and its onLoadMore does
		// nothing.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(new XExpandableListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// With a cache present, this makes loadData fetch from the web instead of
				// rereading the file.
				dragRefresh = true;
				loadData();
			}

			@Override
			public void onLoadMore() {
			}
		});
		xListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Keeps at most one group open. For example, with expandFlag at -1, tapping group
				// 2 expands it and sets the flag to 2. Tapping 2 again collapses it and sets -1.
				// Tapping 4 while 2 is open collapses 2 and expands 4. Returning true stops the
				// list's default toggle from also running.
				if (expandFlag == -1) {
					// 展开被选的group
					xListView.expandGroup(groupPosition);
					// 设置被选中的group置于顶端
					xListView.setSelectedGroup(groupPosition);
					expandFlag = groupPosition;
				} else if (expandFlag == groupPosition) {
					parent.collapseGroup(expandFlag);
					expandFlag = -1;
				} else {
					xListView.collapseGroup(expandFlag);
					// 展开被选的group
					xListView.expandGroup(groupPosition);
					// 设置被选中的group置于顶端
					xListView.setSelectedGroup(groupPosition);
					expandFlag = groupPosition;
				}
				return true;
			}
		});

		textView = (TextView) findViewById(R.id.txt_no_data);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// The cache file lives in a folder for the current user, so each user has a separate
		// order_list.json.
		String json = FileUtil.getFromLocal(FileUtil.getCuurentUserOrderPath(), fileName);
		if(!TextUtils.isEmpty(json)){
			if(dragRefresh){
				getDataFromWeb();
			}else{
				JSONObject jo;
				try {
					jo = new JSONObject(json);
					parseOrders(jo);
				} catch (Exception e) {
					e.printStackTrace();
					showNoData();
				}
			}
		}else{
			getDataFromWeb();
		}
	}

	/**
	 * Builds a category from its "name" and "order" entries. "order" may be a single object or an
	 * array; any other type leaves the category empty. A JSONException from a required field
	 * aborts the whole parse.
	 */
	private Category mkCategory(JSONObject jcategory) throws JSONException {
		Category category = new Category();
		category.setName(jcategory.getString("name"));
		JSONObject jorder;
		orders = new ArrayList<Order>();
		if (jcategory.get("order") instanceof JSONObject) {// json数组中order返回的是json对象
			jorder = jcategory.getJSONObject("order");
			orders.add(mkOrder(jorder, category));
		} else if (jcategory.get("order") instanceof JSONArray) {// json数组中order返回的是json对象数组
			JSONArray jorders = jcategory.getJSONArray("order");
			for (int j = 0; j < jorders.length(); j++) {
				jorder = jorders.getJSONObject(j);
				Order order = mkOrder(jorder, category);
				orders.add(order);
			}
		}
		// Sorts codes in descending string order, not numeric order. For example, codes "10" and
		// "9" come out as "9", "10", because "9" compares greater than "10".
		Collections.sort(orders, new Comparator<Order>() {

			@Override
			public int compare(Order lhs, Order rhs) {
				if (lhs.getCode().compareTo(rhs.getCode()) > 0) {
					return -1;
				} else if (lhs.getCode().compareTo(rhs.getCode()) < 0) {
					return 1;
				} else {
					return 0;
				}
			}
		});
		category.setOrder(orders);
		return category;
	}

	/**
	 * code, customer_name and product_info are required and throw when missing. mat_color and
	 * budan are read in one try block, so if mat_color is missing, budan keeps the Order default.
	 * The status is the category name.
	 */
	private Order mkOrder(JSONObject jorder, Category category) throws JSONException {
		Order order = new Order();
		order.setCode(jorder.getString("code"));
		order.setCustomer_name(jorder.getString("customer_name"));
		order.setProduct_info(jorder.getString("product_info"));
		try {
			order.setMat_color(jorder.getString("mat_color"));
			order.setBudan(jorder.getInt("budan"));
		} catch (Exception e) {
		}
		order.setStatus(category.getName());
		return order;
	}

	/**
	 * 解析订单列表，加工，显示到界面中
	 * 
	 * @param order
	 * @throws JSONException
	 */
	private void parseOrders(JSONObject order) throws JSONException {
		// A reply without "category" shows the no-data view.
		if (order.has("category")) {// 存在对应的订单状态列表
			bases = new ArrayList<Category>();
			JSONArray category;
			JSONObject jcategory;

			if (order.get("category") instanceof JSONObject) {// json对象
				jcategory = order.getJSONObject("category");
				Category cate = mkCategory(jcategory);
				bases.add(cate);
			} else if (order.get("category") instanceof JSONArray) {// json数组
				category = order.getJSONArray("category");
				for (int i = 0; i < category.length(); i++) {
					jcategory = category.getJSONObject(i);
					Category cate = mkCategory(jcategory);
					bases.add(cate);
				}
			}
			// Moves every order with budan 1 into a new category named with the OrderActivity_2
			// prefix plus the original name, appended after all originals. For example, category X
			// with three orders, one of them budan 1, keeps two orders and gains a one-order
			// partner at the end of the list.
			if (bases.size() > 0) {// 处理补单信息
				List<Category> categorys = new ArrayList<Category>();
				for (Category categ : bases) {// 遍历取出补单
					Category cat = new Category(getString(R.string.OrderActivity_2) + categ.getName());// 有补单的父分类
					// This local list shadows the orders field and is the category's own list, so
					// removeAll changes the category.
					List<Order> orders = categ.getOrder();
					if (orders.size() > 0) {
						List<Order> corders = new ArrayList<Order>();// 即将移除到补单的order
						List<Order> remove = new ArrayList<Order>();
						for (Order order2 : orders) {// 遍历
							if (order2.getBudan() == 1) {// 取出补单
								corders.add(order2);
								remove.add(order2);
							}
						}
						cat.setOrder(corders);
						if (remove.size() > 0) {
							orders.removeAll(remove);
						}
					}
					if (cat.getOrder().size() > 0) {
						categorys.add(cat);
					}
				}
				if (categorys.size() > 0) {// 处理补单
					bases.addAll(categorys);
				}
				// Runs after the split, so it also drops original categories whose orders were all
				// moved.
				List<Category> remove = new ArrayList<Category>();
				for (Category categ : bases) {// 遍历取出空分类
					if (categ.getOrder().size() == 0) {
						remove.add(categ);
					}
				}
				if (remove.size() > 0) {// 移除空分类
					bases.removeAll(remove);
				}
			}
			// Called even if every category was removed; an empty list then gets an empty adapter
			// rather than the no-data text.
			showOrders(bases);
		} else {// display no data
			showNoData();
		}
	}

	/**
	 * 展示没有数据
	 */
	private void showNoData() {
		xListView.setVisibility(View.INVISIBLE);
		textView.setVisibility(View.VISIBLE);
	}

	/**
	 * 展示订单列表
	 * 
	 * @param bases
	 */
	private void showOrders(List<Category> bases) {
		// Group names are built in the same order as bases, one per category.
		List<String> names = new ArrayList<String>();
		for (Category base : bases) {
			names.add(base.getName());
		}
		MyExpandableListAdapter adapter = new MyExpandableListAdapter(OrderActivity.this, names, bases);
		xListView.setAdapter(adapter);
		xListView.setVisibility(View.VISIBLE);
		textView.setVisibility(View.GONE);
		// Ends the pull-to-refresh animation once data is shown, both after the cache and after
		// the network.
		xListView.stopRefresh();
		xListView.setRefreshTime(System.currentTimeMillis());
	}
}
