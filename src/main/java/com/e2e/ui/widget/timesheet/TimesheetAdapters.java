/*
 * Supplies three grid adapters that all read one shared timesheet data block: sampler value cells
 * with a per-column totals row, project cells shown as dropdown spinners or text, and attribute
 * spinners with a daily-totals footer. Every inner adapter reads the outer dataSourceBlock field
 * on each call, so reloadBlock or clearCurrentBlock changes what all of them report next. Cell
 * views, click listeners and the workflow flag come from the TimeSheet widget. In workflow mode
 * the spinners are disabled. Each adapter maps a flat grid position to a header row, data cells or
 * a footer row.
 */
package com.e2e.ui.widget.timesheet;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;
import com.e2e.ui.widget.TimeSheet;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

public class TimesheetAdapters {

	/**
	 * Header, footer and total cells carry this tag. Editable cells carry their own position,
	 * which is never negative, so -1 tells click handlers to ignore the cell.
	 */
	public final static Integer TAG_CELL_NOT_CLICKABLE = -1;
	
	private TimesheetDataSource.Block dataSourceBlock;
	private Date sampleDate = new Date();

	private TimeSheet ts;

	private static final String TAG = "TimesheetAdapters";

	public static final int SPINNER_CLICK = 1;
	public static final int SAMPLER_CLICK = 2;

	public TimesheetAdapters(TimeSheet ts) {
		this.ts = ts;
		// Init the data source block by date(sampleDate)
		TimesheetDataSource dataSource = TimesheetDataSource.getInstance();
		dataSourceBlock = dataSource.getBlock(sampleDate);
	}

	/**
	 * The cleared block is refilled with five blank rows built from the sheet's bean. The grid
	 * then shows five empty data rows between the header and the footer.
	 */
	public void clearCurrentBlock() {
		dataSourceBlock.clear();
		final int defaultRows = 5;
		for (int i = 0; i < defaultRows; i++) {
			dataSourceBlock.addBlankRow(ts.getBean());
		}
	}

	/**
	 * This only swaps which block the field points to, and the adapters see it on their next call.
	 * Nothing here notifies them to redraw.
	 */
	public void reloadBlock(Date d) {
		dataSourceBlock = TimesheetDataSource.getInstance().getBlock(TimesheetDataSource.normalizedDate(d));
	}

	private TextView createTextViewCell() {
		return ts.createCellTextView();
	}

	// cell
	public class SamplerAdapter extends BaseAdapter {

		/**
		 * Read once, when the adapter is constructed.
		 */
		int numOfColumns;

		public SamplerAdapter() {
			super();
			numOfColumns = TimesheetDataSource.getInstance().getNumOfSamplerColumns();
		}

		@Override
		public final int getCount() {
			// One title row, the block's rows and one totals row, each numOfColumns cells wide.
			// With 3 columns and 4 rows this gives 3*(4+2)=18 cells.
			final int fixedRows = 2;
			return numOfColumns * (dataSourceBlock.size() + fixedRows);
		}

		@Override
		public final Object getItem(int position) {
			// With 3 columns and 4 rows, positions 0-2 are titles, 3-14 map to data cells 0-11,
			// and 15-17 are column totals.
			if (position < numOfColumns) {
				return TimesheetDataSource.getInstance().getSamplerColumnTitle(position);
			}
			else if (position >= (1 + dataSourceBlock.size()) * numOfColumns) {
				// 底部的合计行：该列所有行的总和
				int samplerColumn = position - (numOfColumns * (dataSourceBlock.size() + 1));
				// Position 16 gives samplerColumn 16-15=1. Blank values are skipped, and one
				// unparsable value turns the whole total cell into "Invalid". BigDecimal keeps
				// decimal sums exact until the final conversion.
				BigDecimal total = new BigDecimal("0.0");
				for (TimesheetRow row : dataSourceBlock.rows) {
					String value = row.getSamplerColumns().get(samplerColumn).getValue();
					if (value != null && !value.isEmpty()) {
						try {
							total = total.add(new BigDecimal(value));
						}
						catch (Exception e) {
							return "Invalid";
						}
					}
				}
				// Returned as a Double so that getView formats it as a total and not as a cell
				// value.
				return total.doubleValue();
			}
			else {
				return dataSourceBlock.getInSamplerCells(position - numOfColumns);
			}
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TextView cellView;
			// Only new views get the sampler click listener. Recycled views already carry it.
			if (convertView == null) {
				cellView = createTextViewCell();
				cellView.setOnClickListener(ts.getSamplerCellClickListener());
			}
			else {
				cellView = (TextView) convertView;
			}

			Object item = getItem(position);
			// A String is a title or "Invalid" and a Double is a total, so both are tagged not
			// clickable. Anything else is a data column, tagged with its position so the click
			// listener can find it.
			if (item instanceof String) {
				cellView.setTag(TAG_CELL_NOT_CLICKABLE);
				cellView.setText("" + item);
			}
			else if (item instanceof Double) {
				cellView.setTag(TAG_CELL_NOT_CLICKABLE);
				cellView.setText(TimeSheet.formatTotalValue((Double) item));
			}
			else {
				TimesheetRow.Column column = (TimesheetRow.Column) item;
				cellView.setText(column.getValue());
				cellView.setTag(position);
			}
			return cellView;
		}

