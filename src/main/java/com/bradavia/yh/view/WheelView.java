/*
 * Builds a vertical picker on ScrollView. setItems pads the list with offset blank rows at each
 * end and fills a LinearLayout with fixed-height TextViews, and onMeasure shows exactly offset*2+1
 * rows. After the finger lifts, scrollerTask waits for scrolling to stop, snaps to the nearest row
 * and reports it. selectedIndex counts the padding, so it indexes both items and the child views
 * directly, and refreshColor paints that row blue and the rest grey. setOffset has to come before
 * setItems, because the padding is built there.
 */
package com.bradavia.yh.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bradavia.yh.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下各留offset个空行，中间一行为选中项。
 * onSelected的下标含前面的空行，即第一项的下标为offset。
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private LinearLayout views;
    /**
     * Holds the padded list: offset blanks, then the data, then offset blanks.
     */
    private List<String> items = new ArrayList<>();
    private int offset = 1;
    private int itemHeight;
    /**
     * This is an index into the padded list and the child views, not into the caller's data.
     */
    private int selectedIndex = 1;
    /**
     * Holds the last scroll position seen by scrollerTask, used to tell whether scrolling has
     * stopped.
     */
    private int lastScrollY;
    private OnWheelViewListener onWheelViewListener;

    /** 手指抬起后等滚动停下，再对齐到最近的一行 */
    private Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            // The view is still moving since the last check, so it is polled again 50 ms later.
            if (lastScrollY != getScrollY()) {
                lastScrollY = getScrollY();
                postDelayed(this, 50);
                return;
            }
            // Converts the scroll position to rows, rounded to the nearest: with 120px rows,
            // scrollY 190 gives 1.58, which becomes row 2.
            int index = Math.round((float) getScrollY() / itemHeight);
            // The row is clamped to the real data rows: offset 1 with 5 items, padded to 7, allows
            // 0 to 4.
            index = Math.max(0, Math.min(index, items.size() - offset * 2 - 1));
            smoothScrollTo(0, index * itemHeight);
            // At scroll row 0 the middle visible slot holds padded index offset, so offset is
            // added back.
            selectedIndex = index + offset;
            refreshColor();
            if (onWheelViewListener != null) {
                onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        // Each row is 40dp tall, converted to pixels once here.
        itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    /**
     * Padding follows the new offset only on the next setItems; the visible row count changes at
     * the next measure.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        views.removeAllViews();
        for (String item : items) {
            TextView tv = new TextView(getContext());
            tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(18);
            tv.setText(item);
            views.addView(tv);
        }
        // New items reset the selection to the first real entry.
        selectedIndex = offset;
        refreshColor();
        requestLayout();
    }

    /** position为数据中的下标（不含空行） */
    public void setSeletion(int position) {
        // Out-of-range positions are clamped to the first or last data row.
        position = Math.max(0, Math.min(position, items.size() - offset * 2 - 1));
        selectedIndex = position + offset;
        final int y = position * itemHeight;
        // The scroll is posted so it runs after layout, once the content is tall enough to reach
        // y.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, y);
            }
        });
        refreshColor();
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    private void refreshColor() {
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex ? Tools.colorBlue(getContext()) : Color.GRAY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 只显示 offset*2+1 行
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only a lift schedules the snap, and an empty list schedules nothing. Sampling scrollY
        // here lets scrollerTask follow a fling until it settles.
        if (ev.getAction() == MotionEvent.ACTION_UP && !items.isEmpty()) {
            lastScrollY = getScrollY();
            postDelayed(scrollerTask, 50);
        }
        return super.onTouchEvent(ev);
    }
}
