package com.e2e.project.e2e.orbeon.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list GetFormTask may be given to stop after a load. Nothing starts a pull on it (no caller
 * sets a refresh listener), so there is no pull state here and completing a refresh has nothing
 * to undo.
 */
public class PullToRefreshListView extends ListView {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onRefreshComplete() {
	}
}
