/*
 * Adds nothing to the support library's divider decoration; it only makes it available under this
 * package.
 */
package com.e2e.ui.utils;

import android.content.Context;

/**
 * Divider between the rows of a RecyclerView; orientation 1 is vertical.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

	public DividerItemDecoration(Context context, int orientation) {
		super(context, orientation);
	}
}
