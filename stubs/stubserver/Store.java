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
				&& (modifyDate == null || modifyDate.isEmpty() || str(g, "modifyDate").compareTo(modifyDate) > 0));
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

	/** The direct-supply suppliers of a centre, all or of one supplier class, in Supcust keys. */
	JsonArray suppliers(String centre, String supcustCls) {
		JsonArray data = filter("suppliers", s -> str(s, "_centre").equals(centre)
				&& (supcustCls == null || supcustCls.isEmpty() || str(s, "supcustCls").equals(supcustCls)));
		for (JsonElement e : data) {
			e.getAsJsonObject().remove("supcustCls");
		}
		return data;
	}

	/**
	 * The centre's running promotions of one goods (not the first-order specials), in the keys the
	 * goods detail reads: promotionType "0" buy-and-get (BG), "2" buy-and-get of another goods
	 * (BF), "1" special price (SD).
	 */
	JsonArray goodsPromotions(String centre, String itemNo, String now) {
		JsonArray data = new JsonArray();
		for (JsonElement e : db.getAsJsonArray("promotions")) {
			JsonObject pr = e.getAsJsonObject();
			String kind = str(pr, "kind");
			if (!"FS".equals(kind) && str(pr, "branchNo").equals(centre) && str(pr, "itemNo").equals(itemNo)
					&& str(pr, "startDate").compareTo(now) <= 0 && str(pr, "endDate").compareTo(now) >= 0) {
				JsonObject p = new JsonObject();
				p.addProperty("promotionType", "BG".equals(kind) ? "0" : "BF".equals(kind) ? "2" : "1");
				p.addProperty("comFlag", str(pr, "comFlag"));
				p.add("buyQty", pr.get("buyQty"));
				p.add("giftQty", pr.get("giftQty"));
				p.add("giftUnit", pr.get("giftUnit"));
				p.add("giftName", pr.get("giftName"));
				data.add(p);
			}
		}
		return data;
	}

	JsonObject oneGoods(String itemNo) {
		return first("goods", g -> str(g, "itemNo").equals(itemNo));
	}

	/** The centre's published goods with a running buy-and-get or special-price promotion. */
	JsonArray promotedGoods(String centre, String now) {
		return filter("goods", g -> str(g, "_centre").equals(centre) && "0".equals(str(g, "pubStatus"))
				&& !str(g, "promotionSheetNo").isEmpty()
				&& str(g, "startDate").compareTo(now) <= 0 && str(g, "endDate").compareTo(now) >= 0);
	}

	/**
	 * The centre's running coupon offers, each with "taken" for this shop; a take of one the shop
	 * has not taken is recorded first.
	 */
	JsonArray couponOffers(String centre, String branchNo, String take, String now) {
		JsonArray data = new JsonArray();
		for (JsonElement e : db.getAsJsonArray("couponOffers")) {
			JsonObject c = e.getAsJsonObject();
			if (!str(c, "_centre").equals(centre) || str(c, "startDate").compareTo(now) > 0 || str(c, "endDate").compareTo(now) < 0) {
				continue;
			}
			JsonArray takenBy = c.getAsJsonArray("_takenBy");
			if (str(c, "couponsNo").equals(take) && !takenBy.contains(new JsonPrimitive(branchNo))) {
				takenBy.add(branchNo);
			}
			JsonObject copy = c.deepCopy();
			copy.keySet().removeIf(k -> k.startsWith("_"));
			copy.addProperty("taken", takenBy.contains(new JsonPrimitive(branchNo)));
			data.add(copy);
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

	// ---------------------------------------------------------------- orders and shop tools

	/** The salesman who looks after the shop of that branch number, or null. */
	JsonObject salesman(String branchNo) {
		JsonObject shop = first("shops", s -> str(s.getAsJsonObject("branch"), "branchNo").equals(branchNo));
		return shop == null ? null : first("salesmen", m -> str(m, "salesmanNo").equals(str(shop, "salesmanNo")));
	}

	/** The shop's notices that were not deleted (state "2"). */
	JsonArray notices(String branchNo) {
		return filter("notices", n -> str(n, "_branchNo").equals(branchNo) && !"2".equals(str(n, "state")));
	}

	/** The shop's return orders at that centre, as {"master":{..},"details":[..]}. */
	JsonArray returnOrders(String branchNo, String centre) {
		return filter("returnOrders", r -> str(r, "_branchNo").equals(branchNo) && str(r, "_centre").equals(centre));
	}

	/** The centre's published goods in the shop's WeChat shop; status "1" = on shelf, "0" = not. */
	private JsonArray wxGoods(String branchNo, String host) {
		JsonObject branch = branch(branchNo);
		JsonArray shelf = db.getAsJsonObject("wxShelves").getAsJsonArray(branchNo);
		JsonArray out = new JsonArray();
		for (JsonElement e : db.getAsJsonArray("goods")) {
			JsonObject g = e.getAsJsonObject();
			if (branch != null && str(g, "_centre").equals(str(branch, "defaultYHBranchInfo")) && "0".equals(str(g, "pubStatus"))) {
				JsonObject w = new JsonObject();
				w.addProperty("itemNo", str(g, "itemNo"));
				w.addProperty("itemName", str(g, "itemName"));
				w.addProperty("itemClsno", str(g, "itemClsno"));
				w.addProperty("imageUrl", "http://" + host + "/upload/images/bdItemInfo/" + str(g, "itemNo") + "/" + str(g, "picUrl").split(",")[0]);
				w.add("salePrice", g.get("salePrice"));
				w.addProperty("status", shelf != null && shelf.contains(g.get("itemNo")) ? "1" : "0");
				out.add(w);
			}
		}
		return out;
	}

	/** The categories of the shop's WeChat goods with their on and off shelf counts. */
	JsonArray wxClasses(String branchNo, String host) {
		JsonArray data = new JsonArray();
		for (JsonElement c : filter("categories", k -> str(k, "clsNo").length() > 2)) {
			JsonObject cls = c.getAsJsonObject();
			int on = 0, off = 0;
			for (JsonElement g : wxGoods(branchNo, host)) {
				if (str(g.getAsJsonObject(), "itemClsno").equals(str(cls, "clsNo"))) {
					if ("1".equals(str(g.getAsJsonObject(), "status"))) {
						on++;
					} else {
						off++;
					}
				}
			}
			if (on + off > 0) {
				cls.addProperty("onsale", on);
				cls.addProperty("unsale", off);
				data.add(cls);
			}
		}
		return data;
	}

	JsonArray wxGoodsOfClass(String branchNo, String itemCls, String host) {
		JsonArray data = new JsonArray();
		for (JsonElement g : wxGoods(branchNo, host)) {
			if (str(g.getAsJsonObject(), "itemClsno").equals(itemCls)) {
				data.add(g);
			}
		}
		return data;
	}

	/** Puts the goods (comma-separated numbers) on or off the shop's shelf; false if one is not its goods. */
	boolean wxShelf(String branchNo, String itemNos, boolean on, String host) {
		JsonArray goods = wxGoods(branchNo, host);
		JsonArray shelf = db.getAsJsonObject("wxShelves").getAsJsonArray(branchNo);
		if (shelf == null || itemNos == null || itemNos.isEmpty()) {
			return false;
		}
		for (String no : itemNos.split(",")) {
			boolean known = false;
			for (JsonElement g : goods) {
				known |= str(g.getAsJsonObject(), "itemNo").equals(no);
			}
			if (!known) {
				return false;
			}
		}
		for (String no : itemNos.split(",")) {
			shelf.remove(new JsonPrimitive(no));
			if (on) {
				shelf.add(no);
			}
		}
		return true;
	}

	/** The shop's cashier bills by state: waitSettle, checking, checked, settled. */
	JsonObject bills(String branchNo) {
		JsonObject out = new JsonObject();
		for (String state : new String[] { "waitSettle", "checking", "checked", "settled" }) {
			out.add(state, filter("bills", b -> str(b, "_branchNo").equals(branchNo) && str(b, "_state").equals(state)));
		}
		return out;
	}

	/** Reconciles an unchecked bill of that number and cashier; false if there is none. */
	boolean checkBill(String sheetNo, String operId) {
		JsonObject bill = first("bills", b -> str(b, "sheetNo").equals(sheetNo) && str(b, "operId").equals(operId)
				&& "checking".equals(str(b, "_state")));
		if (bill == null) {
			return false;
		}
		bill.addProperty("_state", "checked");
		return true;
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
