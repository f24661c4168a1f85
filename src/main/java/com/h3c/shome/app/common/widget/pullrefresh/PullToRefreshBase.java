package com.h3c.shome.app.common.widget.pullrefresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.h3c.shome.app.R;

/**
 * Pull-down-to-refresh container: a header above a refreshable view (made by the subclass). When
 * the refreshable view is at its top, pulling down shows the header; released beyond the
 * header's height it refreshes (OnRefreshListener.onPullDownToRefresh) and keeps the header shown
 * until onPullDownRefreshComplete, which may be called from any thread. Whenever the header goes
 * back after a pull or a refresh, onPullDownResetHeader is called.
 * Pull-up loading is not built: every caller turns it off.
 *
 * @param <T> the refreshable view
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 拉动距离与手指移动距离之比 */
	private static final float OFFSET_RATIO = 2.0f;
	private static final int SCROLL_DURATION = 300;
	private static final int HEADER_HEIGHT_DP = 60;

	private HeaderLoadingLayout mHeaderLayout;
	private int mHeaderHeight;
	private T mRefreshableView;
	private FrameLayout mRefreshableViewWrapper;

	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;

	private OnRefreshListener<T> mRefreshListener;
	private float mLastMotionY = -1;
	private boolean mIsBeingDragged = false;
	private int mTouchSlop;
	private Scroller mScroller;
	private Handler mMainHandler = new Handler(Looper.getMainLooper());

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context);
		mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEADER_HEIGHT_DP,
				getResources().getDisplayMetrics());

		mHeaderLayout = new HeaderLoadingLayout(context);
		addView(mHeaderLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));

		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		// 头部放在可见区域之上
		setPadding(getPaddingLeft(), -mHeaderHeight, getPaddingRight(), getPaddingBottom());
	}

	/** Makes the view that is refreshed (a ListView, a ScrollView...). */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view is at its top, so that a pull down shows the header. */
	protected abstract boolean isReadyForPullDown();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	/** Pull-up loading is not built; only false is honoured. */
	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	/** Loading at the end of the list is not built; only false is honoured. */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	/** Sets the text that the header shows while refreshing. */
	public void setHeaderDescId(int resId) {
		mHeaderLayout.setRefreshingTextId(resId);
	}

	private boolean isPullRefreshing() {
		return mHeaderLayout.getState() == ILoadingLayout.State.REFRESHING;
	}

	/**
	 * Starts a refresh from code after the given delay: the header is shown (slid in when
	 * smoothScroll) and onPullDownToRefresh is called.
	 */
	public void doPullRefreshing(final boolean smoothScroll, long delayMillis) {
		mMainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isPullRefreshing()) {
					return;
				}
				startRefreshing(smoothScroll);
			}
		}, delayMillis);
	}

	/**
	 * Ends the refresh: the header slides back and onPullDownResetHeader is called. Safe to call
	 * from a worker thread.
	 */
	public void onPullDownRefreshComplete() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isPullRefreshing()) {
					resetHeader();
				}
			}
		});
	}

	private void startRefreshing(boolean smoothScroll) {
		mHeaderLayout.setState(ILoadingLayout.State.REFRESHING);
		if (smoothScroll) {
			smoothScrollTo(-mHeaderHeight);
		} else {
			mScroller.forceFinished(true);
			scrollTo(0, -mHeaderHeight);
		}
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	private void resetHeader() {
		mHeaderLayout.setState(ILoadingLayout.State.RESET);
		smoothScrollTo(0);
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownResetHeader(this);
		}
	}

	private void smoothScrollTo(int y) {
		mScroller.forceFinished(true);
		mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mPullRefreshEnabled || isPullRefreshing()) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getY() - mLastMotionY;
			if (!mIsBeingDragged && deltaY > mTouchSlop && isReadyForPullDown()) {
				mIsBeingDragged = true;
				mLastMotionY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		default:
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPullRefreshEnabled || isPullRefreshing()) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			return isReadyForPullDown();
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getY() - mLastMotionY;
			mLastMotionY = ev.getY();
			pullHeader(deltaY / OFFSET_RATIO);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			if (-getScrollY() <= 0) {
				// 头部已收回，无需复位动画
				mHeaderLayout.setState(ILoadingLayout.State.RESET);
				return true;
			}
			if (mHeaderLayout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
				startRefreshing(true);
			} else {
				resetHeader();
			}
			return true;
		default:
			return false;
		}
	}

	/** Moves the header by delta pixels (down when positive), never above its hidden place. */
	private void pullHeader(float delta) {
		mScroller.forceFinished(true);
		int offset = Math.max(0, (int) (-getScrollY() + delta));
		scrollTo(0, -offset);
		if (mHeaderHeight > 0) {
			mHeaderLayout.onPull((float) offset / mHeaderHeight);
		}
		mHeaderLayout.setState(offset > mHeaderLayout.getContentSize()
				? ILoadingLayout.State.RELEASE_TO_REFRESH : ILoadingLayout.State.PULL_TO_REFRESH);
	}

	/**
	 * Told of the pulls: a refresh to run, a load to run, and the header going back.
	 */
	public interface OnRefreshListener<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);

		void onPullDownResetHeader(PullToRefreshBase<V> refreshView);
	}

	/**
	 * The header: a spinner (shown while refreshing) and a line of text for the state.
	 */
	private static class HeaderLoadingLayout extends LinearLayout implements ILoadingLayout {

		private State mState = State.NONE;
		private ProgressBar mProgressBar;
		private TextView mHintView;
		private int mRefreshingTextId = R.string.pull_to_refresh_header_hint_loading;

		HeaderLoadingLayout(Context context) {
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);
			setGravity(Gravity.CENTER);
			mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			mProgressBar.setVisibility(View.GONE);
			addView(mProgressBar, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			mHintView = new TextView(context);
			mHintView.setGravity(Gravity.CENTER);
			mHintView.setPadding(20, 0, 0, 0);
			addView(mHintView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			setState(State.RESET);
		}

		void setRefreshingTextId(int resId) {
			mRefreshingTextId = resId;
			if (mState == State.REFRESHING) {
				mHintView.setText(resId);
			}
		}

		@Override
		public void setState(State state) {
			if (mState == state) {
				return;
			}
			mState = state;
			mProgressBar.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
			switch (state) {
			case RELEASE_TO_REFRESH:
				mHintView.setText(R.string.pull_to_refresh_header_hint_ready);
				break;
			case REFRESHING:
				mHintView.setText(mRefreshingTextId);
				setAlpha(1f);
				break;
			default:
				mHintView.setText(R.string.pull_to_refresh_header_hint_normal);
				break;
			}
		}

		@Override
		public State getState() {
			return mState;
		}

		/** Fades the header in as it is pulled out (scale 1 = its whole height). */
		@Override
		public void onPull(float scale) {
			setAlpha(Math.min(1f, Math.max(0f, scale)));
		}

		@Override
		public int getContentSize() {
			return getLayoutParams() != null && getLayoutParams().height > 0 ? getLayoutParams().height
					: getHeight();
		}
	}
}
