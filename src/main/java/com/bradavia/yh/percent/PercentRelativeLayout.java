/*
 * Subclass of the support library's percent layout that adds no behavior; each constructor
 * forwards to the matching parent constructor.
 */
package com.bradavia.yh.percent;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 按百分比布局的 RelativeLayout（support percent 库）
 */
public class PercentRelativeLayout extends android.support.percent.PercentRelativeLayout {

	public PercentRelativeLayout(Context context) {
		super(context);
	}

	/**
	 * The two-argument form is the one Android uses when the view is inflated from XML.
	 */
	public PercentRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
