// Stands in for the back-end server's database: the stub server's store, seeded from seed.json
// (stubs/stubserver/seed.json under the project dir, else from the class path). Keys starting with
// "_" are the server's own (which centre holds a goods, its stock, which shop a retail order is for)
// and never reach a reply.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

class Store {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

	private final JsonObject db;
	private final Map<String, String> tokens = new HashMap<>();

	Store() {
		db = load();
	}

	private static JsonObject load() {
		Path file = Paths.get("stubs", "stubserver", "seed.json");
		try (Reader r = Files.exists(file) ? Files.newBufferedReader(file, StandardCharsets.UTF_8)
				: new InputStreamReader(resource(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read seed.json", e);
		}
	}

	private static InputStream resource() throws IOException {
		InputStream in = Store.class.getResourceAsStream("seed.json");
		if (in == null) {
			throw new IOException("seed.json is neither in stubs/stubserver nor on the class path");
		}
		return in;
	}

	// ---------------------------------------------------------------- shops and login

	JsonObject shop(String username) {
		return first("shops", s -> str(s, "username").equals(username));
	}

	/** The branch (shop) of that number, as login sends it. */
	JsonObject branch(String branchNo) {
		JsonObject shop = first("shops", s -> str(s.getAsJsonObject("branch"), "branchNo").equals(branchNo));
		return shop == null ? null : shop.getAsJsonObject("branch");
	}

	/** A new token for the user; the one issued before stops working. */
	String login(String username) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(username, token);
		return token;
	}

	JsonObject shopByToken(String username, String token) {
		return token != null && token.equals(tokens.get(username)) ? shop(username) : null;
	}

	JsonObject centre(String no) {
		return db.getAsJsonObject("centres").getAsJsonObject(no);
	}

	JsonObject settings(String centre) {
		return centre == null ? null : db.getAsJsonObject("settings").getAsJsonObject(centre);
	}

	JsonObject version() {
		return db.getAsJsonObject("version");
	}

	// ---------------------------------------------------------------- account: areas, new shops, SMS

	/** Text messages the server sent, the latest per phone (the SMS gateway is not to be had). */
	private final Map<String, String> sms = new HashMap<>();
	/** The unused find-password code per phone. */
	private final Map<String, String> codes = new HashMap<>();
	private final Random random = new Random();

	JsonArray branchAreas() {
		return filter("branchAreas", a -> true);
	}

	JsonObject area(String branchClsno) {
		return first("branchAreas", a -> str(a, "branchClsno").equals(branchClsno));
	}

	/**
	 * A new shop in the area's centre. No one reviews it here: it is approved at once, and its first
	 * password is returned for the SMS. "address" is the located region, "location" the typed detail.
	 */
	String register(Map<String, String> p, JsonObject area) {
		int last = 0;
		for (JsonElement e : db.getAsJsonArray("shops")) {
			last = Math.max(last, Integer.parseInt(str(e.getAsJsonObject().getAsJsonObject("branch"), "branchNo")));
		}
		String region = "null".equals(p.get("address")) ? "" : p.get("address");
		JsonObject branch = new JsonObject();
		branch.addProperty("branchNo", String.format("%06d", last + 1));
		branch.addProperty("branchName", p.get("branchName"));
		branch.addProperty("branchTel", p.get("phone"));
		branch.addProperty("branchMan", p.get("bossName"));
		branch.addProperty("address", region + p.get("location"));
		branch.addProperty("defaultYHBranchInfo", str(area, "_centre"));
		branch.add("startPrice", null);
		branch.addProperty("wxState", "0");
		branch.addProperty("memo1", "");
		branch.addProperty("nowAccNum", 0);
		JsonObject shop = new JsonObject();
		String password = String.valueOf(100000 + random.nextInt(900000));
		shop.addProperty("username", p.get("phone"));
		shop.addProperty("password", password);
		shop.addProperty("salesmanNo", str(area, "_salesmanNo"));
		shop.addProperty("branchClsno", str(area, "branchClsno"));
		shop.addProperty("property", p.get("property"));
		shop.addProperty("x", p.get("x"));
		shop.addProperty("y", p.get("y"));
		shop.add("branch", branch);
		db.getAsJsonArray("shops").add(shop);
		return password;
	}

	void sendSms(String phone, String text) {
		sms.put(phone, text);
		System.out.println("SMS to " + phone + ": " + text);
	}

	String lastSms(String phone) {
		return sms.get(phone);
	}

	/** A new six-digit code for the phone; the one sent before stops working. */
	String newCode(String phone) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(phone, code);
		return code;
	}

