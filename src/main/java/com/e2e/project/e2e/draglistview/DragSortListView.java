/*
 * Follows one drag through the touch stream. The intercept claims any press on a row, so
 * onTouchEvent sees the whole gesture. The press records the row's position, view and start y,
 * each move shifts that view, and release or cancel clears the shift before any drop is reported.
 * Without a DropListener, every event gets the stock ListView behaviour.
 */
package com.e2e.project.e2e.draglistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows are reordered by dragging: touch a row, move it (the row follows the
 * finger) and release over another row. The DropListener then gets the row's position and the
 * position of the row under the finger, and reorders the adapter.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener dropListener;
	/**
	 * INVALID_POSITION while no drag is running; the touch handlers test dragView for a running
	 * drag.
	 */
	private int dragFrom = INVALID_POSITION;
	private View dragView;
	private float downY;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	/** A touch on a row belongs to the drag from the start, not to the rows or to scrolling. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (dropListener != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN
				&& pointToPosition((int) ev.getX(), (int) ev.getY()) != INVALID_POSITION) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dropListener == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragFrom = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (dragFrom == INVALID_POSITION) {
				return super.onTouchEvent(ev);
			}
			downY = ev.getY();
			// Child indexes count from the first visible row, e.g. position 12 with position 10
			// first on screen is child 2.
			dragView = getChildAt(dragFrom - getFirstVisiblePosition());
			// keep an enclosing ScrollView from taking the vertical move
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragView != null) {
				// The shift is measured from the press, e.g. pressed at 200 and now at 260 draws
				// the row 60 px lower.
				dragView.setTranslationY(ev.getY() - downY);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragView != null) {
				int from = dragFrom;
				int to = positionAt((int) ev.getY());
				// The drag state and the row's shift are cleared before the listener reorders the
				// adapter.
				endDrag();
				if (to != from) {
					dropListener.drop(from, to);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragView != null) {
				endDrag();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void endDrag() {
		dragView.setTranslationY(0);
		dragView = null;
		dragFrom = INVALID_POSITION;
	}

	/** The row at height y; above the first row gives the first, below the last the last. */
	private int positionAt(int y) {
		// The loop stops before the last child, so any y past the earlier bottoms gives the last
		// row. With bottoms 100, 200 and 300, y 150 gives first+1, y 500 gives first+2 and y -20
		// gives first.
		int last = getChildCount() - 1;
		for (int i = 0; i < last; i++) {
			if (y < getChildAt(i).getBottom()) {
				return getFirstVisiblePosition() + i;
			}
		}
		return getFirstVisiblePosition() + last;
	}
}
