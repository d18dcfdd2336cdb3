/*
 * Robolectric tests that drive the account screens through the stub server: the update offer and
 * its download, registering a shop found by location, field checks, password recovery and change,
 * the server-address setting, cache clearing and logging out. Every wait goes through waitFor,
 * which runs the main looper and gives the server's threads time until a condition holds. Screen
 * changes go through next, which waits for the started intent and builds that activity, so each
 * test follows the screens in the order a user meets them. Dialogs are told apart by the text of
 * their upper line.
 */
package com.bradavia.yh;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavia.yh.activity.AboutUsActivity;
import com.bradavia.yh.activity.ChangeInter;
import com.bradavia.yh.activity.ChangePassWordActivity;
import com.bradavia.yh.activity.FindPasswordActivity;
import com.bradavia.yh.activity.IntentSelfSetActivity;
import com.bradavia.yh.activity.LoginActivity;
import com.bradavia.yh.activity.MainActivity;
import com.bradavia.yh.activity.RegisterActivity;
import com.bradavia.yh.activity.WelcomeActivity;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.entity.ParentGoodsCls;
import com.bradavia.yh.service.LocationService;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.view.WheelView;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

	/** The app's start with no saved user: the splash, then the login screen. */
	private LoginActivity start() {
		// With no saved user the splash screen starts the login screen, and next waits for that
		// intent and builds it.
		return next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), LoginActivity.class);
	}

	/** Waits until a CustomDialog with this first line shows. */
	private static Dialog shown(String messageUp) {
		// The upper-line view is checked before its text because the latest dialog can be one
		// without it, such as the area picker.
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.tv_messageUp) != null
					&& messageUp.equals(text(d.findViewById(R.id.tv_messageUp)));
		});
		// Returns the dialog the wait just matched, so callers can press its buttons.
		return ShadowDialog.getLatestDialog();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void toast(String text) {
		// Only the latest toast counts, so an older toast with the same text satisfies this only
		// if nothing was shown after it.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Me tab, then its gear. */
	private static IntentSelfSetActivity openSettings(MainActivity main) {
		main.findViewById(R.id.ll_indent).performClick();
		// Lets the tab switch settle before its gear is pressed.
		idle();
		main.findViewById(R.id.indent_set).performClick();
		return next(main, IntentSelfSetActivity.class);
	}

	@Test
	public void olderVersionIsOfferedTheUpdateOnLoginAndAtMainStart() throws Exception {
		// Lowers the installed version name to 0.9 so that the version check offers an update.
		shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionName = "0.9";
		pointAtServer();
		LoginActivity login = start();
		login.findViewById(R.id.tv_upData).performClick();
		shown("发现新版本").findViewById(R.id.tv_left).performClick(); // 以后再说
		idle();
		DownloadManager dm = (DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE);
		// Declining queues no download.
		assertEquals(0, shadowOf(dm).getRequestCount());

		typeLogin(login, "13800000002", "yh2024ok");
		next(login, MainActivity.class);
		// The same offer shows again when the main screen starts after login.
		Dialog update = shown("发现新版本");
		assertEquals("1.修复已知问题\n2.优化订货体验", text(update.findViewById(R.id.tv_messageDown)));
		update.findViewById(R.id.tv_right).performClick(); // 立即更新
		idle();
		assertEquals(1, shadowOf(dm).getRequestCount());
		DownloadManager.Request request = shadowOf(dm).getRequest(0);
		String url = shadowOf(request).getUri().toString();
		// The download URL is built from the stored server address, here the stub server's port.
		assertEquals("http://127.0.0.1:" + server.port() + "/upload/app/yh.apk", url);

		// The device downloads the file and says so; the app hands it on to the installer.
		try (InputStream in = new URL(url).openStream()) {
			// Checks that the stub server really serves a non-empty file at that URL.
			assertTrue(in.readAllBytes().length > 0);
		}
		// Robolectric runs no downloads, so the test marks the request done and sends the
		// completion broadcast itself.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		context().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		Intent[] install = new Intent[1];
		waitFor(() -> {
			// Started activities are drained one by one; only an ACTION_VIEW intent is kept.
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
				install[0] = i;
			}
			return install[0] != null;
		});
		// The installer is reached through the APK MIME type.
		assertEquals("application/vnd.android.package-archive", install[0].getType());
	}

	/** The device's geocoder, which knows the address of the fix. */
	@Implements(Geocoder.class)
	public static class KnownAddress {
		/**
		 * Static so the test can set it before the location service asks the geocoder.
		 */
		static Address address;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Gives this one address whatever the coordinates and maxResults.
			return Collections.singletonList(address);
		}
	}

	@Test
	@Config(shadows = KnownAddress.class)
	public void registerANewShopWhichThenLogsIn() {
		// Permission, an enabled network provider and a last known fix let the location service
		// find a position with no device.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(29.87);
		fix.setLongitude(121.55);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		// Joined in order these parts give the full address checked at the end, and the street
		// with its number gives the detail field, 中山西路88号.
		KnownAddress.address = new Address(Locale.CHINA);
		KnownAddress.address.setAdminArea("浙江省");
		KnownAddress.address.setLocality("宁波市");
		KnownAddress.address.setSubLocality("海曙区");
		KnownAddress.address.setThoroughfare("中山西路");
		KnownAddress.address.setSubThoroughfare("88号");
		pointAtServer();
		LoginActivity login = start();
		login.findViewById(R.id.tv_register).performClick();
		RegisterActivity register = next(login, RegisterActivity.class);
		// The device runs the location service that the screen starts.
		Robolectric.buildService(LocationService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		waitFor(() -> "中山西路88号".equals(text(register.findViewById(R.id.et_detailAdress))));

		// Area picker: scroll the wheel to the third area and confirm.
		waitFor(() -> {
			register.findViewById(R.id.tv_branchClsno).performClick();
			return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
		});
		Dialog picker = ShadowDialog.getLatestDialog();
		WheelView wheel = (WheelView) picker.findViewById(R.id.wheel_view_wv);
		idle();
		// Scrolls two rows of 40 dp each, so at density 1.0 the offset is 80 px and the third area
		// sits in the middle.
		wheel.scrollTo(0, 2 * (int) (40 * context().getResources().getDisplayMetrics().density));
		// The touch-up ends the scroll so the wheel settles on the row it has reached.
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
		picker.findViewById(R.id.txt_sure).performClick();
		// Only 确定 copies the chosen area into the field.
		assertEquals("宁波市海曙区", text(register.findViewById(R.id.tv_branchClsno)));
		// Scrolling to another area and closing the picker without 确定 keeps the area shown and sent.
		register.findViewById(R.id.tv_branchClsno).performClick();
		Dialog closed = ShadowDialog.getLatestDialog();
		idle();
		wheel = (WheelView) closed.findViewById(R.id.wheel_view_wv);
		// Back to the first area, which the other registration test shows is 杭州市拱墅区.
		wheel.scrollTo(0, 0);
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
		// Cancelling the dialog must leave the earlier choice in place.
		closed.cancel();
		assertEquals("宁波市海曙区", text(register.findViewById(R.id.tv_branchClsno)));

		type(register, R.id.et_branchName, "海曙便民店");
		type(register, R.id.et_name, "周强");
		type(register, R.id.et_tel, "13800000009");
		register.findViewById(R.id.bt_register).performClick();
		shown("提交成功，等待审核").findViewById(R.id.tv_right).performClick();
		// The right button of the success dialog closes the register screen.
		assertTrue(register.isFinishing());

		// String.valueOf turns a missing SMS into the text "null", so the match fails at the
		// assertion and not with a NullPointerException.
		Matcher sms = Pattern.compile("初始密码(\\d{6})").matcher(String.valueOf(server.lastSms("13800000009")));
		assertTrue(sms.find());
		// The first login screen is still open and is used for the new shop's first login.
		typeLogin(login, "13800000009", sms.group(1));
		next(login, MainActivity.class);
		assertEquals("海曙便民店", Constant.getBranch().getBranchName());
		// The stored address is the geocoded one, region parts first, then street and number.
		assertEquals("浙江省宁波市海曙区中山西路88号", Constant.getBranch().getAddress());
		assertEquals("YH002", Constant.getBranch().getDefaultYHBranchInfo());
	}

	@Test
	public void registerChecksEachFieldAndTheServerRefusesAKnownPhone() {
		pointAtServer();
		LoginActivity login = start();
		login.findViewById(R.id.tv_register).performClick();
		RegisterActivity register = next(login, RegisterActivity.class);
		View submit = register.findViewById(R.id.bt_register);
		submit.performClick();
		// Each press stops at the first empty field, in the order shop name, address, area, owner
		// name, phone.
		assertEquals("店铺名称不能为空", ShadowToast.getTextOfLatestToast());
		type(register, R.id.et_branchName, "湖墅小超市");
		submit.performClick();
		assertEquals("详细地址不能为空", ShadowToast.getTextOfLatestToast());
		type(register, R.id.et_detailAdress, "湖墅南路9号");
		submit.performClick();
		assertEquals("店铺区域不能为空", ShadowToast.getTextOfLatestToast());
		waitFor(() -> {
			register.findViewById(R.id.tv_branchClsno).performClick();
			return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
		});
		// Confirming without scrolling takes the first area.
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_sure).performClick();
		assertEquals("杭州市拱墅区", text(register.findViewById(R.id.tv_branchClsno)));
		submit.performClick();
		assertEquals("店主姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(register, R.id.et_name, "刘洋");
		submit.performClick();
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		// Ten digits, one short, so the phone is refused as wrong rather than empty.
		type(register, R.id.et_tel, "1380000000");
		submit.performClick();
		assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
		type(register, R.id.et_tel, "13800000002");
		submit.performClick();
		// This number already belongs to a shop, so the server refuses it and the screen stays
		// open.
		shown("该手机号已注册");
		assertFalse(register.isFinishing());
	}

	@Test
	public void forgottenPasswordIsSetBySmsCodeAndFilledIntoLogin() {
		pointAtServer();
		LoginActivity login = start();
		type(login, R.id.et_tel, "13800000003");
		login.findViewById(R.id.tv_forget).performClick();
		FindPasswordActivity find = next(login, FindPasswordActivity.class);
		// The number typed on the login screen is carried into the recovery screen.
		assertEquals("13800000003", text(find.findViewById(R.id.et_tel)));
		find.findViewById(R.id.bt_sendCode).performClick();
		// The code exists only in the stub server's SMS log, so the test waits for it there.
		waitFor(() -> server.lastSms("13800000003") != null);
		Matcher sms = Pattern.compile("验证码(\\d{6})").matcher(server.lastSms("13800000003"));
		assertTrue(sms.find());
		type(find, R.id.et_code, sms.group(1));
		type(find, R.id.et_passWord1, "nb999999");
		type(find, R.id.et_passWord2, "nb999999");
		find.findViewById(R.id.bt_sure).performClick();
		waitFor(find::isFinishing);

		ShadowActivity result = shadowOf(find);
		assertEquals(100, result.getResultCode());
		// Robolectric does not pass results back by itself; receiveResult hands find's result code
		// and intent to the login screen.
		shadowOf(login).receiveResult(find.getIntent(), result.getResultCode(), result.getResultIntent());
		// The login screen fills in the new password from the result, so 登录 can be pressed without
		// typing.
		assertEquals("nb999999", text(login.findViewById(R.id.et_passWord)));
		login.findViewById(R.id.bt_login).performClick();
		next(login, MainActivity.class);
		assertEquals("13800000003", Constant.getAdmin().getUsername());
	}

	@Test
	public void findPasswordRefusesABadPhoneDifferentPasswordsAndAWrongCode() {
		pointAtServer();
		LoginActivity login = start();
		login.findViewById(R.id.tv_forget).performClick();
		FindPasswordActivity find = next(login, FindPasswordActivity.class);
		// With the phone empty the code request is refused as a wrong number.
		find.findViewById(R.id.bt_sendCode).performClick();
		assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
		type(find, R.id.et_tel, "13800000099");
		find.findViewById(R.id.bt_sendCode).performClick();
		// A well-formed but unknown number is refused by the server with a dialog.
		shown("该手机号未注册").findViewById(R.id.tv_right).performClick();

		type(find, R.id.et_tel, "13800000002");
		type(find, R.id.et_code, "000000");
		type(find, R.id.et_passWord1, "abc111");
		type(find, R.id.et_passWord2, "abc222");
		find.findViewById(R.id.bt_sure).performClick();
		shown("两次密码输入不一致").findViewById(R.id.tv_right).performClick();
		// A mismatch clears the first password field.
		assertEquals("", text(find.findViewById(R.id.et_passWord1)));
		type(find, R.id.et_passWord1, "abc111");
		type(find, R.id.et_passWord2, "abc111");
		find.findViewById(R.id.bt_sure).performClick();
		// Matching passwords with a code the server never sent reach the server's code check.
		shown("验证码不正确");
		assertFalse(find.isFinishing());
	}

	@Test
	public void changePasswordLogsOutAndOnlyTheNewOneLogsIn() {
		pointAtServer();
		LoginActivity login = start();
		typeLogin(login, "13800000001", "123456");
		// This account still has its first password, so login asks for a change before anything
		// else.
		shown("请修改密码").findViewById(R.id.tv_right).performClick(); // 确定
		ChangePassWordActivity change = next(login, ChangePassWordActivity.class);
		View sure = change.findViewById(R.id.bt_sure);
		// The button stays unclickable until passwords are typed.
		assertFalse(sure.isClickable());
		type(change, R.id.et_passWord1, "abc111");
		type(change, R.id.et_passWord2, "abc222");
		sure.performClick();
		shown("两次密码输入不一致").findViewById(R.id.tv_right).performClick();
		assertEquals("", text(change.findViewById(R.id.et_passWord1)));

		type(change, R.id.et_passWord1, "abc333");
		type(change, R.id.et_passWord2, "abc333");
		sure.performClick();
		shown("修改成功").findViewById(R.id.tv_right).performClick();
		// A successful change opens a fresh login screen and closes the old one.
		LoginActivity again = next(change, LoginActivity.class);
		assertTrue(login.isFinishing());
		typeLogin(again, "13800000001", "123456");
		// The old password no longer works; the new one does.
		toast("用户名或密码不正确");
		typeLogin(again, "13800000001", "abc333");
		next(again, MainActivity.class);
	}

	@Test
	public void serverAddressIsCheckedSavedAndUsedByTheNextCall() {
		// A stored address the setting screen must show back when it opens.
		context().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("url", "127.0.0.1:1").commit();
		LoginActivity login = start();
		login.findViewById(R.id.indent_set).performClick();
		ChangeInter inter = next(login, ChangeInter.class);
		// The warning dialog opens with the screen and must be confirmed first.
		shown("警告! 请不要随意修改本页内容").findViewById(R.id.tv_right).performClick();
		assertEquals("127.0.0.1:1", text(inter.findViewById(R.id.et_b2bUrl)));
		type(inter, R.id.et_b2bUrl, " ");
		inter.findViewById(R.id.btn_sure).performClick();
		assertEquals("B2B地址输入为空或包含非法字符", ShadowToast.getTextOfLatestToast());
		// Clears the toast so the next assertion cannot pass on the toast already shown for the
		// blank address.
		ShadowToast.reset();
		// A backslash in place of the colon counts as an illegal character.
		type(inter, R.id.et_b2bUrl, "127.0.0.1\\" + server.port());
		inter.findViewById(R.id.btn_sure).performClick();
		assertEquals("B2B地址输入为空或包含非法字符", ShadowToast.getTextOfLatestToast());
		assertFalse(inter.isFinishing());

		type(inter, R.id.et_b2bUrl, "http://127.0.0.1:" + server.port());
		inter.findViewById(R.id.btn_sure).performClick();
		assertTrue(inter.isFinishing());
		// The scheme is dropped and only host and port are stored.
		assertEquals("127.0.0.1:" + server.port(),
				context().getSharedPreferences("user", Context.MODE_PRIVATE).getString("url", null));
		login.findViewById(R.id.tv_upData).performClick(); // the version check goes to the new address
		// The version check reaches the stub server only if the new address was used.
		shown("已经是最新版本");
	}

	@Test
	public void clearCacheOnlyWhenConfirmedThenLogin() {
		MainActivity main = login("13800000002", "yh2024ok");
		IntentSelfSetActivity set = openSettings(main);
		set.findViewById(R.id.clear_the_cache).performClick();
		// Cancelling keeps the settings screen and the stored goods.
		shown("确认要清除缓存吗").findViewById(R.id.tv_left).performClick(); // 取消
		idle();
		assertFalse(set.isFinishing());
		assertFalse(DataSupport.findAll(Goods.class).isEmpty());

		set.findViewById(R.id.clear_the_cache).performClick();
		shown("确认要清除缓存吗").findViewById(R.id.tv_right).performClick(); // 确定
		// Confirming clears the stored goods and goes back to login.
		next(set, LoginActivity.class);
		assertTrue(main.isFinishing());
		assertTrue(DataSupport.findAll(Goods.class).isEmpty());
		assertTrue(DataSupport.findAll(ParentGoodsCls.class).isEmpty());
		// The default is true, so a missing key would fail; the flag must have been written as
		// false.
		assertFalse(context().getSharedPreferences("downloadGoodsCls", Context.MODE_PRIVATE).getBoolean("isDownlaod", true));
	}

	@Test
	public void aboutShowsTheVersionAndLogOutKeepsTheData() {
		MainActivity main = login("13800000002", "yh2024ok");
		IntentSelfSetActivity set = openSettings(main);
		set.findViewById(R.id.aboutUs).performClick();
		AboutUsActivity about = next(set, AboutUsActivity.class);
		// The build part of the version text is empty.
		assertEquals("版本1.0  Build ", text(about.findViewById(R.id.version)));

		set.findViewById(R.id.exit).performClick();
		next(set, LoginActivity.class);
		assertTrue(main.isFinishing());
		// Logging out, unlike clearing the cache, keeps the stored goods.
		assertFalse(DataSupport.findAll(Goods.class).isEmpty());
	}
}
