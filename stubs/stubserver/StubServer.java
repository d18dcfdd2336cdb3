// Stands in for the app's back-end server (not to be had): a small working HTTP server on the JDK's
// com.sun.net.httpserver. It answers the app's endpoints ("/app/app!<name>.action") and pictures
// ("/upload/images/...") from a Store seeded from seed.json; every reply is computed from the request
// and the store.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
import java.text.SimpleDateFormat;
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

	/** An endpoint that needs the token login issued; gets the shop the token belongs to. */
	interface ShopEndpoint {
		JsonObject answer(Map<String, String> p, JsonObject shop);
	}

	private final Store store = new Store();
	private final Map<String, Endpoint> routes = new HashMap<>();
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
		accountEndpoints();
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
			if (e == null) {
				send(ex, 404, "text/plain;charset=UTF-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> p = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			p.put("_host", ex.getRequestHeaders().getFirst("Host"));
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