		public int getNumColumns() {
			return this.numOfColumns;
		}

		/**
		 * position must be a data-cell position, because getItem's result is cast to
		 * SamplerColumn.
		 */
		public void updateCell(Integer position, String value) {
			TimesheetRow.SamplerColumn col = (TimesheetRow.SamplerColumn) getItem(position);
			col.setValue(value);

			// if update on last row then add an empty row to the bottom
			if (isLastRow(position))
			{
				dataSourceBlock.addBlankRow(TimesheetAdapters.this.ts.getBean());
			}
		}

		// 判断是否是最后一行
		private boolean isLastRow(int position) {
			final int eps = 0;
			// With 3 columns and 4 rows, data cells sit at positions 3-14 and the threshold is 12.
			// Positions 12-14, the last data row, return true, so editing that row appends a blank
			// row.
			return position >= numOfColumns * dataSourceBlock.size() + eps;// list从0开始
		}

		/**
		 * Sums every sampler cell of every row. Unlike the per-column total, an unparsable value
		 * here throws NumberFormatException out of the method.
		 */
		public double calculateTotal() {
			BigDecimal total = new BigDecimal("0.0");
			for (TimesheetRow row : dataSourceBlock.rows) {
				for (TimesheetRow.SamplerColumn col : row.getSamplerColumns()) {
					if (col.getValue() != null && !col.getValue().isEmpty()) {
						total = total.add(new BigDecimal(col.getValue()));
					}
				}
			}
			return total.doubleValue();
		}
	}

	// project
	public class SamplerSpinnerAdapter extends BaseAdapter {

		int numOfColumns;

		public SamplerSpinnerAdapter() {
			super();
			numOfColumns = TimesheetDataSource.getInstance().getNumOfSamplerSpinnerColumns();
		}

		@Override
		public final int getCount() {
			final int fixedRows = 2;
			// The width is fetched from the data source on every call, while getItem and getView
			// use the value cached in the constructor.
			return TimesheetDataSource.getInstance().getNumOfSamplerSpinnerColumns() * (dataSourceBlock.size() + fixedRows);
		}

		@Override
		public final Object getItem(int position) {
			if (position < numOfColumns) {
				return TimesheetDataSource.getInstance().getSamplerSpinnerColumnTitle(position);
			}
			else if (position >= (1 + dataSourceBlock.size()) * numOfColumns) {
				return ""; // 底部的row
			}
			else {
				return dataSourceBlock.getInSamplerSpinnerCells(position - numOfColumns);
			}
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View result;
			// Title and footer cells always get new text views. Only data cells reuse convertView,
			// and only when it already has the right view type.
			if (position < numOfColumns) {
				TextView cellView = createTextViewCell();
				cellView.setText((String) getItem(position));
				result = cellView;
			}
			else if (position >= (1 + dataSourceBlock.size()) * numOfColumns) {
				TextView cellView = createTextViewCell();
				result = cellView;
			}
			else {
				Spinner spin;
				if ((convertView == null) || !(convertView instanceof Spinner)) {
					spin = ts.createCellSpinner();
				}
				else {
					spin = (Spinner) convertView;
				}
				TimesheetRow.SamplerSpinnerColumn col = ((TimesheetRow.SamplerSpinnerColumn) getItem(position));
				// data binding
				if (col.getDisplay().equals("dropdown")) {

					ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
							BeemApplication.getInstance(), R.layout.cell_spinner_textview);
					spinnerArrayAdapter.setDropDownViewResource(R.layout.cell_spinner_textview);
					spinnerArrayAdapter.addAll(Arrays.asList(col.getOptions()));

					spin.setAdapter(spinnerArrayAdapter);
					spin.setSelection(col.getSelection());

					// The tag is reset on each bind, so the listener's parent.getTag() always
					// names the position this spinner now shows, even after the view is reused.
					spin.setTag(position);
					if (ts.isWorkFlow()) {
						spin.setEnabled(false);
					}
					spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// Put the selected value back into column object
							int cellPos = (int) parent.getTag();
							((TimesheetRow.SamplerSpinnerColumn) getItem(cellPos)).setSelection(position);

							// After the choice is written back into the column, the sheet's
							// current cell highlight is cleared.
							ts.deselectCurrentCell();
						}

						@Override
						public void onNothingSelected(AdapterView<?> adapterView) {
							return;
						}
					});

