/*
 * Holds one timesheet column's title, display mode and dropdown values; nothing here sets title or
 * display.
 */
package com.e2e.ui.widget.timesheet;

import java.util.ArrayList;
import java.util.List;

/**
 * One column option of a timesheet, parsed from the control's options array: its title, how it
 * shows ("dropdown" or text) and its dropdown values.
 */
public class TimeSheetEntity {
  private String title;
  private String display;
  private List<String> values = new ArrayList<>();

  public String getTitle() {
    return title;
  }

  public String getDisplay() {
    return display;
  }

  /**
   * Never null; callers add to the returned list.
   */
  public List<String> getValues() {
    // Rebuilds an empty list if values was set to null after construction, so callers can always
    // add to the result.
    if (values == null) {
      values = new ArrayList<>();
    }
    return values;
  }
}
