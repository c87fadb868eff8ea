/*
 * Stand-in for the XListView widget (me.maxwin.view.XListView): a ListView with a pull-to-refresh
 * header row and a "load more" footer row, built on Android's own views. The header is always
 * the list's row 0 (so callers map a tapped position with position-1); it opens while the list is
 * pulled down at its top and calls onRefresh when let go far enough. The footer is shown while
 * pull-load is enabled; a tap on it, or a pull up at the end of the list, calls onLoadMore.
 * stopRefresh/stopLoadMore end the two states.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The header and footer jump straight to their new heights with no animation, unlike the XListView
 * widget, which scrolls them back with a Scroller. The header here holds only its two lines of
 * text, where the widget also shows an arrow and a progress spinner.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final String HINT_PULL = "下拉刷新";
	private static final String HINT_READY = "松开刷新";
	private static final String HINT_LOADING = "正在加载...";
	private static final String FOOTER_NORMAL = "查看更多";
	private static final String FOOTER_READY = "松开载入更多";

	private IXListViewListener mListener;
	private final int mReadyHeight;

	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private TextView mFooterView;

	private boolean mPullRefresh = true;
	private boolean mPullLoad;
	private boolean mRefreshing;
	private boolean mLoading;

	private float mLastY = -1;
	private boolean mPullingHeader;
	private float mPulledUp;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mReadyHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		int pad = mReadyHeight / 6;

		LinearLayout header = new LinearLayout(context);
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText(HINT_PULL);
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextSize(12);
		mHeaderContent.addView(mHeaderHint);
		mHeaderContent.addView(mHeaderTime);
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(pad, pad, pad, pad);
		mFooterView.setText(FOOTER_NORMAL);
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
		if (!enable && !mRefreshing) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		if (!enable) {
			mLoading = false;
			mFooterView.setText(FOOTER_NORMAL);
		}
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderHint.setText(HINT_PULL);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterView.setText(FOOTER_NORMAL);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最后更新：" + time);
	}

	private void startRefresh() {
		mRefreshing = true;
		mHeaderHint.setText(HINT_LOADING);
		setHeaderHeight(mReadyHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mPullLoad || mLoading) {
			return;
		}
		mLoading = true;
		mFooterView.setText(HINT_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulledUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY < 0) {
				mLastY = ev.getRawY();
			}
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mPullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (dy > 0 || getHeaderHeight() > 0)) {
				if (!mPullingHeader) {
					// the list itself must not take this gesture as a scroll or a tap
					mPullingHeader = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				setHeaderHeight(getHeaderHeight() + (int) (dy / 1.8f));
				mHeaderHint.setText(getHeaderHeight() > mReadyHeight ? HINT_READY : HINT_PULL);
				return true;
			}
			if (mPullLoad && !mLoading && getLastVisiblePosition() == getCount() - 1) {
				// A pull up at the end of the list only changes the footer's text here, whereas
				// the widget also raises the footer by the distance pulled.
				mPulledUp -= dy;
				mFooterView.setText(mPulledUp > mReadyHeight ? FOOTER_READY : FOOTER_NORMAL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mPullingHeader) {
				mPullingHeader = false;
				if (getHeaderHeight() > mReadyHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
					mHeaderHint.setText(HINT_PULL);
				}
				return true;
			}
			if (mPulledUp > mReadyHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				startLoadMore();
			} else if (!mLoading) {
				mFooterView.setText(FOOTER_NORMAL);
			}
			mPulledUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
