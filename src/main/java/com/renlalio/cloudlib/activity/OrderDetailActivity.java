/*
 * Shows one order's details, fetched from the order URL or, if the request fails, read from a
 * per-order JSON cache file, and lets the user dial phone numbers, open comments, attachments and
 * packages, and confirm a resubmission or supplement action. The activity is started with "code"
 * and "status" extras. initView binds the views and picks the header action from status, and
 * onResume calls loadData while the name field is still empty. A response parsed by
 * parseOrderDetail is handed to showDetail, which fills the views and rebinds the three list rows.
 * The header action runs confirmDialog, which then calls reCheckCommit or budanConfrimCommit with
 * the same code.
 */
package com.renlalio.cloudlib.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlib.bean.Attachment;
import com.renlalio.cloudlib.bean.Comment;
import com.renlalio.cloudlib.bean.OrderDetail;
import com.renlalio.cloudlib.bean.Package;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.view.Header;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.async.StringMessageHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 订单详情 */
public class OrderDetailActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Order code from the launching intent; it is sent as parameter "o" in every request and used
	 * to name the cache file.
	 */
	private String code;
	/**
	 * Status text from the launching intent, read only by initView to decide which header action
	 * to show.
	 */
	private String status;

	private String TAG = OrderDetailActivity.class.getSimpleName();

	private TextView cname; // 客户姓名
	private TextView ccustomercode; // 客户编号
	private TextView ctel; // 客户手机号

	private TextView caddr; // 客户地址
	private TextView cprocuct; // 产品信息
	private TextView cspace; // 空间
	private TextView cjfdate; // 交付时间
	private TextView ccolor; // 颜色
	private TextView ccheckman; // 质检员
	private TextView cchecktel; // 质检员手机号
	private TextView ccomment; // 评论

	private TextView cattachment; // 点击查看附件
	private TextView cpackage; // 包裹
	private TextView cprice_ls; // 零售价
	private TextView cprice_jm; // 结帐价
	private TextView cordertype; // 订单类型
	private TextView clevel; // 客户级别

	private TextView cremark;
	private TextView cissupplement; // 订单补单状态
	/**
	 * Header action for the first two status values: asks for confirmation and then resubmits the
	 * order.
	 */
	View.OnClickListener reCheckListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			confirmDialog(getString(R.string.OrderDetailActivity_5), OPER.CHONGSHEN);
		}
	};

	/**
	 * Header action for statuses that contain the third status string: asks for confirmation and
	 * then confirms the supplement order.
	 */
	View.OnClickListener buConfirmListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			confirmDialog(getString(R.string.OrderDetailActivity_6), OPER.BUDAN);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		Intent mIntent = getIntent();
		code = mIntent.getStringExtra("code");
		status = mIntent.getStringExtra("status");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// showDetail fills cname, so this reloads only until one load has succeeded. Coming back
		// from the comment or package screens then does not refetch. If the order's customer name
		// is itself empty, every resume reloads.
		if (TextUtils.isEmpty(cname.getText().toString())) {
			loadData();
		}
	}

	private void initView() {
		cname = (TextView) findViewById(R.id.cname);
		ccustomercode = (TextView) findViewById(R.id.ccustomercode);
		ctel = (TextView) findViewById(R.id.ctel);
		caddr = (TextView) findViewById(R.id.caddr);
		cprocuct = (TextView) findViewById(R.id.cprocuct);
		cspace = (TextView) findViewById(R.id.cspace);
		cjfdate = (TextView) findViewById(R.id.cjfdate);
		ccolor = (TextView) findViewById(R.id.ccolor);
		ccheckman = (TextView) findViewById(R.id.ccheckman);
		cchecktel = (TextView) findViewById(R.id.cchecktel);
		ccomment = (TextView) findViewById(R.id.ccomment);
		cattachment = (TextView) findViewById(R.id.cattachment);
		cpackage = (TextView) findViewById(R.id.cpackage);
		cprice_ls = (TextView) findViewById(R.id.cprice_ls);
		cprice_jm = (TextView) findViewById(R.id.cprice_jm);
		cordertype = (TextView) findViewById(R.id.cordertype);
		clevel = (TextView) findViewById(R.id.clevel);
		cremark = (TextView) findViewById(R.id.cremark);
		cissupplement = (TextView) findViewById(R.id.cissupplement);
		// cattachment's listener is replaced by the one set in showDetail once an order is shown.
		ctel.setOnClickListener(this);
		cchecktel.setOnClickListener(this);
		cattachment.setOnClickListener(this);
		Header mHead = (Header) findViewById(R.id.header);
		// The first two statuses are compared exactly. The supplement case only checks that status
		// contains the text. If both match, the exact match wins.
		if (getString(R.string.OrderDetailActivity_0).equals(status) || getString(R.string.OrderDetailActivity_1).equals(status)) {
			mHead.setRightVisible(View.VISIBLE);
			mHead.setRightText(getString(R.string.OrderDetailActivity_2));
			mHead.setRightListener(reCheckListener);
		} else if (status.contains(getString(R.string.OrderDetailActivity_3))) {
			mHead.setRightVisible(View.VISIBLE);
			mHead.setRightText(getString(R.string.OrderDetailActivity_4));
			mHead.setRightListener(buConfirmListener);
		}

	}

	/**
	 * 加载订单详情，请求失败时读取本地缓存
	 */
	private void loadData() {
		AsyncHttpClient mClient = new AsyncHttpClient();
		RequestParams mParams = new RequestParams();
		mParams.setENCODING("GBK");
		YFConfig mConfig = YFConfig.instance();
		String userName = mConfig.get("userName", "");
		String userToken = mConfig.get("userToken", "");
		// Set before the request starts so that both callbacks read and write the same
		// "<code>.json" file in the current user's order directory.
		fileName = code + ".json";
		mParams.put("n", userName);
		mParams.put("p", userToken);
		mParams.put("fn", "i");
		mParams.put("o", code);
		mParams.put("from", "yd");
		String url = mConfig.getString(Key.KEY_URL_ORDER, "");
		// All requests to the order URL share the same user name and token parameters and "from"
		// value; only "fn" changes ("i" loads details, "submit" resubmits, "confirm" confirms).
		mClient.get(url, mParams, new StringMessageHandler() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				dismissWatingDialog();
				if (t != null) {
					le(TAG, getString(R.string.OrderDetailActivity_20) + t.getLocalizedMessage());
				}
				if (strMsg != null) {
					le(TAG, getString(R.string.OrderDetailActivity_21) + strMsg);
				}
				// Offline fallback: the cache holds the last JSON saved by onSuccess. A cache that
				// does not parse is only logged, and no message is shown.
				String json = FileUtil.getFromLocal(FileUtil.getCuurentUserOrderPath(), fileName);
				if (!TextUtils.isEmpty(json)) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						parseOrderDetail(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					t(getString(R.string.OrderDetailActivity_22));
				}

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
			public void onSuccess(String strMsg) {
				super.onSuccess(strMsg);
				// The response body is XML and is converted to JSON before parsing. A null result
				// means it could not be converted.
				JSONObject json = Utils.xml2JSON(strMsg);
				if (json != null) {
					l(TAG, getString(R.string.OrderDetailActivity_17) + json.toString());
					if (json.has("order")) {
						try {
							// Parsing comes before saving, so a response whose required order
							// fields throw is never written to the cache.
							parseOrderDetail(json);
							FileUtil.save2Local(json.toString(), FileUtil.getCuurentUserOrderPath(), fileName, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							// An "err" value equal to this string sends the user to the login
							// activity. FLAG_ACTIVITY_CLEAR_TOP clears activities above it if it
							// is already in the task. Other errors are ignored silently.
							if (json.has("err") && getString(R.string.OrderDetailActivity_18).equals(json.getString("err"))) {
								Intent i = new Intent(OrderDetailActivity.this, Global.loginActivity);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					t(getString(R.string.OrderDetailActivity_19));
				}

			}
		});

	}

	private String fileName;

	private void parseOrderDetail(JSONObject mjson) throws JSONException {
		// Every getString outside the inner try is required: a missing key throws JSONException to
		// the caller and nothing is shown.
		JSONObject json = mjson.getJSONObject("order");
		final OrderDetail detail = new OrderDetail();
		detail.setJf_date(json.getString("jf_date"));
		detail.setCheck_tel(json.getString("check_tel"));
		detail.setCustomer_name(json.getString("customer_name"));
		detail.setCreate_time2(json.getString("create_time2"));
		detail.setCheck_man(json.getString("check_man"));
		detail.setCode(json.getString("code"));
		detail.setCreate_man(json.getString("create_man"));
		detail.setSpace(json.getString("space"));
		detail.setCustomer_addr(json.getString("customer_addr"));
		detail.setColor(json.getString("color"));
		detail.setCreate_time(json.getString("create_time"));
		detail.setProduct_info(json.getString("product_info"));
		detail.setCustomer_id(json.getString("customer_id"));
		detail.setOrder_type(json.getString("order_type"));
		detail.setCustomer_tel(json.getString("customer_tel"));
		// Optional fields share one try, so the first failure skips the rest. For example, a
		// missing "budan" leaves the remark and both prices unset, while the level is already set.
		try {
			detail.setLevel(json.getString("dif_grade"));
			String statusstr;
			int budan = json.getInt("budan");
			// budan 0 selects the first supplement label; any other integer selects the second.
			if (budan == 0) {
				statusstr = getString(R.string.OrderDetailActivity_23);
			} else {
				statusstr = getString(R.string.OrderDetailActivity_24);
			}
			detail.setIssupplement(statusstr);
			detail.setRemark(json.getString("comment"));

			detail.setPrice_ls(json.getString("price_ls"));
			detail.setPrice_jm(json.getString("price_jm"));
		} catch (Exception e) {
		}

		List<Comment> listComments = new ArrayList<Comment>();
		// get throws if "comments" is absent. An empty-string value means no comments. Otherwise
		// the inner "comment" may be a single object or an array, and both are put into one list.
		// The same pattern is repeated for attachments and packages.
		Object objectcomments = json.get("comments");
		if (objectcomments != null && !"".equals(objectcomments)) {
			JSONObject comments = json.getJSONObject("comments");
			Object objectcomment = comments.get("comment");
			if (objectcomment instanceof JSONObject) {
				listComments.add(mkComment((JSONObject) objectcomment));
			} else if (objectcomment instanceof JSONArray) {
				JSONArray jsoncomments = (JSONArray) objectcomment;
				for (int i = 0; i < jsoncomments.length(); i++) {
					listComments.add(mkComment(jsoncomments.getJSONObject(i)));
				}
			}
		}
		detail.setComments(listComments);

		List<Attachment> listAttachments = new ArrayList<Attachment>();
		Object objectattachments = json.get("attachments");
		if (objectattachments != null && !"".equals(objectattachments)) {
			JSONObject attachments = json.getJSONObject("attachments");
			Object objectattachment = attachments.get("attachment");
			if (objectattachment instanceof JSONObject) {
				listAttachments.add(mkAttachment((JSONObject) objectattachment));
			} else if (objectattachment instanceof JSONArray) {
				JSONArray jsonattachments = (JSONArray) objectattachment;
				for (int i = 0; i < jsonattachments.length(); i++) {
					listAttachments.add(mkAttachment(jsonattachments.getJSONObject(i)));
				}
			}
		}
		detail.setAttachments(listAttachments);

		List<Package> listPackages = new ArrayList<Package>();
		Object objectpackages = json.get("packages");
		if (objectpackages != null && !"".equals(objectpackages)) {
			JSONObject packages = json.getJSONObject("packages");
			Object objectPackage = packages.get("package");
			if (objectPackage instanceof JSONObject) {
				listPackages.add(mkPackage((JSONObject) objectPackage));
			} else if (objectPackage instanceof JSONArray) {
				JSONArray jsonPackages = (JSONArray) objectPackage;
				for (int i = 0; i < jsonPackages.length(); i++) {
					listPackages.add(mkPackage(jsonPackages.getJSONObject(i)));
				}
			}
		}
		detail.setPackages(listPackages);
		showDetail(detail);
	}

	/** 包裹 */
	private Package mkPackage(JSONObject jsonObject) {
		try {
			Package original = new Package();
			original.setPkgnum(jsonObject.getString("pkgnum"));
			original.setPkgname(jsonObject.getString("pkgname"));
			original.setBatch(jsonObject.getString("batch"));
			original.setStep(jsonObject.getString("step"));
			original.setRuku(jsonObject.getString("ruku"));
			original.setChucang(jsonObject.getString("chucang"));
			return original;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Same contract as mkPackage: the comment or null if name, posttime or content is missing.
	 */
	private Comment mkComment(JSONObject jsonObject) {
		try {
			Comment original = new Comment();
			original.setName(jsonObject.getString("name"));
			original.setPosttime(jsonObject.getString("posttime"));
			original.setContent(jsonObject.getString("content"));
			return original;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Same contract as mkPackage: the attachment or null if name or fid is missing.
	 */
	private Attachment mkAttachment(JSONObject jsonObject) {
		try {
			Attachment original = new Attachment();
			original.setName(jsonObject.getString("name"));
			original.setFid(jsonObject.getString("fid"));
			return original;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Request code for OrderCommentActivity; onActivityResult redisplays only results that come
	 * back with this code.
	 */
	private int REQUEST_COMMENT = 1;

	/**
	 * Called both after parsing and after returning from the comment screen, so each call
	 * overwrites every field and replaces the three row listeners with ones bound to this detail.
	 */
	private void showDetail(final OrderDetail detail) {
		cname.setText(detail.getCustomer_name());
		ccustomercode.setText(detail.getCustomer_id());
		ctel.setText(detail.getCustomer_tel());
		caddr.setText(detail.getCustomer_addr());
		cprocuct.setText(detail.getProduct_info());
		cspace.setText(detail.getSpace());
		cjfdate.setText(detail.getJf_date());
		ccolor.setText(detail.getColor());
		ccheckman.setText(detail.getCheck_man());
		cchecktel.setText(detail.getCheck_tel());
		cprice_ls.setText(detail.getPrice_ls());

		cprice_jm.setText(detail.getPrice_jm());
		cordertype.setText(detail.getOrder_type());
		clevel.setText(detail.getLevel());
		cremark.setText(detail.getRemark());
		cissupplement.setText(detail.getIssupplement());
		// Each count row shows the number followed by a suffix string. For example, three comments
		// show "3" plus that suffix.
		final int commentCount = detail.getComments().size();
		ccomment.setText(new StringBuilder().append(commentCount).append(getString(R.string.OrderDetailActivity_25)).toString());
		ccomment.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_icon_arrow_right_gray, 0);
		ccomment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(OrderDetailActivity.this, OrderCommentActivity.class);
				// The whole OrderDetail is passed so the comment screen can return an updated copy
				// as "od".
				i.putExtra("comments", detail);
				startActivityForResult(i, REQUEST_COMMENT);
			}
		});
		final int attachmentCount = detail.getAttachments().size();
		cattachment.setText(new StringBuilder().append(attachmentCount).append(getString(R.string.OrderDetailActivity_26)).toString());
		cattachment.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_icon_arrow_right_gray, 0);
		cattachment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(OrderDetailActivity.this, OrderAttachment.class);
				// Unlike the package row, this opens even when the list is empty, and it also
				// passes the order code.
				i.putExtra("attachments", (Serializable) detail.getAttachments());
				i.putExtra("code", code);
				startActivity(i);
			}
		});
		final int packageCount = detail.getPackages().size();
		cpackage.setText(new StringBuilder().append(packageCount).append(getString(R.string.OrderDetailActivity_27)).toString());
		cpackage.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_icon_arrow_right_gray, 0);
		cpackage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// packageCount is captured when the detail is shown, so an empty package list
				// makes the row do nothing.
				if (packageCount > 0) {
					Intent i = new Intent(OrderDetailActivity.this, OrderPackage.class);
					i.putExtra("packages", (Serializable) detail.getPackages());
					startActivity(i);
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_COMMENT) {
				// Expects the comment screen to return the updated detail under "od" whenever it
				// finishes with RESULT_OK.
				OrderDetail detail = (OrderDetail) data.getSerializableExtra("od");
				showDetail(detail);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the two phone rows are handled here. Each opens the dialer with a "tel:" URI
		// pre-filled and does not place the call; empty text does nothing.
		if (id == R.id.ctel) {
			String tel = ctel.getText().toString();
			if (!TextUtils.isEmpty(tel)) {
				Uri phoneNum = Uri.parse("tel:" + tel);
				Intent callIntent = new Intent(Intent.ACTION_DIAL, phoneNum);
				startActivity(callIntent);
			}
		} else if (id == R.id.cchecktel) {
			String checkTel = cchecktel.getText().toString();
			if (!TextUtils.isEmpty(checkTel)) {
				Uri tel1 = Uri.parse("tel:" + checkTel);
				Intent callIntent = new Intent(Intent.ACTION_DIAL, tel1);
				startActivity(callIntent);
			}
		}
	}

	/***
	 * 补单重审确认
	 */
	private void confirmDialog(String msg, final OPER oper) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.OrderDetailActivity_7));
		builder.setMessage(msg);
		builder.setCancelable(false);
		// The positive button carries the cancel label and does nothing. The negative button
		// carries the OK label and runs the chosen action. setCancelable(false) means one of the
		// two must be pressed.
		builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (oper == OPER.BUDAN) {
					budanConfrimCommit();
				} else if (oper == OPER.CHONGSHEN) {
					reCheckCommit();
				}

			}
		});
		builder.show();
	}

	/**
	 * Chooses what the confirmation dialog submits: BUDAN confirms the supplement, CHONGSHEN
	 * resubmits.
	 */
	enum OPER {
		BUDAN, CHONGSHEN;
	}

	/***
	 * 重审提交
	 */
	private void reCheckCommit() {
		l(TAG, getString(R.string.OrderDetailActivity_8));
		AsyncHttpClient mClient = new AsyncHttpClient();
		RequestParams mParams = new RequestParams();
		mParams.setENCODING("GBK");
		YFConfig mConfig = YFConfig.instance();
		String userName = mConfig.get("userName", "");
		String userToken = mConfig.get("userToken", "");
		mParams.put("n", userName);
		mParams.put("p", userToken);
		mParams.put("fn", "submit");
		mParams.put("o", code);
		mParams.put("from", "yd");
		String url = mConfig.getString(Key.KEY_URL_ORDER, "");
		mClient.get(url, mParams, new StringMessageHandler() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				dismissWatingDialog();
				if (t != null) {
					le(TAG, getString(R.string.OrderDetailActivity_10) + t.getLocalizedMessage());
				}
				if (strMsg != null) {
					le(TAG, getString(R.string.OrderDetailActivity_11) + strMsg);
				}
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
			public void onSuccess(String strMsg) {
				super.onSuccess(strMsg);
				l(TAG, "onSuccess : " + strMsg);
				// A body of exactly "ok" means success. An error body such as "<err>bad</err>"
				// shows "bad": text from index 5, just after the five-character "<err>", up to the
				// last "<". Any other body shows nothing.
				if ("ok".equals(strMsg)) {
					t(getString(R.string.OrderDetailActivity_9));
				} else {
					if (strMsg.contains("<err>")) {
						t(strMsg.substring(5, strMsg.lastIndexOf("<")));
						return;
					}
				}
			}
		});
	}

	/***
	 * 补单确认
	 */
	private void budanConfrimCommit() {
		l(TAG, getString(R.string.OrderDetailActivity_12));
		AsyncHttpClient mClient = new AsyncHttpClient();
		RequestParams mParams = new RequestParams();
		mParams.setENCODING("GBK");
		YFConfig mConfig = YFConfig.instance();
		String userName = mConfig.get("userName", "");
		String userToken = mConfig.get("userToken", "");
		mParams.put("n", userName);
		mParams.put("p", userToken);
		mParams.put("fn", "confirm");
		mParams.put("o", code);
		mParams.put("from", "yd");
		String url = mConfig.getString(Key.KEY_URL_ORDER, "");
		mClient.get(url, mParams, new StringMessageHandler() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				dismissWatingDialog();
				if (t != null) {
					le(TAG, getString(R.string.OrderDetailActivity_15) + t.getLocalizedMessage());
				}
				if (strMsg != null) {
					le(TAG, getString(R.string.OrderDetailActivity_16) + strMsg);
				}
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
			public void onSuccess(String strMsg) {
				super.onSuccess(strMsg);
				// Unlike reCheckCommit, any body other than "ok" shows one fixed failure message,
				// whatever its content.
				if ("ok".equals(strMsg)) {
					t(getString(R.string.OrderDetailActivity_13));
				} else {
					t(getString(R.string.OrderDetailActivity_14));
				}

			}
		});
	}

}
