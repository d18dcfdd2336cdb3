/*
 * Fills grid cells with goods from a Goods list (image, spec, storage label, purchase cap and
 * first-order price) and lets the user raise or lower each item's quantity. getView reuses cells
 * through a tagged Holder and calls setData. setData fills the views, rewrites each Goods' stock
 * and max quantity from the shared Constant.gss map, and wires the plus and minus clicks. Each
 * click runs JiaJian to change the count, then getbuyGoodses to sync the shared Constant.buyGoodss
 * cart, then setJianVi to refresh the row and the totals TextViews passed in by the host screen.
 */
package com.bradavia.yh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.ImageLoad;
import com.bradavia.yh.utils.JiaJian;
import com.bradavia.yh.utils.Tools;

import java.util.List;

public class Gv_Fso_Adapter extends BaseAdapter {
	private List<Goods> goodses;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Owned by the hosting screen; setJianVi rewrites them from the whole cart on every bind and
	 * every click.
	 */
	private TextView total_moneny;
	private TextView total_num;
	public Gv_Fso_Adapter(Context context,List<Goods> goodses,TextView total_moneny,TextView total_num) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.goodses = goodses;
		this.total_moneny = total_moneny;
		this.total_num = total_num;
	}

	public int getCount() {
		// A null list gives an empty grid, but getItem and getView index the list without a null
		// check.
		return goodses == null ? 0 : goodses.size()  ;
	}

	public Object getItem(int position) {
		return goodses.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View h, ViewGroup parent) {
		final  Goods goods = goodses.get(position);
		final Holder  holder;
		// The cell's child views are looked up once and cached in a Holder stored as the tag. A
		// recycled cell keeps the previous row's state, so setData must reset every visibility it
		// depends on.
		if(h ==null){
			holder = new Holder();
			h= inflater.inflate(R.layout.gv_fso, null);
			holder.iv_picture = (ImageView) h.findViewById(R.id.iv_picture);
			holder.tv_name = (TextView) h.findViewById(R.id.tv_name);
			holder.tv_supplySpec = (TextView) h.findViewById(R.id.tv_supplySpec);
			holder.tv_explain = (TextView) h.findViewById(R.id.tv_explain);
			holder.tv_stocktype=(TextView) h.findViewById(R.id.tv_stocktype);
			holder.tv_minSupplyQty = (TextView)h.findViewById(R.id.tv_minSupplyQty);
			holder.tv_maxSupplyQty = (TextView)h.findViewById(R.id.tv_maxSupplyQty);
			holder.tv_oldPrice = (TextView) h.findViewById(R.id.tv_oldPrice);
			holder.tv_nowPrice = (TextView) h.findViewById(R.id.tv_nowPrice);
			holder.tv_count = (TextView) h.findViewById(R.id.tv_count);
			holder.ll_changeGoodsNo = (LinearLayout)h.findViewById(R.id.ll_changeGoodsNo);
			holder.ll_jia =(LinearLayout) h.findViewById(R.id.ll_jia);
			holder.ll_jian = (LinearLayout)h.findViewById(R.id.ll_jian);
			holder.tv_replenishing = (TextView)h.findViewById(R.id.tv_replenishing);
			h.setTag(holder);
		}else{
			holder = (Holder) h.getTag();
		}
		setData(goods,holder);
		return h;
	}
	
	private void setData(final  Goods goods , final  Holder holder){
		// Runs first so the count, the minus control and the totals match the item's current buy
		// count.
		setJianVi(holder,goods);
		String imageUrl = "";
		// A non-empty imageUrl wins. Otherwise a picUrl of at least 7 characters is used: its
		// first comma-separated entry, under the base URL and item number. For example, picUrl
		// "a-1.jpg,b.jpg" with item "100" gives base + "/upload/images/bdItemInfo/100/a-0.jpg". If
		// neither applies, an empty string goes to ImageLoad.
		if(!TextUtils.isEmpty(goods.getImageUrl())){
			imageUrl = goods.getImageUrl().replaceAll("-1", "-0") ;
		}else{
			if(!TextUtils.isEmpty(goods.getPicUrl()) && goods.getPicUrl().length() >= 7){
				String picUrl = "";
				if(goods.getPicUrl().contains(",")){
					String[] picUrls= goods.getPicUrl().split(",");
					picUrl = picUrls[0];
				}else{
					picUrl = goods.getPicUrl();
				}
				picUrl = picUrl.replaceAll("-1", "-0");
				imageUrl = Constant.getBaseUrl()+"/upload/images/bdItemInfo/" + goods.getItemNo() +"/" + picUrl;
			}
		}
		ImageLoad.getImageCache(imageUrl,holder.iv_picture);
		holder.tv_name.setText(goods.getItemName());
		holder.tv_supplySpec.setText(goods.getItemSize());
		holder.tv_minSupplyQty.setText(goods.getMinSupplyQty()+"");
		// A null or unrecognised stock type hides the label; codes "0" to "3" each set their own
		// text and colour resource.
		if (goods.getStockType() == null) {
			holder.tv_stocktype.setVisibility(View.GONE);
		}else {
			holder.tv_stocktype.setVisibility(View.VISIBLE);
			if (goods.getStockType().equals("0")) {
				holder.tv_stocktype.setText("常温");
				holder.tv_stocktype.setTextColor(context.getResources().getColor(R.color.normal));
			} else if (goods.getStockType().equals("1")) {
				holder.tv_stocktype.setText("冷藏");
				holder.tv_stocktype.setTextColor(context.getResources().getColor(R.color.lengcang));
			} else if (goods.getStockType().equals("2")) {
				holder.tv_stocktype.setText("冷冻");
				holder.tv_stocktype.setTextColor(context.getResources().getColor(R.color.lengdong));
			} else if (goods.getStockType().equals("3")) {
				holder.tv_stocktype.setText("生鲜");
				holder.tv_stocktype.setTextColor(context.getResources().getColor(R.color.fresh));
			}else {
				holder.tv_stocktype.setVisibility(View.GONE);
			}
		}
		
		// Constant.gss maps item numbers to stock as strings. A missing or negative value becomes
		// 0, and a non-numeric value makes parseDouble throw NumberFormatException.
		String stock = Constant.gss.get(goods.getItemNo());
		if(stock!=null){
			if(Double.parseDouble(stock)>=0){
				goods.setStockQty(Double.parseDouble(stock));
			}else{
				goods.setStockQty(0);
			}
		}else{
			goods.setStockQty(0);
		}
		// Built before the cap is rewritten, so it shows the original value; the label is hidden
		// in both rewritten cases below.
		String xiangou = "限购: " + goods.getMaxSupplyQty();
		// Example: delivery type "2", cap 0, stock 12.7 gives a cap of 12, which equals (int)
		// 12.7, so the cap label is hidden.
		if(goods.getMaxSupplyQty()<=0&&"3".equals(goods.getDeliveryType())){
			goods.setMaxSupplyQty(Integer.MAX_VALUE);
		}
		if(goods.getMaxSupplyQty()<=0&&"2".equals(goods.getDeliveryType())){
			goods.setMaxSupplyQty((int) goods.getStockQty());
		}
		if (goods.getMaxSupplyQty() == Integer.MAX_VALUE || goods.getMaxSupplyQty() == (int) goods.getStockQty()){
			holder.tv_maxSupplyQty.setVisibility(View.GONE);
		}else {
			holder.tv_maxSupplyQty.setVisibility(View.VISIBLE);
		}

		// Reset to the defaults first because a recycled cell may still show the out-of-stock
		// state of an earlier row.
		holder.tv_replenishing.setVisibility(View.GONE);
		holder.ll_changeGoodsNo.setVisibility(View.VISIBLE);
		if("2".equals(goods.getDeliveryType())){
			if(goods.getStockQty()<=0){
				holder.tv_replenishing.setVisibility(View.VISIBLE);
				holder.ll_changeGoodsNo.setVisibility(View.GONE);
			}else{
				holder.tv_replenishing.setVisibility(View.GONE);
				holder.ll_changeGoodsNo.setVisibility(View.VISIBLE);
			}
		}
		holder.tv_maxSupplyQty.setText(xiangou);
		
		// A buyflag other than "0" or "-1" leaves the explain, price and old-price views as the
		// recycled cell had them.
		if("0".equals(goods.getBuyflag())){ //0可享受首单特价，-1不可享受
			holder.tv_explain.setText("可享受首单特价");
			holder.tv_nowPrice.setText("¥"+goods.getPromotionPrice());
			holder.tv_oldPrice.setVisibility(View.VISIBLE);
			holder.tv_oldPrice.setText("¥"+goods.getPrice());
			holder.tv_oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中线
		}else if("-1".equals(goods.getBuyflag())){
			holder.tv_explain.setText("不可享受首单特价 (已购买过)");
			holder.tv_nowPrice.setText("¥"+goods.getPrice());
			holder.tv_oldPrice.setVisibility(View.GONE);
		}		
		
		// Listeners are replaced on every bind so they capture this row's goods and holder rather
		// than a recycled row's.
		holder.ll_jia.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
		       JiaJian.jia(goods, context);
		       getbuyGoodses(goods);
				setJianVi(holder,goods);
			}
		});
		
		holder.ll_jian.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
			   JiaJian.jian(goods, context);
			   getbuyGoodses(goods);
				setJianVi(holder,goods);
			}
		});
		
	}
	
	/**
	 * Keeps the shared cart in step with one item. When the cart is non-empty or the count is 0 or
	 * less, it scans by item number: a count of exactly 0 removes the match, and any other count
	 * copies count, flag, sheet number and promotion price onto the stored entry. If there is no
	 * match, the item is added only when its count is positive and the same object is not already
	 * listed. An empty cart with a positive count skips the scan and adds directly.
	 */
	private void getbuyGoodses(Goods goods){
		if(goods.getBuyCount() <= 0 || Constant.buyGoodss.size() != 0){
			for (int i = 0; i < Constant.buyGoodss.size(); i++) {
				if (Constant.buyGoodss.get(i).getItemNo().equals(goods.getItemNo())) {
					if(goods.getBuyCount() == 0){
						Constant.buyGoodss.remove(i);
						return;
					}
					Constant.buyGoodss.get(i).setBuyCount(goods.getBuyCount());
					Constant.buyGoodss.get(i).setBuyflag(goods.getBuyflag());
					Constant.buyGoodss.get(i).setFsPromotionSheetNo(goods.getFsPromotionSheetNo());
					Constant.buyGoodss.get(i).setPromotionPrice(goods.getPromotionPrice());
					return;
				}
			}
			if(!Constant.buyGoodss.contains(goods)&& goods.getBuyCount()>0){
				Constant.buyGoodss.add(goods);
			}
			return;
		}
		Constant.buyGoodss.add(goods);
	}
	
	
	/**
	 * INVISIBLE rather than GONE keeps the minus control's space, so the row layout does not
	 * shift. The totals are recomputed over the whole cart, not just this item.
	 */
	private void setJianVi(Holder holder,Goods goods){
		if (goods.getBuyCount() > 0) {
			holder.tv_count.setTextColor(Color.RED);
			holder.ll_jian.setVisibility(View.VISIBLE);
		} else {
			holder.tv_count.setTextColor(Color.GRAY);
			holder.ll_jian.setVisibility(View.INVISIBLE);
		}
		holder.tv_count.setText(goods.getBuyCount() + "");
		Tools.countPrice(Constant.buyGoodss, total_moneny, total_num, 0);
	}
	
	/**
	 * Cached child views for one grid cell.
	 */
	class Holder{
		private ImageView iv_picture;
		private TextView tv_name;
		private TextView tv_supplySpec,tv_explain;
		private TextView tv_minSupplyQty,tv_stocktype;
		private TextView tv_maxSupplyQty;
		private TextView tv_oldPrice;
		private TextView tv_nowPrice;
		private TextView tv_count;
		private LinearLayout ll_changeGoodsNo,ll_jia,ll_jian;
		private TextView tv_replenishing;
	}
}