	/** True if the code is the phone's unused one; a code serves once. */
	boolean useCode(String phone, String code) {
		return code != null && code.equals(codes.get(phone)) && codes.remove(phone) != null;
	}

	// ---------------------------------------------------------------- goods and categories

	/** Goods a centre delivers from stock, and the suppliers' direct goods (deliveryType "1"). */
	private static boolean ofCentre(JsonObject g, String centre) {
		return str(g, "_centre").equals(centre) || "1".equals(str(g, "deliveryType"));
	}

	JsonArray goods(String centre, String supcustNo, String condition, String modifyDate, int pageIndex, int pageSize) {
		JsonArray all = filter("goods", g -> (supcustNo == null || supcustNo.isEmpty()
				? ofCentre(g, centre) : str(g, "supcustNo").equals(supcustNo))
				&& (condition == null || condition.isEmpty() || str(g, "itemName").contains(condition)
						|| str(g, "itemNo").equals(condition) || str(g, "itemClsno").startsWith(condition))
				&& (modifyDate == null || modifyDate.isEmpty() || str(g, "modifyDate").compareTo(modifyDate) >= 0));
		if (pageSize <= 0) {
			return all;
		}
		JsonArray page = new JsonArray();
		for (int i = pageIndex * pageSize; i < all.size() && i < (pageIndex + 1) * pageSize; i++) {
			page.add(all.get(i));
		}
		return page;
	}

	/** firstCls/secondCls: the categories of the centre's published goods; supcustCls: the supplier classes in use. */
	JsonObject branchClasses(String centre) {
		Set<String> used = new LinkedHashSet<>();
		for (JsonElement e : db.getAsJsonArray("goods")) {
			JsonObject g = e.getAsJsonObject();
			if (str(g, "_centre").equals(centre) && "0".equals(str(g, "pubStatus"))) {
				used.add(str(g, "itemClsno"));
				used.add(str(g, "itemClsno").substring(0, 2));
			}
		}
		JsonObject data = new JsonObject();
		data.add("firstCls", filter("categories", c -> str(c, "clsNo").length() == 2 && used.contains(str(c, "clsNo"))));
		data.add("secondCls", filter("categories", c -> str(c, "clsNo").length() > 2 && used.contains(str(c, "clsNo"))));
		data.add("supcustCls", filter("supcustCls", k -> first("suppliers", s -> str(s, "supcustCls").equals(str(k, "supcustCls"))) != null));
		return data;
	}

	/** The second-level categories of one supplier's goods, in SupplyGoodsCls keys. */
	JsonArray supplierClasses(String supcustNo) {
		JsonArray data = new JsonArray();
		for (JsonElement e : filter("categories", c -> str(c, "clsNo").length() > 2
				&& first("goods", g -> str(g, "supcustNo").equals(supcustNo) && str(g, "itemClsno").equals(str(c, "clsNo"))) != null)) {
			JsonObject c = new JsonObject();
			c.addProperty("supcustNo", supcustNo);
			c.addProperty("itemClsno", str(e.getAsJsonObject(), "clsNo"));
			c.addProperty("itemClsname", str(e.getAsJsonObject(), "clsName"));
			c.addProperty("isDisPlay", "1");
			c.addProperty("sortNo", data.size() + 1);
			data.add(c);
		}
		return data;
	}

	JsonArray stock(String centre) {
		JsonArray data = new JsonArray();
		for (JsonElement e : db.getAsJsonArray("goods")) {
			JsonObject g = e.getAsJsonObject();
			if (str(g, "_centre").equals(centre) && g.has("_stock")) {
				JsonObject s = new JsonObject();
				s.addProperty("itemNo", str(g, "itemNo"));
				s.add("stockQty", g.get("_stock"));
				data.add(s);
			}
		}
		return data;
	}

