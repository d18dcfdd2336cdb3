/*
 * Logs a user in, caches the returned account data and then syncs product and order data into the
 * local LitePal database before opening MainActivity. A tap on the login button posts the
 * credentials with request code 100, and getNetData then stores admin, branch and merchant data
 * and fetches common settings (900). After the settings reply or its failure, download() starts
 * the sync requests: classes (300), paged goods (200), merchant orders (400) and customer orders
 * (500). Their replies are parsed on ThreadPoolManager tasks, and each task or failure marks its
 * slot in syncDone and calls open(). open() starts MainActivity once the slots it requires for
 * this run are set. The handler shows and hides the progress overlay, re-sends the login and
 * requests further goods pages.
 */
package com.bradavia.yh.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;
import com.bradavia.yh.R;
import com.bradavia.yh.entity.Admin;
import com.bradavia.yh.entity.Branch;
import com.bradavia.yh.entity.BuyGoods;
import com.bradavia.yh.entity.ChildGoodsCls;
import com.bradavia.yh.entity.CollectGoods;
import com.bradavia.yh.entity.CustomerOrder;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.entity.Master;
import com.bradavia.yh.entity.MyUrl;
import com.bradavia.yh.entity.ParentGoodsCls;
import com.bradavia.yh.entity.Record;
import com.bradavia.yh.entity.SupcustCls;
import com.bradavia.yh.entity.SystemSeting;
import com.bradavia.yh.entity.YhBranch;
import com.bradavia.yh.utils.ActivityCollector;
import com.bradavia.yh.utils.Asynce_NetWork;
import com.bradavia.yh.utils.Asynce_NetWork.AsynceHttpInterface;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.ThreadPoolManager;
import com.bradavia.yh.utils.Tools;
import com.bradavia.yh.utils.VersionUpdate;
import com.bradavia.yh.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class LoginActivity extends BaseActivity implements AsynceHttpInterface, OnClickListener {
	private Button bt_login;
	/**
	 * One flag per sync job: 0 classes, 1 goods, 2 merchant orders, 3 customer orders. A flag is
	 * set on success, on a server error code and on network failure, so open() is never held back
	 * by a failed job.
	 */
	private boolean[] syncDone = new boolean[4];
	private ImageView set;
	private String serviceUrl;
	private EditText et_tel, et_passWord;
	/**
	 * Track whether the phone and password fields are empty, so isClick() can enable the login
	 * button only when both hold text.
	 */
	private boolean isTelNull = true, isCodeNull = true;
	/**
	 * Set when the handler re-sends the login (message 3), so the second success skips the
	 * simple-password prompt and goes straight to the common-settings request.
	 */
	private boolean Change;
	private Gson gson;
	/**
	 * Read from the "isDownlaod" preference at the start of download(). It tells open() whether
	 * this run does a full sync or only the class sync.
	 */
	private Boolean isDownloaded;
	private SharedPreferences sp_download, sp_user;
	private Editor ed_download;
	private long backPressTime;
	private Handler handler;
	private RelativeLayout jindu;
	private String deviceId = null;
	/**
	 * Counts replies with code "1". Once it is above zero, the login click sends the current time
	 * in milliseconds as deviceId in place of the push client id.
	 */
	private int loginCount = 0;
	/**
	 * Zero-based goods page that was last requested. downloadGoods advances it while pages come
	 * back full.
	 */
	private int pageIndext = 0;
	private int pageSize = 2000;// 自己本地定的一页下载多少条
	private TextView jindu_text, tv_upData;
	private VersionUpdate versionUpdate;

	@Override
	protected void setView() {

		// The push SDK is initialised before the layout so that its client id can be polled later,
		// when the login button is tapped.
		PushManager.getInstance().initialize(this);
		setContentView(R.layout.activity_login);
		if ("2".equals("14")) {
			setTitleText("示例商城");
		} else {
			setTitleText(getResources().getString(R.string.app_name));
		}

		versionUpdate = new VersionUpdate(this);
		sp_user = getSharedPreferences("user", Context.MODE_PRIVATE);
		sp_download = getSharedPreferences("downloadGoodsCls", Context.MODE_PRIVATE);
		ed_download = sp_download.edit();
		jindu = (RelativeLayout) findViewById(R.id.jindu);
		jindu_text = (TextView) findViewById(R.id.prog_text);
		TextView tv_versionsNo = (TextView) findViewById(R.id.tv_versionsNo);
		tv_versionsNo.setText("当前版本:" + Tools.getAppVerson(this));

		TextView tv_register = (TextView) findViewById(R.id.tv_register);
		if ("2".equals("14")) {
			tv_register.setVisibility(View.GONE);
		}
		tv_register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivityForResult(intent, 0);
			}
		});

		// Clears every notification this app has posted while the login screen is shown.
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
		// Message codes: 1 shows and 2 hides the progress overlay, 3 repeats the login request,
		// 200 requests goods page arg1, 400 requests common settings, and 100 hides the overlay
		// and opens the change-password screen.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					jindu.setVisibility(View.VISIBLE);
					break;
				case 2:
					jindu.setVisibility(View.GONE);
					break;
				// Hides the overlay and then shows it again around a fresh login post. The
				// deviceId falls back to the stored "deviceId" preference when no push id has been
				// obtained yet.
				case 3:// 登陆成功后的默认密码的提醒
					Change = true;
					handler.sendEmptyMessage(2);
					RequestParams params = new RequestParams();
					params.add("username", et_tel.getText().toString().trim());
					params.add("password", et_passWord.getText().toString().trim());
					params.add("loginVersion", Tools.getAppVerson(LoginActivity.this));
					params.add("deviceId",
							deviceId != null ? deviceId : sp_user.getString("deviceId", deviceId));// 获取每个设备登录的id
					Asynce_NetWork.asyncHttpPost(Constant.userLogin, params, LoginActivity.this, 100,
							LoginActivity.this);// 发送登陆的url
					handler.sendEmptyMessage(1);

					break;
				case 200:// 下载商品信息
					searchItem(null, msg.arg1);
					break;
				case 400:// 获取通用设置
					RequestParams commonParams = new RequestParams();
					commonParams.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
					Asynce_NetWork.asyncHttpPost(Constant.getCommonSetting, commonParams, LoginActivity.this, 900,
							LoginActivity.this);
					break;
				case 100:// 关闭进度并跳转修改密码页面
					jindu.setVisibility(View.GONE);
					Intent inte = new Intent(LoginActivity.this, ChangePassWordActivity.class);
					startActivity(inte);
					break;
				}
			}
		};

	}

	@Override
	protected void initView() {
		set = (ImageView) findViewById(R.id.indent_set);
		set.setOnClickListener(this);

		tv_upData = (TextView) findViewById(R.id.tv_upData);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.GONE);
		LinearLayout ll_companyMessage = (LinearLayout) findViewById(R.id.ll_companyMessage);

		// Each branch compares two string literals and only the last pair matches. That branch
		// therefore sets serviceUrl and hides the company message block.
		if ("1".equals("14")) {
			ll_companyMessage.setVisibility(View.GONE);
			serviceUrl = "client1.example/shop";
		} else if ("2".equals("14")) {
			ll_companyMessage.setVisibility(View.VISIBLE);
			serviceUrl = "client2.example";
		} else if ("3".equals("14")) {
			ll_companyMessage.setVisibility(View.GONE);
			serviceUrl = "client3.example";
		} else if ("4".equals("14")) {
			serviceUrl = "203.0.113.4";
			ll_companyMessage.setVisibility(View.GONE);
		} else if ("5".equals("14")) {
			serviceUrl = "client5.example";
			ll_companyMessage.setVisibility(View.GONE);
		} else if ("6".equals("14")) {
			serviceUrl = "203.0.113.6";
			ll_companyMessage.setVisibility(View.GONE);
		} else if ("7".equals("14")) {
			serviceUrl = "client7.example";
			ll_companyMessage.setVisibility(View.GONE);
		} else if ("8".equals("14")) {
			serviceUrl = "client8.example";
			ll_companyMessage.setVisibility(View.GONE);
		} else if ("9".equals("14")) {
			serviceUrl = "client9.example";
			ll_companyMessage.setVisibility(View.GONE);
		} else if ("10".equals("14")) {
			serviceUrl = "client10.example:89";
			ll_companyMessage.setVisibility(View.GONE);
		} else if ("11".equals("14")) {
			serviceUrl = "client11.example";
			ll_companyMessage.setVisibility(View.GONE);
		} else if ("12".equals("14")) {
			serviceUrl = "203.0.113.12";
			ll_companyMessage.setVisibility(View.GONE);
		} else if ("13".equals("14")) {
			serviceUrl = "203.0.113.13:8080";
			ll_companyMessage.setVisibility(View.GONE);
		} else if ("14".equals("14")) {
			serviceUrl = "203.0.113.14:7086";
			ll_companyMessage.setVisibility(View.GONE);
		}
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_passWord = (EditText) findViewById(R.id.et_passWord);
		bt_login = (Button) findViewById(R.id.bt_login);

		// Both watchers update their empty flag on every edit and re-evaluate the button state.
		et_tel.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				isTelNull = s.length() == 0;
				isClick();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et_passWord.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				isCodeNull = s.length() == 0;
				isClick();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		bt_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Constant.appBaseUrl = "http://"
						+ sp_user.getString("url", serviceUrl) + "/app/app!";
				Constant.baseUrl = "http://" + sp_user.getString("url", serviceUrl);

				// Keeps exactly one MyUrl row, so the stored base URLs always match the latest
				// login attempt.
				DataSupport.deleteAll(MyUrl.class);
				MyUrl url = new MyUrl(Constant.appBaseUrl, Constant.baseUrl);

				url.save();

				Constant.setUrl(Constant.appBaseUrl);// 原始的url
				// The push client id can still be empty right after initialisation, so it is
				// polled up to ten times without delay. It may stay empty.
				if (TextUtils.isEmpty(deviceId)) {
					for (int i = 0; i < 10; i++) {
						deviceId = PushManager.getInstance().getClientid(LoginActivity.this);
						if (!TextUtils.isEmpty(deviceId)) {
							break;
						}
					}
				}
				RequestParams params = new RequestParams();
				params.add("username", et_tel.getText().toString().trim());
				params.add("password", et_passWord.getText().toString().trim());
				params.add("loginVersion", Tools.getAppVerson(LoginActivity.this));
				if (loginCount > 0) {
					params.add("deviceId", System.currentTimeMillis() + "");
				} else {
					params.add("deviceId", deviceId);
				}
				Log.i("xixi", deviceId + "");
				// Request code 100 routes the reply to the login branch of getNetData. Message 1
				// shows the progress overlay while the request is pending.
				Asynce_NetWork.asyncHttpPost(Constant.userLogin, params, LoginActivity.this, 100, LoginActivity.this);
				handler.sendEmptyMessage(1);
			}
		});
		TextView tv_forget = (TextView) findViewById(R.id.tv_forget);
		tv_forget.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
				intent.putExtra("tel", et_tel.getText().toString());
				// Both this screen and the register screen are started for a result, and
				// onActivityResult reacts only to resultCode 100.
				startActivityForResult(intent, 100);
			}
		});
	}

	@Override
	protected void initData() {
		// Fills the fields with the credentials saved after the last successful login, or with
		// empty strings on first run.
		et_tel.setText(sp_user.getString("user", ""));
		et_passWord.setText(sp_user.getString("passWord", ""));
		gson = new Gson();
	}

	@Override
	protected void formatContent() {
		tv_upData.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 800 sends the version reply to updataApp, but only when it contains
				// a code of "0".
				Asynce_NetWork.asyncHttpGet(Constant.getVersion, LoginActivity.this, 800);
			}
		});
	}

	@Override
	public void getNetData(int requestCode, final String data) {
		// The login reply is classified by substring search on its code: "2" means wrong
		// credentials, "0" success, "1" a retryable failure, and anything else shows the server's
		// message field.
		if (requestCode == 100) {

			if (data.contains("\"code\":\"2\"")) {
				handler.sendEmptyMessage(2);
				Tools.toast(LoginActivity.this, "用户名或密码不正确");
			} else if (data.contains("\"code\":\"0\"")) {// 登陆成功
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				// The in-memory carts and selections from any earlier session are emptied before
				// the new account's data is loaded.
				Constant.buyGoodss.clear();
				Constant.checkgoods.clear();
				Constant.gss.clear();
				// If the user name differs from the saved one, or the server host changed since
				// the last successful login, all cached goods, classes, orders and cart rows are
				// wiped. The download flag is also reset, so download() does a full sync.
				if (!sp_user.getString("user", "").equals(et_tel.getText().toString())
						|| !sp_user.getString("oldUrl", serviceUrl).equals(sp_user.getString("url", serviceUrl))) {
					Editor es = sp_user.edit();
					es.putString("oldUrl", sp_user.getString("url", serviceUrl));
					es.apply();
					ed_download.putBoolean("isDownlaod", false);
					ed_download.commit();
					DataSupport.deleteAll(BuyGoods.class);
					DataSupport.deleteAll(Goods.class);
					DataSupport.deleteAll(ParentGoodsCls.class);
					DataSupport.deleteAll(ChildGoodsCls.class);
					DataSupport.deleteAll(SupcustCls.class);
					DataSupport.deleteAll(Master.class);
					DataSupport.deleteAll(Record.class);
					DataSupport.deleteAll(CollectGoods.class);
					DataSupport.deleteAll(CustomerOrder.class);
				}
				try {
					// 将json字符串转换为json对象
					JSONObject json = new JSONObject(data.toString());// 创建JSONObject，相当于整个json串。
					// 根据json对象中的数组名字获取该数组的json数组。
					JSONArray arrays = json.getJSONArray("data");

					// The data array is positional: element 0 holds "admin", 1 holds "branch" and
					// 2 holds "yhBranch". Each one replaces its single table row and the matching
					// Constant field.
					JSONObject admin = arrays.getJSONObject(0).getJSONObject("admin");// 获取用户表内容

					Constant.setAdmin(gson.fromJson(admin.toString(), Admin.class));
					// 创建之前确保之前没有数据
					DataSupport.deleteAll(Admin.class);
					Constant.getAdmin().save();// 存入数据库

					JSONObject branchs = arrays.getJSONObject(1);// 获取门店表的对象
					JSONObject branch = branchs.getJSONObject("branch");// 获取门店表中的内容
					Constant.setBranch(gson.fromJson(branch.toString(), Branch.class));// 存入branch初始化对象，转换实体类对象
					DataSupport.deleteAll(Branch.class);
					Constant.getBranch().save();// 存入数据库

					JSONObject yhBranch = arrays.getJSONObject(2);
					JSONObject yhBranchs = yhBranch.getJSONObject("yhBranch");// 获取YHBranch商户表的数据
					Constant.setYhBranch(gson.fromJson(yhBranchs.toString(), YhBranch.class));// 同上
					DataSupport.deleteAll(YhBranch.class);
					Constant.getYhBranch().save();
					// The analytics calls sit in their own try, so a tracking failure cannot abort
					// the login.
					try {
						JSONObject properties = new JSONObject();
						properties.put("username", Constant.getAdmin().getUsername());
						properties.put("branchName", Constant.getAdmin().getBranchName());
						properties.put("loginTime", Tools.getDate(System.currentTimeMillis()));// 存登录时间

						SensorsDataAPI.sharedInstance(this).track("UserLogin", properties);
						SensorsDataAPI.sharedInstance(this).track("UserLogin14", properties);
					} catch (InvalidDataException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Tools.toast(LoginActivity.this, "数据错误,登录失败");
					handler.sendEmptyMessage(2);
					return;
				}

				Editor ed = sp_user.edit();

				// A change of default merchant branch invalidates cached goods and cart rows. The
				// new value is saved so the next login compares against it.
				if (!sp_user.getString("defaultYHBranchInfo", "")
						.equals(Constant.getBranch().getDefaultYHBranchInfo())) {
					DataSupport.deleteAll(BuyGoods.class);
					DataSupport.deleteAll(Goods.class);
					ed.putString("defaultYHBranchInfo", Constant.getBranch().getDefaultYHBranchInfo());
					ed.apply();
				}
				ed.putString("user", et_tel.getText().toString());
				ed.putString("passWord", et_passWord.getText().toString());
				ed.commit();
				// On a first success, a password of 123456 or of one of its prefixes ("1" to
				// "12345") shows the change-password dialog and does not fetch settings. Any other
				// password fetches the common settings (900). A re-login triggered through message
				// 3 (Change true) always fetches the settings.
				if (!Change) {
					if (et_passWord.getText().toString().trim().equals("123456")
							|| et_passWord.getText().toString().trim().equals("1")
							|| et_passWord.getText().toString().trim().equals("12")
							|| et_passWord.getText().toString().trim().equals("123")
							|| et_passWord.getText().toString().trim().equals("1234")
							|| et_passWord.getText().toString().trim().equals("12345")) {
						new CustomDialog(this, "请修改密码", null, "取消", "确定", handler, 7000).showDialog();
					} else {
						RequestParams commonParams = new RequestParams();
						commonParams.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
						Asynce_NetWork.asyncHttpPost(Constant.getCommonSetting, commonParams, this, 900, this);
					}
					return;
				}
				RequestParams commonParams = new RequestParams();
				commonParams.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
				Asynce_NetWork.asyncHttpPost(Constant.getCommonSetting, commonParams, this, 900, this);

			} else if (data.contains("\"code\":\"1\"")) {
				handler.sendEmptyMessage(2);
				loginCount++;
				Tools.showNewToast(this, "登录失败，请重试");
			} else {
				handler.sendEmptyMessage(2);
				try {
					JSONObject json = new JSONObject(data.toString());
					String message = json.getString("message");
					Tools.showNewToast(this, message);
				} catch (Exception e) {
					;
				}
			}
		}
		// SystemSeting
		if (requestCode == 900) {
			JSONObject json;
			try {
				json = new JSONObject(data.toString());
				JSONObject jsonObj = json.getJSONObject("data");
				Log.i("JJY", "SystemSeting==" + jsonObj.toString());
				Constant.setSystemSeting(gson.fromJson(jsonObj.toString(), SystemSeting.class));
				DataSupport.deleteAll(SystemSeting.class);
				Constant.getSystemSeting().save();

			} catch (Exception e) {
			} finally {
				Constant.setUrl(Constant.appBaseUrl);// 原始的url
				download();
			}
		}
		// Parsing and database writes for the four sync replies run on a ThreadPoolManager task.
		// Each task ends by marking its syncDone slot and calling open().
		if (requestCode == 300) {// 下载分类信息
			jindu_text.setText("正在同步商品类别...");
			ThreadPoolManager.getInstance().executeTask(new Runnable() {

				@Override
				public void run() {
					downloadGoodsCls(data);
				}
			});
		}
		if (requestCode == 200) {// 下载商品的信息的监听时间
			jindu_text.setText("正在同步商品...");
			ThreadPoolManager.getInstance().executeTask(new Runnable() {

				@Override
				public void run() {
					downloadGoods(data);
				}
			});
		}
		if (requestCode == 400) {
			jindu_text.setText("正在同步商户订单...");
			ThreadPoolManager.getInstance().executeTask(new Runnable() {

				@Override
				public void run() {
					downloadB2B(data);
				}
			});
		}
		if (requestCode == 500) {
			jindu_text.setText("正在同步顾客订单信息...");
			ThreadPoolManager.getInstance().executeTask(new Runnable() {

				@Override
				public void run() {
					downloadB2C(data);
				}
			});
		}
		if (requestCode == 800) {
			if (data.contains("\"code\":\"0\"")) {
				updataApp(data);
			}
		}
	}

	@Override
	public void requestDefeated(int requestCode, String data) {
		// Every failure first hides the progress overlay.
		handler.sendEmptyMessage(2);
		switch (requestCode) {// 按请求码处理失败
		case 100:
			Tools.showNewToast(getApplication(), "连接服务器失败");
			break;
		// A failed sync job still sets its flag and calls open(), so MainActivity can open without
		// that data.
		case 200:// 下载商品信息
			syncDone[1] = true;// 用来监听他们是否都执行了,具体分析看open
			open();// 调用判读
			Tools.showNewToast(getApplication(), "商品信息同步失败");
			break;
		case 300:// 下载商品分类
			syncDone[0] = true;
			open();
			Tools.showNewToast(getApplication(), "商品分类信息同步失败");
			break;
		case 400:// 下载B2B订单
			syncDone[2] = true;
			open();
			Tools.showNewToast(getApplication(), "商户定单信息同步失败");
			break;
		case 500:// 下载C2B订单
			syncDone[3] = true;
			open();
			Tools.showNewToast(getApplication(), "顾客定单信息同步失败");
			break;
		case 600:
			open();
			break;
		// A failed settings request continues to the data sync in the same way a parsed reply
		// does.
		case 900:// SystemSeting
			download();
			break;
		}

	}

	/**
	 * Synchronized because the sync tasks call it from pool threads. First sync: all four flags
	 * must be set, and they are reset before MainActivity opens. Repeat login: only the class flag
	 * is set, because download() requests nothing else. Example: a repeat login whose class reply
	 * arrives sets syncDone[0], and the second branch opens MainActivity.
	 */
	private synchronized void open() {// 各同步线程都会调用，主界面只打开一次
		if (!isDownloaded && syncDone[0] && syncDone[1] && syncDone[2] && syncDone[3]) {// 登陆后清除数据优先执行
			syncDone = new boolean[4];
			openActivity(MainActivity.class, null);
		} else if (isDownloaded && syncDone[0] && !syncDone[1] && !syncDone[2] && !syncDone[3]) {// 正常登陆执行
			openActivity(MainActivity.class, null);
		}
	}

	/**
	 * The flag is saved as true before the full sync runs, so a later login only refreshes classes
	 * unless the login path resets the flag. Goods start at page 0 and the order requests use the
	 * admin's token and branch.
	 */
	private void download() {
		isDownloaded = sp_download.getBoolean("isDownlaod", false);// 是否已下载过
		RequestParams params = new RequestParams();
		params.add("username", Constant.getAdmin().getUsername());
		params.add("token", Constant.getAdmin().getToken());
		params.add("branchNo", Constant.getAdmin().getBranchNo());
		Asynce_NetWork.asyncHttpPost(Constant.searchItemCls, params, this, 300, this);// 下载商品分类信息

		if (!isDownloaded) {
			ed_download.putBoolean("isDownlaod", true);// 改变是否第一次下载的值
			ed_download.commit();
			searchItem(null, 0);// 下载商品信息

			RequestParams masterParams = new RequestParams();
			masterParams.add("token", Constant.getAdmin().getToken());
			masterParams.add("username", Constant.getAdmin().getUsername());
			masterParams.add("platform", "1");
			masterParams.add("modifyDate", null);
			masterParams.add("branchNo", Constant.getAdmin().getBranchNo());
			Asynce_NetWork.asyncHttpPost(Constant.searchMasterOrder, masterParams, this, 400, this);// 下载B2B订单信息

			RequestParams customerParams = new RequestParams();
			customerParams.add("token", Constant.getAdmin().getToken());
			customerParams.add("username", Constant.getAdmin().getUsername());
			customerParams.add("orderState", "");
			customerParams.add("branchNo", Constant.getAdmin().getBranchNo());
			Asynce_NetWork.asyncHttpPost(Constant.customerOrder, customerParams, this, 500, this);// 下载C2B订单信息
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.indent_set:
			openActivity(ChangeInter.class, null);
			break;
		}
	}

	/**
	 * Enables the login button and its active background only when both fields are non-empty.
	 * Otherwise the disabled style is applied.
	 */
	public void isClick() {
		if (!isCodeNull && !isTelNull) {
			bt_login.setClickable(true);
			bt_login.setBackgroundResource(R.drawable.bt_bg_xml);
		} else {
			bt_login.setClickable(false);
			bt_login.setBackgroundResource(R.drawable.bt_bg_false);
		}

	}

	/**
	 * Replaces all three class tables only when the reply code is "0". A JSON error after some
	 * saveAll calls leaves the tables written up to that point. Either way the class flag is set.
	 */
	private void downloadGoodsCls(String data) {
		if (data.contains("\"code\":\"0\"")) {
			DataSupport.deleteAll(ParentGoodsCls.class);
			DataSupport.deleteAll(ChildGoodsCls.class);
			DataSupport.deleteAll(SupcustCls.class);
			JSONObject goodsCls;
			try {
				goodsCls = new JSONObject(data).getJSONObject("data");
				JSONArray firstClss = goodsCls.getJSONArray("firstCls");
				List<ParentGoodsCls> pgcs = new ArrayList<>();

				for (int i = 0; i < firstClss.length(); i++) {

					String clsName = firstClss.getJSONObject(i).getString("clsName");
					String clsNo = firstClss.getJSONObject(i).getString("clsNo");
					pgcs.add(new ParentGoodsCls(clsName, clsNo));
				}
				DataSupport.saveAll(pgcs);
				JSONArray secondClss = goodsCls.getJSONArray("secondCls");
				List<ChildGoodsCls> cgcs = new ArrayList<>();
				for (int i = 0; i < secondClss.length(); i++) {
					String clsName = secondClss.getJSONObject(i).getString("clsName");
					String clsNo = secondClss.getJSONObject(i).getString("clsNo");
					cgcs.add(new ChildGoodsCls(clsName, clsNo));
				}
				DataSupport.saveAll(cgcs);

				JSONArray sups = goodsCls.getJSONArray("supcustCls");
				List<SupcustCls> sus = new ArrayList<>();
				for (int i = 0; i < sups.length(); i++) {
					sus.add(new SupcustCls(sups.getJSONObject(i).getString("supcustName"),
							sups.getJSONObject(i).getString("supcustCls"), sups.getJSONObject(i).getString("sortNo")));
				}
				DataSupport.saveAll(sus);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			syncDone[0] = true;
			open();
		} else {
			syncDone[0] = true;
			open();
		}

	}

	/**
	 * Keeps goods whose pubStatus is "0" and whose deliveryType is not "1". A full page of
	 * pageSize items asks the handler for the next page, and any shorter page ends the goods sync.
	 * Example: 4500 items give pages 0, 1 and 2 with 2000, 2000 and 500 items, and page 2 sets
	 * syncDone[1]. If parsing fails before the array length is read, goodsSize stays 0 and the
	 * goods sync ends.
	 */
	private void downloadGoods(String data) {
		int goodsSize = 0;
		List<Goods> goodses = new ArrayList<>();
		try {
			JSONObject json = new JSONObject(data);
			JSONArray goods = json.getJSONArray("data");
			goodsSize = goods.length();
			Log.i("haha", "商品数量" + goodsSize);
			for (int i = 0; i < goods.length(); i++) {
				String goodsJson = goods.getJSONObject(i).toString();
				JSONObject goodsObject = goods.getJSONObject(i);
				if ("0".equals(goodsObject.getString("pubStatus")) && !"1".equals(goodsObject.getString("deliveryType"))) {
					goodses.add(gson.fromJson(goodsJson, Goods.class));
				}
			}

			DataSupport.saveAll(goodses);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("haha", "商品信息同步解析错误");
		}

		Log.i("haha", "结束" + pageIndext + "---" + System.currentTimeMillis());
		if (goodsSize == pageSize) {
			pageIndext++;
			// Paging goes through the handler, so the next request is issued from the handler's
			// thread rather than from this pool task.
			Message message = new Message();
			message.what = 200;
			message.arg1 = pageIndext;// 下一页的页码
			handler.sendMessage(message);
		} else {
			syncDone[1] = true;
			open();
		}
	}

	/**
	 * Keeps only merchant orders whose modifyDate timestamp is later than the one derived from
	 * Tools.getDate(). The batch is saved after the loop, so a parse error in any order drops the
	 * whole batch.
	 */
	private void downloadB2B(String data) {
		if (data.contains("\"code\":\"0\"")) {
			long beforeTime = Tools.getTimestamp(Tools.getDate());
			List<Master> masters = new ArrayList<>();
			JSONArray arrays;
			try {
				arrays = new JSONObject(data).getJSONArray("data");
				for (int i = 0; i < arrays.length(); i++) {
					JSONObject object = arrays.getJSONObject(i);
					Master master = gson.fromJson(object.toString(), Master.class);
					if (Tools.getTimestamp(master.getModifyDate()) > beforeTime)
						masters.add(master);
				}
				DataSupport.saveAll(masters);
			} catch (Exception e) {
				Log.i("haha", "同步订单信息解析错误");
			}

			syncDone[2] = true;
			open();
		} else {
			syncDone[2] = true;
			open();
		}
	}

	/**
	 * Same filter as downloadB2B. Each order's "items" array is also stored as a JSON string
	 * through setItem.
	 */
	private void downloadB2C(String data) {
		if (data.contains("\"code\":\"0\"")) {
			long beforeTime = Tools.getTimestamp(Tools.getDate());
			List<CustomerOrder> cos = new ArrayList<>();
			try {
				JSONArray arrays = new JSONObject(data).getJSONArray("data");
				for (int i = 0; i < arrays.length(); i++) {
					CustomerOrder co = gson.fromJson(arrays.get(i).toString(), CustomerOrder.class);
					JSONArray items = arrays.getJSONObject(i).getJSONArray("items");
					co.setItem(items.toString());
					if (Tools.getTimestamp(co.getModifyDate()) > beforeTime)
						cos.add(co);
				}
				DataSupport.saveAll(cos);
			} catch (Exception e) {
				Log.i("haha", "顾客订单解析错误");
			}

			syncDone[3] = true;
			open();
		} else {
			syncDone[3] = true;
			open();
		}
	}

	/**
	 * The reply data array is positional: version name at 0, update message at 1 and download URL
	 * at 2. A matching installed version, or any parse error, shows the already-latest dialog.
	 * Otherwise VersionUpdate handles the update.
	 */
	private void updataApp(String data) {
		try {
			JSONArray array = new JSONObject(data).getJSONArray("data");
			String visitionName = array.getJSONObject(0).getString("value");
			String upDateMessage = array.getJSONObject(1).getString("value");
			String upDateUrl = array.getJSONObject(2).getString("value");
			if (Tools.getAppVerson(LoginActivity.this).equals(visitionName)) {
				new CustomDialog(LoginActivity.this, "已经是最新版本", null, null, "我知道了", null, 0).showDialog();
			} else {
				versionUpdate.upDataApp(upDateUrl, upDateMessage);
			}
		} catch (Exception e) {
			new CustomDialog(LoginActivity.this, "已经是最新版本", null, null, "我知道了", null, 0).showDialog();
		}
	}

	/**
	 * Two back presses within 3000 ms exit the app. Example: presses at t and t+2000 exit, while a
	 * second press at t+4000 shows the toast again and restarts the window.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (System.currentTimeMillis() - backPressTime > 3000) {
				Tools.toast(this, "再按一次退出");
				backPressTime = System.currentTimeMillis();
				return true;
			} else {
				ActivityCollector.exit();// 退出整个程序
				System.exit(0);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// setText already fires the watchers and isClick. This block then sets the button again,
		// enabling it unless both returned values are empty. A null Intent is swallowed by the
		// catch.
		try {
			if (resultCode == 100) {
				String tel = data.getStringExtra("tel");
				String password = data.getStringExtra("password");
				et_tel.setText(tel);
				et_passWord.setText(password);
				if (TextUtils.isEmpty(tel) && TextUtils.isEmpty(password)) {
					bt_login.setClickable(false);
					bt_login.setBackgroundResource(R.drawable.bt_bg_false);
				} else {
					bt_login.setClickable(true);
					bt_login.setBackgroundResource(R.drawable.bt_bg_xml);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Requests goods without paging fields under request code 200, so the reply is handled by
	 * downloadGoods like a paged one.
	 */
	private void searchItem(String modifyDate) {
		RequestParams itemParams = new RequestParams();
		itemParams.add("username", Constant.getAdmin().getUsername());
		itemParams.add("token", Constant.getAdmin().getToken());
		itemParams.add("branchNo", Constant.getAdmin().getBranchNo());
		itemParams.add("platform", "1");
		itemParams.add("condition", null);
		itemParams.add("modifyDate", modifyDate);
		Asynce_NetWork.asyncHttpPost(Constant.itemSearch, itemParams, LoginActivity.this, 200,
				LoginActivity.this);
	}

	/**
	 * The page index and the fixed page size of 2000 let downloadGoods recognise a full page by
	 * comparing its item count with pageSize.
	 */
	private void searchItem(String modifyDate, int pageIndext) {
		Log.i("haha", "开始" + pageIndext + "---" + System.currentTimeMillis());
		RequestParams itemParams = new RequestParams();
		itemParams.add("username", Constant.getAdmin().getUsername());
		itemParams.add("token", Constant.getAdmin().getToken());
		itemParams.add("branchNo", Constant.getAdmin().getBranchNo());
		itemParams.add("platform", "1");
		itemParams.add("condition", null);
		itemParams.add("pageIndex", pageIndext + "");
		itemParams.add("pageSize", pageSize + "");
		itemParams.add("modifyDate", modifyDate);
		Asynce_NetWork.asyncHttpPost(Constant.itemSearch, itemParams, LoginActivity.this, 200,
				LoginActivity.this);
	}
}
