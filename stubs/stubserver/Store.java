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
				p.addProperty("giftUnit", str(goodsRow(str(pr, "giftNo")), "unit"));
				p.addProperty("giftName", str(goodsRow(str(pr, "giftNo")), "itemName"));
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
	 * has not taken is recorded first, and the shop then holds it as an unused coupon.
	 */
	JsonArray couponOffers(String centre, String branchNo, String take, String now) {
		JsonArray data = new JsonArray();
		for (JsonElement e : db.getAsJsonArray("couponOffers")) {
			JsonObject c = e.getAsJsonObject();
			if (!str(c, "_centre").equals(centre) || str(c, "startDate").compareTo(now) > 0 || str(c, "endDate").compareTo(now) < 0) {
				continue;
			}
			JsonArray takenBy = c.getAsJsonArray("_takenBy");
			JsonObject copy = c.deepCopy();
			copy.keySet().removeIf(k -> k.startsWith("_"));
			if (str(c, "couponsNo").equals(take) && !takenBy.contains(new JsonPrimitive(branchNo))) {
				takenBy.add(branchNo);
				JsonObject coupon = copy.deepCopy();
				coupon.addProperty("_branchNo", branchNo);
				coupon.addProperty("status", "2");
				db.getAsJsonArray("coupons").add(coupon);
			}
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

	// ---------------------------------------------------------------- cart and checkout

	private static boolean running(JsonObject pr, String now) {
		return str(pr, "startDate").compareTo(now) <= 0 && str(pr, "endDate").compareTo(now) >= 0;
	}

	private JsonObject goodsRow(String itemNo) {
		return first("goods", g -> str(g, "itemNo").equals(itemNo));
	}

	/** Whether the goods has a single-item special (SD) running. */
	private static boolean special(JsonObject g, String now) {
		return g != null && str(g, "promotionSheetNo").startsWith("SD") && running(g, now);
	}

	/** The shop's stored-value account. */
	JsonObject account(String branchNo) {
		return db.getAsJsonObject("accounts").getAsJsonObject(branchNo);
	}

	/** The shop's coupons; an unused one past its end date is reported expired ("0"). */
	JsonArray coupons(String branchNo) {
		JsonArray data = filter("coupons", c -> str(c, "_branchNo").equals(branchNo));
		for (JsonElement e : data) {
			if ("2".equals(str(e.getAsJsonObject(), "status")) && str(day(e.getAsJsonObject()), "endDate").compareTo(StubServer.now()) < 0) {
				e.getAsJsonObject().addProperty("status", "0");
			}
		}
		return data;
	}

	/** A coupon's validity with whole days (dates without a time run from 00:00:00 to 23:59:59). */
	private static JsonObject day(JsonObject c) {
		JsonObject d = new JsonObject();
		d.addProperty("startDate", str(c, "startDate").length() == 10 ? str(c, "startDate") + " 00:00:00" : str(c, "startDate"));
		d.addProperty("endDate", str(c, "endDate").length() == 10 ? str(c, "endDate") + " 23:59:59" : str(c, "endDate"));
		return d;
	}

	/** The shop's exchange vouchers that still hold goods, with the goods' name, size and price. */
	JsonArray vouchers(String branchNo) {
		JsonArray data = filter("vouchers", v -> str(v, "_branchNo").equals(branchNo) && v.get("couponsQnty").getAsInt() > 0);
		for (JsonElement e : data) {
			goodsOf(e.getAsJsonObject());
		}
		return data;
	}

	/** The goods the shop's orders took with exchange vouchers: goods, buyQty, the order's sheetNo and createDate. */
	JsonArray exchangedGoods(String branchNo) {
		JsonArray data = new JsonArray();
		for (JsonElement e : db.getAsJsonArray("masters")) {
			JsonObject m = e.getAsJsonObject();
			if (str(m, "dbranchNo").equals(branchNo) && m.has("_meeting")) {
				for (JsonElement l : m.getAsJsonArray("_meeting")) {
					JsonObject g = new JsonObject();
					g.add("itemNo", l.getAsJsonObject().get("itemNo"));
					g.addProperty("buyQty", (int) Double.parseDouble(str(l.getAsJsonObject(), "qty")));
					g.add("sheetNo", m.get("orderNo"));
					g.add("createDate", m.get("createDate"));
					data.add(goodsOf(g));
				}
			}
		}
		return data;
	}

	/** Adds the name, size and price of its goods (itemNo) to a row. */
	private JsonObject goodsOf(JsonObject row) {
		JsonObject g = goodsRow(str(row, "itemNo"));
		row.addProperty("itemName", str(g, "itemName"));
		row.addProperty("itemSize", str(g, "itemSize"));
		row.add("price", g == null ? new JsonPrimitive(0) : g.get("price"));
		return row;
	}

	/** The shop's stored-value flows, newest first, 20 a page from pageNo (0-based). */
	JsonArray accountFlows(String branchNo, int pageNo) {
		JsonArray all = filter("accountFlows", f -> str(f, "_branchNo").equals(branchNo));
		all.asList().sort((a, b) -> str(b.getAsJsonObject(), "createDate").compareTo(str(a.getAsJsonObject(), "createDate")));
		JsonArray page = new JsonArray();
		for (int i = pageNo * 20; i < all.size() && i < (pageNo + 1) * 20; i++) {
			page.add(all.get(i));
		}
		return page;
	}

	/** Checks a typed coupon code: a valid one handed out to nobody yet becomes the shop's. Null if usable, else why not. */
	String verifySupplyCoupon(String branchNo, String couponsNo, String now) {
		JsonObject c = first("coupons", x -> str(x, "couponsNo").equals(couponsNo));
		if (c == null || !(str(c, "_branchNo").isEmpty() || str(c, "_branchNo").equals(branchNo))) {
			return "优惠券不存在";
		}
		if (!"2".equals(str(c, "status"))) {
			return "优惠券已使用";
		}
		if (!running(day(c), now)) {
			return "优惠券不在有效期内";
		}
		c.addProperty("_branchNo", branchNo);
		return null;
	}

	/** Sets the state of the shop's notices named in the comma list; how many there were. */
	int setNoticeState(String branchNo, String noticeNos, String state) {
		int n = 0;
		for (String no : noticeNos.split(",")) {
			JsonObject notice = first("notices", x -> str(x, "_branchNo").equals(branchNo) && str(x, "noticeNo").equals(no.trim()));
			if (notice != null) {
				notice.addProperty("state", state);
				n++;
			}
		}
		return n;
	}

	/** Stock per asked item: [{"itemNo","yhQty"}] in, [{"itemNo","qty"}] out. */
	JsonArray stockOf(JsonArray asked) {
		JsonArray data = new JsonArray();
		for (JsonElement e : asked) {
			String itemNo = str(e.getAsJsonObject(), "itemNo");
			JsonObject g = goodsRow(itemNo);
			JsonObject s = new JsonObject();
			s.addProperty("itemNo", itemNo);
			s.addProperty("qty", g == null || !g.has("_stock") ? 0 : g.get("_stock").getAsDouble());
			data.add(s);
		}
		return data;
	}

	/** What the shop ordered of the item today (cancelled orders aside). */
	private int boughtToday(String shop, String itemNo, String today) {
		int qty = 0;
		for (JsonElement e : db.getAsJsonArray("masters")) {
			JsonObject m = e.getAsJsonObject();
			if (str(m, "dbranchNo").equals(shop) && str(m, "createDate").startsWith(today) && !"4".equals(str(m, "orderState"))
					&& m.has("_lines")) {
				for (JsonElement l : m.getAsJsonArray("_lines")) {
					qty += str(l.getAsJsonObject(), "itemNo").equals(itemNo) ? l.getAsJsonObject().get("qty").getAsInt() : 0;
				}
			}
		}
		return qty;
	}

	/**
	 * searchPromotion for a cart ("4": today's limits of the specials, "size" = bought today) or for an
	 * order (no type: the running specials and the buy-gifts the quantities reach).
	 */
	JsonObject orderPromotions(String centre, String shop, JsonArray lines, boolean limits, String now) {
		JsonArray sd = new JsonArray();
		JsonArray bg = new JsonArray();
		for (JsonElement e : lines) {
			JsonObject line = e.getAsJsonObject();
			String itemNo = str(line, "itemNo");
			JsonObject g = goodsRow(itemNo);
			if (special(g, now) && str(g, "_centre").equals(centre)) {
				JsonObject s = new JsonObject();
				s.addProperty("itemNo", itemNo);
				s.addProperty("limitedQty", g.get("limitedQty").getAsInt() + ".0");
				if (limits) {
					s.addProperty("size", boughtToday(shop, itemNo, now.substring(0, 10)) + ".0");
				} else {
					s.addProperty("promotionSheetNo", str(g, "promotionSheetNo"));
				}
				sd.add(s);
			}
			int qty = (int) Double.parseDouble(str(line, "qty"));
			for (JsonElement p : db.getAsJsonArray("promotions")) {
				JsonObject pr = p.getAsJsonObject();
				if (!limits && "BG".equals(str(pr, "kind")) && str(pr, "branchNo").equals(centre) && running(pr, now)
						&& str(pr, "itemNo").equals(itemNo) && qty >= pr.get("buyQty").getAsInt()) {
					JsonObject gift = new JsonObject();
					gift.addProperty("giftNo", str(pr, "giftNo"));
					gift.addProperty("itemName", str(goodsRow(str(pr, "giftNo")), "itemName"));
					gift.addProperty("giftQty", qty / pr.get("buyQty").getAsInt() * pr.get("giftQty").getAsInt() + "");
					JsonObject b = new JsonObject();
					b.addProperty("promotionSheetNo", str(pr, "sheetNo"));
					b.addProperty("itemNo", itemNo);
					b.addProperty("qty", pr.get("buyQty").getAsInt() + "");
					b.add("gift", gift);
					bg.add(b);
				}
			}
		}
		JsonObject data = new JsonObject();
		if (sd.size() > 0) {
			data.add("SD", sd);
		}
		if (bg.size() > 0) {
			data.add("BG", bg);
		}
		return data;
	}

	/** The centre's full-reduction rule for the amount: the largest it reaches, else the smallest; null if none. */
	JsonObject fullReduction(String centre, double amount, String now) {
		JsonObject best = null;
		for (JsonElement e : db.getAsJsonArray("settlements")) {
			JsonObject r = e.getAsJsonObject();
			if (!"MJ".equals(str(r, "kind")) || !str(r, "branchNo").equals(centre) || !running(r, now)) {
				continue;
			}
			double need = r.get("realAmt").getAsDouble();
			double bestNeed = best == null ? 0 : best.get("realAmt").getAsDouble();
			boolean reached = need <= amount, bestReached = best != null && bestNeed <= amount;
			if (best == null || (reached && (!bestReached || need > bestNeed)) || (!reached && !bestReached && need < bestNeed)) {
				best = r;
			}
		}
		return best;
	}

	/** Gifts that an order amount earns at settlement: [{"itemNo","giftQty","promotionSheetNo"}]. */
	JsonArray settlementGifts(String centre, double amount, String now) {
		JsonArray gifts = new JsonArray();
		for (JsonElement e : db.getAsJsonArray("settlements")) {
			JsonObject r = e.getAsJsonObject();
			if ("MZ".equals(str(r, "kind")) && str(r, "branchNo").equals(centre) && running(r, now)
					&& r.get("realAmt").getAsDouble() <= amount) {
				JsonObject g = new JsonObject();
				g.addProperty("itemNo", str(r, "itemNo"));
				g.add("giftQty", r.get("giftQty"));
				g.addProperty("promotionSheetNo", str(r, "sheetNo"));
				gifts.add(g);
			}
		}
		return gifts;
	}

	/** The shop's (null: any shop's) order of that number, the stored row. */
	JsonObject order(String shop, String orderNo) {
		return first("masters", m -> (shop == null || str(m, "dbranchNo").equals(shop)) && str(m, "orderNo").equals(orderNo));
	}

	/**
	 * saveOrder: checks prices, stock, coupon, vouchers, amounts and balance, then stores the order
	 * (searchMasterOrder lists it), takes the stock, spends coupon, vouchers and stored value.
	 */
	JsonObject saveOrder(JsonObject branch, Map<String, String> p, String now) {
		String shop = str(branch, "branchNo");
		String centre = str(branch, "defaultYHBranchInfo");
		boolean yh = "YH".equals(p.get("transNo"));
		JsonArray lines = JsonParser.parseString(p.get("data")).getAsJsonArray();
		String meetingText = p.get("orderMeetingData");
		JsonArray meeting = meetingText == null || meetingText.isEmpty() ? new JsonArray()
				: JsonParser.parseString(meetingText).getAsJsonArray();
		Map<String, Integer> taken = new HashMap<>();
		double should = 0;
		int itemQty = 0;
		for (JsonElement e : lines) {
			JsonObject line = e.getAsJsonObject();
			JsonObject g = goodsRow(str(line, "itemNo"));
			if (g == null) {
				return StubServer.fail("2", "订单提交失败,商品" + str(line, "itemNo") + "不存在");
			}
			int qty = (int) Double.parseDouble(str(line, "qty"));
			double price = line.get("price").getAsDouble();
			if (!"1".equals(str(line, "isGift"))) {
				if (Math.abs(price - unitPrice(g, line, shop, yh, now)) > 0.005) {
					return StubServer.fail("2", "订单提交失败," + str(g, "itemName") + "价格已变化");
				}
				should += qty * price;
			}
			itemQty += qty;
			taken.merge(str(g, "itemNo"), qty, Integer::sum);
		}
		for (JsonElement e : meeting) {
			JsonObject line = e.getAsJsonObject();
			JsonObject v = first("vouchers", x -> str(x, "_branchNo").equals(shop) && str(x, "flowNo").equals(str(line, "flowNo")));
			int qty = (int) Double.parseDouble(str(line, "qty"));
			if (v == null || v.get("couponsQnty").getAsInt() < qty) {
				return StubServer.fail("1", "订单提交失败,兑换券数量不足");
			}
			itemQty += qty;
			taken.merge(str(line, "itemNo"), qty, Integer::sum);
		}
		for (Map.Entry<String, Integer> t : taken.entrySet()) {
			JsonObject g = goodsRow(t.getKey());
			if (g.has("_stock") && g.get("_stock").getAsInt() < t.getValue()) {
				return StubServer.fail("4", str(g, "itemName") + " 库存不足，当前库存 " + g.get("_stock").getAsInt());
			}
		}
		should = round(should);
		double couponAmt = 0;
		JsonObject coupon = null;
		if (p.get("couponsNo") != null) {
			coupon = first("coupons", c -> str(c, "_branchNo").equals(shop) && str(c, "couponsNo").equals(p.get("couponsNo")));
			if (coupon == null || !"2".equals(str(coupon, "status"))) {
				return StubServer.fail("5", "订单提交失败,此优惠券已经使用");
			}
			if (coupon.get("limitAmt").getAsDouble() > should) {
				return StubServer.fail("1", "订单提交失败,未满足优惠券使用条件");
			}
			couponAmt = coupon.get("subAmt").getAsDouble();
		}
		double mjAmt = 0;
		JsonObject mj = p.get("mjSheetNo") == null ? null
				: first("settlements", r -> str(r, "sheetNo").equals(p.get("mjSheetNo")) && running(r, now));
		if (mj != null && should >= mj.get("realAmt").getAsDouble()) {
			mjAmt = mj.get("subMoney").getAsDouble();
		}
		double real = round(should - couponAmt - mjAmt);
		if (Math.abs(real - Double.parseDouble(p.get("realPayAmt"))) > 0.005) {
			return StubServer.fail("2", "订单提交失败,订单金额验证出错");
		}
		String payWay = p.get("payWay");
		JsonObject account = account(shop);
		double balance = account.get("availableCzAmt").getAsDouble();
		double cz = "2".equals(payWay) ? real : "4".equals(payWay) ? Double.parseDouble(p.get("czPayAmt")) : 0;
		if (cz > balance + 0.005 || cz > real) {
			return StubServer.fail("1", "账户余额不足");
		}
		boolean online = p.get("onlinePayway") != null;
		double rest = round(real - cz);

		account.addProperty("availableCzAmt", round(balance - cz));
		for (Map.Entry<String, Integer> t : taken.entrySet()) {
			JsonObject g = goodsRow(t.getKey());
			if (g.has("_stock")) {
				g.addProperty("_stock", g.get("_stock").getAsInt() - t.getValue());
			}
		}
		if (coupon != null) {
			coupon.addProperty("status", "3");
			coupon.addProperty("useDate", now);
		}
		for (JsonElement e : meeting) {
			JsonObject line = e.getAsJsonObject();
			JsonObject v = first("vouchers", x -> str(x, "_branchNo").equals(shop) && str(x, "flowNo").equals(str(line, "flowNo")));
			v.addProperty("couponsQnty", v.get("couponsQnty").getAsInt() - (int) Double.parseDouble(str(line, "qty")));
		}
		for (JsonElement e : lines) {
			String fs = str(e.getAsJsonObject(), "fsPromotionSheetNo");
			JsonObject pr = fs.isEmpty() ? null : first("promotions", x -> str(x, "sheetNo").equals(fs));
			if (pr != null) {
				pr.getAsJsonArray("usedBy").add(shop);
			}
		}

		JsonObject sup = yh ? centre(centre) : first("suppliers", s -> str(s, "supcustNo").equals(p.get("supcustNo")));
		JsonObject m = new JsonObject();
		m.addProperty("orderNo", p.get("transNo") + now.replaceAll("[^0-9]", "").substring(0, 8)
				+ String.format("%04d", db.getAsJsonArray("masters").size() + 1));
		m.addProperty("transNo", p.get("transNo"));
		m.addProperty("branchNo", yh ? centre : p.get("supcustNo"));
		m.addProperty("dbranchNo", shop);
		m.addProperty("supcustNo", yh ? centre : p.get("supcustNo"));
		m.addProperty("supcustName", str(sup, yh ? "branchName" : "supcustName"));
		m.addProperty("supTel", str(sup, yh ? "branchTel" : "supTel"));
		m.addProperty("yhBranchName", str(branch, "branchName"));
		m.addProperty("yhBranchAddress", str(branch, "address"));
		m.addProperty("branchTel", str(branch, "branchTel"));
		m.addProperty("createDate", now);
		m.addProperty("modifyDate", now);
		m.addProperty("orderState", "1");
		m.addProperty("sheetSource", "app");
		m.addProperty("orderMan", str(branch, "branchMan"));
		m.addProperty("approveFlag", "0");
		m.addProperty("acctFlag", "2".equals(payWay) ? "1" : "0");
		m.addProperty("memo", p.getOrDefault("memo", ""));
		m.addProperty("payWay", payWay);
		m.addProperty("onlinePayway", p.getOrDefault("onlinePayway", ""));
		m.addProperty("itemQty", itemQty);
		m.addProperty("sheetAmt", should);
		m.addProperty("discountAmt", round(couponAmt + mjAmt));
		m.addProperty("couponsAmt", couponAmt);
		m.addProperty("onlinePayAmt", online ? rest : 0);
		m.addProperty("czPayAmt", cz);
		m.addProperty("codPayAmt", online ? 0 : rest);
		m.addProperty("realPayAmt", real);
		m.add("_lines", lines);
		m.add("_meeting", meeting);
		JsonArray details = new JsonArray();
		for (JsonArray placed : new JsonArray[] { lines, meeting }) {
			for (JsonElement e : placed) {
				JsonObject line = e.getAsJsonObject();
				JsonObject g = goodsRow(str(line, "itemNo"));
				JsonObject d = new JsonObject();
				d.addProperty("itemNo", str(g, "itemNo"));
				d.addProperty("itemName", str(g, "itemName"));
				d.addProperty("itemSize", str(g, "itemSize"));
				d.addProperty("itemUnit", str(g, "unit"));
				d.add("price", line.get("price"));
				d.addProperty("qty", (int) Double.parseDouble(str(line, "qty")));
				d.addProperty("arriveCount", 0);
				details.add(d);
			}
		}
		m.add("details", details);
		db.getAsJsonArray("masters").add(m);
		if (cz > 0) {
			db.getAsJsonArray("accountFlows").add(flow(shop, str(m, "orderNo"), -cz, now));
		}

		JsonObject reply = m.deepCopy();
		reply.remove("_lines");
		reply.remove("_meeting");
		reply.addProperty("sheetNo", str(m, "orderNo"));
		JsonObject r = StubServer.ok(reply);
		r.addProperty("message", "订单提交成功");
		return r;
	}

	/** The unit price the order may ask: first-order special, running SD special, else the goods' price. */
	private double unitPrice(JsonObject g, JsonObject line, String shop, boolean yh, String now) {
		String fs = str(line, "fsPromotionSheetNo");
		if (yh && !fs.isEmpty()) {
			JsonObject pr = first("promotions", x -> str(x, "sheetNo").equals(fs) && str(x, "itemNo").equals(str(g, "itemNo")));
			if (pr != null && running(pr, now) && !pr.getAsJsonArray("usedBy").contains(new JsonPrimitive(shop))) {
				return pr.get("price").getAsDouble();
			}
		} else if (yh && str(line, "promotionSheetNo").startsWith("SD") && special(g, now)) {
			return g.get("promotionPrice").getAsDouble();
		}
		return g.get("price").getAsDouble();
	}

	private static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}

	/** A stored-value flow: an order paid from the balance. */
	private static JsonObject flow(String shop, String sheetNo, double amount, String now) {
		JsonObject f = new JsonObject();
		f.addProperty("_branchNo", shop);
		f.addProperty("sheetNo", sheetNo);
		f.addProperty("memo", "订单支付");
		f.addProperty("busiAmt", amount);
		f.addProperty("busiFrozenAmt", 0.0);
		f.addProperty("createDate", now);
		return f;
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
