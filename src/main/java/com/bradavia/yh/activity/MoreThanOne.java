/*
 * Shows a grid of promotion goods picked by item number, with the cart total and count underneath
 * and a button to go on to ordering. initView reads the comma-separated itemNo extra and loads
 * each item from the local Goods table. initData fills the totals from Constant.buyGoodss and
 * passes the loaded list through Tools.filteGoods. formatContent copies promotion fields onto
 * matching goods and builds the adapter, so each step uses the previous one's result.
 */
package com.bradavia.yh.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bradavia.yh.R;
import com.bradavia.yh.adapter.MoreThanOne_Adapter;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;
import com.bradavia.yh.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 
 * 活动商品
 * 
 */
public class MoreThanOne extends BaseActivity  {

	private GridView grid;
	private TextView total_num, total_moneny;
	private List<Goods> goodses;
	private MoreThanOne_Adapter thanOne_Adapter;
	private LinearLayout click_agent_order;

	/** 获取到的商品 */
	private List<Goods> allGoodses = new ArrayList<>();

	@Override
	protected void setView() {
		setContentView(R.layout.activity_morethanone);
		setOnback(this);
		setTitleText("活动");

	}

	@Override
	protected void initView() {
		grid = (GridView) findViewById(R.id.grid);
		total_num = (TextView) findViewById(R.id.total_num);
		total_moneny = (TextView) findViewById(R.id.total_moneny);
		click_agent_order = (LinearLayout) findViewById(R.id.click_agent_order);
		// For an extra of "A,B" where only A is stored locally, allGoodses ends with one item;
		// missing items are skipped.
		String[] itemNos = getIntent().getStringExtra("itemNo").split(",");
		for (int i = 0; i < itemNos.length; i++) {
			Goods goods =DataSupport.where("itemno = ?", itemNos[i]).findFirst(Goods.class); 
			if (goods != null) {
				allGoodses.add(goods);
			}
		}
	}

	@Override
	protected void initData() {
		Tools.countPrice(Constant.buyGoodss, total_moneny, total_num, 0);
		goodses = Tools.filteGoods(allGoodses);
	}

	@Override
	protected void formatContent() {
		/** 批量下单 */
		click_agent_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ordering needs at least one item in the shared cart.
				if (Constant.buyGoodss.isEmpty()) {
					Tools.showNewToast(getApplicationContext(), "请选择商品");
				} else {
					openActivity(TestActivity.class, null);
				}
			}
		});
		
		
		if (goodses.size() != 0) {
		
			for (int i = 0; i < goodses.size(); i++) {
				// Matching is by item number against Constant.firstSpecialGoodses; the first match
				// supplies the promotion sheet, buy flag and promotion price, then the inner loop
				// stops.
				for (int j = 0; j < Constant.firstSpecialGoodses.size(); j++) {
					Goods specialGoods = Constant.firstSpecialGoodses.get(j);
					if (goodses.get(i).getItemNo().equals(specialGoods.getItemNo())) {
						goodses.get(i).setFsPromotionSheetNo(specialGoods.getFsPromotionSheetNo());
						goodses.get(i).setBuyflag(specialGoods.getBuyflag());
						goodses.get(i).setPromotionPrice(Tools.getDouble2(specialGoods.getPromotionPrice()));
						break;
					}
				}
			}
			
			
			
			thanOne_Adapter = new MoreThanOne_Adapter(this, goodses, total_moneny, total_num);
			grid.setAdapter(thanOne_Adapter);
			grid.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		} else {
			// With nothing left after filtering no adapter is made, so thanOne_Adapter stays null.
			new CustomDialog(this, "没有找到活动商品", null, null, "确定", null, 4000).showDialog();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Redraws the grid whenever the screen returns; the null check covers the case where no
		// adapter was built.
		if (thanOne_Adapter != null) {
			thanOne_Adapter.notifyDataSetChanged();
		}
	}

} // End
