/*
 * Grid whose measured height, once expanded, covers every row instead of the space its parent
 * offers; collapsed, it measures like a plain GridView.
 */
package com.e2e.ui.widget.timesheet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that, when expanded, is as tall as all its rows, so it can sit inside a scrolling
 * form without scrolling itself.
 */
public class ExpandableHeightGridView extends GridView {

  private boolean expanded;

  public ExpandableHeightGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setExpanded(boolean expanded) {
    this.expanded = expanded;
    // requestLayout makes the new mode take effect on the next measure pass.
    requestLayout();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (expanded) {
      // AT_MOST with a huge size makes GridView measure every row.
      heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
