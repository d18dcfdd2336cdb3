/*
 * Shows the current branch's account balance, read from Constant.getBranch(), on a titled screen
 * with a back action. initData and formatContent are empty, so nothing else is loaded.
 */
package com.bradavia.yh.activity;

import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.entity.Branch;
import com.bradavia.yh.utils.Constant;

public class IntegralActivity extends BaseActivity {

	@Override
	protected void setView() {
		setContentView(R.layout.activity_integral);
		if("1".equals("14")){
			setTitleText("云币账户");
		}else{
			setTitleText("积分账户");			
		}
		setOnback(this);
	}

	@Override
	protected void initView() {
		Branch b = Constant.getBranch();
		TextView tv_nowIntegral = (TextView)findViewById(R.id.tv_nowIntegral);
		tv_nowIntegral.setText(b.getNowAccNum()+"");
		TextView tv_type = (TextView)findViewById(R.id.tv_type);
		if("1".equals("14")){
			tv_type.setText("当前云币");
		}else{
			tv_type.setText("当前积分");
		}
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void formatContent() {
		
	}

	
	
}
