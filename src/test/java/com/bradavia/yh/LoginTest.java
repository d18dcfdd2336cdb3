/*
 * Tests login against the stub server. It covers a successful login through the shared helper, the
 * login screen's replies to wrong and weak passwords and its button state, and the splash screen
 * logging in with saved credentials. Replies arrive asynchronously, so tests wait on toasts and
 * dialogs.
 */
package com.bradavia.yh;

import android.content.Context;

import com.bradavia.yh.activity.LoginActivity;
import com.bradavia.yh.activity.MainActivity;
import com.bradavia.yh.activity.WelcomeActivity;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.entity.ParentGoodsCls;
import com.bradavia.yh.utils.Constant;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

	@Test
	public void loginSyncsGoodsAndOpensMain() {
		MainActivity main = login("13800000002", "yh2024ok");
		assertNotNull(main.findViewById(R.id.content));
		assertEquals("13800000002", Constant.getAdmin().getUsername());
		// A successful login leaves goods and parent categories in the local database.
		assertTrue(DataSupport.findAll(Goods.class).size() > 0);
		assertTrue(DataSupport.findAll(ParentGoodsCls.class).size() > 0);
	}

	@Test
	public void wrongPasswordIsRefused() {
		pointAtServer();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		typeLogin(login, "13800000002", "wrong");
		// The refusal comes as a toast only after the server replies, hence the wait.
		waitFor(() -> "用户名或密码不正确".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginButtonNeedsBothFields() {
		pointAtServer();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((android.widget.EditText) login.findViewById(R.id.et_tel)).setText("13800000002");
		// The button turns clickable only once both fields hold text.
		assertFalse(login.findViewById(R.id.bt_login).isClickable());
		((android.widget.EditText) login.findViewById(R.id.et_passWord)).setText("x");
		assertTrue(login.findViewById(R.id.bt_login).isClickable());
	}

	@Test
	public void weakPasswordOffersAChange() {
		pointAtServer();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// This password makes login show a dialog offering a change.
		typeLogin(login, "13800000001", "123456");
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void savedUserLogsInFromTheSplash() {
		pointAtServer();
		// commit writes synchronously, so the splash screen built next already finds the saved
		// phone and password.
		context().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("user", "13800000003").putString("passWord", "nb888888").commit();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		next(welcome, MainActivity.class);
		assertEquals("13800000003", Constant.getAdmin().getUsername());
	}
}