	/** The centre's running first-order specials; buyflag "0" while the shop has not used the sheet, else "-1". */
	JsonArray firstOrderSpecials(String centre, String shopBranchNo, String now) {
		JsonArray data = new JsonArray();
		for (JsonElement e : db.getAsJsonArray("promotions")) {
			JsonObject pr = e.getAsJsonObject();
			if ("FS".equals(str(pr, "kind")) && str(pr, "branchNo").equals(centre)
					&& str(pr, "startDate").compareTo(now) <= 0 && str(pr, "endDate").compareTo(now) >= 0) {
				JsonObject f = new JsonObject();
				f.addProperty("itemNo", str(pr, "itemNo"));
				f.addProperty("buyflag", pr.getAsJsonArray("usedBy").contains(new JsonPrimitive(String.valueOf(shopBranchNo))) ? "-1" : "0");
				f.addProperty("promotionSheetNo", str(pr, "sheetNo"));
				f.add("promotionPrice", pr.get("price"));
				data.add(f);
			}
		}
		return data;
	}

	// ---------------------------------------------------------------- orders

	/** The shop's purchase orders (dbranchNo = the shop), by order number or changed since modifyDate. */
	JsonArray masters(String branchNo, String sheetNo, String modifyDate) {
		return filter("masters", m -> str(m, "dbranchNo").equals(branchNo)
				&& (sheetNo == null || sheetNo.isEmpty() || str(m, "orderNo").equals(sheetNo))
				&& (modifyDate == null || modifyDate.isEmpty() || str(m, "modifyDate").compareTo(modifyDate) >= 0));
	}

	/** The shop's retail orders, by state ("" = all) and changed since modifyDate. */
	JsonArray customerOrders(String branchNo, String orderState, String modifyDate) {
		return filter("customerOrders", o -> str(o, "_branchNo").equals(branchNo)
				&& (orderState == null || orderState.isEmpty() || str(o, "orderState").equals(orderState))
				&& (modifyDate == null || modifyDate.isEmpty() || str(o, "modifyDate").compareTo(modifyDate) >= 0));
	}

	// ---------------------------------------------------------------- pictures

	/** Pictures the store names: the ad, shop backgrounds, supplier logos and goods pictures (either size). */
	boolean isPicture(String path) {
		if (path.equals("/upload/images/sysLogo/adPic.jpg")
				|| first("shops", s -> path.equals(str(s.getAsJsonObject("branch"), "memo1"))) != null
				|| first("suppliers", s -> path.equals("/upload/images/supcust/" + str(s, "picUrl"))) != null) {
			return true;
		}
		String prefix = "/upload/images/bdItemInfo/";
		if (!path.startsWith(prefix) || path.indexOf('/', prefix.length()) < 0) {
			return false;
		}
		String itemNo = path.substring(prefix.length(), path.indexOf('/', prefix.length()));
		String name = path.substring(path.lastIndexOf('/') + 1).replace("-1.", "-0.");
		JsonObject g = first("goods", x -> str(x, "itemNo").equals(itemNo));
		return g != null && ("," + str(g, "picUrl").replace("-1.", "-0.") + ",").contains("," + name + ",");
	}

	// ---------------------------------------------------------------- helpers

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private JsonObject first(String table, Predicate<JsonObject> test) {
		for (JsonElement e : db.getAsJsonArray(table)) {
			if (test.test(e.getAsJsonObject())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The matching rows of a table, as copies without the server's own "_" keys. */
	private JsonArray filter(String table, Predicate<JsonObject> test) {
		JsonArray out = new JsonArray();
		for (JsonElement e : db.getAsJsonArray(table)) {
			if (test.test(e.getAsJsonObject())) {
				JsonObject copy = e.getAsJsonObject().deepCopy();
				copy.keySet().removeIf(k -> k.startsWith("_"));
				out.add(copy);
			}
		}
		return out;
	}
}
