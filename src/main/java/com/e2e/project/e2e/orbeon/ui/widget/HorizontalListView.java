/*
 * The adapter's data-set observer rebuilds every child from scratch, with no view recycling, and
 * asks for a new layout. onMeasure gives each child unbounded width and the padded height as a
 * limit, and onLayout places the children edge to edge from the left padding. The scrollTo
 * override clamps the scroll to the children's summed widths. The system touch slop splits
 * touches: a move beyond it becomes a drag that scrolls the row and stops parents intercepting,
 * while a release without one is a tap mapped to a child.
 */
package com.e2e.project.e2e.orbeon.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A one-row list: every item of the adapter is laid out left to right, the row is scrolled
 * sideways by dragging, and a tap on an item goes to the OnItemClickListener. All items are
 * built at once (attachment rows are short).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * The platform touch slop, in pixels scaled for the screen density.
	 */
	private final int touchSlop;
	private float downX;
	private float lastX;
	/**
	 * Set once horizontal travel passes touchSlop; decides whether the release is a tap.
	 */
	private boolean dragging;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered so its changes no longer rebuild this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// A new adapter starts at the left edge.
		scrollTo(0, 0);
		rebuild();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void rebuild() {
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// convertView is always null, so every item gets a fresh view on each rebuild.
				View child = adapter.getView(i, null, this);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				// Adding in layout skips a layout pass per child; the single requestLayout after
				// the loop replaces them.
				addViewInLayout(child, -1, lp, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// An unbounded parent height leaves the children unbounded. Otherwise they get the height
		// minus padding as a limit, e.g. 100 with top and bottom padding of 8 gives AT_MOST 84.
		int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - getPaddingTop() - getPaddingBottom()),
						MeasureSpec.AT_MOST);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int height = maxHeight + getPaddingTop() + getPaddingBottom();
		// Tallest child 60 with 16 px of padding gives 76. AT_MOST 70 cuts that to 70, and EXACTLY
		// 100 makes it 100.
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		// The width comes from the parent's spec, not from the children's total, which is what
		// makes scrolling necessary.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// scrollBy(0, 0) passes the current position back through the clamping scrollTo, so the
		// scroll is corrected after the children change width.
		scrollBy(0, 0);
	}

	/** Keeps the row inside its content: no scrolling before the first or past the last item. */
	@Override
	public void scrollTo(int x, int y) {
		int content = getPaddingLeft() + getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			content += getChildAt(i).getMeasuredWidth();
		}
		// With no padding, three 120 px children give content 360. In a 300 px view the maximum is
		// 60, so scrollTo(100) lands at 60 and scrollTo(-5) at 0; y is always 0.
		int max = Math.max(0, content - getWidth());
		super.scrollTo(Math.max(0, Math.min(x, max)), 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once past the slop, returning true takes the gesture from the item views. lastX
			// restarts here so the first scroll step starts from this point, not from the press.
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		// While no drag has started this returns false, so taps reach the children.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (dragging) {
				// The content moves with the finger: the finger moving 10 px left raises the
				// scroll x by 10.
				scrollBy((int) (lastX - ev.getX()), 0);
				lastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				// Children are placed in content coordinates, so the scroll is added back, e.g. a
				// tap at x 50 with scroll 60 hits content x 110.
				clickAt((int) ev.getX() + getScrollX(), (int) ev.getY());
			}
			dragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		// Always true, so this view receives the rest of every gesture it gets a press for.
		return true;
	}

	private void clickAt(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Right and bottom edges are exclusive, and a tap in padding or below a shorter child
			// hits nothing.
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				// The child index equals the adapter position, because rebuild adds the children
				// in adapter order.
				performItemClick(child, i, adapter.getItemId(i));
				return;
			}
		}
	}
}
