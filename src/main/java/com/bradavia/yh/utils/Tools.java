/*
 * Collects static helpers used across the app: toasts callable from any thread, logging, starting
 * activities, device and network queries, date formatting and parsing, rounding, string clean-up,
 * list height fixes and shopping-cart sums. Every price method goes through getUnitPrice, which
 * chooses the first-order promotional price, the single-item promotional price or the list price.
 * getTimestamp feeds its date-window check. countPriceSpare reads the selection held in
 * Constant.checkgoods, so it reflects whatever state other screens left there.
 */
package com.bradavia.yh.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavia.yh.R;
import com.bradavia.yh.entity.Goods;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 工具类
 */
public class Tools {

	/**
	 * Holds the last toast shown by showNewToast; it is only read and written inside runnables run
	 * on the main thread.
	 */
	private static Toast toast;

	/**
	 * 显示提示，新的提示替换正在显示的提示
	 */
	public static void showNewToast(final Context context, final String text) {
		runOnMain(new Runnable() {
			public void run() {
				if (toast != null) {
					toast.cancel();
				}
				// The application context is used, so a toast that outlives the calling activity
				// does not refer to it.
				toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	/**
	 * Unlike showNewToast, each call stacks a fresh toast without cancelling the previous one.
	 */
	public static void toast(final Context context, final String text) {
		runOnMain(new Runnable() {
			public void run() {
				Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 提示可能在子线程发出，在主线程显示 */
	private static void runOnMain(Runnable r) {
		// Comparing loopers detects the main thread. On it the runnable runs at once; from any
		// other thread it is queued to the main looper and runs later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void setOpenActivity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}

	/** 当前版本名 */
	public static String getAppVerson(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any lookup failure yields an empty string rather than an exception.
			return "";
		}
	}

	/** 屏幕分辨率 */
	public static Point getPoint(Context context) {
		Point p = new Point();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(p);
		return p;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and having no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int colorBlue(Context context) {
		return context.getResources().getColor(R.color.blue_text);
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String getDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
	}

	/** 今天 yyyy-MM-dd */
	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	public static String getDateTimeSSS(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date(time));
	}

	/**
	 * 日期文字转毫秒，可为 yyyy-MM-dd HH:mm:ss、yyyy-MM-dd HH:mm 或 yyyy-MM-dd；空或无法识别为0
	 */
	public static long getTimestamp(String date) {
		// Null and empty strings return 0 before any parsing is attempted.
		if (TextUtils.isEmpty(date)) {
			return 0;
		}
		// The longest pattern is tried first. DateFormat.parse ignores trailing text, so trying
		// yyyy-MM-dd first would accept a full timestamp and silently drop its time.
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String pattern : patterns) {
			try {
				// Text matching none of the patterns falls through the empty catches and returns
				// 0.
				return new SimpleDateFormat(pattern, Locale.CHINA).parse(date.trim()).getTime();
			} catch (ParseException e) {
			}
		}
		return 0;
	}

	/** 保留两位小数（四舍五入） */
	public static double getDouble2(double d) {
		// Going through Double.toString keeps the decimal the user sees, so 2.675 rounds to 2.68.
		// new BigDecimal(2.675) would hold the binary value just below it and give 2.67.
		return new BigDecimal(Double.toString(d)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static double getDouble(double d) {
		return getDouble2(d);
	}

	public static String getString(String s) {
		// The four-letter text null is treated like a null reference; both become an empty string.
		return s == null || "null".equals(s) ? "" : s.trim();
	}

	/** sub 在 s 中出现的次数 */
	public static int hit(String s, String sub) {
		int count = 0;
		// Each search resumes after the end of the previous match, so overlaps are not counted: aa
		// in aaaa counts 2.
		for (int i = s.indexOf(sub); i >= 0; i = s.indexOf(sub, i + sub.length())) {
			count++;
		}
		return count;
	}

	/** ListView 放在 ScrollView 中时按条目设置高度 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh from the adapter and measured with spec 0 (UNSPECIFIED) to
			// get its natural height.
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, hence count minus one: 3 rows of 50px with 2px dividers
		// give 154px.
		params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * 去掉没有编码的商品，编码重复的只留第一个
	 */
	public static List<Goods> filteGoods(List<Goods> goodses) {
		List<Goods> list = new ArrayList<Goods>();
		Set<String> itemNos = new HashSet<String>();
		for (Goods goods : goodses) {
			// Set.add returns false for a code already seen, so a later duplicate is skipped while
			// the first keeps its place. Null items and items with empty codes are dropped.
			if (goods != null && !TextUtils.isEmpty(goods.getItemNo()) && itemNos.add(goods.getItemNo())) {
				list.add(goods);
			}
		}
		return list;
	}

	/**
	 * 商品单价：首单特价，其次有效期内的单品特价(SD)，否则原价
	 */
	private static double getUnitPrice(Goods goods) {
		// The first-order promotion applies only while buyflag is 0, and it takes precedence over
		// the SD check.
		if (goods.getFsPromotionSheetNo() != null && "0".equals(goods.getBuyflag())) {
			return goods.getPromotionPrice();
		}
		long now = System.currentTimeMillis();
		// The SD window is inclusive at both ends. An unparseable start date gives 0, which counts
		// as already started. An unparseable end date also gives 0, which counts as already ended,
		// so the promotion is not applied.
		if (goods.getPromotionSheetNo() != null && goods.getPromotionSheetNo().startsWith("SD")
				&& now >= getTimestamp(goods.getStartDate()) && now <= getTimestamp(goods.getEndDate())) {
			return goods.getPromotionPrice();
		}
		return goods.getPrice();
	}

	/**
	 * 购物车合计：money 为金额，num 为件数（可为空）。type 4 计算全部商品，其他不计供应商直送(配送类型1)
	 */
	public static void countPrice(List<Goods> goodses, TextView money, TextView num, int type) {
		double price = 0;
		int count = 0;
		for (Goods goods : goodses) {
			// Items with delivery type 1 are skipped unless type is 4.
			if (type != 4 && "1".equals(goods.getDeliveryType())) {
				continue;
			}
			// Example: 3 units at 2.50 add 7.5 to price and 3 to count.
			price += goods.getBuyCount() * getUnitPrice(goods);
			count += goods.getBuyCount();
		}
		// Raw products are summed first and rounded to two places only once, here.
		money.setText("¥" + getDouble2(price));
		if (num != null) {
			num.setText(count + "");
		}
	}

	/**
	 * 购物车勾选商品的金额和种类数；location 为组，-1 为所有组
	 */
	public static void countPriceSpare(TextView money, TextView num, int location) {
		double price = 0;
		int count = 0;
		// Outer keys are groups and the inner values are the goods of each group; location -1
		// walks every group.
		for (int i = 0; i < Constant.checkgoods.size(); i++) {
			if (location != -1 && Constant.checkgoods.keyAt(i) != location) {
				continue;
			}
			SparseArray<Goods> group = Constant.checkgoods.valueAt(i);
			for (int j = 0; j < group.size(); j++) {
				Goods goods = group.valueAt(j);
				// Goods whose ischeck equals 1 are left out, as are goods with a count of zero or
				// less.
				if (goods.getIscheck() != 1 && goods.getBuyCount() > 0) {
					price += goods.getBuyCount() * getUnitPrice(goods);
					count += goods.getBuyCount();
				}
			}
		}
		money.setText("¥" + getDouble2(price));
		num.setText(count + "");
	}

	/** 单个商品小计 */
	public static void countSigleGoods(Goods goods, TextView countPrice) {
		countPrice.setText(String.format(Locale.CHINA, "%.2f", goods.getBuyCount() * getUnitPrice(goods)));
	}

	/** 确认订单的商品小计，已兑换的数量不计 */
	public static double countMoney(Goods goods) {
		// Units already exchanged are subtracted first, and a negative remainder counts as 0: buy
		// 5, exchanged 2, price 3 gives 9.0.
		int count = goods.getBuyCount() - goods.getAlreadyExchange();
		return getDouble2((count < 0 ? 0 : count) * getUnitPrice(goods));
	}
}
