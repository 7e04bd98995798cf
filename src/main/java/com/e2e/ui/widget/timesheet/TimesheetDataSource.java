/*
 * Keeps timesheet grid data in one shared instance: column titles in three lists, and rows grouped
 * into Blocks keyed by the Monday 00:00 of their week. loadData and loadSampleData(bean) parse the
 * bean's options JSON. They take the first entry's title as the attribute column title and the
 * rest as spinner column titles, store a Block under a week, and then call setWeek. setWeek writes
 * seven day titles and fills an empty Block with five blank rows. Block turns a flat cell position
 * into a row and column by dividing by the number of titles of that column kind, so titles must
 * exist before cells are read.
 */
package com.e2e.ui.widget.timesheet;

import android.util.Log;

import com.e2e.project.e2e.orbeon.module.TimeSheetBaseUIControlBean;
import com.e2e.ui.widget.timesheet.TimesheetRow.AttributeColumn;
import com.e2e.ui.widget.timesheet.TimesheetRow.Column;
import com.e2e.ui.widget.timesheet.TimesheetRow.SamplerColumn;
import com.e2e.ui.widget.timesheet.TimesheetRow.SamplerSpinnerColumn;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TimesheetDataSource {

  private static final String TAG = "TimesheetDataSource";
  /**
   * Shared instance, created on the first getInstance call.
   */
  private static TimesheetDataSource instance;
  private List<String> attributeColumnTitles;
  private List<String> samplerSpinnerColumnTitles;
  private List<String> samplerColumnTitles;
  /**
   * Monday 00:00 of the week last passed to setWeek.
   */
  private Date week;
  private SimpleDateFormat titleDateFormat = new SimpleDateFormat("EEE MM-dd");
  /**
   * Rows per week, keyed by normalizedDate, so any day of a week finds the same Block.
   */
  private HashMap<Date, Block> blocks;

  TimesheetDataSource() {
    reset();
  }

  public static TimesheetDataSource getInstance() {
    if (instance == null) {
      instance = new TimesheetDataSource();
    }
    return instance;
  }


  /**
   * The loaders append titles to these lists, so titles from earlier loads stay until this runs;
   * every stored Block is dropped too.
   */
  public void reset() {
    blocks = new HashMap<>();
    attributeColumnTitles = new ArrayList<>();
    samplerSpinnerColumnTitles = new ArrayList<>();
    samplerColumnTitles = new ArrayList<>();

  }

  public void addAttributeColumnTitle(String name) {
    attributeColumnTitles.add(name);
  }

  public void addSamplerSpinnerColumnTitle(String name) {
    samplerSpinnerColumnTitles.add(name);
  }

  public void addSamplerColumnTitle(String name) {
    samplerColumnTitles.add(name);
  }

  /**
   * A week with no stored Block yields a new empty Block that is not put in the map; rows added to
   * it are kept only once it is passed to setBlock, as setWeek does.
   */
  public Block getBlock(Date week) {
    Block result = blocks.get(normalizedDate(week));
    if (result == null) {
      result = new Block();
    }
    return result;
  }

  public int getNumOfAttributeColumns() {
    return attributeColumnTitles.size();
  }

  public int getNumOfSamplerColumns() {
    return samplerColumnTitles.size();
  }

  public int getNumOfSamplerSpinnerColumns() {
    return samplerSpinnerColumnTitles.size();
  }

  /**
   * Returns Monday 00:00:00.000 of the week holding day, in the default time zone. It reads the
   * year, month, week of month and weekday, clears every field, then sets the year, the month, the
   * adjusted week and Monday.
   */
  public static Date normalizedDate(Date day) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(day);
    calendar.getTimeZone();
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int week = calendar.get(Calendar.WEEK_OF_MONTH);
    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

    // clear() zeroes the time fields too, so no hour, minute or second from day is carried into
    // the result.
    calendar.clear();
    calendar.set(Calendar.YEAR, year);
    calendar.set(Calendar.MONTH, month);
    // WEEK_OF_MONTH follows the default locale's first day of week, so a day that comes before
    // Monday in the locale's week (Sunday where weeks start on Sunday) is moved back one week and
    // maps to the Monday before it, not the next one. A week of 0 rolls into the previous month
    // because the Calendar is lenient.
    int first = calendar.getFirstDayOfWeek();
    // Where weeks start on Sunday (first = 1), a Sunday gives (1-1+7)%7 = 0, below (2-1+7)%7 = 1,
    // so week drops by one; a Monday gives 1, not below 1, so it stays. Where weeks start on
    // Monday, the right side is 0, so no day shifts.
    if ((dayOfWeek - first + 7) % 7 < (Calendar.MONDAY - first + 7) % 7) {
      week--;
    }
    calendar.set(Calendar.WEEK_OF_MONTH, week);
    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY); //Date at Monday 00:00:00

    return calendar.getTime();
  }

  /**
   * Any day of the week works as the key; a second call for the same week replaces the earlier
   * Block.
   */
  public void setBlock(Date week, Block block) {
    blocks.put(normalizedDate(week), block);
  }

  /**
   * Get column titles
   */
  public String getAttributeColumnTitle(int i) {
    return attributeColumnTitles.get(i);
  }

  public String getSamplerSpinnerColumnTitle(int i) {
    return samplerSpinnerColumnTitles.get(i);
  }

  public String getSamplerColumnTitle(int i) {
    return samplerColumnTitles.get(i);
  }

  public void clearSamplerColumnTitles() {
    samplerColumnTitles = new ArrayList<>();
  }
  /**
   * Parses options and adds titles. It puts every given row into a fresh Block and stores that
   * Block under the selected week, or under today when none is given. setWeek then writes that
   * week's day titles; if tsrlist is empty, it also pads the stored Block with five blank rows.
   */
  public void loadData(TimeSheetBaseUIControlBean bean,List<TimesheetRow> tsrlist,Date workflowSelectedWeek){


      // Turns each backslash-quote into a plain quote so the escaped string parses as a JSON list
      // of TimeSheetEntity.
      String optionsStr = bean.options.replaceAll("\\\\\"", "\"");
      Gson gson = new Gson();
      List<TimeSheetEntity> options = gson.fromJson(optionsStr, new TypeToken<List<TimeSheetEntity>>() {
      }.getType());


      for (int i = 0; i < options.size(); i++) {
          if(options.get(i).getDisplay().equals("dropdown"))
          options.get(i).getValues().add(0,"");
          // Option 0 becomes the single attribute column title; every later option becomes a
          // spinner column title, in order.
          switch (i) {
              case 0:
                  addAttributeColumnTitle(options.get(0).getTitle());
                  break;
              default:
                  addSamplerSpinnerColumnTitle(options.get(i).getTitle());
                  break;

          }


      }

      Block block = new Block();
      // Rows are appended in list order, so row positions in the Block match tsrlist.
      for(TimesheetRow tsr:tsrlist){
          updateSampleRow(block, 0,tsr);


      }
      if(workflowSelectedWeek==null) {
          setBlock(new Date(), block);
          setWeek(new Date(),bean);
      }else{
          setBlock(workflowSelectedWeek, block);
          setWeek(workflowSelectedWeek,bean);
      }
  }
  /**
   * Takes the same steps as the three-argument loadData.
   */
  public void loadData(TimeSheetBaseUIControlBean bean,List<TimesheetRow> tsrlist,Date workflowSelectedWeek,boolean workflowflag){


    String optionsStr = bean.options.replaceAll("\\\\\"", "\"");
    Gson gson = new Gson();
    List<TimeSheetEntity> options = gson.fromJson(optionsStr, new TypeToken<List<TimeSheetEntity>>() {
    }.getType());


    for (int i = 0; i < options.size(); i++) {
      if(options.get(i).getDisplay().equals("dropdown"))
        options.get(i).getValues().add(0,"");
      switch (i) {
        case 0:
          addAttributeColumnTitle(options.get(0).getTitle());
          break;
        default:
          addSamplerSpinnerColumnTitle(options.get(i).getTitle());
          break;

      }


    }

    Block block = new Block();
    for(TimesheetRow tsr:tsrlist){
      updateSampleRow(block, 0,tsr);


    }
    if(workflowSelectedWeek==null) {
      setBlock(new Date(), block);
      setWeek(new Date(),bean);
    }else{
      setBlock(workflowSelectedWeek, block);
      setWeek(workflowSelectedWeek,bean);
    }
  }

  /**
   * Adds one attribute title and two spinner titles, then ten fixed rows shaped to match them,
   * stored under today's week.
   */
  public void loadSampleData() {
    Date date = new Date();
    addAttributeColumnTitle("Project");
    addSamplerSpinnerColumnTitle("Work Type");
    addSamplerSpinnerColumnTitle("Type");

    Block block = new Block();
    for (int i = 0; i < 10; i++) {
      addSampleRow(block, i);
    }
    setBlock(date, block);
  }

  /**
   * Like loadData, but the Block holds five blank rows built from the options instead of given
   * rows, so setWeek finds it non-empty and adds no more.
   */
  public void loadSampleData(TimeSheetBaseUIControlBean bean) {

    Date date = new Date();
    String optionsStr = bean.options.replaceAll("\\\\\"", "\"");
    Gson gson = new Gson();
    List<TimeSheetEntity> options = gson.fromJson(optionsStr, new TypeToken<List<TimeSheetEntity>>() {
    }.getType());


    for (int i = 0; i < options.size(); i++) {
      if(options.get(i).getDisplay().equals("dropdown"))
      options.get(i).getValues().add(0,"");
      switch (i) {
        case 0:
          addAttributeColumnTitle(options.get(0).getTitle());
          break;
        default:
          addSamplerSpinnerColumnTitle(options.get(i).getTitle());
          break;

      }


    }

    Block block = new Block();
    for (int i = 0; i < 5; i++) {
      addSampleRow(block, i, options);
    }
    setBlock(date, block);
    setWeek(date,bean);
  }
  public void updateSampleRow(Block block, int posCount,TimesheetRow row) {

    block.addRow(row);
  }

  /**
   * Builds one blank row shaped by options: option 0 gives the attribute cell, each later option
   * gives a spinner cell, and seven empty day cells follow.
   */
  public void addSampleRow(Block block, int posCount, List<TimeSheetEntity> options) {

    TimesheetRow row = new TimesheetRow();
    for (int i = 0; i < options.size(); i++) {

      switch (i) {
        case 0:
          // The value "" selects the index of the empty choice when one was prepended for a
          // dropdown; otherwise selection stays 0.
          row.addAttributeColumn(
            new AttributeColumn("", options.get(0).getValues().toArray(new String[options.get(0).getValues().size()]), options.get(0).getDisplay())
          );
          break;
        default:
            String[] opList =  options.get(i).getValues().toArray(new String[options.get(i).getValues().size()]);
            // A spinner whose option has no values gets a single empty choice, so its options
            // array is never empty.
            if(opList.length<=0)
            {
              opList = new String[] {""};
            }
          row.addSampleSpinnerColumn(
                  new SamplerSpinnerColumn("", opList, options.get(i).getDisplay())
          );
          break;

      }


    }

    // i runs from 2 to 8, giving seven cells, one per day title written by setSamplerColumnTitles.
    for (int i = 2; i < 9; i++) {
      row.addSampleColumn(new SamplerColumn("" ));
    }

    block.addRow(row);
  }

  private void addSampleRow(Block block, int posCount) {
    TimesheetRow row = new TimesheetRow();

    row.addAttributeColumn(
      new AttributeColumn("Project2", new String[]{"Project1", "Project2"},"")
    );

    row.addSampleSpinnerColumn(
      new SamplerSpinnerColumn("Inspection", new String[]{"Inspection", "Dispatch"},"")
    );

    row.addSampleSpinnerColumn(
      new SamplerSpinnerColumn("Type2", new String[]{"Type1", "Type2"},"")
    );


    for (int i = 2; i < 9; i++) {
      // Cell values count up from posCount + 3: row 0 gets 3 to 9, and row 9 gets 12 to 18.
      row.addSampleColumn(new SamplerColumn("" + (1 + i + posCount)));
    }

    block.addRow(row);
  }


  /**
   * Moves to the week holding the given day and rewrites the day titles. When that week has no
   * rows, it stores the Block first and then adds five blank rows to the same object, so the rows
   * land in the map.
   */
  public void setWeek(Date week,TimeSheetBaseUIControlBean bean) {

    this.week = normalizedDate(week);

    Block block = TimesheetDataSource.getInstance().getBlock(this.week);
    setSamplerColumnTitles(this.week);
    if (block.size() == 0) {
      getInstance().setBlock(this.week, block);
      String optionsStr = bean.options.replaceAll("\\\\\"", "\"");
      Gson gson = new Gson();
      List<TimeSheetEntity> options = gson.fromJson(optionsStr, new TypeToken<List<TimeSheetEntity>>() {
      }.getType());
      for (int i = 0; i < options.size(); i++) {
        // Prepends an empty first choice to each dropdown's values, as loadData does, so new
        // dropdown cells start on it.
        if(options.get(i).getDisplay().equals("dropdown"))
          options.get(i).getValues().add(0,"");

      }
        for (int i = 0; i < 5; i++) {
          addSampleRow(block, i, options);
        }

    }
        }

  /**
   * Replaces the sampler titles with seven titles, Monday through Sunday, stepping one day at a
   * time from monday.
   */
  private void setSamplerColumnTitles(Date monday) {

    TimesheetDataSource dataSource = TimesheetDataSource.getInstance();
    dataSource.clearSamplerColumnTitles();

    Calendar calendar = Calendar.getInstance();
    calendar.setTime(monday);
    dataSource.addSamplerColumnTitle(titleDateFormat.format(calendar.getTime()));
    for (int i = 0; i < 6; i++) {
      calendar.add(Calendar.DAY_OF_YEAR, 1);
      dataSource.addSamplerColumnTitle(titleDateFormat.format(calendar.getTime()));
    }
  }

  /**
   * Non-static, so its cell lookups read the enclosing instance's current title counts.
   */
  public class Block {
    List<TimesheetRow> rows;

    public Block() {
      rows = new ArrayList<>();
    }

    public int size() {
      return rows.size();
    }

    /**
     * Maps a flat cell index to a row and column: with one attribute title, position 3 is row 3,
     * column 0. An empty title list makes the division throw ArithmeticException.
     */
    public Column getInAttributeCells(int position) {

      int rowIndex = position / attributeColumnTitles.size();
      int columnIndex = position % attributeColumnTitles.size();
      Log.i(TAG, "rowIndex:" + rowIndex + ",columnIndex:" + columnIndex + ",columnTitles:" + attributeColumnTitles.size());
      TimesheetRow row = rows.get(rowIndex);
      return row.getAttributeColumns().get(columnIndex);
    }

    public List<TimesheetRow> getData(){
      return rows;
    }
    /**
     * Keeps the given list object itself, so later changes to that list show in this Block.
     */
    public void setRows(List<TimesheetRow> list){
      rows=list;
    }
    public Column getInSamplerCells(int position) {
      // With seven day titles, position 15 is row 2, column 1.
      int rowIndex = position / samplerColumnTitles.size();
      int columnIndex = position % samplerColumnTitles.size();
      TimesheetRow row = rows.get(rowIndex);
      return row.getSamplerColumns().get(columnIndex);
    }

    public void addRow(TimesheetRow row){
      rows.add(row);
    }

    public Column getInSamplerSpinnerCells(int position) {
      // With two spinner titles, position 5 is row 2, column 1.
      int rowIndex = position / samplerSpinnerColumnTitles.size();
      int columnIndex = position % samplerSpinnerColumnTitles.size();
      TimesheetRow row = rows.get(rowIndex);
      return row.getSamplerSpinnerColumns().get(columnIndex);
    }
    public void clear() {
      rows = new ArrayList<>();
    }
    /**
     * Parses the bean's options afresh, builds a row the same way as addSampleRow(Block, int,
     * List), and appends it to this Block.
     */
    public void addBlankRow(TimeSheetBaseUIControlBean bean){


            String optionsStr = bean.options.replaceAll("\\\\\"", "\"");
            Gson gson = new Gson();
            List<TimeSheetEntity> options = gson.fromJson(optionsStr, new TypeToken<List<TimeSheetEntity>>() {
            }.getType());

      TimesheetRow row = new TimesheetRow();
            for (int i = 0; i < options.size(); i++) {
              if(options.get(i).getDisplay().equals("dropdown"))
                options.get(i).getValues().add(0,"");

              switch (i) {
                case 0:
                  row.addAttributeColumn(
                          new AttributeColumn("", options.get(0).getValues().toArray(new String[options.get(0).getValues().size()]), options.get(0).getDisplay())
                  );
                  break;
                default:
                  String[] opList =  options.get(i).getValues().toArray(new String[options.get(i).getValues().size()]);
                 if(opList.length<=0)
                  {
                    opList = new String[] {""};
                  }
                  row.addSampleSpinnerColumn(
                          new SamplerSpinnerColumn("", opList, options.get(i).getDisplay())
                  );
                  break;

              }


            }

      for (int i = 2; i < 9; i++) {
        row.addSampleColumn(new SamplerColumn("" ));
      }
            addRow(row);
    }
    /**
     * Unlike the bean overload, adds no empty dropdown choice and passes empty value lists through
     * as empty arrays.
     */
    public void addBlankRow(List<TimeSheetEntity> options){
      TimesheetRow row = new TimesheetRow();
      for (int i = 0; i < options.size(); i++) {

        switch (i) {
          case 0:
            row.addAttributeColumn(
                    new AttributeColumn("", options.get(0).getValues().toArray(new String[options.get(0).getValues().size()]), options.get(0).getDisplay())
            );
            break;
          default:
            row.addSampleSpinnerColumn(
                    new SamplerSpinnerColumn("", options.get(i).getValues().toArray(new String[options.get(i).getValues().size()]), options.get(i).getDisplay())
            );
            break;

        }


      }

      for (int i = 2; i < 9; i++) {
        row.addSampleColumn(new SamplerColumn(""));
      }

      addRow(row);
    }
  }

}
