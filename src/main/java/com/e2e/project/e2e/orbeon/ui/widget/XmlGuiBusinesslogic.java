/*
 * Renders one form control whose content comes from a server call, in one of four modes picked by
 * the parsed options: a choice spinner, an editable text field, a rating-scale table, or a plain
 * message. The constructor parses the options into a BusinesslogicOption, builds a label row with
 * a refresh icon, and shows only the views the mode needs. Touching the spinner, tapping the icon,
 * or the rating-scale auto load copies the answers of dependent questions into the option's input
 * schema, saves the form through RunForm, and starts requestTask. requestTask POSTs that schema
 * and, when the reply arrives on the UI thread, fills the spinner, the message or the table.
 * getValue reads the current answer back in the same mode; in table mode that answer is the raw
 * JSON that displayTable keeps in the table's tag.
 */
package com.e2e.project.e2e.orbeon.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.BusinesslogicOption;
import com.e2e.project.e2e.orbeon.module.InputSchema;
import com.e2e.project.e2e.orbeon.module.OrbeonFormUIControlBean;
import com.e2e.project.e2e.orbeon.module.OrbeonFormUISectionBean;
import com.e2e.project.e2e.orbeon.module.OrbeonTableBusiness;
import com.e2e.project.e2e.orbeon.ui.local.RunForm;
import com.e2e.project.e2e.ui.views.EditTextLight;
import com.e2e.project.e2e.ui.views.TextViewExtraLight;
import com.e2e.project.e2e.ui.views.TextViewLight;
import com.e2e.project.e2e.ui.views.TextViewRegular;
import com.e2e.project.e2e.utils.FontUtils;
import com.e2e.project.e2e.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XmlGuiBusinesslogic extends LinearLayout {
	
	private static final Logger logger = LoggerFactory.getLogger(XmlGuiBusinesslogic.class);
	
	private final static String tag = XmlGuiBusinesslogic.class.getSimpleName();
	int position;
	OrbeonFormUIControlBean bean;
	/**
	 * Backs spinnerAdapter and is changed in place, so the adapter sees every change. Index 0
	 * always holds the "[--Select--]" placeholder, which getValue turns into "".
	 */
	private List<String> spinnerList = new ArrayList<String>();
	List<OrbeonFormUIControlBean> controlList;
	Context context;
	/**
	 * The saved answer passed in as cValue. It gives the initial text, message or table, and it is
	 * used to reselect the matching spinner entry after the server list replaces the items.
	 */
	private String value;
	/**
	 * Parsed from the options JSON and changed in place: each request writes dependent answers
	 * into its input schema, and that schema is sent as the body. When it is null, getData and
	 * getReportData do nothing and getValue returns "".
	 */
	private BusinesslogicOption businesslogicOption;
	private TextView msg;
	private EditText editText;
	private ImageView imageView;
	Spinner spinner;
	private AnimationDrawable animDance;
	ArrayAdapter<String> spinnerAdapter;
	private List<OrbeonFormUISectionBean> sectionBeans;
	private LinearLayout table_linearlayout;
	LinearLayout labelLinearLayout;
	/**
	 * The location for this render. In rating-scale mode it is compared with cBean.location to
	 * decide whether the saved table can be reused, and getValue writes it back into the bean.
	 */
	private String location="";
	
	/**
	 * Set by displayTable once a reply parses into a non-null table.
	 */
	boolean shownFlag=false;

	public XmlGuiBusinesslogic(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * labelText fills the header, options is the escaped JSON configuration, and cValue is the
	 * saved answer. controls is searched for dependents by getData and getValue, and sectionBeans
	 * is searched across the whole form by getReportData.
	 */
	public XmlGuiBusinesslogic(Context ctx, String labelText, String options, String values, String cValue, OrbeonFormUIControlBean cBean, 
			List<OrbeonFormUIControlBean> controls,int position,String location,List<OrbeonFormUISectionBean> sectionBeans) {
		super(ctx);
		this.setOrientation(LinearLayout.VERTICAL);
		this.location=location;
		this.setBackgroundResource(R.color.pale_violet_red);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(linearParams);
		this.context = ctx;
		this.value = cValue;
		this.sectionBeans=sectionBeans;

		this.bean = cBean;
		this.controlList = controls;

		this.setGravity(Gravity.CENTER_VERTICAL);


		TextView label = new TextViewExtraLight(context);
		LinearLayout.LayoutParams linearlayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearlayoutParams.topMargin = 40;
		linearlayoutParams.leftMargin = 30;
		linearlayoutParams.rightMargin = 30;
		LinearLayout labelLinearLayout = new LinearLayout(ctx);
		labelLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		labelLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
		labelLinearLayout.setLayoutParams(linearlayoutParams);
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		labelParams.weight = 1; 
		label.setLayoutParams(labelParams);
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setText(labelText);
		label.setPadding(0, 0, 0, 8);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
				.getDimensionPixelSize(R.dimen.form_appname_size));
		label.setTextColor(getResources().getColor(
				R.color.form_appname_color));

		imageView = new ImageView(ctx);
		LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageViewParams.leftMargin = 20;
		imageViewParams.rightMargin = 20;
		imageView.setLayoutParams(imageViewParams);
		imageView.setBackgroundResource(R.drawable.businesslogic_selector);

		labelLinearLayout.addView(label);
		labelLinearLayout.addView(imageView);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = 30;
		layoutParams.rightMargin = 30;
		layoutParams.topMargin = 15;

		// The options arrive with their quotes escaped as \", so {\"display\":\"text\"} must
		// become {"display":"text"} before Gson can parse it.
		String opt = options.replace("\\\"", "\"");
		Gson gson = new Gson();
		businesslogicOption = gson.fromJson(opt, BusinesslogicOption.class);

		spinner = new Spinner(context);
		msg = new TextViewLight(context);
		spinner.setLayoutParams(layoutParams);
		spinner.setBackgroundResource(R.color.white);
		msg.setLayoutParams(layoutParams);
		msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.form_appcontent_size));
		msg.setTextColor(getResources().getColor(R.color.text_color_gray));
		
		editText = new EditTextLight(ctx);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.form_appcontent_size));
		editText.setTextColor(getResources().getColor(R.color.text_color_gray));
		editText.setLayoutParams(layoutParams);
		
		HorizontalScrollView horizontalScrollView = new HorizontalScrollView(ctx);
		horizontalScrollView.setLayoutParams(layoutParams);
		table_linearlayout = new LinearLayout(ctx);
		table_linearlayout.setOrientation(LinearLayout.VERTICAL);
		table_linearlayout.setLayoutParams(layoutParams);
		horizontalScrollView.addView(table_linearlayout);
		horizontalScrollView.setBackgroundResource(R.color.white);
		horizontalScrollView.setPadding(40, 0, 0, 0);
		
		if (businesslogicOption != null) {
			
			// A "create" schema marks the bean and hides the icon. The display branches below may
			// change the icon again: choice hides it, and rating-scale without auto shows it.
			if (!TextUtils.isEmpty(businesslogicOption.getSchema_type()) && businesslogicOption.getSchema_type().equals("create")) {
				cBean.businessLogicCreate= "Y";
				imageView.setVisibility(View.GONE);
			} else {
				
				imageView.setVisibility(View.VISIBLE);
			}
			
			if (!TextUtils.isEmpty(businesslogicOption.getDisplay()) && businesslogicOption.getDisplay().equals("choice")) {

				imageView.setVisibility(View.GONE);
				spinner.setVisibility(View.VISIBLE);
				msg.setVisibility(View.GONE);
				editText.setVisibility(View.GONE);
				table_linearlayout.setVisibility(View.GONE);

				// The placeholder is added first and the saved value second, so the spinner can
				// show the old answer before any server list arrives. With a saved value the list
				// has two entries, so index 1 is selected.
				spinnerList.add("[--Select--]");
				if (!TextUtils.isEmpty(value)) {
					spinnerList.add(value);
				}

				// The spinner gets a fixed height of 100 pixels instead of the shared wrap-content
				// params.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 100);
				params.leftMargin = 30;
				params.rightMargin = 30;
				params.topMargin = 15;
				spinner.setLayoutParams(params);
				spinnerAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item,spinnerList);
				spinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
				spinner.setAdapter(spinnerAdapter);
				if (spinnerList != null && spinnerList.size() == 2) {
					spinner.setSelection(1);
				}
				// The listener returns false, so the spinner still opens its dropdown. Every
				// ACTION_UP starts a new request, because the choices are fetched only on demand.
				spinner.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP ) {
							// The list is replaced, and the adapter told, only when the answer comes.
							getData();
						}
						return false;
					}
				});
				
				// Each selection restyles the shown item view, because simple_spinner_item draws
				// with the default font and colour. Only a missing resource is caught here.
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
											   View view, int position, long id) {

							try {
							
									TextView tv = (TextView) view;
									tv.setTypeface(
											FontUtils.getTypefaceLight(context));
									tv.setTextColor(
											getResources().getColor(R.color.text_color_gray));
									tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
											context.getResources().getDimensionPixelSize(R.dimen.form_appcontent_size));
								
							} catch (Resources.NotFoundException e) {
								e.printStackTrace();
							}
				
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

			} else if (!TextUtils.isEmpty(businesslogicOption.getDisplay()) && businesslogicOption.getDisplay().equals("text")) {
				spinner.setVisibility(View.GONE);
				msg.setVisibility(View.GONE);
				table_linearlayout.setVisibility(View.GONE);
				editText.setVisibility(View.VISIBLE);
				editText.setText(value);
			} else if (!TextUtils.isEmpty(businesslogicOption.getDisplay()) && businesslogicOption.getDisplay().equals("ratingscale")) {
				spinner.setVisibility(View.GONE);
				msg.setVisibility(View.GONE);
				table_linearlayout.setVisibility(View.VISIBLE);
				editText.setVisibility(View.GONE);
				try {
					// show businesslogic live data
					if (businesslogicOption.getAuto().equals("Y")) {
						imageView.setVisibility(View.GONE);
						// The saved table is reused only when there is a saved value and the bean
						// was last read at this same location. Otherwise the old value is cleared
						// and a new table is fetched for the current location.
						if(!TextUtils.isEmpty(value) && cBean.location.equals(location)){
							displayTable(value);
						}else{
							cBean.value = "";
							getReportData(location);
						}
					} else {
						imageView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				// A missing or unknown display mode shows the saved value as read-only text.
				spinner.setVisibility(View.GONE);
				editText.setVisibility(View.GONE);
				msg.setVisibility(View.VISIBLE);
				msg.setText(value);

			}

		}


		// The add order fixes the vertical order: label row, text field, table scroller, spinner,
		// message. Views set to GONE take no space.
		addView(labelLinearLayout);
		addView(editText);
		addView(horizontalScrollView);
		addView(spinner);
		addView(msg);
		this.setPadding(0, 0, 0, 40);


		// Event
		
		imageView.setOnClickListener(new View.OnClickListener() {
			// In rating-scale mode a tap reloads with an empty location, so a "0" dependent is
			// sent as "". Every other mode goes through getData.
			@Override
			public void onClick(View v) {
				
				if (!TextUtils.isEmpty(businesslogicOption.getDisplay()) && businesslogicOption.getDisplay().equals("ratingscale")) {
					getReportData("");
				} else {
					getData();
				}

			}
		});

	}
	
	/**
	 * The raw reply is stored as the tag before parsing, so getValue returns exactly what arrived
	 * even when parsing fails. An empty reply clears the table and leaves the tag as "". Each row
	 * is a pipe-separated string: "Name|Q1|Q2" gives three cells 250 pixels wide. The header row
	 * is all regular weight; in the other rows only the first cell is regular and the rest are
	 * light.
	 */
	private void displayTable(String result){
		try {
			table_linearlayout.setTag(result);
			// The table shown is always the one in the tag: a refresh replaces it.
			table_linearlayout.removeAllViews();
			LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			Gson gson = new Gson();
			OrbeonTableBusiness business =  gson.fromJson(result, OrbeonTableBusiness.class);
			if(business!=null){
				shownFlag=true;
				TextView textView_title = new TextViewRegular(context);
				textView_title.setLayoutParams(labelParams);
				textView_title.setGravity(Gravity.CENTER_VERTICAL);
				textView_title.setText(business.title);
				textView_title.setPadding(0, 0, 0, 8);
				textView_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.form_appcontent_size));
				textView_title.setTextColor(getResources().getColor(R.color.text_color_gray));
				
				table_linearlayout.addView(textView_title);

				// Every cell has the same fixed width so the columns line up across rows. The
				// horizontal scroller holds rows that are wider than the screen.
				LinearLayout.LayoutParams layoutParams_table = new LinearLayout.LayoutParams(250, LayoutParams.WRAP_CONTENT);
				
				
				// A null row list throws and is caught by the general handler, which leaves only
				// the title on screen.
				for (int i = 0; i < business.list.size(); i++) {
					LinearLayout linearlayout = new LinearLayout(context);
					linearlayout.setOrientation(LinearLayout.HORIZONTAL);
					linearlayout.setLayoutParams(layoutParams);
					// The pipe is escaped because split takes a regex. Trailing empty strings are
					// dropped, so "a|b|" gives two cells.
					String[] split = business.list.get(i).split("\\|");
					for (int j = 0; j < split.length; j++) {
						TextView textView = new TextView(context);
						textView.setLayoutParams(layoutParams_table);
						textView.setTextColor(getResources().getColor(R.color.text_color_gray));
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.form_appcontent_size));
						textView.setText(split[j]);
						
						if(i == 0){
							textView.setTypeface(FontUtils.getTypefaceRegular(context));
						}else{
							if(j == 0){
								textView.setTypeface(FontUtils.getTypefaceRegular(context));
							}else{
								textView.setTypeface(FontUtils.getTypefaceLight(context));
							}
						}
						linearlayout.addView(textView);
					}
					table_linearlayout.addView(linearlayout);
				}
				
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * show list data
	 */
	private void getData() {
		// saveData runs before the loop reads any bean.value. Entry i of dependquestions names a
		// control uid, and that control's answer goes into input_schema entry i, so the two lists
		// must stay parallel. For example, dependquestions [q1, q2] with answers "A" and "B" gives
		// schema values ["A", "B"].
		if (businesslogicOption != null) {
			((RunForm) context).saveData(controlList);
			
			// 当请求的类型非查询所有的时候，
			// 根据注入数据库的字段，循环匹配是自身的数据
			if (!businesslogicOption.getSchema_type().equals("queryall")) {
				for (int i = 0; i < businesslogicOption.getDependquestions().size(); i++) {
					for (OrbeonFormUIControlBean bean : controlList) {
						if (businesslogicOption.getDependquestions().get(i).equals(bean.uid)) {
							if (!TextUtils.isEmpty(bean.value)) {
								businesslogicOption.getInput_schema().get(i).setValue(bean.value);
							} else {
								// One empty dependent cancels the whole request. Schema entries
								// already written keep their new values.
								return;
							}
						}

					}
				}
			}
			
			//get the businessLogic data from the server
			new requestTask(true).execute();

		}	
	}
	
	/**
	 * show report table data
	 */
	private void getReportData(String location) {
		// This method searches every section, not only controlList. A dependent id of "0" takes
		// the location argument instead of an answer. For example, [q7, "0"] with q7 = "5" and
		// location "L1" gives schema values ["5", "L1"]. An empty matched answer cancels the
		// request.
		if (businesslogicOption != null) {
			((RunForm) context).saveData(controlList);
			for (int i = 0; i < businesslogicOption.getDependquestions().size(); i++) {
				if(!businesslogicOption.getDependquestions().get(i).equals("0")){
		            for (OrbeonFormUISectionBean item : sectionBeans) {
		                logger.info("大集合  =" + sectionBeans);
		                for (OrbeonFormUIControlBean bean : item.controls) {
		                    if (businesslogicOption.getDependquestions().get(i).equals(bean.uid)) {
		                        if (!TextUtils.isEmpty(bean.value)) {
		                            businesslogicOption.getInput_schema().get(i).setValue(bean.value);
		                        } else {
		                            return;
		                        }
		                    }
		                }
		            }
				}else{
					businesslogicOption.getInput_schema().get(i).setValue(location);
				}
			}
			
			//get the businessLogic data from the server
			new requestTask(false).execute();

		}
	}

	/**
	 * With isList true, the reply is parsed as a JSON array of strings for the spinner or the
	 * message. With isList false, it is handed to displayTable. Only one UI-thread hook touches
	 * views before and after the network call.
	 */
	class requestTask extends AsyncTask<Void, Integer, String> {

		ProgressDialog dialog;
		/**
		 * Recorded in onPreExecute so that onPostExecute undoes the same feedback it started:
		 * either the dialog or the icon animation.
		 */
		boolean iconGone;
		boolean isList = true;

		public requestTask(boolean isList) {
			this.isList = isList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			iconGone = imageView.getVisibility() == View.GONE;

			if (iconGone) {
				dialog = new ProgressDialog(context);
				dialog.setMessage(context.getResources().getString(R.string.loading));
				dialog.show();
			} else {

				// The icon background is swapped for an animation resource, and the cast requires
				// that resource to be an AnimationDrawable. onPostExecute puts the selector back.
				imageView.setBackgroundResource(R.anim.businesslogic_dance);
				animDance = (AnimationDrawable) imageView.getBackground();
				animDance.start();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Every "null" text in the reply is removed before parsing. A failed request returns
			// "", which skips list parsing; in table mode it clears the table.
			String s = result.replace("null", "");

			try {

				if (iconGone) {
					dialog.dismiss();
				} else {
					animDance.stop();
					imageView.setBackgroundResource(R.drawable.businesslogic_selector);
				}
				if (isList) {

					if (!TextUtils.isEmpty(s) && businesslogicOption != null) {

						Gson gson = new Gson();
						List<String> list = gson.fromJson(s,new TypeToken<List<String>>() {}.getType());
						if (list != null) {
							// After the server list replaces the items, the saved value is
							// reselected if it is present. The placeholder at index 0 shifts every
							// server item down by one.
							if (businesslogicOption.getDisplay().equals("choice")) {
								spinnerList.clear();
								spinnerList.add("[--Select--]");
								spinnerList.addAll(list);
								spinnerAdapter.notifyDataSetChanged();
								for (int i = 0; i < spinnerList.size(); i++) {
									if (spinnerList.get(i).equals(value)) {
										spinner.setSelection(i);
									}
								}
							} else {
								// Modes other than choice join the items with commas:
								// ["a","b","c"] shows "a,b,c".
								StringBuffer buffer = new StringBuffer();
								for (int i = 0; i < list.size(); i++) {
									if (list.size() - 1 == i) {
										buffer.append(list.get(i));
									} else {
										buffer.append(list.get(i) + ",");
									}
								}
								msg.setText(buffer);
							}

						}

					}

				} else {
					displayTable(s);
				}

			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(Void... params) {

			// The request URL is built from customer_id and service_id, and the token goes in a
			// header. Any failure is logged and "" is returned, which onPostExecute treats as no
			// data.
			try {
				URL url = new URL("https://api.example:8080/"
						+ "prod/" + "/customer/data/" 
						+ businesslogicOption.getCustomer_id() + "/" + businesslogicOption.getService_id());
				
				Log.i(tag, "BusinessLogic url = " + url);
						
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "text/html");
				conn.setRequestProperty("token", businesslogicOption.getToken());

				String jsonform = new Gson().toJson(businesslogicOption.getInput_schema());
				
				Log.i(tag, "businesslogic json = " + jsonform);
				
				// The JSON body is URL-encoded before it is written, so {"value":"a b"} is sent as
				// %7B%22value%22%3A%22a+b%22%7D.
				jsonform = URLEncoder.encode(jsonform, "utf-8");

				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				out.writeBytes(jsonform);
				out.flush();
				out.close();

				InputStream inputStream = conn.getInputStream();

				return Utils.convertStreamToString(inputStream);
			} catch (MalformedURLException e) {

				e.printStackTrace();
			} catch (ProtocolException e) {

				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();
			}

			return "";
		}

	}

	/**
	 * Get data from business logic
	 */
	public String getValue() {

		// When the choice spinner has no selected item, the exception is logged and control falls
		// through to the final return "".
		if (businesslogicOption != null) {
			if (!TextUtils.isEmpty(businesslogicOption.getDisplay()) && businesslogicOption.getDisplay().equals("choice")) {
				try {
					return spinner.getSelectedItem().toString().equals("[--Select--]") ? "": spinner.getSelectedItem().toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else if ((!TextUtils.isEmpty(businesslogicOption.getDisplay()) && businesslogicOption.getDisplay().equals("text"))) {
				try {
					// This call changes the bean as well as reading the text. Each dependent
					// answer and the typed text go into the schema as value and subject, and the
					// schema JSON is stored in bean.businessLogicSchema. Unlike getData, empty
					// dependents are skipped here rather than ending the loop.
					for (int i = 0; i < businesslogicOption.getDependquestions().size(); i++) {

						for (OrbeonFormUIControlBean bean : controlList) {
							if (businesslogicOption.getDependquestions().get(i).equals(bean.uid) && !TextUtils.isEmpty(bean.value)) {
								businesslogicOption.getInput_schema().get(i).setValue(bean.value);
								businesslogicOption.getInput_schema().get(i).setSubject(editText.getText().toString());
							}
						}
					}
					Gson gson = new Gson();
					bean.businessLogicSchema = gson.toJson(businesslogicOption.getInput_schema());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return editText.getText().toString();
				
			} else if ((!TextUtils.isEmpty(businesslogicOption.getDisplay()) && businesslogicOption.getDisplay().equals("ratingscale"))) {
				// Recording the location lets a later rebuild at the same location reuse the
				// stored table without a request. The tag is null if displayTable has never run.
				bean.location = location;
				return (String) table_linearlayout.getTag();
				
			} else {
				return msg.getText().toString();
			}

		}

		return "";
	}

}
