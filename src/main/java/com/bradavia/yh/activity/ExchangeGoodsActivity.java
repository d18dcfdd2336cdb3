/*
 * Lists the goods passed in under the extra "goods" and returns to the caller those whose
 * exchanged count is above zero. The back key, the back image and the back text all go through the
 * private setResult, which builds the result and finishes the activity.
 */
package com.bradavia.yh.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.adapter.ExchangeGoods_Adapter;
import com.bradavia.yh.entity.Goods;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**换购设置*/
public class ExchangeGoodsActivity extends BaseActivity {
	private List<Goods> goodses; 
	//已兑换引导商品集合
	private List<Goods> alreadyExchangeGoodses = new ArrayList<Goods>();
	private ListView lv_exchangegoods;
	
	
	@Override
	protected void setView() {
		setContentView(R.layout.activity_exchangegoods);
		setTitleText("兑换券使用");
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void initView() {
		//接收商品实体集合
		goodses = (List<Goods>) getIntent().getExtras().get("goods");
		// The adapter works on the same list instance that setResult later scans.
		ExchangeGoods_Adapter adapter = new ExchangeGoods_Adapter(goodses, this);
		lv_exchangegoods = (ListView) findViewById(R.id.lv_exchangeGoods);
		lv_exchangegoods.setAdapter(adapter);
		
		
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult();
			}
		});
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult();
			}
		});
	}

	@Override
	protected void initData() {}
   
	@Override
	protected void formatContent() {}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下返回键时回传已兑换商品
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Returned only after the back key was handled, so the default back action does not also
		// run.
		return false;
	};
	
	/**设置回调*/
	private void setResult(){
		//获取已兑换商品集合 每个换购商品加入临时集合里
		alreadyExchangeGoodses.clear();
		for (Goods goods : goodses) {
			if (goods.getAlreadyExchange()>0)
				alreadyExchangeGoodses.add(goods);
		}
		Intent intent = new Intent();
		intent.putExtra("alreadyExchangeGoodses", (Serializable)alreadyExchangeGoodses);
		setResult(102, intent);
		finish();
	}
}
