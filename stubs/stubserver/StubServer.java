// Stands in for the app's back-end server (not to be had): a small working HTTP server on the JDK's
// com.sun.net.httpserver. It answers the app's endpoints ("/app/app!<name>.action") and pictures
// ("/upload/images/...") from a Store seeded from seed.json; every reply is computed from the request
// and the store.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StubServer {

	/** One endpoint: request parameters in, reply out. "_host" holds the request's Host header. */
	interface Endpoint {
		JsonObject answer(Map<String, String> p);
	}

	/** A page that the app's web views load: request parameters in, HTML out (null: none). */
	interface Page {
		String html(Map<String, String> p);
	}

	/** An endpoint that needs the token login issued; gets the shop the token belongs to. */
	interface ShopEndpoint {
		JsonObject answer(Map<String, String> p, JsonObject shop);
	}

	/** Signs the pay parameters (the pay platforms' key in the real back-end). */
	private static final String PAY_KEY = "stub-pay-key";

	private final Store store = new Store();
	private final Map<String, Endpoint> routes = new HashMap<>();
	private final Map<String, Page> pages = new HashMap<>();
	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();

	private StubServer(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		endpoints();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
	}

	/** Starts a server on 127.0.0.1:port (0 = a free port). */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("stub server cannot start on port " + port, e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The latest text message the server sent to the phone (what its owner reads), or null. */
	public String lastSms(String phone) {
		synchronized (store) {
			return store.lastSms(phone);
		}
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws InterruptedException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stub server on 127.0.0.1:" + s.port());
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- endpoints

	private void app(String name, Endpoint e) {
		routes.put("/app/app!" + name + ".action", e);
	}

	private void appWithToken(String name, ShopEndpoint e) {
		app(name, p -> {
			JsonObject shop = store.shopByToken(p.get("username"), p.get("token"));
			return shop == null ? fail("-3", "账号在别的地方登录，请重登录！") : e.answer(p, shop);
		});
	}

	private void endpoints() {
		app("userLogin", p -> {
			JsonObject shop = store.shop(p.get("username"));
			if (shop == null || !Store.str(shop, "password").equals(p.get("password"))) {
				return fail("2", "用户名或密码不正确");
			}
			JsonObject branch = shop.getAsJsonObject("branch");
			JsonObject admin = new JsonObject();
			admin.addProperty("username", Store.str(shop, "username"));
			admin.addProperty("token", store.login(Store.str(shop, "username")));
			admin.addProperty("branchNo", Store.str(branch, "branchNo"));
			admin.addProperty("branchName", Store.str(branch, "branchName"));
			JsonArray data = new JsonArray();
			data.add(one("admin", admin));
			data.add(one("branch", branch));
			data.add(one("yhBranch", store.centre(Store.str(branch, "defaultYHBranchInfo"))));
			return ok(data);
		});
		app("getCommonSetting", p -> {
			JsonObject s = store.settings(p.get("branchNo"));
			return s == null ? fail("1", "配送中心不存在") : ok(s);
		});
		app("getVersion", p -> {
			JsonObject v = store.version();
			JsonArray data = new JsonArray();
			data.add(one("value", v.get("versionName")));
			data.add(one("value", v.get("message")));
			data.add(one("value", "http://" + p.get("_host") + Store.str(v, "url")));
			return ok(data);
		});
		appWithToken("searchItemCls", (p, shop) -> {
			String supcustNo = p.get("supcustNo");
			if (!empty(supcustNo)) {
				return ok(store.supplierClasses(supcustNo));
			}
			JsonObject branch = store.branch(p.get("branchNo"));
			return branch == null ? fail("1", "门店不存在") : ok(store.branchClasses(Store.str(branch, "defaultYHBranchInfo")));
		});
		appWithToken("itemSearch", (p, shop) -> {
			String supcustNo = p.get("supcustNo");
			String centre = null;
			if (empty(supcustNo)) {
				JsonObject branch = store.branch(p.get("branchNo"));
				if (branch == null) {
					return fail("1", "门店不存在");
				}
				centre = Store.str(branch, "defaultYHBranchInfo");
			}
			return ok(store.goods(centre, supcustNo, p.get("condition"), p.get("modifyDate"),
					number(p.get("pageIndex"), 0), number(p.get("pageSize"), 0)));
		});
		appWithToken("getAvailableStock", (p, shop) -> ok(store.stock(p.get("branchNo"))));
		appWithToken("searchPromotion", (p, shop) -> {
			JsonObject data = new JsonObject();
			if ("5".equals(p.get("type"))) {
				data.add("FS", store.firstOrderSpecials(p.get("branchNo"), p.get("dbranchNo"), now()));
			}
			return ok(data);
		});
		appWithToken("searchMasterOrder", (p, shop) ->
				ok(store.masters(p.get("branchNo"), p.get("sheetNo"), p.get("modifyDate"))));
		appWithToken("customerOrder", (p, shop) ->
				ok(store.customerOrders(p.get("branchNo"), p.get("orderState"), p.get("modifyDate"))));
		ordersEndpoints();
		goodsEndpoints();
		accountEndpoints();
		cartEndpoints();
		meEndpoints();
	}

	/** Me page: the shop's online state, stored-value flows, coupon codes, notices' read state and the points mall page. */
	private void meEndpoints() {
		appWithToken("getAccountFlow", (p, shop) -> ok(store.accountFlows(p.get("branchNo"), number(p.get("pageNo"), 0))));
		for (String state : new String[] {"0", "1"}) {
			appWithToken("1".equals(state) ? "wxStateOn" : "wxStateOff", (p, shop) -> {
				JsonObject branch = store.branch(p.get("branchNo"));
				if (branch == null) {
					return fail("1", "门店不存在");
				}
				branch.addProperty("wxState", state);
				return ok(new JsonObject());
			});
		}
		appWithToken("verifySupplyCoupons", (p, shop) -> {
			String why = store.verifySupplyCoupon(p.get("branchNo"), String.valueOf(p.get("couponsNo")), now());
			return why == null ? ok(new JsonObject()) : fail("-1", why);
		});
		appWithToken("modifyNotice", (p, shop) -> {
			String state = p.get("state");
			if (!"2".equals(state) && !"3".equals(state)) {
				return fail("1", "状态不正确");
			}
			return store.setNoticeState(p.get("branchNo"), String.valueOf(p.get("noticeNo")), state) == 0
					? fail("1", "消息不存在") : ok(new JsonObject());
		});
		// The centre's hot goods; the page tells the app (jsObj) when it loads and offers a refresh.
		pages.put("/supplyapp/hot_pv.html", p -> {
			if (store.shopByToken(p.get("username"), p.get("token")) == null) {
				return null;
			}
			StringBuilder b = new StringBuilder("<script>jsObj.show();window.onload=function(){jsObj.dismiss()}</script>")
					.append("<p><a href=\"javascript:jsObj.refresh()\">刷新</a></p>");
			for (JsonElement g : store.goods(p.get("defaultYHBranchInfo"), null, null, null, 0, 0)) {
				JsonObject o = g.getAsJsonObject();
				if ("0".equals(Store.str(o, "pubStatus"))) {
					b.append("<p>").append(Store.str(o, "itemName")).append(' ').append(Store.str(o, "itemSize"))
							.append(" ¥").append(Store.str(o, "price")).append("</p>");
				}
			}
			return html("热销商品", b);
		});
	}

	/** Order hub, returns, WeChat shop goods and the cashier bills. */
	private void ordersEndpoints() {
		appWithToken("findSalesManInfo", (p, shop) -> {
			JsonObject man = store.salesman(p.get("branchNo"));
			return man == null ? fail("1", "没有业务员") : ok(man);
		});
		appWithToken("findNotice", (p, shop) -> ok(store.notices(p.get("branchNo"))));
		appWithToken("searchReturnOrder", (p, shop) -> ok(store.returnOrders(p.get("branchNo"), p.get("dbranchNo"))));
		appWithToken("searchWxItemCls", (p, shop) ->
				ok(store.wxClasses(Store.str(shop.getAsJsonObject("branch"), "branchNo"), p.get("_host"))));
		appWithToken("searchWxItemByCls", (p, shop) -> ok(store.wxGoodsOfClass(p.get("branchNo"), p.get("itemCls"), p.get("_host"))));
		appWithToken("wxItemOnsale", (p, shop) -> store.wxShelf(p.get("branchNo"), p.get("itemNos"), true, p.get("_host"))
				? ok(new JsonObject()) : fail("1", "商品不存在"));
		appWithToken("wxItemOffsale", (p, shop) -> store.wxShelf(p.get("branchNo"), p.get("itemNos"), false, p.get("_host"))
				? ok(new JsonObject()) : fail("1", "商品不存在"));
		routes.put("/master/branch_payapp_master!queryBillInfo.action", p -> {
			if (store.branch(p.get("branchNo")) == null) {
				JsonObject r = fail("1", "门店不存在");
				r.add("data", null);
				return r;
			}
			JsonObject r = store.bills(p.get("branchNo"));
			r.addProperty("code", "0");
			return r;
		});
		routes.put("/master/branch_payapp_master!checkBill.action", p -> store.checkBill(p.get("sheetNo"), p.get("operId"))
				? ok(new JsonObject()) : fail("-1", "账单号不存在"));
	}

	/** Home, goods and catalogue: direct-supply suppliers and a goods' promotions. */
	private void goodsEndpoints() {
		appWithToken("searchSupcust", (p, shop) -> ok(store.suppliers(p.get("supcustNo"), p.get("condition"))));
		appWithToken("searchPromotionBranchNo", (p, shop) ->
				ok(store.goodsPromotions(p.get("branchNo"), p.get("itemNo"), now())));
		// The home page: its links call the app's jsObj.toActivity(type, data).
		pages.put("/supplyapp/index.html", p -> {
			JsonObject centre = store.centre(p.get("branchNo"));
			if (centre == null) {
				return null;
			}
			StringBuilder b = new StringBuilder("<h3>").append(Store.str(centre, "branchName")).append("</h3>")
					.append(link("1,'3'", Store.str(store.settings(p.get("branchNo")), "fsText")))
					.append(link("1,'1'", "领取优惠券")).append(link("1,'2'", "积分商城"));
			JsonArray promoted = store.promotedGoods(p.get("branchNo"), now());
			StringBuilder itemNos = new StringBuilder();
			for (JsonElement g : promoted) {
				itemNos.append(itemNos.length() == 0 ? "" : ",").append(Store.str(g.getAsJsonObject(), "itemNo"));
			}
			if (itemNos.length() > 0) {
				b.append(link("3,'" + itemNos + "'", "促销商品"));
			}
			for (JsonElement g : promoted) {
				b.append(link("2,'" + Store.str(g.getAsJsonObject(), "itemNo") + "'", Store.str(g.getAsJsonObject(), "itemName")));
			}
			return html("首页", b);
		});
		// A goods' pictures, for its detail.
		pages.put("/supplyapp/itemImgDetails.html", p -> {
			JsonObject g = store.shopByToken(p.get("username"), p.get("token")) == null ? null : store.oneGoods(p.get("itemNo"));
			if (g == null) {
				return null;
			}
			StringBuilder b = new StringBuilder();
			for (String pic : Store.str(g, "picUrl").split(",")) {
				b.append("<img width=\"100%\" src=\"/upload/images/bdItemInfo/").append(Store.str(g, "itemNo")).append('/')
						.append(pic.replace("-0.", "-1.")).append("\">");
			}
			return html(Store.str(g, "itemName"), b);
		});
		// The coupons of the shop's centre that it can take; "take" takes one.
		pages.put("/supplyapp/coupons.html", p -> {
			JsonObject shop = store.shopByToken(p.get("username"), p.get("token"));
			if (shop == null) {
				return null;
			}
			String branchNo = Store.str(shop.getAsJsonObject("branch"), "branchNo");
			StringBuilder b = new StringBuilder();
			for (JsonElement e : store.couponOffers(Store.str(shop.getAsJsonObject("branch"), "defaultYHBranchInfo"),
					branchNo, p.get("take"), now())) {
				JsonObject c = e.getAsJsonObject();
				b.append("<p>¥").append(Store.str(c, "subAmt")).append(' ')
						.append(c.get("limitAmt").getAsDouble() > 0 ? "满" + Store.str(c, "limitAmt") + "元可用" : "无门槛")
						.append(" 有效期至").append(Store.str(c, "endDate")).append(' ')
						.append(c.get("taken").getAsBoolean() ? "已领取" : "<a href=\"coupons.html?username=" + p.get("username")
								+ "&token=" + p.get("token") + "&take=" + Store.str(c, "couponsNo") + "\">领取</a>")
						.append("</p>");
			}
			return html("领取优惠券", b.length() == 0 ? b.append("<p>暂无可领取的优惠券</p>") : b);
		});
	}

	private static String link(String call, String text) {
		return "<p><a href=\"javascript:jsObj.toActivity(" + call + ")\">" + text + "</a></p>";
	}

	private static String html(String title, CharSequence body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	/** The cart and checkout: limits, stock, settlement, coupons, balance, orders and the pay parameters. */
	private void cartEndpoints() {
		appWithToken("getBranchInfo", (p, shop) -> {
			JsonObject data = new JsonObject();
			data.add("defaultYHBranchInfo", shop.getAsJsonObject("branch").get("defaultYHBranchInfo"));
			return ok(data);
		});
		Endpoint promotions = routes.get("/app/app!searchPromotion.action");
		appWithToken("searchPromotion", (p, shop) -> !"4".equals(p.get("type")) && !empty(p.get("type"))
				? promotions.answer(p)
				: ok(store.orderPromotions(p.get("branchNo"), Store.str(shop.getAsJsonObject("branch"), "branchNo"),
						JsonParser.parseString(p.get("data")).getAsJsonArray(), "4".equals(p.get("type")), now())));
		appWithToken("validateStock", (p, shop) -> ok(store.stockOf(JsonParser.parseString(p.get("data")).getAsJsonArray())));
		appWithToken("goSettlement", (p, shop) -> {
			String centre = Store.str(shop.getAsJsonObject("branch"), "defaultYHBranchInfo");
			double amount = Double.parseDouble(p.get("itemAmt"));
			JsonObject reply = ok(store.settlementGifts(centre, amount, now()));
			JsonObject rule = store.fullReduction(centre, amount, now());
			if (rule != null) {
				JsonObject mj = new JsonObject();
				mj.add("subMoney", rule.get("subMoney"));
				mj.addProperty("promotionSheetNo", Store.str(rule, "sheetNo"));
				mj.add("realAmt", rule.get("realAmt"));
				reply.add("mj", mj);
			}
			return reply;
		});
		appWithToken("getOrderMeetingCoupons", (p, shop) -> {
			JsonObject data = new JsonObject();
			data.add("coupons", store.vouchers(Store.str(shop.getAsJsonObject("branch"), "branchNo")));
			data.add("exchangedGoods", store.exchangedGoods(Store.str(shop.getAsJsonObject("branch"), "branchNo")));
			return ok(data);
		});
		appWithToken("searchSupplyCoupons", (p, shop) -> ok(store.coupons(Store.str(shop.getAsJsonObject("branch"), "branchNo"))));
		appWithToken("searchAccount", (p, shop) -> ok(store.account(Store.str(shop.getAsJsonObject("branch"), "branchNo")).deepCopy()));
		appWithToken("saveOrder", (p, shop) -> store.saveOrder(shop.getAsJsonObject("branch"), p, now()));
		appWithToken("getWxPayShopParameters", (p, shop) -> unpaid(p, shop, order -> {
			String centre = Store.str(order, "branchNo");
			JsonObject data = new JsonObject();
			data.addProperty("appid", "wx" + md5(centre).substring(0, 16));
			data.addProperty("partnerid", "1" + md5(centre).replaceAll("[^0-9]", "").substring(0, 9));
			data.addProperty("prepayid", "wx" + now().replaceAll("[^0-9]", "") + md5(Store.str(order, "orderNo")).substring(0, 18));
			data.addProperty("noncestr", md5(Store.str(order, "orderNo") + System.nanoTime()));
			data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			data.addProperty("package", "Sign=WXPay");
			StringBuilder signed = new StringBuilder();
			for (String k : new String[] { "appid", "noncestr", "package", "partnerid", "prepayid", "timestamp" }) {
				signed.append(k).append('=').append(Store.str(data, k)).append('&');
			}
			data.addProperty("sign", md5(signed + "key=" + PAY_KEY).toUpperCase());
			return data;
		}));
		appWithToken("getZfbPayParameters", (p, shop) -> unpaid(p, shop, order -> {
			JsonObject data = new JsonObject();
			String partner = "2088" + md5(Store.str(order, "branchNo")).replaceAll("[^0-9]", "").substring(0, 12);
			data.addProperty("partner", partner);
			data.addProperty("seller_id", partner);
			data.addProperty("out_trade_no", Store.str(order, "orderNo"));
			data.addProperty("subject", Store.str(order, "supcustName") + "订货单");
			data.addProperty("body", p.get("body"));
			data.addProperty("total_fee", p.get("total"));
			data.addProperty("notify_url", "http://" + p.get("_host") + "/app/app!zfbNotify.action");
			data.addProperty("service", "mobile.securitypay.pay");
			data.addProperty("payment_type", "1");
			data.addProperty("_input_charset", "utf-8");
			data.addProperty("it_b_pay", "30m");
			StringBuilder info = new StringBuilder();
			for (String k : new String[] { "partner", "seller_id", "out_trade_no", "subject", "body", "total_fee", "notify_url",
					"service", "payment_type", "_input_charset", "it_b_pay" }) {
				info.append(info.length() > 0 ? "&" : "").append(k).append("=\"").append(Store.str(data, k)).append('"');
			}
			data.addProperty("orderInfo", info.toString());
			data.addProperty("sign_type", "RSA");
			// The stub labels this sign RSA but computes it as the Base64 of an MD5 hex digest
			// over orderInfo plus the fixed key, so it is not an RSA signature that a verifier of
			// that type would accept.
			data.addProperty("sign", Base64.getEncoder().encodeToString(md5(info + PAY_KEY).getBytes(StandardCharsets.UTF_8)));
			return data;
		}));
		appWithToken("yeepay", (p, shop) -> {
			JsonObject order = store.order(Store.str(shop.getAsJsonObject("branch"), "branchNo"), p.get("out_trade_no"));
			if (order == null) {
				return fail("1", "订单不存在");
			}
			JsonObject data = new JsonObject();
			data.addProperty("url", "http://" + p.get("_host") + "/yeepay/pay.html?orderNo=" + Store.str(order, "orderNo")
					+ "&sign=" + md5(Store.str(order, "orderNo") + PAY_KEY));
			return ok(data);
		});
		// YeePay's pay page (a payment stand-in: the order stays unpaid); its buttons call the app's jsObj
		pages.put("/yeepay/pay.html", p -> {
			JsonObject order = store.order(null, p.get("orderNo"));
			if (order == null || !md5(p.get("orderNo") + PAY_KEY).equals(p.get("sign"))) {
				return "<html><body>订单不存在</body></html>";
			}
			return "<html><head><meta charset=\"utf-8\"><title>快捷支付</title></head><body>"
					+ "<h3>易宝快捷支付</h3><p>订单号: " + Store.str(order, "orderNo") + "</p><p>应付金额: ¥"
					+ Store.str(order, "onlinePayAmt") + "</p><p>支付通道未开通，订单未支付</p>"
					+ "<button onclick=\"jsObj.toActivity(false)\">查看订单</button> "
					+ "<button onclick=\"jsObj.toActivity(true)\">返回首页</button></body></html>";
		});
	}

	/** Pay parameters for an unpaid online order of the shop whose total is asked, computed by make. */
	private JsonObject unpaid(Map<String, String> p, JsonObject shop, java.util.function.Function<JsonObject, JsonObject> make) {
		JsonObject order = store.order(Store.str(shop.getAsJsonObject("branch"), "branchNo"), p.get("out_trade_no"));
		if (order == null || !"0".equals(Store.str(order, "acctFlag"))) {
			return fail("1", "订单不存在或已支付");
		}
		if (Math.abs(order.get("onlinePayAmt").getAsDouble() - Double.parseDouble(p.get("total"))) > 0.005) {
			return fail("1", "支付金额与订单不符");
		}
		return ok(make.apply(order));
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Account: shop areas, registering a shop, the find-password code and password changes. */
	private void accountEndpoints() {
		routes.put("/app/salesman_app!searchBranchArea.action", p -> ok(store.branchAreas()));
		app("register", p -> {
			JsonObject area = store.area(p.get("branchClsno"));
			String phone = p.get("phone");
			if (area == null || empty(p.get("branchName")) || empty(p.get("bossName")) || empty(p.get("location"))) {
				return fail("1", "门店信息不完整");
			}
			if (phone == null || !phone.matches("1\\d{10}")) {
				return fail("1", "手机号码不正确");
			}
			if (store.shop(phone) != null) {
				return fail("1", "该手机号已注册");
			}
			String password = store.register(p, area);
			store.sendSms(phone, "您的门店“" + p.get("branchName") + "”已审核通过，登录账号" + phone + "，初始密码" + password + "。");
			return ok(null);
		});
		app("sendCode", p -> {
			if (store.shop(p.get("phone")) == null) {
				return fail("1", "该手机号未注册");
			}
			store.sendSms(p.get("phone"), "验证码" + store.newCode(p.get("phone")) + "，用于找回密码，请勿告诉他人。");
			return ok(null);
		});
		// With "code" (find password) the code sent to the phone must match; without it the app
		// sends only the logged-in user's name.
		app("modifyPassword", p -> {
			JsonObject shop = store.shop(p.get("username"));
			if (shop == null) {
				return fail("1", "用户不存在");
			}
			if (empty(p.get("password"))) {
				return fail("1", "密码不能为空");
			}
			if (p.containsKey("code") && !store.useCode(p.get("username"), p.get("code"))) {
				return fail("1", "验证码不正确");
			}
			shop.addProperty("password", p.get("password"));
			return ok(null);
		});
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/upload/images/") && store.isPicture(path)) {
				send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", picture(path));
				return;
			}
			if (path.equals(Store.str(store.version(), "url"))) {
				send(ex, 200, "application/vnd.android.package-archive", appPackage(store.version()));
				return;
			}
			Endpoint e = routes.get(path);
			Page page = pages.get(path);
			if (e == null && page == null) {
				send(ex, 404, "text/plain;charset=UTF-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> p = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			p.put("_host", ex.getRequestHeaders().getFirst("Host"));
			if (page != null) {
				String html;
				synchronized (store) {
					html = page.html(p);
				}
				send(ex, html == null ? 404 : 200, "text/html;charset=UTF-8",
						(html == null ? "not found: " + path : html).getBytes(StandardCharsets.UTF_8));
				return;
			}
			JsonObject reply;
			synchronized (store) {
				reply = e.answer(p);
			}
			send(ex, 200, "application/json;charset=UTF-8", Store.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException err) {
			err.printStackTrace();
			send(ex, 500, "application/json;charset=UTF-8",
					Store.GSON.toJson(fail("-1", "服务器错误")).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A solid-colour picture, its colour from the path: "-0" names a thumbnail, the ad is portrait. */
	private static byte[] picture(String path) throws IOException {
		int w = 480, h = 480;
		if (path.contains("-0.")) {
			w = h = 160;
		} else if (path.contains("sysLogo")) {
			w = 360;
			h = 640;
		}
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", out);
		return out.toByteArray();
	}

	/** The new version's package as the server hands it out: a zip naming the version (no real app inside). */
	private static byte[] appPackage(JsonObject version) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(Store.str(version, "versionName").getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- replies

	static JsonObject ok(JsonElement data) {
		JsonObject r = new JsonObject();
		r.addProperty("code", "0");
		r.addProperty("message", "成功");
		r.add("data", data);
		return r;
	}

	static JsonObject fail(String code, String message) {
		JsonObject r = new JsonObject();
		r.addProperty("code", code);
		r.addProperty("message", message);
		return r;
	}

	private static JsonObject one(String key, Object value) {
		JsonObject o = new JsonObject();
		o.add(key, value instanceof JsonElement ? (JsonElement) value : Store.GSON.toJsonTree(value));
		return o;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty() || "null".equals(s);
	}

	private static int number(String s, int dflt) {
		try {
			return empty(s) ? dflt : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
