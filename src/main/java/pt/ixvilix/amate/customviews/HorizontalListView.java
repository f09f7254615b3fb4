/*
 * Shows adapter rows side by side and keeps on screen only the children needed to cover the width.
 * mFirstPosition and mFirstLeft, together with the child list, describe that window, and
 * scrollRows is the single place that shifts it. Layout calls scrollRows(0) to fill the rows,
 * drags call it with each scroll distance, and a fling calls it once per animation frame through
 * mFlingRunnable. Rows that leave the window go to mRecycledRows, and addRow hands them back to
 * the adapter. refreshView only sets a flag, so the rows are rebuilt at the next onLayout and not
 * before.
 */
package pt.ixvilix.amate.customviews;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * Horizontally scrolling list of adapter rows. Only the rows on screen are children; a row that
 * leaves the screen goes back to the adapter as a convert view. Dragging and flinging scroll the
 * rows, and a tap that is not part of a scroll reaches the row under it. The adapter is asked for
 * rows only when the view is laid out, so a gone view never asks.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/** Adapter position of child 0 and its left edge, which never lies right of 0. */
	private int mFirstPosition = 0, mFirstLeft = 0;
	/**
	 * mDataChanged makes the next onLayout drop every row. mScrolling is true from the first
	 * onScroll, or from a touch that stopped a fling, until the gesture's UP or CANCEL.
	 */
	private boolean mDataChanged = false, mScrolling = false;
	/**
	 * Scroller x at the previous frame, so each frame scrolls only by the difference.
	 */
	private int mLastFlingX;
	/**
	 * Rows removed from the window, oldest first; when it is empty poll gives null and the adapter
	 * builds a new row.
	 */
	private final LinkedList<View> mRecycledRows = new LinkedList<View>();
	private final Scroller mScroller;
	private final GestureDetector mGestureDetector;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			refreshView();
		}
	};

	private final Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			// Returns false once the fling has ended, and the runnable then stops posting itself.
			if (mScroller.computeScrollOffset()) {
				int x = mScroller.getCurrX();
				// When an end stops the move, the fling is ended so it does not keep pushing
				// against the edge.
				if (!scrollRows(x - mLastFlingX))
					mScroller.forceFinished(true);
				mLastFlingX = x;
				postOnAnimation(this);
			}
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down is what lets the detector go on to report scroll and
				// fling for this gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mScrolling = true;
				// distanceX is the previous x minus the current x, so dragging left gives a
				// positive value and scrollRows moves the rows left with the finger.
				scrollRows((int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mLastFlingX = 0;
				// The velocity is negated so that the scroller's x grows while the rows should
				// move left. The limits are unbounded because scrollRows itself stops at the ends;
				// mLastFlingX starts at the same 0 as the fling.
				mScroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
				postOnAnimation(mFlingRunnable);
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mDataObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mDataObserver);
		mFirstPosition = 0;
		mFirstLeft = 0;
		refreshView();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * Lays the rows out again from the adapter, e.g. after a rotation, keeping the first row in
	 * place.
	 */
	public void refreshView() {
		// mFirstPosition and mFirstLeft are kept, so the rebuilt rows start from the same row at
		// the same offset.
		mDataChanged = true;
		requestLayout();
	}

	/**
	 * @return true while a drag or fling is under way
	 */
	public boolean isScrolling() {
		return mScrolling || !mScroller.isFinished();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null)
			return;
		if (mDataChanged || changed) {
			mDataChanged = false;
			// Every child is recycled so that all rows are fetched again from the adapter,
			// starting from mFirstPosition.
			while (getChildCount() > 0)
				recycleRow(0);
			// Clamps the first row to the new count: 10 rows shrinking to 3 with mFirstPosition 5
			// gives 2; an empty adapter gives min(5, -1) = -1, then 0.
			mFirstPosition = Math.max(0, Math.min(mFirstPosition, mAdapter.getCount() - 1));
		}
		// A zero move only adds the rows that are missing on either side and never shifts any.
		scrollRows(0);
		// A wider view or fewer rows can leave a gap after the last row; the rows move right to
		// close it.
		View last = getChildAt(getChildCount() - 1);
		if (last != null && last.getRight() < getWidth())
			scrollRows(last.getRight() - getWidth());
	}

	/**
	 * Moves the rows dx pixels to the left, or to the right when negative, adding the rows that
	 * come into view and recycling those that leave it. The first row stops at the left edge and
	 * the last at the right edge.
	 * 
	 * @return false when an end stopped the move short
	 */
	private boolean scrollRows(int dx) {
		int count = mAdapter.getCount(), width = getWidth();
		int right = getChildCount() == 0 ? mFirstLeft : getChildAt(getChildCount() - 1).getRight();
		// Fills on the right until the rows reach the width plus any positive dx, so rows about to
		// scroll in exist before the move; with width 500, dx 30 and right 480, rows are added
		// until right is at least 530.
		while (right < width + Math.max(dx, 0) && mFirstPosition + getChildCount() < count) {
			View row = addRow(mFirstPosition + getChildCount(), getChildCount());
			row.layout(right, 0, right + row.getMeasuredWidth(), row.getMeasuredHeight());
			right += row.getMeasuredWidth();
		}
		// Fills on the left until the first row starts at or left of min(dx, 0); for dx -40, rows
		// are added until mFirstLeft is -40 or less.
		while (mFirstLeft > Math.min(dx, 0) && mFirstPosition > 0) {
			View row = addRow(--mFirstPosition, 0);
			mFirstLeft -= row.getMeasuredWidth();
			row.layout(mFirstLeft, 0, mFirstLeft + row.getMeasuredWidth(), row.getMeasuredHeight());
		}

		int move = dx;
		// Clamps only when the adapter's last row is a child: with dx 50, right 520 and width 500
		// the rows move 20. At the start, dx -50 with mFirstLeft -20 moves them -20. In both cases
		// the method returns false.
		if (dx > 0 && mFirstPosition + getChildCount() == count)
			move = Math.min(dx, Math.max(right - width, 0));
		else if (dx < 0 && mFirstPosition == 0)
			move = Math.max(dx, mFirstLeft);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).offsetLeftAndRight(-move);
		mFirstLeft -= move;

		// A row wholly off the left edge leaves; its right edge becomes the new mFirstLeft, and
		// mFirstPosition steps forward so that it still names child 0.
		while (getChildCount() > 0 && getChildAt(0).getRight() <= 0) {
			mFirstLeft = getChildAt(0).getRight();
			recycleRow(0);
			mFirstPosition++;
		}
		// Rows wholly past the right edge leave without any change to mFirstPosition.
		while (getChildCount() > 0 && getChildAt(getChildCount() - 1).getLeft() >= width)
			recycleRow(getChildCount() - 1);
		invalidate();
		return move == dx;
	}

	private View addRow(int position, int index) {
		View row = mAdapter.getView(position, mRecycledRows.poll(), this);
		LayoutParams params = row.getLayoutParams();
		if (params == null)
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Passing true skips requestLayout, so adding rows during layout or a scroll starts no new
		// layout pass.
		addViewInLayout(row, index, params, true);
		// The width is left unspecified so each row takes its own width, and the height is at most
		// the view's height.
		row.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
		return row;
	}

	private void recycleRow(int index) {
		View row = getChildAt(index);
		// Removing in layout likewise avoids requesting another layout.
		removeViewInLayout(row);
		mRecycledRows.add(row);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !mScroller.isFinished()) {
			// A touch stops a fling, and that touch reaches no row.
			mScroller.forceFinished(true);
			// Setting this before super runs makes onInterceptTouchEvent take this down at once.
			mScrolling = true;
		}
		// Children get the event first, but the detector sees every event whether or not a child
		// used it.
		super.dispatchTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)
			mScrolling = false;
		// Always returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	/**
	 * Once a scroll has begun the rows get no more of the gesture, so a drag taps nothing.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mScrolling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Events taken from the rows end up here and are consumed; the scrolling itself is done by
		// the detector in dispatchTouchEvent.
		return true;
	}
}
