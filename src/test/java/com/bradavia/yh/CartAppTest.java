package com.bradavia.yh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavia.yh.activity.MainActivity;
import com.bradavia.yh.activity.NewPay_Activity;
import com.bradavia.yh.activity.TestActivity;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.utils.Constant;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the cart and checkout tests: the cart opened after a real login and filled by its own search. */
public abstract class CartAppTest extends AppTest {
	static final String NOODLES = "6901000000059"; // 统一老坛酸菜面 50.0
	static final String COOKIES = "6901000000066"; // 奥利奥夹心饼干 66.0
	static final String WATER = "6901000000035"; // 农夫山泉 24.0, by 2; the shop holds vouchers for 2
	static final String MILK = "6901000000073"; // 伊利纯牛奶 55.0, refrigerated
	static final String YOGURT = "6901000000080"; // 蒙牛原味酸奶 9.5, refrigerated, out of stock

	/** Each test gets a fresh server: the orders, balance and coupons one test spends reach no other. */
	@Before
	public void freshServer() {
		server.stop();
		server = StubServer.start(0);
	}

	/**
	 * Logs in as 13800000002 and opens the cart as the purchase tab's cart button does
	 * (Tools.setOpenActivity); the tests fill it with the cart's own search.
	 */
	protected ActivityController<TestActivity> openCart() {
		MainActivity main = login("13800000002", "yh2024ok");
		ActivityController<TestActivity> cart = Robolectric.buildActivity(TestActivity.class, new Intent(main, TestActivity.class)).setup();
		idle();
		return cart;
	}

	/** Types an item number into the cart's search, adds plus steps in its popup and confirms. */
	protected static void search(TestActivity cart, String itemNo, int plus) {
		((EditText) cart.findViewById(R.id.et_content)).setText(itemNo);
		cart.findViewById(R.id.tv_search).performClick();
		idle();
		View popup = topWindow(cart);
		for (int i = 0; i < plus; i++) {
			popup.findViewById(R.id.number_jia).performClick();
		}
		popup.findViewById(R.id.tv_sure).performClick();
		idle();
	}

	/** The cart's entry of the item. */
	protected static Goods inCart(String itemNo) {
		for (Goods goods : Constant.buyGoodss) {
			if (goods.getItemNo().equals(itemNo)) {
				return goods;
			}
		}
		return null;
	}

	/** The cart's block of one group (0 normal, then refrigerated, then the suppliers). */
	protected static View card(TestActivity cart, int group) {
		ViewGroup blocks = (ViewGroup) ((ViewGroup) cart.findViewById(R.id.ll_buycar)).getChildAt(0);
		return blocks.getChildAt(group);
	}

	/** The window shown last over the activity (a popup). */
	protected static View topWindow(Activity activity) {
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
		return views.get(views.size() - 1);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the dialog shown last (CustomDialog's upper line). */
	protected static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View up = dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView().findViewById(R.id.tv_messageUp);
		return up == null ? null : ((TextView) up).getText().toString();
	}

	/** Waits until the activity starts the screen, and gives its intent. */
	protected static Intent started(Activity from, Class<? extends Activity> type) {
		Intent[] seen = new Intent[1];
		waitFor(() -> {
			Intent intent = shadowOf(from).getNextStartedActivity();
			if (intent != null && intent.getComponent().getClassName().equals(type.getName())) {
				seen[0] = intent;
			}
			return seen[0] != null;
		});
		return seen[0];
	}

	/** Settles a group from its block in the cart and waits until the checkout has loaded. */
	protected NewPay_Activity checkout(TestActivity cart, int group) throws ReflectiveOperationException {
		card(cart, group).findViewById(R.id.ll_rectionPay).performClick();
		NewPay_Activity pay = next(cart, NewPay_Activity.class);
		finishAppThreads();
		return pay;
	}

	/** The amount a text such as "¥140.0元" shows. */
	protected static double amount(String text) {
		return Double.parseDouble(text.replaceAll("[^0-9.]", ""));
	}

	protected static double balance() throws IOException {
		return ask("searchAccount").getAsJsonObject("data").get("availableCzAmt").getAsDouble();
	}

	/** The shop's order of that number, as the server lists it. */
	protected static JsonObject order(String sheetNo) throws IOException {
		return ask("searchMasterOrder", "sheetNo", sheetNo).getAsJsonArray("data").get(0).getAsJsonObject();
	}

	/** Asks the server as the app does, with the logged-in shop's token. */
	protected static JsonObject ask(String name, String... params) throws IOException {
		StringBuilder form = new StringBuilder("platform=1&token=" + Constant.getAdmin().getToken() + "&username="
				+ Constant.getAdmin().getUsername() + "&branchNo=" + Constant.getAdmin().getBranchNo());
		for (int i = 0; i < params.length; i += 2) {
			form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/app/app!" + name + ".action")
				.openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
	}
}
