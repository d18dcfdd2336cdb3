/*
 * A ScrollView with a pull-down refresh header above its content. The constructor inflates the
 * header and hides it with a -55dp top padding. The first onMeasure wraps the header and the
 * declared child in one vertical LinearLayout, because a ScrollView takes a single direct child.
 * onTouchEvent moves the header with the finger while the view sits at the top. It switches
 * between Pull_Down and Release_Refresh as the padding crosses zero, and on release it either
 * hides the header or enters Refreshing and calls the listener. The header then stays open until
 * onRefreshFinish is called.
 */
package com.bradavia.yh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bradavia.yh.R;

public class RefreshScrollView extends ScrollView {

    /**
     * The three state codes are only compared for equality.
     */
    public static final int Pull_Down = 1231;
    public static final int Release_Refresh = 1232;
    public static final int Refreshing = 1233;

    private int currentState = Pull_Down;

    private TextView tvState;
    private ImageView ivArrow;
    private ProgressBar mProgressBar;
    private LinearLayout headerView;
    /**
     * Set on the first onMeasure so the wrapping runs once; later measure passes would otherwise
     * remove and re-wrap the children.
     */
    private boolean isFirstInit = false;
    /**
     * True at the start of each gesture and reset on ACTION_UP; the first pulling move clears it.
     */
    private boolean isOverScroll = true;

    private int downY = 0;

    private Context context;

    public RefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Runs after context is stored, because inflation and dip2px both read it.
        initHeaderAdd();
    }

    public RefreshScrollView(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        //如果已经初始化好View之后 不再次初始化
        if (!isFirstInit) {
            isFirstInit = true;

            // Taken before removeAllViews so the content child can be re-added under the wrapper,
            // below the header.
            View view = getChildAt(0);
            removeAllViews();

            LinearLayout mLinearLayoutMobileMain = new LinearLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mLinearLayoutMobileMain.setLayoutParams(params);
            mLinearLayoutMobileMain.setOrientation(LinearLayout.VERTICAL);
            mLinearLayoutMobileMain.addView(headerView);
            mLinearLayoutMobileMain.addView(view);
            addView(mLinearLayoutMobileMain);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //获取手指最初按下屏幕的位置
                downY = (int) ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // While refreshing, the move falls through to super.onTouchEvent, so the content
                // scrolls and the header stays open.
                if (currentState == Refreshing) {
                    break;
                }

                int moveY = (int) ev.getY();

                //手指在屏幕上垂直移动的距离
                int diffY = moveY - downY;

                //下拉headerview的padding值
                int paddingTop = -dip2px(55) + diffY / 2;

                // paddingTop reveals the header at half the finger's travel. For example, at
                // density 2 dip2px(55) is 110, and a 300px drag gives -110 + 150 = 40. A move goes
                // to normal scrolling when the view is not at the top or when the padding would
                // not rise above the hidden -110.
                if (getScrollY() != 0 || paddingTop <= -dip2px(55)) {
                    return super.onTouchEvent(ev);
                }

                // On the first pulling move the header starts from hidden and downY moves to this
                // point, so the reveal counts from where the pull began.
                if (isOverScroll) {
                    isOverScroll = false;

                    paddingTop = -dip2px(55);
                    downY = moveY;
                }

                // The state changes only when the padding crosses zero, so each arrow animation
                // plays once per crossing.
                if (paddingTop > 0 && currentState == Pull_Down) {
                    currentState = Release_Refresh;
                    refreshHeaderViewState();

                } else if (paddingTop < 0 && currentState == Release_Refresh) {
                    currentState = Pull_Down;
                    refreshHeaderViewState();
                }

                // Returning true consumes the move so the content doesn't scroll while the header
                // is pulled.
                headerView.setPadding(0, paddingTop, 0, 0);
                return true;

            case MotionEvent.ACTION_UP:
                isOverScroll = true;
                downY = 0;

                // A release before the padding passed zero hides the header and resets the text
                // through onRefreshFinish.
                if (currentState == Pull_Down) {
                    headerView.setPadding(0, 0, 0, 0);
                    headerView.setPadding(0, -dip2px(55), 0, 0);
                    onRefreshFinish();

                } else if (currentState == Release_Refresh) {
                    // Zero padding keeps the whole header shown. The listener runs before the
                    // header switches to the progress bar, and only onRefreshFinish leaves
                    // Refreshing.
                    headerView.setPadding(0, 0, 0, 0);
                    currentState = Refreshing;

                    if (onRefreshClickListener != null) {
                        onRefreshClickListener.onRefreshClick();
                    }

                    refreshHeaderViewState();
                }
                break;
        }

        return super.onTouchEvent(ev);
    }

    //定义接口对象，提供刷新响应接口
    public interface OnRefreshClickListener {
        void onRefreshClick();
    }

    private OnRefreshClickListener onRefreshClickListener;

    /**
     * A null listener is allowed; the view still enters Refreshing on release.
     */
    public void setOnRefreshClickListener(OnRefreshClickListener onRefreshClickListener) {
        this.onRefreshClickListener = onRefreshClickListener;
    }

    //初始化headerView
    private void initHeaderAdd() {
        headerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.activity_listview_refresh_header, null);
        ivArrow = (ImageView) headerView.findViewById(R.id.iv_listview_header_down_arrow);//箭头
        mProgressBar = (ProgressBar) headerView.findViewById(R.id.pb_listview_header_progress);//进度条
        tvState = (TextView) headerView.findViewById(R.id.tv_listview_header_state);//文字提示
        headerView.setPadding(0, -dip2px(55), 0, 0);//设置它的隐藏
        ivArrow.setMinimumWidth(50);
        initAnimation();//初始化动画效果
    }

    /**
     * Ends a refresh: hides the header, swaps the progress bar back to the arrow and returns to
     * Pull_Down so the next pull works. Also used on a short pull.
     */
    public void onRefreshFinish() {
        headerView.setPadding(0, -dip2px(55), 0, 0);
        mProgressBar.setVisibility(View.GONE);
        ivArrow.setVisibility(View.VISIBLE);
        tvState.setText("下拉刷新");
        currentState = Pull_Down;
        ivArrow = (ImageView) headerView.findViewById(R.id.iv_listview_header_down_arrow);//箭头
    }

    //实现动画
    private void refreshHeaderViewState() {
        if (currentState == Pull_Down) {
            ivArrow.startAnimation(downAnim);
            tvState.setText("下拉刷新");

        } else if (currentState == Release_Refresh) {
            ivArrow.startAnimation(upAnim);
            tvState.setText("松开刷新");

        } else if (currentState == Refreshing) {
            ivArrow.clearAnimation();
            ivArrow.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            tvState.setText("正在刷新中..");
            tvState.setTextSize(15);
        }
    }

    private Animation downAnim, upAnim;

    private void initAnimation() {
        // upAnim turns the arrow from 0 to -180 degrees around its centre, and downAnim turns it
        // from -180 to -360, back to the start. fillAfter holds each end angle.
        upAnim = new RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        upAnim.setDuration(500);
        upAnim.setFillAfter(true);

        downAnim = new RotateAnimation(-180f, -360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        downAnim.setDuration(500);
        downAnim.setFillAfter(true);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 55dp at density 1.5 is 82.5
        // + 0.5 = 83. With no context the dp value is returned truncated.
        final float scale;
        int result;

        if (context == null) {
            result = (int) dpValue;

        } else {
            scale = context.getResources().getDisplayMetrics().density;
            result = (int) (dpValue * scale + 0.5f);
        }

        return result;
    }
}
