/*
 * Holds process-wide mutable state: server addresses, every endpoint URL, the logged-in user,
 * store and settings, and the cart collections. setUrl must run before any endpoint field is read,
 * since each one stays null until then. The cart lists and maps start empty and are shared by all
 * code in the process. For example, checkgoods.get(0).get(3) is the checked item at position 3 of
 * group 0.
 */
package com.bradavia.yh.utils;

import android.util.SparseArray;

import com.bradavia.yh.entity.Admin;
import com.bradavia.yh.entity.Branch;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.entity.Supcust;
import com.bradavia.yh.entity.SystemSeting;
import com.bradavia.yh.entity.YhBranch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局常量：服务器地址、接口地址、登录信息和购物车
 */
public class Constant {

	/** http://host:port/app/app! */
	public static String appBaseUrl;
	/** http://host:port */
	public static String baseUrl;

	/** 1：启动页跳到登录页 */
	public static int toActivity = 0;
	/** 美洽初始化状态，1为成功 */
	public static int MEIQIASTATE = 0;
	/** 微信支付appid */
	public static String APP_ID;
	/** 最近一次保存的订单（saveOrder的返回） */
	public static String orderMes;

	/**
	 * These four are reachable directly and through the getters and setters below; both paths read
	 * and write the same static value.
	 */
	public static Admin admin;
	public static Branch branch;
	public static YhBranch yhBranch;
	public static SystemSeting systemSeting;

	/** 购物车 */
	public static List<Goods> buyGoodss = new ArrayList<Goods>();
	/** 首单特价商品 */
	public static List<Goods> firstSpecialGoodses = new ArrayList<Goods>();
	/** 库存：商品编码 -> 库存 */
	public static Map<String, String> gss = new HashMap<String, String>();
	/** 购物车每组勾选的商品：组 -> (位置 -> 商品) */
	public static SparseArray<SparseArray<Goods>> checkgoods = new SparseArray<SparseArray<Goods>>();
	/** 购物车里的直配供应商 */
	public static List<Supcust> buySup = new ArrayList<Supcust>();
	/** 供应商起送金额：供应商编码 -> 金额 */
	public static Map<String, Double> supllyMinDeliveryMomey = new HashMap<String, Double>();

	/**
	 * Each endpoint field below is null until setUrl runs, and after that it is the base URL
	 * followed by the action name and ".action".
	 */
	public static String userLogin;
	public static String searchItemCls;
	public static String getCommonSetting;
	public static String getVersion;
	public static String itemSearch;
	public static String searchMasterOrder;
	public static String customerOrder;
	public static String register;
	public static String modifyPassword;
	/** 找回密码：发送验证码短信 */
	public static String sendCode;
	public static String searchPromotion;
	public static String searchPromotionBranchNo;
	public static String getAvailableStock;
	public static String validateStock;
	public static String wxStateOn;
	public static String wxStateOff;
	public static String goSettlement;
	public static String getOrderMeetingCoupons;
	public static String searchAccount;
	public static String getBranchInfo;
	public static String searchSupplyCoupons;
	public static String verifySupplyCoupons;
	public static String saveOrder;
	public static String getWxPayShopParameters;
	public static String getZfbPayParameters;
	public static String yeepay;
	public static String findNotice;
	public static String modifyNotice;
	public static String getAccountFlow;
	public static String searchSupcust;
	public static String searchReturnOrder;
	public static String findSalesManInfo;
	public static String searchWxItemCls;
	public static String searchWxItemByCls;
	public static String wxItemOnsale;
	public static String wxItemOffsale;

	/**
	 * 根据服务器地址设置所有接口地址
	 */
	public static void setUrl(String url) {
		// setUrl fills appBaseUrl but never baseUrl, which keeps whatever value was assigned
		// directly.
		appBaseUrl = url;
		// Example: with url "base!" this becomes "base!userLogin.action", so the url must already
		// end in its separator.
		userLogin = url + "userLogin.action";
		searchItemCls = url + "searchItemCls.action";
		getCommonSetting = url + "getCommonSetting.action";
		getVersion = url + "getVersion.action";
		itemSearch = url + "itemSearch.action";
		searchMasterOrder = url + "searchMasterOrder.action";
		customerOrder = url + "customerOrder.action";
		register = url + "register.action";
		modifyPassword = url + "modifyPassword.action";
		sendCode = url + "sendCode.action";
		searchPromotion = url + "searchPromotion.action";
		searchPromotionBranchNo = url + "searchPromotionBranchNo.action";
		getAvailableStock = url + "getAvailableStock.action";
		validateStock = url + "validateStock.action";
		wxStateOn = url + "wxStateOn.action";
		wxStateOff = url + "wxStateOff.action";
		goSettlement = url + "goSettlement.action";
		getOrderMeetingCoupons = url + "getOrderMeetingCoupons.action";
		searchAccount = url + "searchAccount.action";
		getBranchInfo = url + "getBranchInfo.action";
		searchSupplyCoupons = url + "searchSupplyCoupons.action";
		verifySupplyCoupons = url + "verifySupplyCoupons.action";
		saveOrder = url + "saveOrder.action";
		getWxPayShopParameters = url + "getWxPayShopParameters.action";
		getZfbPayParameters = url + "getZfbPayParameters.action";
		yeepay = url + "yeepay.action";
		findNotice = url + "findNotice.action";
		modifyNotice = url + "modifyNotice.action";
		getAccountFlow = url + "getAccountFlow.action";
		searchSupcust = url + "searchSupcust.action";
		searchReturnOrder = url + "searchReturnOrder.action";
		findSalesManInfo = url + "findSalesManInfo.action";
		searchWxItemCls = url + "searchWxItemCls.action";
		searchWxItemByCls = url + "searchWxItemByCls.action";
		wxItemOnsale = url + "wxItemOnsale.action";
		// This is the last of 36 endpoints; adding one means declaring a field above and assigning
		// it in this method.
		wxItemOffsale = url + "wxItemOffsale.action";
	}

	/**
	 * Returns the field as it is, so the result is null until baseUrl has been assigned.
	 */
	public static String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * Null until setAdmin or a direct assignment stores a user.
	 */
	public static Admin getAdmin() {
		return admin;
	}

	/**
	 * Replaces the shared user for all callers at once; passing null clears it.
	 */
	public static void setAdmin(Admin admin) {
		Constant.admin = admin;
	}

	public static Branch getBranch() {
		return branch;
	}

	/**
	 * Replacing the store changes what every later getBranch call returns.
	 */
	public static void setBranch(Branch branch) {
		Constant.branch = branch;
	}

	public static YhBranch getYhBranch() {
		return yhBranch;
	}

	public static void setYhBranch(YhBranch yhBranch) {
		Constant.yhBranch = yhBranch;
	}

	public static SystemSeting getSystemSeting() {
		return systemSeting;
	}

	public static void setSystemSeting(SystemSeting systemSeting) {
		Constant.systemSeting = systemSeting;
	}
}
