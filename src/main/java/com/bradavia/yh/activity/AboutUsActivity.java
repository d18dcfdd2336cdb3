/*
 * Shows the "about us" screen: the title and back action, the company name from the system
 * settings, and the app version. The settings and version lookups are read once in initView, and
 * the empty initData and formatContent hooks add nothing.
 */
package com.bradavia.yh.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity
{
	@Override
	protected void setView()
	{
		setContentView(R.layout.aboutus);
		setTitleText("关于我们");
		setOnback(this);
	}

	@Override
	protected void initView()
	{
		// The layout's own company text stays in place unless the system setting holds a non-null,
		// non-empty name.
		TextView companyName = (TextView) findViewById(R.id.companyName);
		// companyName
		if (Constant.getSystemSeting().getCompanyName() != null && Constant.getSystemSeting().getCompanyName().length() > 0)
		{
			companyName.setText(Constant.getSystemSeting().getCompanyName());
		}
		TextView version = (TextView) findViewById(R.id.version);
		// The version label joins the app version from Tools.getAppVerson with a fixed Build
		// suffix and no build number after it.
		version.setText("版本"+Tools.getAppVerson(this)+ "  Build ");
		ImageView iv_log = (ImageView) findViewById(R.id.iv_log);
		if ("1".equals("14"))
		{
			iv_log.setBackgroundResource(R.drawable.zksr1);
		}
		else if ("2".equals("14"))
		{
			iv_log.setBackgroundResource(R.drawable.zksr2);
		}
		else if ("3".equals("14"))
		{
			iv_log.setBackgroundResource(R.drawable.zksr3);
		}
		else if ("4".equals("14"))
		{
			iv_log.setBackgroundResource(R.drawable.zksr4);
		}
		else if ("5".equals("14"))
		{
			iv_log.setBackgroundResource(R.drawable.zksr5);
		}
	}

	@Override
	protected void initData()
	{
	}
	@Override
	protected void formatContent()
	{
	}

}
