/*
 * Stand-in for the SwipeMenuListView library's SwipeMenuListView: a ListView whose rows slide left
 * under a horizontal swipe to reveal a menu made by the SwipeMenuCreator. A tap on a menu button
 * calls the OnMenuItemClickListener with (row position, that row's menu, button index); when the
 * listener returns false the row closes. A touch elsewhere while a row is open just closes it.
 * Built on Android's own views: each row is a FrameLayout holding the adapter's view over the menu.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * Rows jump straight to open or shut with no animation, unlike the SwipeMenuListView library,
 * which scrolls them smoothly with a Scroller. Here a row's menu is built by the creator at that
 * row's first horizontal swipe, whereas the library builds it when the adapter first makes the
 * row's view.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private final int mTouchSlop;

	private float mDownX;
	private float mDownY;
	private float mStartOffset;
	private MenuRow mTouchRow;
	private MenuRow mOpenRow;
	private boolean mDecided;
	private boolean mSwiping;
	private boolean mSwallow;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mOpenRow = null;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	private MenuRow rowAt(float x, float y) {
		int position = pointToPosition((int) x, (int) y);
		if (position == INVALID_POSITION) {
			return null;
		}
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof MenuRow ? (MenuRow) child : null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDecided = false;
			mSwiping = false;
			mSwallow = false;
			mTouchRow = rowAt(mDownX, mDownY);
			if (mOpenRow != null && (mTouchRow != mOpenRow || !mOpenRow.isOnMenu(mDownX))) {
				mOpenRow.setOffset(0);
				mOpenRow = null;
				mSwallow = true;
				return true;
			}
			mStartOffset = mTouchRow == null ? 0 : mTouchRow.offset;
			return super.dispatchTouchEvent(ev);
		}
		boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
		if (mSwallow) {
			mSwallow = !end;
			return true;
		}
		if (mSwiping) {
			if (action == MotionEvent.ACTION_MOVE) {
				mTouchRow.setOffset(mStartOffset + ev.getX() - mDownX);
			} else if (end) {
				mSwiping = false;
				// Only the offset at the end of the swipe decides: past half the menu width the
				// row opens. The library also opens the row on a fast fling.
				boolean open = mTouchRow.offset < -mTouchRow.menuWidth() / 2f;
				mTouchRow.setOffset(open ? -mTouchRow.menuWidth() : 0);
				mOpenRow = open ? mTouchRow : null;
			}
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE && !mDecided && mTouchRow != null) {
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dy) > mTouchSlop && Math.abs(dy) >= Math.abs(dx)) {
				mDecided = true;
			} else if (Math.abs(dx) > mTouchSlop && mTouchRow.prepareMenu()) {
				mDecided = true;
				mSwiping = true;
				// the list and the row's views must not take this gesture as a scroll or a tap
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				mTouchRow.setOffset(mStartOffset + dx);
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/** One list row: the adapter's view on top of the (initially hidden) menu buttons. */
	private class MenuRow extends FrameLayout {
		View content;
		int position;
		float offset;
		private SwipeMenu menu;
		private LinearLayout menuView;

		MenuRow(Context context) {
			super(context);
		}

		void setContent(View view) {
			if (view == content) {
				return;
			}
			if (content != null) {
				removeView(content);
			}
			content = view;
			ViewGroup.LayoutParams old = view.getLayoutParams();
			addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					old != null ? old.height : ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		/** Builds the menu the first time it is needed; true when it has something to show. */
		boolean prepareMenu() {
			if (menu == null && mMenuCreator != null) {
				menu = new SwipeMenu();
				mMenuCreator.create(menu);
				menuView = new LinearLayout(getContext());
				menuView.setOrientation(LinearLayout.HORIZONTAL);
				menuView.setVisibility(INVISIBLE);
				for (int i = 0; i < menu.items.size(); i++) {
					menuView.addView(makeButton(menu.items.get(i), i), new LinearLayout.LayoutParams(
							menu.items.get(i).width, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				addView(menuView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
			}
			return menuWidth() > 0;
		}

		private TextView makeButton(SwipeMenuItem item, final int index) {
			TextView button = new TextView(getContext());
			button.setGravity(Gravity.CENTER);
			button.setBackground(item.background);
			button.setText(item.title);
			if (item.titleSize > 0) {
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
			}
			button.setTextColor(item.titleColor);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean keepOpen = mOnMenuItemClickListener != null
							&& mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
					if (!keepOpen) {
						setOffset(0);
						if (mOpenRow == MenuRow.this) {
							mOpenRow = null;
						}
					}
				}
			});
			return button;
		}

		int menuWidth() {
			int width = 0;
			if (menu != null) {
				for (SwipeMenuItem item : menu.items) {
					width += item.width;
				}
			}
			return width;
		}

		boolean isOnMenu(float x) {
			return x >= getRight() - menuWidth();
		}

		void setOffset(float x) {
			offset = Math.max(-menuWidth(), Math.min(0, x));
			if (content != null) {
				content.setTranslationX(offset);
			}
			if (menuView != null) {
				menuView.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
			}
		}
	}

	/** Wraps the app's adapter so that each of its views sits in a MenuRow. */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView
					: new MenuRow(getContext());
			if (row == mOpenRow) {
				mOpenRow = null;
			}
			row.setOffset(0);
			row.setContent(adapter.getView(position, row.content, parent));
			row.position = position;
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
