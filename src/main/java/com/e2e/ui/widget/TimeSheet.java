/*
 * Builds and drives a weekly timesheet widget backed by the shared TimesheetDataSource singleton.
 * getTimeSheet inflates the layout, resets that singleton and loads the passed rows for a saved or
 * workflow date, or sample rows when none are passed. It then calls onCreateView, which links
 * three grids to TimesheetAdapters, a shared cell editor and a date picker, so getTimeSheet must
 * run before most other methods. Cell clicks open the editor, Done buttons write values back and
 * refresh totals, and picking a date reloads rows kept as JSON in SharedPreferences. verifyDate
 * checks the date on a background thread and hands the status to a Handler that enables or
 * disables submitting.
 */
package com.e2e.ui.widget;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.OrbeonFormAgent;
import com.e2e.project.e2e.orbeon.module.OrbeonFormUIControlBean;
import com.e2e.project.e2e.orbeon.module.TimeSheetBaseUIControlBean;
import com.e2e.project.e2e.orbeon.ui.local.RunForm;
import com.e2e.project.e2e.orbeon.ui.local.Workflow;
import com.e2e.project.e2e.ui.views.TextViewExtraLight;
import com.e2e.ui.widget.timesheet.ExpandableHeightGridView;
import com.e2e.ui.widget.timesheet.TimeSheetEntity;
import com.e2e.ui.widget.timesheet.TimesheetAdapters;
import com.e2e.ui.widget.timesheet.TimesheetDataSource;
import com.e2e.ui.widget.timesheet.TimesheetDataSource.Block;
import com.e2e.ui.widget.timesheet.TimesheetRow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TimeSheet {

    private Toast        timeSheetToast;

    /**
     * Static, so every TimeSheet instance shares one value; the handler writes it and
     * submitButtonState reads it.
     */
    private static boolean submitBtnState = false;

    /**
     * One pattern serves the button text, the date suffix of the SharedPreferences keys and the
     * date sent by verifyDate, so all three must stay in step.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private ProgressDialog mProgressDialog;

    private Context context;
    private String accountName;

    /**
     * Defaults to an empty list, which sends getTimeSheet into its sample-data branch.
     */
    private List<TimesheetRow> data = new ArrayList<TimesheetRow>();

    public TimesheetAdapters adapters;

    private EditText samplerCellEditor;
    private Button samplerCellEditorDoneButton;
    private Button spinnerCellEditorDoneButton;
    private FrameLayout cellEditorLayout;

    /**
     * The cell the editor is open for, or null when none is selected; the Done buttons cast its
     * tag to Integer to get the cell position.
     */
    private TextView currentCell;

    private TextView totalTextView;

    private ExpandableHeightGridView samplerSpinnerGrid;

    private ExpandableHeightGridView attributeGrid;

    private ExpandableHeightGridView samplerGrid;

    private TimesheetAdapters.SamplerAdapter samplerAdapter;

    private TimesheetAdapters.AttributeAdapter attributeAdapter;

    private TimesheetAdapters.SamplerSpinnerAdapter samplerSpinnerAdapter;
    
    private InputMethodManager imm;

    private TimeSheetBaseUIControlBean bean;

    private Button datePickerButton;

    private FrameLayout view;

    private int clickType;

    private TimesheetDataSource dataSource;

    /**
     * Holds a yyyy-MM-dd string or is empty, and empty stands for today in onCreateView.
     */
    private String dateStr;

    /**
     * The date whose block getSelectData returns; the picker and getTimeSheet update it.
     */
    private Date selectDate;

   private String formid;
     
    private boolean isWorkFlow = false;

    private int doneButtonClick = 0;
    
    TextView label;

    /**
     * Shared by the date picker, onCreateView and newDateSet, so the picker opens on the last date
     * set.
     */
    final Calendar c = Calendar.getInstance(Locale.getDefault());

    private String formattedDate;

    private Gson gson;

    /**
     * Rounds to two decimals with no grouping, so 1.234 becomes "1.23".
     */
    private DecimalFormat hourFormat = new DecimalFormat("######0.00");

    SharedPreferences mSettings;
    
    Activity activity;
    
    /**
     * Stays empty unless the workflow constructor sets it; a non-empty value selects the workflow
     * branch of getTimeSheet and is the date checked in workflow mode.
     */
    private String workFlowDate = "";
    
    /**
     * Copied from getTimeSheet's argument; when false, onCreateView skips verifyDate.
     */
    private boolean refreshFlag;
    
    /**
     * Written on the background thread in verifyDate and sent to the handler as the message code.
     */
    private int submitStatus;

    public TimeSheet(Context context, TimeSheetBaseUIControlBean bean) {
        this.context = context;
        this.bean = bean;
        // Every TimeSheet shares one data source, which getTimeSheet resets.
        this.dataSource = TimesheetDataSource.getInstance();
    }

    /**
     * Workflow constructor: isWorkFlow true makes both cell click listeners ignore clicks, and a
     * non-empty workFlowDate makes getTimeSheet load the rows for that date.
     */
    public TimeSheet(Context context, TimeSheetBaseUIControlBean bean, List<TimesheetRow> data, String formid, String workFlowDate, boolean isWorkFlow) {
        this.context = context;
        this.bean = bean;
        this.dataSource = TimesheetDataSource.getInstance();
        this.data = data;
        this.formid = formid;
        this.workFlowDate = workFlowDate;
        this.isWorkFlow = isWorkFlow;
    }
    
    /**
     * Builds the label at once; getTimeSheet adds it on top of the layout only when it is not
     * null.
     */
    public TimeSheet(Context context, String labelText, OrbeonFormUIControlBean bean ,String formid,Activity act) {
        this.context = context;
        this.bean = bean;
        this.dataSource = TimesheetDataSource.getInstance();
        this.formid = formid;
        activity = act;
        setTimeSheetLabel(context, labelText);
    }

    public TimeSheet(Context context,  String labelText,TimeSheetBaseUIControlBean bean,List<TimesheetRow> data, String formid,Activity act) {
        this.context = context;
        this.bean = bean;
        this.dataSource = TimesheetDataSource.getInstance();
        this.data = data;
        this.formid = formid;
        activity = act;
        setTimeSheetLabel(context,  labelText);
    }
    
	public boolean isWorkFlow() {
		return isWorkFlow;
	}



	public TimeSheetBaseUIControlBean getBean(){
	    
	    return this.bean;
	}

	/**
	 * getDimensionPixelSize already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
	 * avoid scaling it a second time.
	 */
	public void setTimeSheetLabel(Context context,  String labelText) {
		label = new TextViewExtraLight(context);
		LayoutParams labelParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		labelParams.topMargin = 10;
		labelParams.leftMargin = 30;
		labelParams.rightMargin = 30;
		label.setLayoutParams(labelParams);
		label.setGravity(Gravity.CENTER_VERTICAL);
	    label.setText(labelText);
	    label.setPadding(32, 0, 0, 8);
	    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.form_appname_size));
	    label.setTextColor(context.getResources().getColor(R.color.form_appname_color));
	    label.setEllipsize(TruncateAt.valueOf("END"));
	    label.setSingleLine();
	}
	
    /**
     * The returned view is also kept in the view field, which setIsWorkFlow relies on.
     */
    public View getTimeSheet(boolean refreshTimeSheetFlag) {
    	refreshFlag = refreshTimeSheetFlag;
        view = (FrameLayout) View.inflate(context, R.layout.widget_timesheet, null);

		if (label != null)
			view.addView(label);
        mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        accountName = mSettings.getString("account_username", "");
        // The last selected date is stored per form and account under the key
        // formid_account_selectTime.
        dateStr = mSettings.getString(formid + "_" + accountName + "_selectTime", "");
        // The data source is a singleton, so it is reset before loading to drop rows left by
        // another TimeSheet.
        this.dataSource.reset();
        // Passed rows plus an empty workFlowDate load at the saved date; passed rows plus a
        // workflow date load at that date; no rows load sample data for today.
        if (this.data.size() > 0 && workFlowDate.equals("")) {
        	selectDate = getSaveDate(dateStr);
            this.dataSource.loadData(bean, this.data,getSaveDate(dateStr));
          } else if (this.data.size() > 0 && !workFlowDate.equals("")) {
        	  dateStr = workFlowDate;
        	  selectDate = getSaveDate(workFlowDate);
              this.dataSource.loadData(bean, this.data,getSaveDate(workFlowDate),true);
          }else {
        	  // Clearing dateStr makes onCreateView show today's date and check today in
        	  // verifyDate.
        	  dateStr = "";
        	  selectDate = new Date();
              this.dataSource.loadSampleData(bean);
          }
        onCreateView(view);
        return view;
    }

	
    /**
     * Needs getTimeSheet to have run first, since view and datePickerButton are set there; it
     * leaves isWorkFlow as it is, so cell editing still follows that flag.
     */
    public void setIsWorkFlow(String time){
    	
    	view.findViewById(R.id.timesheet_reset).setVisibility(View.GONE);
        view.findViewById(R.id.timesheet_save).setVisibility(View.GONE);
        this.datePickerButton.setClickable(false);
        datePickerButton.setText(time);
        view.setFocusable(false);
        view.setEnabled(false);
        view.setClickable(false);
    }

    /**
     * The grid adapters are inner classes of the TimesheetAdapters built here with this TimeSheet,
     * so they are recreated each time getTimeSheet runs.
     */
    private void onCreateView(View view) {
        this.gson = new Gson();
        this.adapters = new TimesheetAdapters(this);

        this.imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // grids

        this.totalTextView = (TextView) view.findViewById(R.id.CellTotalValue);
        datePickerButton = (Button) view.findViewById(R.id.DatePicker);
        datePickerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	
                // The dialog opens on the date held in c.
                new DatePickerDialog(context, new OnDateSetListener() {
                	//解决calendar时间重复的问题
                	boolean flag = true;
                    // The flag belongs to this dialog's listener, so newDateSet runs at most once
                    // per dialog even if onDateSet fires again, while c and selectDate still take
                    // every value.
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                	 c.set(Calendar.YEAR, year);
                     c.set(Calendar.MONTH, monthOfYear);
                     c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                     selectDate = c.getTime();
                     if(flag){
                     newDateSet(c);
                     flag = false;
                     }

                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        attributeGrid = (ExpandableHeightGridView) view.findViewById(R.id.leftGrid);
        attributeGrid.setExpanded(true);

        attributeAdapter = adapters.new AttributeAdapter();
        // Each grid gets its column count from its own adapter before that adapter is attached.
        attributeGrid.setNumColumns(attributeAdapter.getNumColumns());
        attributeGrid.setAdapter(attributeAdapter);

        samplerSpinnerGrid = (ExpandableHeightGridView) view.findViewById(R.id.spinnerGrid);
        samplerSpinnerGrid.setExpanded(true);

        samplerSpinnerAdapter = adapters.new SamplerSpinnerAdapter();
        samplerSpinnerGrid.setNumColumns(samplerSpinnerAdapter.getNumColumns());
        samplerSpinnerGrid.setAdapter(samplerSpinnerAdapter);

        samplerGrid = (ExpandableHeightGridView) view.findViewById(R.id.myGrid);
        samplerGrid.setExpanded(true);

        samplerAdapter = adapters.new SamplerAdapter();
        samplerGrid.setNumColumns(samplerAdapter.getNumColumns());
        samplerGrid.setAdapter(samplerAdapter);

        // Cell Editor View
        cellEditorLayout = (FrameLayout) view.findViewById(R.id.CellEditLayout);
        samplerCellEditor = (EditText) view.findViewById(R.id.SamplerCellEditor);
        samplerCellEditorDoneButton = (Button) view.findViewById(R.id.SamplerCellEditorDoneButton);

        spinnerCellEditorDoneButton = (Button) view.findViewById(R.id.SpinnerCellEditorDoneButton);

        // Hour values are normalized: "30" becomes "24", "8" becomes "8.0" and then "8", "7.5"
        // stays "7.5", and "1.234" becomes "1.23"; an empty value goes through unchanged and
        // clears the cell.
        samplerCellEditorDoneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer position = (Integer) currentCell.getTag();
                String newValue = samplerCellEditor.getText().toString();
                if (!newValue.equals("") && newValue.charAt(0) != '.') {// 转换时间输入类型
                    if (Double.valueOf(newValue) > 24) {
                        newValue = "24";
                    } else {
                        newValue = Double.valueOf(newValue).toString();
                        String[] s = newValue.split("\\.");
                        if (s[1].length() > 2) {
                            newValue = hourFormat.format(Double.valueOf(newValue));
                        } else if (s[1].length() == 2 && s[1].charAt(1) == '0') {
                            newValue = newValue.substring(0, newValue.length() - 1);
                        } else if (s[1].length() == 1 && s[1].equals("0")) {
                            newValue = newValue.substring(0, newValue.length() - 2);
                        }
                    }
                } else if (!newValue.equals("") && newValue.charAt(0) == '.') {
                    Toast.makeText(context, R.string.timesheet_input_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The cell is written through the adapter first, so the notifies that follow
                // redraw all three grids from the updated data.
                samplerAdapter.updateCell(position, newValue);
                cellEditorLayout.setVisibility(View.GONE);
                samplerAdapter.notifyDataSetChanged();
                attributeAdapter.notifyDataSetChanged();
                samplerSpinnerAdapter.notifyDataSetChanged();

                // Moving focus to the edited cell takes it from samplerCellEditor, whose focus
                // listener then hides the soft keyboard.
                currentCell.setFocusable(true);
                currentCell.setFocusableInTouchMode(true);
                currentCell.requestFocus();

                // The total is recomputed only after the new value has been stored.
                recalculateTotal();
                doneButtonClick = 1;
            }
        });

        samplerCellEditor.setFocusable(true);

        samplerCellEditor.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Gaining focus toggles the soft keyboard on, and losing focus hides it for the
                // editor's window.
                if (hasFocus) {

                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } else {

                    imm.hideSoftInputFromWindow(samplerCellEditor.getWindowToken(), 0);
                }
            }

        });

        // Stores the raw text with no numeric normalization and no total update, since it edits
        // text cells rather than hour cells.
        spinnerCellEditorDoneButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Integer position = (Integer) currentCell.getTag();
                String newValue = samplerCellEditor.getText().toString();
                samplerSpinnerAdapter.updateCell(position, newValue);
                cellEditorLayout.setVisibility(View.GONE);
                samplerAdapter.notifyDataSetChanged();
                attributeAdapter.notifyDataSetChanged();
                samplerSpinnerAdapter.notifyDataSetChanged();
                doneButtonClick = 1;
            }

        });

        // Clicks are ignored in workflow mode and on cells whose tag is the TAG_CELL_NOT_CLICKABLE
        // object, compared by reference. Clicking the selected cell again closes the editor and
        // clears the selection, and clicking another cell moves the highlight there.
        samplerCellClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isWorkFlow && v.getTag() != TimesheetAdapters.TAG_CELL_NOT_CLICKABLE){
                    unhighlightCell(currentCell);
                    if (v == currentCell) {
                        hideCellEditor();
                        currentCell = null;
                        imm.hideSoftInputFromWindow(samplerCellEditor.getWindowToken(), 0);
                    } else {
                        highlightCell(v);
                        currentCell = (TextView) v;
                        // SAMPLER_CLICK opens the numeric hour editor with the sampler Done button; any
                        // other type opens a text editor with the spinner Done button.
                        showCellEditor(((TextView) v).getText().toString(),TimesheetAdapters.SAMPLER_CLICK);
                    }
                }

            }
        };

        // Same toggle logic as the sampler listener, but it opens the editor in text mode with the
        // spinner Done button.
        spinnerCellClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!isWorkFlow && v.getTag() != TimesheetAdapters.TAG_CELL_NOT_CLICKABLE){
                    unhighlightCell(currentCell);
                    if (v == currentCell) {
                        hideCellEditor();
                        currentCell = null;
                        imm.hideSoftInputFromWindow(samplerCellEditor.getWindowToken(), 0);
                    } else {
                        highlightCell(v);

                        currentCell = (TextView) v;

                        showCellEditor(((TextView) v).getText().toString(),TimesheetAdapters.SPINNER_CLICK);
                    }
                }

            }

        };

        recalculateTotal();
        
        // Outside workflow it checks the saved date, or today when none is saved; in workflow it
        // checks workFlowDate; with refreshFlag false it checks nothing.
        if (!isWorkFlow && refreshFlag) {
        	if(dateStr.equals(""))
        		this.verifyDate(dateFormat.format(new Date()));
        	else
        		this.verifyDate(dateStr);
		}
		else if(isWorkFlow && refreshFlag){
			this.verifyDate(workFlowDate);
		}

        if(dateStr.equals("")){
            datePickerButton.setText(dateFormat.format(new Date()));
        }
        else{
            // Calendar months start at zero, so month 3 in the string becomes index 2 here.
            String[] date = dateStr.split("-");
            c.set(Calendar.YEAR, Integer.parseInt(date[0]));
            c.set(Calendar.MONTH, Integer.parseInt(date[1])-1);
            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date[2]));
            Date newDate = c.getTime();
            datePickerButton.setText(dateFormat.format(newDate));
            formattedDate = dateFormat.format(newDate);
            // The week is moved to the parsed date and its block reloaded before the grids redraw,
            // so they show that week and not today's.
            TimesheetDataSource.getInstance().setWeek(newDate, bean);
            adapters.reloadBlock(newDate);
            notifyDataSetChanged();
        }
    }

    /**
     * Always reads the block for today's date, not selectDate; getSelectData is the variant for
     * the picked date.
     */
    public List<TimesheetRow> getData() {
        final TimesheetDataSource dataSource = TimesheetDataSource.getInstance();
        Block block = dataSource.getBlock(new Date());
        return block.getData();
    }

    public List<TimesheetRow> getSelectData() {
        final TimesheetDataSource dataSource = TimesheetDataSource.getInstance();
        Block block = dataSource.getBlock(selectDate);
        return block.getData();
    }

    /**
     * Writes into today's block regardless of the date shown.
     */
    public void setRows(List<TimesheetRow> rows) {
        final TimesheetDataSource dataSource = TimesheetDataSource.getInstance();
        Block block = dataSource.getBlock(new Date());
        block.setRows(rows);
    }

    /**
     * Any exception from calculateTotal, such as from a cell that does not parse, shows the
     * invalid-value text instead of a number.
     */
    private void recalculateTotal() {
        try {

            double total = samplerAdapter.calculateTotal();
            totalTextView.setText(formatTotalValue(total));
        } catch (Exception e) {
            totalTextView.setText(R.string.timesheet_invalid_value);
        }
    }

    private OnClickListener samplerCellClickListener;
    private OnClickListener spinnerCellClickListener;


    private void highlightCell(View cell) {
        cell.setBackgroundColor(BeemApplication.getInstance().getResources().getColor(R.color.cell_highlight));
    }

    private void hideKeyboard() {

        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Accepts null because currentCell is null whenever no cell is selected.
     */
    private void unhighlightCell(TextView cell) {
        if (cell != null) {
            cell.setBackgroundColor(Color.WHITE);
        }
    }

    private void hideCellEditor() {
        cellEditorLayout.setVisibility(View.GONE);
    }

    /**
     * requestFocus fires the editor's focus listener, which shows the keyboard; the unused Done
     * button is made INVISIBLE, which keeps its layout space.
     */
    private void showCellEditor(String value,int clickType) {
        samplerCellEditor.setText(value);
        samplerCellEditor.setSelection(value.length());
        samplerCellEditor.requestFocus();
        cellEditorLayout.setVisibility(View.VISIBLE);
        if (clickType == TimesheetAdapters.SAMPLER_CLICK){
            samplerCellEditorDoneButton.setVisibility(View.VISIBLE);
            spinnerCellEditorDoneButton.setVisibility(View.INVISIBLE);
            samplerCellEditor.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }else{
            samplerCellEditor.setInputType(InputType.TYPE_CLASS_TEXT);
            samplerCellEditorDoneButton.setVisibility(View.INVISIBLE);
            spinnerCellEditorDoneButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Inflates a fresh cell with no parent, so the caller attaches it.
     */
    public TextView createCellTextView() {
        return (TextView) View.inflate(context, R.layout.cell_textview, null);
    }

    public Spinner createCellSpinner() {
        return (Spinner) View.inflate(context, R.layout.cell_spinner, null);
    }

    /**
     * Does nothing when no cell is selected, and leaves the keyboard as it is.
     */
    public void deselectCurrentCell() {
        if (currentCell != null) {
            unhighlightCell(currentCell);
            hideCellEditor();
            currentCell = null;
        }
    }

    public OnClickListener getSamplerCellClickListener(){
        return samplerCellClickListener;
    }

    public OnClickListener getSpinnerCellClickListener(){
        return spinnerCellClickListener;
    }

    /**
     * Saved rows live under formid_account_yyyy-MM-dd as JSON, and the default "1" marks a day
     * with nothing saved.
     */
    private void newDateSet(Calendar c) {
        Date newDate = c.getTime();
        List<Date> weekDays = dateToWeek(newDate);
        datePickerButton.setText(dateFormat.format(newDate));
        formattedDate = dateFormat.format(newDate);
        
        // copy the first saved day of the week to every day of that week
        for (int i = 0, m = weekDays.size(); i < m; i++) {
            // The first day from Monday that has saved JSON is copied to all seven days: if only
            // Tuesday is saved, Monday through Sunday all get Tuesday's rows. The loop stops after
            // that copy.
            if (!mSettings.getString(formid + "_" + accountName + "_" + dateFormat.format(weekDays.get(i)),"1").equals("1")) {
                String timeSheetJson = mSettings.getString(formid + "_" + accountName + "_" + dateFormat.format(weekDays.get(i)), "1");
                for(Date date:weekDays){
                    mSettings.edit().putString(formid + "_" + accountName + "_" + dateFormat.format(date),timeSheetJson).commit();
                    BeemApplication.formIdSet.add(formid + "_" + accountName + "_" + dateFormat.format(date));
                    mSettings.edit().putStringSet("form_id_list", BeemApplication.formIdSet);
                }
                break;
            }
        }
        
        // Loads the chosen day's JSON and the form's column options; with no JSON, or
        // timesheet_havedata false, the data source keeps its rows and only setWeek moves it to
        // the new week.
        String timeSheetJson = mSettings.getString(formid + "_" + accountName + "_" + formattedDate, "1");
        String options = mSettings.getString(formid+"_options", "");
        List<TimesheetRow> data;
        if (!timeSheetJson.equals("1")&&mSettings.getBoolean("timesheet_havedata", true)) {
            try{
                data = gson.fromJson(timeSheetJson, new TypeToken<List<TimesheetRow>>(){}.getType());
                
                // Stored rows are matched to the current column options before loading, so columns
                // added or changed since saving show correctly.
                data = dealData(data,options);

                dataSource.reset();
                dataSource.loadData(bean, data,newDate);
            }catch(Exception e){
                // Any parse or dealData failure leaves the data source empty instead of half
                // loaded.
                dataSource.reset();
            }

        }
        TimesheetDataSource.getInstance().setWeek(newDate, bean);
        try {
            // A reload failure is only logged, so the date still changes and verifyDate still
            // runs.
            adapters.reloadBlock(newDate);
        } catch (Exception e) {
            Log.e("TimeSheet_adapters", e.toString());
        }
        notifyDataSetChanged();
        verifyDate(formattedDate);
    }

    /**
     * A Sunday counts as day 7, so fTime is the Sunday before mdate's week. Offsets of 1 to 7 days
     * follow it, keeping mdate's time of day; the list runs Monday to the Sunday that ends the
     * week, for a Sunday itself too. The largest offset, 7 * 86,400,000 ms, still fits in an int.
     */
    public static List<Date> dateToWeek(Date mdate) {  
        int dayOfWeek = mdate.getDay() == 0 ? 7 : mdate.getDay();  
        List<Date> list = new ArrayList<Date>();  
        Long fTime = mdate.getTime() - dayOfWeek * 24 * 3600000;  
        for (int a = 1; a <= 7; a++) {  
            Date fdate = new Date();  
            fdate.setTime(fTime + (a * 24 * 3600000));  
            list.add(a-1, fdate);  
        }  
        return list;  
    }  
    
    /**
     * Calendar.add carries across month and year edges, so the first day of a month gives the last
     * day of the one before.
     */
    public static Date getPreDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -1);
        return calendar.getTime();
    }

    /**
     * The network check runs off the calling thread and its result reaches handler. If it throws,
     * no message is sent and the dialog stays until the user cancels it, which setCancelable
     * allows.
     */
    private void verifyDate(final String date) {
        mProgressDialog = ProgressDialog.show(context,
                context.getResources().getString(R.string.create_account_progress_message), "");
        mProgressDialog.setCancelable(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    submitStatus = OrbeonFormAgent.verifyRepeatFormdata(
                            context, "timesheet", formid, date);
                    handler.sendEmptyMessage(submitStatus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Codes 0 and 1 each dismiss the dialog; outside workflow they show a centered toast and
     * disable submitting, and in workflow they hide the edit image. Any other code enables
     * submitting, or in workflow shows the edit image with the current date.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                mProgressDialog.dismiss();
                if (isWorkFlow) {
                    Workflow.editImageHide();
                }else{
                    timeSheetToast = Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT);
                    timeSheetToast.setGravity(Gravity.CENTER, 0, 0);
                    timeSheetToast.show();
                    RunForm.btnSetStatusFalse();
                    submitBtnState = false;
                }

            } else if(msg.what == 1){
                mProgressDialog.dismiss();
                if (isWorkFlow) {
                    Workflow.editImageHide();
                }else{
                    timeSheetToast = Toast.makeText(context, R.string.submit_already, Toast.LENGTH_SHORT);
                    timeSheetToast.setGravity(Gravity.CENTER, 0, 0);
                    timeSheetToast.show();
                    RunForm.btnSetStatusFalse();
                    submitBtnState = false;
                }
            }
            else{
                mProgressDialog.dismiss();
                if (isWorkFlow) {
                    Workflow.editImageShow(getTime());
                } else {
                    RunForm.btnSetStatusTrue();
                    submitBtnState = true;
                }
            }
        }
    };

    /**
     * Returns the button text, which is the last date shown, in yyyy-MM-dd form.
     */
    public String getTime() {
        return datePickerButton.getText().toString();
    }

    /**
     * Appends midnight, so a yyyy-MM-dd string gives the start of that day in local time; a string
     * that does not parse logs the error and returns null.
     */
    public Date getSaveDate(String dateStr){
        String s = dateStr+" 00:00:00";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Redraws the three grids before recomputing the total from the data.
     */
    public void notifyDataSetChanged(){
        attributeAdapter.notifyDataSetChanged();
        samplerSpinnerAdapter.notifyDataSetChanged();
        samplerAdapter.notifyDataSetChanged();
        recalculateTotal();
    }

    public boolean submitButtonState(){
        return submitBtnState;
        
    }
    
    /**
     * Trims Double.toString output: 8.0 gives "8", 7.5 stays "7.5" and 7.25 stays "7.25".
     */
    public static String formatTotalValue(Double value){
        String newValue = ""+value;
        String[] s = newValue.split("\\.");
        if (s[1].length() == 2 && s[1].charAt(1) == '0') {
            newValue = newValue.substring(0, newValue.length() - 1);
        } else if (s[1].length() == 1 && s[1].equals("0")) {
            newValue = newValue.substring(0, newValue.length() - 2);
        }
        return newValue;
    }
    
    
    // align stored rows with the current column options
    private List<TimesheetRow> dealData(List<TimesheetRow> data,String options){
    	String s = options.replaceAll("\\\\\"", "\"");
    	List<TimeSheetEntity> optionEntities = gson.fromJson(s, new TypeToken<List<TimeSheetEntity>>(){}.getType());
    	
    	for(TimeSheetEntity opt : optionEntities){
    		opt.getValues().add(0,"");
    	}
    
    	for(TimesheetRow row : data){
    		List<TimesheetRow.SamplerSpinnerColumn> samplerSpinnerColumns = new ArrayList<TimesheetRow.SamplerSpinnerColumn>();
    		List<TimesheetRow.SamplerSpinnerColumn> storedSpinnerColumns = row.getSamplerSpinnerColumns();
    		List<TimesheetRow.AttributeColumn> attributeColumns = row.getAttributeColumns();
    		TimesheetRow.AttributeColumn attributeColumn = attributeColumns.get(0);
    		TimeSheetEntity attributeOption = optionEntities.get(0);
    		attributeColumn.setOptions(attributeOption.getValues().toArray(new String[]{""}));
    		attributeColumn.setDisplay(attributeOption.getDisplay());
    		attributeColumn.setOptions(attributeOption.getValues().toArray(new String[]{""}));
    	
    		// For a dropdown, the selection becomes the index of the stored value in the options,
    		// or 0 (the blank) when no option matches: with options "", "A", "B" and stored "B",
    		// the selection is 2.
    		if(attributeColumn.getDisplay().equals(attributeOption.getDisplay()) && attributeOption.getDisplay().equals("dropdown")) {
    			List<String> values = attributeOption.getValues();
    			String value = attributeColumn.getValue();
    			attributeColumn.setSelection(0);
    			for(int i=0; i<values.size(); i++){
    				String optionValue = values.get(i);
    				if(optionValue != null && value != null && optionValue.equals(value)){
    					attributeColumn.setSelection(i);
    					break;
    				}
    			}
    		}
    		attributeColumn.setDisplay(attributeOption.getDisplay());
    		// Spinner columns are rebuilt from the options, so stored columns beyond the option
    		// count are dropped and missing ones are added.
    		for(int i = 1; i<optionEntities.size(); i++){
    			TimeSheetEntity spinnerOption = optionEntities.get(i);
    			TimesheetRow.SamplerSpinnerColumn column;
    			if(storedSpinnerColumns.size() > i-1){
    				column = storedSpinnerColumns.get(i-1);
        			String display = column.getDisplay();
    				// When a column's display type has changed, its value is cleared and its
    				// options replaced, since the old value may not fit the new type.
    				if(!display.equals(spinnerOption.getDisplay())){
    					column.setDisplay(spinnerOption.getDisplay());
    					String[] objects = {""};
    					if(spinnerOption.getDisplay().equals("dropdown")){
    						// Each values list has at least the prepended blank, so toArray fills
    						// the one-slot array or returns a new one holding exactly those
    						// values.
    						String[] dropdownOptions = spinnerOption.getValues().toArray(objects);
    						column.setOptions(dropdownOptions);
    						column.setValue("");
    					}
    					else{
    						column.setValue("");
    						column.setOptions(objects);
    					}
    				
    				}else{
    					String[] objects = {""};
    					column.setOptions(spinnerOption.getValues().toArray(objects));
    					// Same display type: the options are refreshed and the dropdown selection
    					// is found again by value, falling back to 0.
    					if(column.getDisplay().equals(spinnerOption.getDisplay()) && spinnerOption.getDisplay().equals("dropdown")) {
    						List<String> values = spinnerOption.getValues();
    						String value = column.getValue();
    						column.setSelection(0);
    						for(int k=0; k<values.size(); k++){
    							String optionValue = values.get(k);
    							if(optionValue != null && value != null && optionValue.equals(value)){
    								column.setSelection(k);
    								break;
    							}
    						}
    					}
    					column.setDisplay(spinnerOption.getDisplay());
    				}
    			}else{
    				List<String> values = spinnerOption.getValues();
    				String[] objects = {" "};
    				if(values!=null)
    					objects = values.toArray(objects);
    				// A column the row did not store starts with an empty value and the current
    				// options and display.
    				column = new TimesheetRow.SamplerSpinnerColumn("",objects,spinnerOption.getDisplay());
    				
    			}
    			samplerSpinnerColumns.add(column);
    		}
    		row.setSamplerSpinnerColumns(samplerSpinnerColumns);
    	}
    	return data;
    }
}
