package com.bradavia.yh;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bradavia.yh.activity.MainActivity;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.utils.Constant;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.litepal.crud.DataSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the home, goods and catalogue tests. */
public abstract class GoodsTest extends AppTest {

	/** Each test gets a fresh server: what one test changes in the server's tables or orders reaches no other. */
	@Before
	public void freshServer() {
		server.stop();
		server = StubServer.start(0);
	}

	/** The stub server's store; its replies are computed while holding it. */
	protected static Object serverStore() throws ReflectiveOperationException {
		return field(server, "store");
	}

	/** The stub server's table of that name, changed in place as the supplier's back office would. */
	protected static JsonArray serverTable(String name) throws ReflectiveOperationException {
		return ((JsonObject) field(serverStore(), "db")).getAsJsonArray(name);
	}

	protected static JsonObject serverGoods(String itemNo) throws ReflectiveOperationException {
		for (int i = 0; i < serverTable("goods").size(); i++) {
			JsonObject g = serverTable("goods").get(i).getAsJsonObject();
			if (itemNo.equals(g.get("itemNo").getAsString())) {
				return g;
			}
		}
		throw new AssertionError("no goods " + itemNo);
	}

	/** Adds to the server's goods a copy of that goods under another item number, and returns the copy. */
	protected static JsonObject serverCopy(String itemNo, String newItemNo) throws ReflectiveOperationException {
		JsonObject copy = serverGoods(itemNo).deepCopy();
		copy.addProperty("itemNo", newItemNo);
		serverTable("goods").add(copy);
		return copy;
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	protected static Goods localGoods(String itemNo) {
		return DataSupport.where("itemno = ?", itemNo).findFirst(Goods.class);
	}

	/** Calls the home page's jsObj.toActivity(type, data) as the page's script would. */
	protected static void homePageCalls(MainActivity main, int type, String data) throws ReflectiveOperationException {
		Object jsObj = shadowOf((WebView) main.findViewById(R.id.webview)).getJavascriptInterface("jsObj");
		Method m = jsObj.getClass().getMethod("toActivity", int.class, String.class);
		m.setAccessible(true);
		m.invoke(jsObj, type, data);
	}

	/** The next screen the activity started, or fails. */
	protected static Intent started(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing started", intent != null);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The on-screen row of the list that shows the text. */
	protected static View row(AbsListView list, String text) {
		idle();
		shadowOf(list).populateItems();
		View row = shadowOf(list).findItemContainingText(text);
		assertTrue("no row with " + text, row != null);
		return row;
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	protected static void click(Activity screen, int id) {
		click(screen.getWindow().getDecorView(), id);
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	/** Whether a visible text view under root reads so. */
	protected static boolean shows(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
				&& root.getVisibility() == View.VISIBLE) {
			return true;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (shows(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
