/*
 * Makes a GridView measure all of its rows at once, so it can sit inside a scrolling parent and
 * never scroll on its own.
 */
package com.bradavia.yh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在滚动布局里的GridView，高度按全部行展开，不自己滚动
 */
public class LxhGridView extends GridView {

    public LxhGridView(Context context) {
        super(context);
    }

    public LxhGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LxhGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size lets GridView report the full height of every row. The size is
        // shifted right by two because the top two bits of a MeasureSpec hold the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
