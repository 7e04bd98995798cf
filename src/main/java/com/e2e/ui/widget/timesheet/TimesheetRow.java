/*
 * Models one timesheet row as three ordered lists of cells: attribute cells and spinner cells that
 * choose from a fixed options array, and free-text day cells. AttributeColumn keeps its text value
 * and its index into the options in step: setting the value recomputes the index, and setting the
 * index rewrites the value.
 */
package com.e2e.ui.widget.timesheet;

import java.util.ArrayList;
import java.util.List;

public class TimesheetRow {
  private List<AttributeColumn> attributeColumns;
  private List<SamplerColumn> samplerColumns;
  private List<SamplerSpinnerColumn> samplerSpinnerColumns;

  public void setSamplerSpinnerColumns(List<SamplerSpinnerColumn> samplerSpinnerColumns) {
    this.samplerSpinnerColumns = samplerSpinnerColumns;
  }

  public TimesheetRow() {
    attributeColumns = new ArrayList<>();
    samplerColumns = new ArrayList<>();
    samplerSpinnerColumns = new ArrayList<>();
  }

  public List<AttributeColumn> getAttributeColumns() {
    return attributeColumns;
  }

  public List<SamplerColumn> getSamplerColumns() {
    return samplerColumns;
  }

  public List<SamplerSpinnerColumn> getSamplerSpinnerColumns() {
    return samplerSpinnerColumns;
  }

  public void addAttributeColumn(AttributeColumn attributeColumn) {
    this.attributeColumns.add(attributeColumn);
  }

  public void addSampleColumn(SamplerColumn samplerColumn) {
    this.samplerColumns.add(samplerColumn);
  }

  public void addSampleSpinnerColumn(SamplerSpinnerColumn samplerSpinnerColumn) {
    this.samplerSpinnerColumns.add(samplerSpinnerColumn);
  }

  /**
   * Common read and write access to a cell's text, for every cell kind.
   */
  public interface Column {
    String getValue();
    void setValue(String value);
  }

  /**
   * Adds no behaviour of its own; the separate type marks cells kept in the spinner list.
   */
  public static class SamplerSpinnerColumn extends AttributeColumn{


    public SamplerSpinnerColumn(String value, String[] options, String display) {
      super(value, options,display);
    }
    public SamplerSpinnerColumn(String[] options, String display) {
      super(options,display);
    }

  }

  public static class AttributeColumn implements Column {
    private String value;
    private String[] options;
    /**
     * Index into options; it stays 0 until a matching value is found.
     */
    private int selection;
    private String display;


    public AttributeColumn(String value, String[] options, String display) {
      this.value = value;
      this.options = options;
      this.display = display;
      calculateSelection(value, options);
    }

    public void setOptions(String[] options) {
      this.options = options;
    }

    /**
     * Picks the last index whose option equals value, and keeps the previous selection when
     * nothing matches. With options {"", A, B}, value B gives 2; a later value Z leaves it at 2.
     */
    private void calculateSelection(String value, String[] options) {
      for (int i = 0; i < options.length; i++) {
        if ((options[i] != null && options[i].equals(value))) {
          selection = i;
        }
      }
    }

    /**
     * Leaves value null and selection 0.
     */
    public AttributeColumn(String[] options, String display) {

      this.options = options;
      this.display = display;
    }

    @Override
    public String getValue() {
      return value;
    }

    @Override
    public void setValue(String value) {
      this.value = value;
      calculateSelection(value, options);
    }

    public String getDisplay() {
      return display;
    }

    public void setDisplay(String display) {
      this.display = display;
    }

    public String[] getOptions() {
      return options;
    }

    public int getSelection() {
      return selection;
    }

    /**
     * Sets value to options[selection]; an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setSelection(int selection) {
      this.selection = selection;
      this.value = options[this.selection];
    }
  }

  /**
   * Free-text cell with no options; the no-argument constructor leaves value null.
   */
  public static class SamplerColumn implements Column {

    private String value;

    public SamplerColumn(String aValue) {
      value = aValue;
    }
    public SamplerColumn() {

    }

    public String getValue() {
      return value;
    }

    @Override
    public void setValue(String value) {
      this.value = value;
    }

  }
}
