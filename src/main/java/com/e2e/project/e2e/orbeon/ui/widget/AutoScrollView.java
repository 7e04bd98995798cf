/*
 * Adds no behaviour to ScrollView and has only the attribute-set constructor used when inflating
 * from XML.
 */
package com.e2e.project.e2e.orbeon.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling body of a form (layout autogui). RunForm watches its touches and scroll
 * position to show or hide the title bar.
 */
public class AutoScrollView extends ScrollView {

	public AutoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
