/*
 * Base class for the app's screens. onCreate registers the activity with ActivityCollector and
 * then calls the four abstract steps in a fixed order, so a subclass can count on the layout being
 * set before it looks up views, and on views existing before data and content are filled in.
 * onDestroy unregisters the activity. The helpers set the title, wire the back controls, start
 * other screens and build a loading dialog.
 */
package com.bradavia.yh.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.utils.ActivityCollector;

/**
 * 界面基类：onCreate 依次调用 setView、initView、initData、formatContent
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		// Order matters: initView needs the layout from setView, and formatContent uses fields
		// that initView and initData have set.
		setView();
		initView();
		initData();
		formatContent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}

	/** 设置布局 */
	protected abstract void setView();

	/** 找到控件 */
	protected abstract void initView();

	/** 准备数据 */
	protected abstract void initData();

	/** 显示内容、设置监听 */
	protected abstract void formatContent();

	/** 标题栏文字 */
	protected void setTitleText(String title) {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// Layouts without a tv_title view are left as they are instead of failing.
		if (tv_title != null) {
			tv_title.setText(title);
		}
	}

	/** 标题栏的返回关闭 activity */
	protected void setOnback(final Activity activity) {
		View.OnClickListener back = new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		};
		// A layout may use any of these three ids for its back control; each one present gets the
		// listener that finishes the given activity, and missing ones are skipped.
		int[] ids = { R.id.iv_back, R.id.tv_back, R.id.ll_back };
		for (int id : ids) {
			View view = activity.findViewById(id);
			if (view != null) {
				view.setOnClickListener(back);
			}
		}
	}

	protected void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		// A null bundle starts the screen with no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/** 加载中对话框 */
	protected Dialog createLoadingDialog(Context context, String msg) {
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setContentView(R.layout.alertex_dialog_custom_frame);
		((TextView) dialog.findViewById(R.id.customFrameMsg)).setText(msg);
		// Not cancelable, so the back key does not close it; the caller must dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}

	/** 隐藏软键盘 */
	public void offKeyboard() {
		// peekDecorView returns null when the window has no decor view yet, and then there is no
		// keyboard to hide.
		View view = getWindow().peekDecorView();
		if (view != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
