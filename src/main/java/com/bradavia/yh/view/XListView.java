/*
 * Extends ListView with a pull-down header that triggers onRefresh and a footer that triggers
 * onLoadMore, either by pulling up past a threshold or by tapping the footer. onTouchEvent tracks
 * the finger in raw screen Y. While the list is at its top, it grows the header by half the drag
 * distance. On release it either locks the header at headerHeight and sets refreshing, or
 * collapses it. The refreshing and loading flags block repeat callbacks until the owner calls
 * stopRefresh or stopLoadMore. Loading more stays off until setPullLoadEnable(true).
 */
package com.bradavia.yh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavia.yh.R;

/**
 * 下拉刷新、上拉加载更多的ListView。头部占第0行，所以条目位置要减1。
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Receives the refresh and load-more callbacks; when it is null, the gestures still change
     * state but no one is notified.
     */
    private IXListViewListener mListener;

    private View headerContent;
    private ImageView headerArrow;
    private ProgressBar headerProgress;
    private TextView headerHint, headerTime;
    private View footerContent;
    private ProgressBar footerProgress;
    private TextView footerHint;

    private boolean enablePullRefresh = true, enablePullLoad = false;
    private boolean refreshing = false, loading = false;
    /**
     * The same pixel distance is also the pull-up threshold for the footer.
     */
    private int headerHeight; // 松开即刷新的高度
    /**
     * -1 marks that no touch is being tracked; it is reset at every gesture end so the next move
     * starts from its own position.
     */
    private float lastY = -1;
    /**
     * Accumulates the upward drag in pixels while the end of the list is visible; it is reset on
     * down and on release.
     */
    private float footerPull = 0;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.xlistview_header, null);
        headerContent = header.findViewById(R.id.xlistview_header_content);
        headerArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
        headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
        headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        // The header is added as not selectable and without data; as the first header it shifts
        // adapter positions by one.
        addHeaderView(header, null, false);
        // The header starts collapsed; only its content view's height changes, never the header
        // wrapper's.
        setHeaderHeight(0);

        View footer = inflater.inflate(R.layout.xlistview_footer, null);
        footerContent = footer.findViewById(R.id.xlistview_footer_content);
        footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
        footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
        // Tapping the footer is an alternative to pulling up and passes the same enable and
        // loading checks.
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
        // Hides the footer content until the owner enables loading.
        setPullLoadEnable(false);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // INVISIBLE rather than GONE keeps the header content in the layout.
        headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (enable) {
            // Enabling clears any pending loading flag, so the footer can be used at once.
            loading = false;
            footerContent.setVisibility(View.VISIBLE);
            setFooterState(false);
        } else {
            footerContent.setVisibility(View.GONE);
        }
    }

    public void stopRefresh() {
        // Calls made while not refreshing change nothing, so calling stopRefresh twice has no
        // further effect.
        if (refreshing) {
            refreshing = false;
            setHeaderHeight(0);
            setHeaderState(false);
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            setFooterState(false);
        }
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
        // Negative heights from pushing up are clamped to 0.
        lp.height = Math.max(height, 0);
        headerContent.setLayoutParams(lp);
    }

    /** ready：已拉够高度，松开即刷新 */
    private void setHeaderState(boolean ready) {
        if (refreshing) {
            headerArrow.setVisibility(View.INVISIBLE);
            headerProgress.setVisibility(View.VISIBLE);
            headerHint.setText("正在刷新...");
        } else {
            headerArrow.setVisibility(View.VISIBLE);
            // The arrow flips 180 degrees once the pull passes headerHeight.
            headerArrow.setRotation(ready ? 180 : 0);
            headerProgress.setVisibility(View.INVISIBLE);
            headerHint.setText(ready ? "松开刷新数据" : "下拉刷新");
        }
    }

    private void setFooterState(boolean ready) {
        // The loading state overrides ready, so the hint shows loading until stopLoadMore.
        footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        footerHint.setText(loading ? "正在加载..." : (ready ? "松开载入更多" : "查看更多"));
    }

    private void startLoadMore() {
        // This guard stops a second load from starting before stopLoadMore, and stops any load
        // while loading is disabled.
        if (!enablePullLoad || loading) {
            return;
        }
        loading = true;
        setFooterState(false);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                footerPull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move that arrives without a tracked down starts tracking here with dy 0.
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int current = headerContent.getLayoutParams().height;
                // The header follows the finger only while the first visible row is the header,
                // and only when the header is already open or the finger moves down; pushing up
                // shrinks it.
                if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (current > 0 || dy > 0)) {
                    // 头部跟随手指（减半）
                    setHeaderHeight((int) (current + dy / 2));
                    // The header is ready when the new height would exceed the threshold: current
                    // 50 and dy 30 give 65, which is above 60 at density 1.
                    setHeaderState(current + dy / 2 > headerHeight);
                    // Pins the list to the top while the header is dragged; returning true keeps
                    // ListView from also scrolling for this move.
                    setSelection(0);
                    return true;
                }
                // Upward moves (negative dy) made while the last row is visible add to footerPull.
                if (enablePullLoad && !loading && getLastVisiblePosition() == getCount() - 1 && dy < 0) {
                    footerPull -= dy;
                    setFooterState(footerPull > headerHeight);
                }
                break;
            default:
                // Up, cancel and any other action end the gesture.
                lastY = -1;
                if (enablePullRefresh && !refreshing && headerContent.getLayoutParams().height > 0) {
                    // Past the threshold, the header snaps to exactly headerHeight and stays there
                    // until stopRefresh; otherwise it collapses.
                    if (headerContent.getLayoutParams().height > headerHeight) {
                        refreshing = true;
                        setHeaderHeight(headerHeight);
                        setHeaderState(false);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                // footerPull only grows while loading is enabled and idle, and startLoadMore
                // checks both flags again.
                if (footerPull > headerHeight) {
                    startLoadMore();
                } else if (!loading && enablePullLoad) {
                    setFooterState(false);
                }
                footerPull = 0;
                break;
        }
        // The base ListView still sees every event except the moves consumed by the header.
        return super.onTouchEvent(ev);
    }
}
