/*
 * Adds a resizable header above a ListView and a footer below it, and drives both from raw touch
 * events. While the list is at its top, vertical drags change the header's height. On release the
 * header either snaps to its full height and fires onRefresh, or collapses. An upward gesture that
 * ends with the footer visible, or a tap on the footer, fires onLoadMore. Callers must call
 * stopRefresh and stopLoadMore when their work ends, because both flags block new requests until
 * then.
 */
package cn.zalnotix.commons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import cn.zalnotix.yxon.teacher.R;

/**
 * A list with pull-down refresh (header) and load-more (footer). Pulling the header down past
 * its full height and releasing calls onRefresh; pulling up at the end of the list or tapping
 * the footer calls onLoadMore.
 */
public class XListView extends ListView{

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	private IXListViewListener mListener;

	private View mHeaderContainer;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mHeaderArrow;
	private View mHeaderProgress;
	/**
	 * Full header height, read from the layout's content view; pulling past it arms a refresh.
	 */
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private boolean mEnablePullLoad = true;
	private boolean mPullLoading = false;

	/**
	 * -1 means no gesture is being tracked; every up or cancel resets it.
	 */
	private float mLastY = -1;
	private float mDownY;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout header = new LinearLayout(context);
		mHeaderContainer = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		// The inner header starts at height 0, so it stays hidden until a pull grows it; the
		// LinearLayout wrapper is the row the list holds.
		header.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderViewHeight = mHeaderContainer.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		addHeaderView(header);

		mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Only the footer's content is hidden and the footer row stays in the list; startLoadMore
		// checks the flag, so tapping the row then does nothing.
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
			setHeaderState(STATE_NORMAL);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.INVISIBLE);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private int getHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Negative heights are clamped to 0, so dragging back up can never shrink the header below
		// hidden.
		mHeaderContainer.getLayoutParams().height = Math.max(height, 0);
		mHeaderContainer.requestLayout();
	}

	private void setHeaderState(int state) {
		mHeaderHint.setText(state == STATE_NORMAL ? "下拉刷新" : state == STATE_READY ? "松开刷新数据" : "正在加载...");
		mHeaderArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
	}

	private void startLoadMore() {
		// The mPullLoading guard stops a second onLoadMore until stopLoadMore is called.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterProgress.setVisibility(View.VISIBLE);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mDownY = mLastY;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
				mDownY = mLastY;
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// The finger movement is divided by 1.8 to resist the pull: with a 60 px full
				// height, a 50 px header dragged another 36 px grows to 70 and shows the ready
				// state.
				setHeaderHeight((int) (getHeaderHeight() + deltaY / 1.8f));
				setHeaderState(getHeaderHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
				// Keeps the list pinned to its first row, so the drag resizes the header instead
				// of scrolling.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a real up whose finger ended above where it went down counts as a pull up; a
			// cancel never loads more.
			boolean up = ev.getAction() == MotionEvent.ACTION_UP && mLastY != -1 && ev.getRawY() < mDownY;
			mLastY = -1;
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderHeight(mHeaderViewHeight);
					setHeaderState(STATE_REFRESHING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			} else if (up && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			break;
		}
		// The event always goes on to ListView, so ordinary scrolling and item clicks keep
		// working.
		return super.onTouchEvent(ev);
	}

}
