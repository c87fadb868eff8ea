/*
 * Adds pull-to-refresh to a ListView through a header whose top padding follows the touch. init
 * measures the header and hides it with a negative top padding. onScroll records the first visible
 * position, and onTouchEvent tracks a drag only while that position is 0, moving refreshState
 * among DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING. Each state change goes through
 * changeHeadView, which sets the tip text and, on DONE, posts a runnable that eases the header
 * closed. Releasing in RELEASE_TO_REFRESH calls the listener's toRefresh, and the caller must then
 * call onRefreshFinished to return to DONE and hide the header.
 */
package com.mivavio.kmbb.customView;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavio.kmbb.R;

/**
 * Custom ListView
 */
public class MyListView1 extends ListView implements AbsListView.OnScrollListener {

    private static final String TAG = "MyCusListView===>";
    /**
     * Gesture states held in refreshState; their numeric values serve only as distinct switch
     * labels.
     */
    private static final int PULL_TO_REFRESH = 3;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 4;
    private static final int DONE = 1;
    private static final int RATIO = 3;// 实际的padding的距离与界面上偏移距离的比例

    private LinearLayout headView;
    private TextView txtHeadTip;
    private ImageView imgCycle;

    private Animation cycleAnim;

    private LessPaddingSetRunnable lessPaddingSetRunnable;
    private MorePaddingSetRunnable morePaddingSetRunnable;

    /**
     * Natural header size measured in init. headContentHeight is both the hidden offset and the
     * pull distance, after dividing by RATIO, needed to reach RELEASE_TO_REFRESH.
     */
    private int headContentWidth;
    private int headContentHeight;

    /**
     * Touch Y where the current drag's baseline was taken; all padding is computed from curY -
     * startY.
     */
    private int startY;
    /**
     * Updated by onScroll. 0 means the header, which sits at adapter position 0, is the first
     * visible row, and that is the only case in which a drag is tracked.
     */
    private int firstItemIndex;
    private int refreshState;

    /**
     * Top padding from which LessPaddingSetRunnable eases the header back to -headContentHeight
     * when the state returns to DONE; it is clamped to no less than -headContentHeight.
     */
    private int lessDisPadding;
    /**
     * Top padding from which MorePaddingSetRunnable eases the header down to 0, its fully shown
     * resting position while refreshing; it is clamped to no less than 0.
     */
    private int moreDisPadding;

    /**
     * isRecored tells whether startY holds a baseline for the current gesture. isBack is set on
     * entering RELEASE_TO_REFRESH, cleared on DONE, and is read only by a log line.
     */
    private boolean isRecored = false, isBack = false;



    private OnRefreshListener refreshListener;

