/*
 * Shows a login screen that checks that the account and password fields are not empty. It posts
 * them, with the app version, to a configured login URL. When the reply's retcode is SUCCESS, it
 * stores the returned token, identity and resource config in YFConfig and Global, then finishes
 * with result R.string.login. A guest button skips the request and writes placeholder identity
 * values instead. As the account is typed, it is matched against local login history through
 * LoginDBManger, and clicking a match fills both fields.
 */
package com.renlalio.cloudappyf.activity;

import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudappyf.R;
import com.renlalio.cloudappyf.view.ClearEditText;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlib.activity.BaseActivity;
import com.renlalio.cloudlib.activity.adapter.HistroyAdapter;
import com.renlalio.cloudlib.bean.YFUser;
import com.renlalio.cloudlib.db.LoginDBManger;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.async.StringMessageHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements OnClickListener {
	protected RelativeLayout task_progressbar;
	private String logTag = LoginActivity.class.getName();
	private ClearEditText et_user;
	private ClearEditText et_pass;
	private LinearLayout face;
	private Button btn_login;
	private Button btn_tmp_login;
	private CheckBox cb_savepass;
	private ListView lv_histroy;//显示用户账号名称
	/**
	 * Created in onCreate only after initViews returns, so the listeners that use it depend on
	 * user events arriving after onCreate.
	 */
	private LoginDBManger manger = null;//历史表（用户数据库操作）
	/**
	 * Holds the latest history query result; item clicks index into it, and the adapter is built
	 * from the same list.
	 */
	private List<YFUser> users;	//用户数据库模型
	private HistroyAdapter adapter;

	/**
	 * Stops at the first empty field, shows a toast and focuses that field, so when both are empty
	 * only the account is reported. Whitespace-only text counts as filled.
	 */
	private boolean check() {
		String user = et_user.getText().toString();
		String pass = et_pass.getText().toString();
		if (TextUtils.isEmpty(user)) {
			t("账号不能为空");
			et_user.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(pass)) {
			t("密码不能为空");
			et_pass.requestFocus();
			return false;
		}
		return true;
	}

	private void initViews() {
		face = (LinearLayout) findViewById(R.id.login_face);
		et_user = (ClearEditText) findViewById(R.id.login_username);
		et_pass = (ClearEditText) findViewById(R.id.login_password);
		lv_histroy = (ListView) findViewById(R.id.lv_histroy);
		cb_savepass = (CheckBox) findViewById(R.id.login_savePassword);
		btn_login = (Button) findViewById(R.id.login_btn);
		btn_tmp_login = (Button) findViewById(R.id.btn_temp_login);
		btn_login.setOnClickListener(this);
		face.setOnClickListener(this);
		YFConfig config = YFConfig.instance();
		// The guest button shows by default and hides only when the config flag is explicitly
		// false; INVISIBLE keeps its layout space.
		if (config.getBoolean(Key.KEY_USER_TEMP_LOGIN, true)) {
			btn_tmp_login.setVisibility(View.VISIBLE);
			btn_tmp_login.setOnClickListener(this);
		} else {
			btn_tmp_login.setVisibility(View.INVISIBLE);
		}
		boolean remPass = config.getBoolean("USER_REMPASS", true);
		cb_savepass.setChecked(remPass);
		String userName = config.getString("userName", "");
		et_user.setText(userName);
		String remName = config.getString("USER_REMNAME", "");
		// The password is prefilled only if remember-password is on and the remembered name equals
		// the last login name. For example, userName "a" with USER_REMNAME "b" leaves the password
		// blank.
		if (remPass && remName.equals(userName)) {
			et_pass.setText(config.getString("USER_REMPASSWORD", ""));
		}

		//et_user输入改变时，开启显示账号列表功能
		et_user.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable arg0) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Runs on every edit, including setText from an item click, and queries history by the
			// full current text. No match clears the password and hides the list.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				users = manger.query(s.toString());
				if(users.size() != 0){
					lv_histroy.bringToFront();//使listview显示在最上面
					adapter = new HistroyAdapter(LoginActivity.this, users, manger);
					lv_histroy.setVisibility(View.VISIBLE);
					lv_histroy.setAdapter(adapter);
				}else{
					et_pass.setText("");
					lv_histroy.setVisibility(View.GONE);
				}
			}
		});
		//给listview的条目设置监听，把所选用户的账号和密码显示在et_user和et_pass里。
	    lv_histroy.setOnItemClickListener(new OnItemClickListener() {
	       public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	   YFUser user = users.get(position);
	    	   String dr_PW = user.getDr_PW();
	    	   String dr_Name = user.getDr_Name();
	    	   // The password is set before the name because setting the name fires onTextChanged,
	    	   // which can show the list again; hiding it last keeps it closed.
	    	   et_pass.setText(dr_PW);
	    	   et_user.setText(dr_Name);
	    	   lv_histroy.setVisibility(View.GONE);
	    	}
	    });

		task_progressbar = (RelativeLayout) findViewById(R.id.task_progressbar);
	}

	// 登录异步提交
	private void login(final String username, final String pass) {
		// 获取客户端的版本号
		String versionName = null;
		try {
			// If the lookup fails, versionName stays null and is sent that way as appver.
			versionName = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", pass);
		params.put("client", "android");
		params.put("appver", versionName);
		// The URL comes from the config key url_yf_login, default empty. onStart shows the
		// overlay; both success and failure hide it, and onFinish hides it again.
		client.post(YFConfig.instance().get("url_yf_login", ""), params,new StringMessageHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				hideProgress();
				t("登录失败，请检查网络后重试!");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				hideProgress();
			}

			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				hideProgress();
				JSONObject jObject;
				JSONObject mobileapi = null;
				try {
					// The reply is XML converted to JSON. getJSONObject throws on a missing key
					// instead of returning null, so a missing node or parse error lands in the
					// catch and its server-data toast.
					jObject = Utils.xml2JSON(content);
					mobileapi = jObject.getJSONObject("mobileapi");
					if (mobileapi != null
							&& "SUCCESS".equals(mobileapi.getString("retcode"))) {
						// The history entry gets an empty password when remember is unchecked.
						saveUser(username, cb_savepass.isChecked() ? pass : "");
						l(logTag, "登录成功返回=" + mobileapi.getString("retcode"));
						JSONObject interface_ = mobileapi
								.getJSONObject("interface");

						YFConfig config = YFConfig.instance();
						config.putString("userToken",interface_.getString("tk"));
						// userName now holds the server's cid rather than the typed account, so
						// the later prefill and USER_REMNAME use cid.
						config.putString("userName", interface_.getString("cid"));
						String userName = config.getString("userName", "");
						System.out.println(userName);
																					
						config.putString("usernm", interface_.getString("nm"));
						// 品牌代码
						config.putString("userBrand",interface_.getString("brd"));

						config.putBoolean("USER_REMPASS",cb_savepass.isChecked());
						JSONObject jResource = interface_.getJSONObject("resources");
						// The resources JSON is both written to Global.configJsonFile and loaded
						// into Global through putConfig.
						FileUtil.save2Local(jResource.toString(), Global.configJsonFile,false);
						Global.putConfig(LoginActivity.this, jResource);
						// When unchecked, older USER_REMPASSWORD and USER_REMNAME values stay, but
						// USER_REMPASS false blocks their prefill in initViews.
						if (cb_savepass.isChecked()) {
							config.putString("USER_REMPASSWORD", pass);
							config.putString("USER_REMNAME", userName);
						}
						Global.isTemCLient = false;
						Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
						// The guest path finishes with the same result code, so callers can tell
						// the two apart only through Global.isTemCLient.
						setResult(R.string.login);
						LoginActivity.this.finish();
					} else {
						Toast.makeText(LoginActivity.this, "用户名或者密码输入有误",Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					t("登录失败，服务器返回数据异常");
				}
			}
		});

	}

	protected void hideProgress() {
		if (task_progressbar != null) {
			task_progressbar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_btn) {
			if (check()) {
				String user = et_user.getText().toString();
				String pass = et_pass.getText().toString();
				// Records a "login" analytics event labelled with the account before the request
				// is sent.
				StatService.onEvent(this,"login", user, 1);
				login(user, pass);
			}
		} else if (v.getId() == R.id.btn_temp_login) {
			YFConfig config = YFConfig.instance();
			// userToken is written twice; the later value "游客" is the one that remains. userBrand
			// is read and written back, so the previous brand is kept, and remembered credentials
			// are cleared.
			config.putString("userToken", "");
			config.putString("userName", "游客");
			String userName = config.getString("userName", "");
			String userBrand = config.getString("userBrand", "");
			config.putString("userBrand", userBrand);
			config.putString("usernm", userName);
			config.putString("USER_REMPASSWORD", "");
			config.putString("USER_REMNAME", "");
			config.putString("userToken", "游客");
			Global.isTemCLient = true;
			setResult(R.string.login);
			LoginActivity.this.finish();
		}else if(v.getId() == R.id.login_face){
			// Tapping the face area dismisses the history list.
			lv_histroy.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_login);
		initViews();
		manger = new LoginDBManger(this);
	}
	//保存用户登录信息
	public void saveUser(String username,String userpass) {
		if(!manger.queryName(username)){
	    	List<YFUser> list = new ArrayList<YFUser>();
	    	YFUser user = new YFUser();
	    	user.setDr_Name(username);
	    	user.setDr_PW(userpass);
	    	list.add(user);
	    	manger.add(list);
		} else if (TextUtils.isEmpty(userpass)) {
			YFUser user = new YFUser();
			user.setDr_Name(username);
			user.setDr_PW("");
			manger.updatePassword(user);
		}
	}

	protected void showProgress() {
		// The null check covers calls made before initViews assigns the overlay.
		if (task_progressbar != null) {
			task_progressbar.setVisibility(View.VISIBLE);
		}
	}
}