					result = spin;
				}
				else {

					TextView cellView;
					if ((convertView == null) || !(convertView instanceof TextView)) {
						cellView = createTextViewCell();
						result = cellView;
						cellView.setOnClickListener(ts.getSpinnerCellClickListener());
					}
					else {
						cellView = (TextView) convertView;
						result = cellView;
						cellView.setOnClickListener(ts.getSpinnerCellClickListener());
					}

					// data binding
					Object item = getItem(position);
					if (item instanceof String) {
						cellView.setTag(TAG_CELL_NOT_CLICKABLE);
						cellView.setText("" + item);
					}
					else if (item instanceof Integer) {
						cellView.setTag(TAG_CELL_NOT_CLICKABLE);
						cellView.setText("" + item);
					}
					else {
						// Shows the column's stored text. The position tag lets the spinner-cell
						// click listener locate the cell for updateCell.
						cellView.setText(col.getValue());
						cellView.setTag(position);
					}

				}

			}
			return result;
		}

		public int getNumColumns() {
			return this.numOfColumns;
		}

		public void updateCell(Integer position, String value) {
			// Stores the text value only. position must be a data position for the cast to
			// succeed.
			TimesheetRow.SamplerSpinnerColumn col = ((TimesheetRow.SamplerSpinnerColumn) getItem(position));
			col.setValue(value);
		}
	}

	// cell
	public class AttributeAdapter extends BaseAdapter {

		int numOfColumns;

		public AttributeAdapter() {
			super();
			numOfColumns = TimesheetDataSource.getInstance().getNumOfAttributeColumns();
		}

		@Override
		public final int getCount() {
			final int fixedRows = 2;
			// Positions are laid out as a single column: title at 0, rows from 1 to size(), footer
			// at size()+1. With 1 column and 4 rows the count is 6, and position 5 is "Daily
			// Totals". The footer is the last position only when numOfColumns is 1.
			return numOfColumns * dataSourceBlock.size() + fixedRows;
		}

		@Override
		public final Object getItem(int position) {
			Log.i(TAG, "Attribute getItem, position:" + position + ",block size:" + dataSourceBlock.size());
			if (position == dataSourceBlock.size() + 1) {
				return "Daily Totals";
			}
			else if (position == 0) {
				return TimesheetDataSource.getInstance().getAttributeColumnTitle(0);
			}
			else {
				// Position 1 maps to attribute cell 0, because the title takes position 0.
				return dataSourceBlock.getInAttributeCells(position - 1);
			}
		}


		@Override
		public final long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View result;
			// The footer and the title get new text views and return at once. Only row positions
			// reach the spinner code below.
			if (position == dataSourceBlock.size() + 1) {
				TextView cellView = createTextViewCell();
				result = cellView;
				cellView.setText("Daily totals");
				return result;
			}
			else if (position == 0) {
				TextView cellView = createTextViewCell();
				result = cellView;
				cellView.setText(TimesheetDataSource.getInstance().getAttributeColumnTitle(0));
				return result;
			}

			Spinner spin;
			if ((convertView == null) || !(convertView instanceof Spinner)) {
				spin = ts.createCellSpinner();
			}
			else {
				spin = (Spinner) convertView;
			}
			TimesheetRow.AttributeColumn col = ((TimesheetRow.AttributeColumn) getItem(position));
			// data binding

			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
					BeemApplication.getInstance(), R.layout.cell_spinner_textview);
			spinnerArrayAdapter.setDropDownViewResource(R.layout.cell_spinner_textview);
			spinnerArrayAdapter.addAll(Arrays.asList(col.getOptions()));

			spin.setAdapter(spinnerArrayAdapter);
			spin.setSelection(col.getSelection());

			// The tag is set on each bind so the listener writes the chosen index into the column
			// at this position, even after the view is reused.
			spin.setTag(position);
			// In workflow mode the spinner is disabled, so the stored selection can only be
			// viewed.
			if (ts.isWorkFlow()) {
				spin.setEnabled(false);
			}
			spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Put the selected value back into column object
					int cellPos = (Integer) parent.getTag();
					((TimesheetRow.AttributeColumn) getItem(cellPos)).setSelection(position);
					ts.deselectCurrentCell();
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});

			result = spin;

			return result;
		}

		public int getNumColumns() {
			return this.numOfColumns;
		}
	}
}