    public MyListView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        Log.i(TAG, "init()...");
        // Inflated with no parent, so its layout params may be null; measureView supplies defaults
        // in that case.
        headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.head_cus_listview2, null);

        txtHeadTip = (TextView) headView.findViewById(R.id.txtHeadTip);

        // Measured by hand because the header has not been laid out yet, and its height is needed
        // now for the hiding padding.
        measureView(headView);
        headContentWidth = headView.getMeasuredWidth();
        headContentHeight = headView.getMeasuredHeight();

        Log.i(TAG, "headView宽:[" + headContentWidth + "],高:[" + headContentHeight + "]");

        // A top padding of minus its own height pushes the header content above its top edge, so
        // it takes no visible room until dragged.
        headView.setPadding(0, -headContentHeight, 0, 0);
        headView.invalidate();

        // Passing false makes the header unselectable. It still occupies adapter position 0, which
        // the firstItemIndex checks depend on.
        addHeaderView(headView, null, false);

        setOnScrollListener(this);

        cycleAnim = AnimationUtils.loadAnimation(context, R.anim.cus_progress_rotate);

        refreshState = DONE;
    }

    // 通知父布局,占用的宽,高
    private void measureView(View child) {
        Log.i(TAG, "measureView()...");
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // Falls back to full width and wrap-content height when the view has no params, as happens
        // after inflating without a parent.
        if (null == lp) {
            lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }

        // A parent spec of 0 is UNSPECIFIED with size 0, so the list does not constrain the width.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, lp.width);
        int childHeightSpec;
        int lpHeight = lp.height;
        // A fixed positive height is measured exactly. MATCH_PARENT, WRAP_CONTENT and zero are
        // measured unspecified, so the header reports its natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 记录第一条的索引
        firstItemIndex = firstVisibleItem;
    }

    /**
     * Every event is also passed to the ListView so normal scrolling keeps working; the state
     * logic only adjusts the header padding alongside it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:  // 触摸开始
                // A drag can start a refresh only when the list is already at its top.
                if (firstItemIndex == 0) {
                    isRecored = true;
                    startY = (int) ev.getY();
                    Log.i(TAG, "从首次触摸点就开始记录...");
                } else {
                    Log.i(TAG, "首次触摸时firstItemIndex不为0,不执行下拉刷新");
                }
                Log.i(TAG, "记录状态isRecored:" + isRecored);
                break;
            case MotionEvent.ACTION_UP:  // 触摸结束
                // Lifting the finger ends this gesture's baseline, so the next drag records a
                // fresh one.
                isRecored = false;
                Log.i(TAG, "停止记录...,isRecored:" + isRecored);
                if (refreshState == PULL_TO_REFRESH) {
                    Log.i(TAG, "PULL_TO_REFRESH状态松手,回到原始状态");
                    // Not pulled far enough. DONE with isRecored already false makes
                    // changeHeadView collapse the header from lessDisPadding.
                    refreshState = DONE;
                    changeHeadView();
                } else if (refreshState == RELEASE_TO_REFRESH) {
                    Log.i(TAG, "RELEASE_TO_REFRESH状态松手,进入REFRESHING状态");
                    refreshState = REFRESHING;
                    changeHeadView();

                    // Any running padding animation is stopped first, so two runnables never write
                    // the header padding at once.
                    if (morePaddingSetRunnable != null) {
                        morePaddingSetRunnable.stop();
                    }
                    if (lessPaddingSetRunnable != null) {
                        lessPaddingSetRunnable.stop();
                    }
                    // Eases the header from the over-pull padding down to 0, where it stays fully
                    // shown while refreshing; for example, moreDisPadding 20 settles to 0 in about
                    // 200 ms.
                    morePaddingSetRunnable = new MorePaddingSetRunnable(moreDisPadding);
                    post(morePaddingSetRunnable);

                    // The listener is called right after the state change. Only onRefreshFinished
                    // leaves REFRESHING, so with no listener the list stays in that state until
                    // that method is called.
                    onRefreshing();
                } else if (refreshState == REFRESHING) {
                    // The header is settled back to 0 only while it is still at the top; if the
                    // list has scrolled away it is left as it is.
                    if (firstItemIndex == 0) {
                        Log.i(TAG, "REFRESHING状态松手,保持该状态,headView仍在顶部");

                        if (morePaddingSetRunnable != null) {
                            morePaddingSetRunnable.stop();
                        }
                        if (lessPaddingSetRunnable != null) {
                            lessPaddingSetRunnable.stop();
                        }
                        morePaddingSetRunnable = new MorePaddingSetRunnable(moreDisPadding);
                        post(morePaddingSetRunnable);
                    } else {
                        Log.i(TAG, "REFRESHING状态松手,保持该状态,headView被推出顶部");
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE: // 触点移动
                int curY = (int) ev.getY();
                // A drag that began lower in the list, or after a state fell back to DONE, takes
                // its baseline from the first move event at the top.
                if (!isRecored) { // 使在回弹状态中划屏时直接跳转至下拉刷新状态
                    if (firstItemIndex == 0) {
                        isRecored = true;
                        Log.i(TAG, "从移动状态执行下拉刷新,开始记录...,isRecored:" + isRecored);
                        startY = curY;
                    }
                }

                if (isRecored) {
                    if (refreshState == DONE) { // DONE--->PULL
                        // An upward or zero drag from DONE is ordinary scrolling and goes straight
                        // to the ListView.
                        if (curY - startY <= 0) {
                            return super.onTouchEvent(ev);
                        } else {
                            refreshState = PULL_TO_REFRESH;
                            changeHeadView();
                        }
                    }

                    if (refreshState == PULL_TO_REFRESH) { // PULL--->RELEASE/DONE
                        // Pins the list to its first row so the growing header stays in view.
                        setSelection(0);
                        // Padding follows a third of the drag, offset by the hidden height. With a
                        // 60 px header, a 90 px drag gives 30 - 60 = -30, so the header is half
                        // shown.
                        headView.setPadding(0, (curY - startY) / RATIO - headContentHeight, 0, 0);
                        lessDisPadding = (curY - startY) / RATIO - headContentHeight;

                        if (lessDisPadding <= -headContentHeight) {
                            lessDisPadding = -headContentHeight;
                        }

                        // With the same header, a 180 px drag gives 180 / 3 = 60 >= 60, so the
                        // header is fully out and releasing will refresh.
                        if ((curY - startY) / RATIO >= headContentHeight) {
                            refreshState = RELEASE_TO_REFRESH;
                            isBack = true;
                            changeHeadView();
                        } else if ((curY - startY) <= 0) {
                            refreshState = DONE;
                            changeHeadView();
                        }
                    }
                    if (refreshState == RELEASE_TO_REFRESH) { // RELEASE--->PULL
                        setSelection(0);
                        headView.setPadding(0, (curY - startY) / RATIO - headContentHeight, 0, 0);
                        lessDisPadding = (curY - startY) / RATIO - headContentHeight;

                        if (lessDisPadding <= -headContentHeight) {
                            lessDisPadding = -headContentHeight;
                        }

                        // Over-pull beyond the full header is kept for the settle animation; a 240
                        // px drag with a 60 px header gives 80 - 60 = 20.
                        moreDisPadding = (curY - startY) / RATIO - headContentHeight;
                        if (moreDisPadding <= 0) {
                            moreDisPadding = 0;
                        }

                        // Falling back under the threshold returns to PULL_TO_REFRESH, so a
                        // release at that point cancels.
                        if ((curY - startY) / RATIO < headContentHeight) {
                            refreshState = PULL_TO_REFRESH;
                            changeHeadView();
                        }

                    }
                    // While refreshing, the header already rests at padding 0, so a downward drag
                    // adds extra padding with no height offset. Upward drags leave the padding
                    // untouched.
                    if (refreshState == REFRESHING) {
                        if ((curY - startY) > 0) {
                            headView.setPadding(0, (curY - startY) / RATIO, 0, 0);
                            lessDisPadding = (curY - startY) / RATIO;

                            if (lessDisPadding <= -headContentHeight) {
                                lessDisPadding = -headContentHeight;
                            }

                            moreDisPadding = (curY - startY) / RATIO;
                            if (moreDisPadding <= 0) {
                                moreDisPadding = 0;
                            }
                        }
                    }
                }

                break;
        }
        return super.onTouchEvent(ev);
    }

    // 执行刷新操作
    private void onRefreshing() {
        if (refreshListener != null) {
            refreshListener.toRefresh();
        }
    }

    /**
     * 设置刷新事件的监听器，供外界实例化实现后调用，以加入刷新后的回调方法
     */
    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * 外界刷新完成调用该方法
     */
    public void onRefreshFinished() {
        // Going to DONE posts the collapse animation from lessDisPadding, which is first capped at
        // 0 when no drag is being tracked.
        refreshState = DONE;
        changeHeadView();
    }

    /**
     * Rotates the image by two degrees per unit of del, about the point at half its layout width
     * and height; del 45 gives 90 degrees. The MATRIX scale type is needed for setImageMatrix to
     * take effect.
     */
    private void rotateCycle(int del) {
        float degree = 2 * del;
        ViewGroup.LayoutParams lp = imgCycle.getLayoutParams();
        imgCycle.setScaleType(ImageView.ScaleType.MATRIX);

        Matrix matrix = new Matrix();

        matrix.postRotate(degree, lp.width / 2f, lp.height / 2f);

        imgCycle.setImageMatrix(matrix);
    }

    // 动态改变headView状态
    private void changeHeadView() {
        switch (refreshState) {
            case DONE:
                Log.i(TAG, "当前状态:" + "DONE");

                // When a tracked drag fell back to DONE, only the tracking flag is reset.
                // Otherwise a positive start padding, left by a drag while refreshing, is capped
                // at 0 so the collapse starts from the fully shown position.
                if (isRecored) {
                    isRecored = false;
                } else {
                    if (lessDisPadding >= 0) {
                        lessDisPadding = 0;
                    }
                }

                isBack = false;

                txtHeadTip.setText("下拉刷新...");

                // Both animations are stopped before the collapse is posted, so a single runnable
                // drives the header.
                if (lessPaddingSetRunnable != null) {
                    lessPaddingSetRunnable.stop();
                }

                if (morePaddingSetRunnable != null) {
                    morePaddingSetRunnable.stop();
                }
                lessPaddingSetRunnable = new LessPaddingSetRunnable(lessDisPadding);
                post(lessPaddingSetRunnable);

                break;
            case RELEASE_TO_REFRESH:
                Log.i(TAG, "当前状态:" + "RELEASE_TO_REFRESH");
                txtHeadTip.setText("松开刷新...");
                break;
            case PULL_TO_REFRESH:
                Log.i(TAG, "当前状态:" + "PULL_TO_REFRESH");
                Log.i(TAG, "是否从松开刷新回到下拉刷新...isBack:" + isBack);
                txtHeadTip.setText("下拉刷新...");
                break;
            case REFRESHING:
                Log.i(TAG, "当前状态:" + "REFRESHING");
                txtHeadTip.setText("正在刷新...");
                break;
        }

    }

    // 接口:刷新事件回调监听器
    public interface OnRefreshListener {
        void toRefresh();
    }

    /**
     * Eases the header's top padding from disP to -headContentHeight over about 200 ms with a
     * decelerating curve, one step every 16 ms on the view's message queue. The first run only
     * records the start time.
     */
    private class LessPaddingSetRunnable implements Runnable {

        private long startTime = -1;
        private int currentPadding = -1;

        private boolean canRunning = true;
        private Interpolator interpolator = new DecelerateInterpolator();

        private int disP;

        public LessPaddingSetRunnable(int disPadding) {
            disP = disPadding;
        }

        @Override
        public void run() {
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {
                // Elapsed time is scaled so that 200 ms maps to 1000, then clamped; for example,
                // 100 ms gives 500, which is 0.5 fed to the interpolator.
                long normalizedTime = 1000 * (System.currentTimeMillis() - startTime) / 200;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

                // The distance to travel is disP + headContentHeight; with disP -30 and a height
                // of 60, the padding moves from -30 to -60.
                int deltaP = Math.round((disP + headContentHeight) * interpolator.getInterpolation(normalizedTime / 1000f));
                currentPadding = disP - deltaP;

                headView.setPadding(0, currentPadding, 0, 0);
            }

            // Repeats until stopped or the header is fully hidden. For any header taller than 1
            // px, the initial currentPadding of -1 keeps the first run rescheduling.
            if (canRunning && currentPadding > -headContentHeight) {
                postDelayed(this, 16);
            } else {
                stop();
            }
        }

        /**
         * Clearing canRunning blocks rescheduling, and removeCallbacks drops a step that is
         * already queued.
         */
        public void stop() {
            canRunning = false;
            removeCallbacks(this);
        }

    }

    /**
     * Works like the collapse runnable but eases padding from disP down to 0. The initial
     * currentPadding of 1 keeps the first run rescheduling, so even disP 0 gets one step that sets
     * padding 0 and then stops.
     */
    private class MorePaddingSetRunnable implements Runnable {

        private long startTime = -1;
        private int currentPadding = 1;

        private boolean canRunning = true;
        private Interpolator interpolator = new DecelerateInterpolator();

        private int disP;

        public MorePaddingSetRunnable(int disPadding) {
            disP = disPadding;
        }

        @Override
        public void run() {
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {
                long normalizedTime = 1000 * (System.currentTimeMillis() - startTime) / 200;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

                int deltaP = Math.round(disP * interpolator.getInterpolation(normalizedTime / 1000f));
                currentPadding = disP - deltaP;

                headView.setPadding(0, currentPadding, 0, 0);
            }

            if (canRunning && currentPadding > 0) {
                postDelayed(this, 16);
            } else {
                stop();
            }
        }

        public void stop() {
            canRunning = false;
            removeCallbacks(this);
        }

    }
}
