/*
 * Lists the goods and gifts of an order confirmation in one private list, dropping any entry whose
 * buy count minus already-exchanged count is zero or less. Each row shows the name, item number,
 * size, remaining quantity, a gift marker and a money total from Tools.countMoney. The unit price
 * shown is the promotion price for an in-window "SD" sheet, or for an Fs promotion with buyflag
 * "0", and the ordinary price otherwise.
 */
package com.bradavia.yh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class Store_comfirm_order_adapter extends BaseAdapter{

	private LayoutInflater layoutinfa;
	/**
	 * A separate list, so removals in the constructor leave the caller's lists unchanged; both
	 * arguments must be non-null for addAll.
	 */
	private List<Goods> pro_list=new ArrayList<Goods>();
	
	public Store_comfirm_order_adapter(Context context,
			List<Goods> pro_list , List<Goods> gifts) {
		super();
		this.pro_list.addAll(pro_list);
		this.pro_list.addAll(gifts);
		this.layoutinfa = LayoutInflater.from(context);
		// Decrementing i after a removal makes the element that shifted into slot i get checked
		// too; for example, buy 3 with 3 already exchanged gives 0 and is removed.
		for ( int i = 0 ; i < this.pro_list.size(); i ++ ) {
			Goods g = this.pro_list.get(i);
			int tempCount = g.getBuyCount() - g.getAlreadyExchange();
			if ( tempCount <= 0 ) {
				this.pro_list.remove(i); 
				i = i -1;
			}
		}
	}

	@Override
	public int getCount() {
		return pro_list == null ? 0 : pro_list.size();
	}

	@Override
	public Object getItem(int position) {
		return pro_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		Goods pro = pro_list.get(position);
		if(convertView==null){
			convertView=layoutinfa.inflate(R.layout.activity_comfirm_order_item, null);
			holder=new Holder();
			holder.name=(TextView) convertView.findViewById(R.id.tv_name);
			holder.no=(TextView) convertView.findViewById(R.id.tv_itemNo);
			holder.unitP=(TextView) convertView.findViewById(R.id.tv_price);
			holder.guige=(TextView) convertView.findViewById(R.id.tv_guige);
			holder.Cnum=(TextView) convertView.findViewById(R.id.tv_count);
			holder.Cmoney=(TextView) convertView.findViewById(R.id.tv_money);
			holder.zeng=(TextView) convertView.findViewById(R.id.tv_isGift);
			convertView.setTag(holder);
		}else {
			holder=(Holder) convertView.getTag();
		}
		// The gift marker is hidden only when ratio is null and isGift is not "2".
		if (pro.getRatio() == null && !"2".equals(pro.getIsGift())){
			holder.zeng.setVisibility(View.GONE);
		}else {
			holder.zeng.setVisibility(View.VISIBLE);
		}
		//商品名
		holder.name.setText(pro.getItemName());
		//商品编号
		holder.no.setText(pro.getItemNo());
		//折扣价
		//当前时间
		long currentTime = System.currentTimeMillis();
		long startDate = Tools.getTimestamp(pro.getStartDate());
		long endDate = Tools.getTimestamp(pro.getEndDate());

		// The "SD" window test is checked before the Fs promotion, so an active SD sheet wins when
		// both apply.
		if (pro.getPromotionSheetNo() != null && currentTime >= startDate && currentTime <= endDate && pro.getPromotionSheetNo().startsWith("SD")) {  //特价
			holder.unitP.setText("¥" + pro.getPromotionPrice());
		}else if (pro.getFsPromotionSheetNo() !=null&&"0".equals(pro.getBuyflag())){
			holder.unitP.setText("¥" + pro.getPromotionPrice());
		} else {
			holder.unitP.setText("¥" + pro.getPrice());     //原价
		}

		//商品规格
		holder.guige.setText(pro.getItemSize() + "");

		// Same remaining quantity as the constructor's filter, clamped so the label never shows a
		// negative number.
		int tempCount = pro.getBuyCount() - pro.getAlreadyExchange();
		if ( tempCount < 0 ) {
			tempCount = 0 ; 
		}
		holder.Cnum.setText(tempCount + "");        //数量
		//计算总价
		holder.Cmoney.setText("¥" + Tools.countMoney(pro));
		
		return convertView;
	}
	
	class Holder{
		TextView name;
		TextView no;
		TextView unitP;
		TextView guige;
		TextView Cnum;
		TextView Cmoney;
		TextView zeng;
	}
}
