/*
 * Creates and upgrades the app's SQLite file data.db. Its tables hold forms, sections, controls,
 * workflows, messages, jobs, job fields and comments, plus several plain _id/content tables, and
 * every name comes from DBConstants or a literal. getInstance hands out one shared helper. The
 * database opens only when a caller first asks for it; SQLiteOpenHelper then runs onCreate on a
 * file with no version, or onUpgrade when the stored version is below DATABASE_VERSION. onCreate
 * builds each table straight at the current schema, while onUpgrade migrates only from version 5
 * by rebuilding messagefield_table with a flag column, so the two definitions of that table must
 * be kept alike.
 */
package com.e2e.project.e2e.orbeon.db;

import static com.e2e.project.e2e.orbeon.db.DBConstants.*;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

/**
 * 数据库  -- 流程，消息，任务数据表
 *
 */
public class DataDBOpenHelper extends SQLiteOpenHelper {

	/**
	 * File name inside the app's database directory; changing it starts a new, empty database and
	 * leaves the old file in place.
	 */
	private static final String dbName = "data.db";
	/**
	 * Opening a file stored at 5 with this value 6 makes the helper call onUpgrade(db, 5, 6). The
	 * default onDowngrade throws, so a file stored above 6 fails to open.
	 */
	public static final int DATABASE_VERSION = 6;//数据库版本
	/**
	 * Process-wide instance, created on first use by getInstance and never cleared.
	 */
	private static DataDBOpenHelper mInstance;
	
	/**
	 * Synchronized, so two threads that both find mInstance null cannot build two helpers. Only
	 * the first caller's Context is used; later arguments are ignored.
	 */
	public static synchronized DataDBOpenHelper getInstance(Context context){
		if(mInstance == null){
			// Passes false, so the constructor's write-ahead-logging branch never runs for the
			// shared instance.
			mInstance = new DataDBOpenHelper(context, false);
		}
		return mInstance;
	}
	
	/**
	 * Silences lint's API-level warning for enableWriteAheadLogging, which is called only behind
	 * the SDK check below.
	 */
	@SuppressLint("NewApi")
	private DataDBOpenHelper(Context context, boolean fromWrite) {
		// No file is opened here; the null factory means default cursors. Creation or upgrade is
		// deferred to the first getWritableDatabase or getReadableDatabase call.
		super(context, dbName, null, DATABASE_VERSION);
		// When true on Honeycomb or later, the database is opened at once, running onCreate or
		// onUpgrade right here, and switched to write-ahead logging so readers can work alongside
		// a writer.
		if(fromWrite && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				this.getWritableDatabase().enableWriteAheadLogging();
	}

	/**
	 * Runs only when the file has no stored version, inside the helper's own transaction; the
	 * helper writes version 6 once this returns. Because every statement says "if not exists", a
	 * table that already exists is kept as it is, even if its columns differ from the ones
	 * declared here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// A failing statement skips every later CREATE; the exception is thrown on, so the helper
		// records no version and onCreate runs again at the next open.
		try {
			
			// SQLite ignores type lengths and picks an affinity from the type name: varchar
			// contains CHAR, so these columns get TEXT affinity and keep digits-only text as typed.
			db.execSQL("CREATE TABLE if not exists " + DBConstants.MAXTIMESTABLENAME + " ("+
					DBConstants.KEYID +" integer primary key autoincrement, "+
					DBConstants.USER + " varchar(20), "+
					DBConstants.MAXTIME_FORM + " varchar(20), "+
					DBConstants.MAXTIME_WORKFLOW + " varchar(20), "+
					DBConstants.MAXTIME_MESSAGEAPPROVE + " varchar(20), "+
					DBConstants.MAXTIME_MESSAGE + " varchar(20), "+
					DBConstants.MAXTIME_JOBS + " varchar(20),"+
					DBConstants.MAXTIME_HISTORY_WORKFLOW + " varchar(20),"+
					DBConstants.MAXTIME_PENDING_WORKFLOW + " varchar(20)"+
					")");//时间戳

			// One row per app name, tagged with the user column; created is stored as text.
			db.execSQL("CREATE TABLE if not exists " + DBConstants.APPTABLENAME + " ("+
					DBConstants.KEYID +" integer primary key autoincrement, "+
					DBConstants.USER + " varchar(40), "+
				    DBConstants.APPNAME + " text, "+
					DBConstants.APPCREATED + " varchar(255)"+
					")");
			// Form rows point to their app through app_id. The icon column here shares its name
			// with ICON in job_table.
			db.execSQL("CREATE TABLE if not exists " + DBConstants.FORMTABLENAME + " ("+
					DBConstants.KEYID +" integer primary key autoincrement, "+
					DBConstants.FORMAPPID + " int(11), "+
					DBConstants.FORMFORM_ID + " int(11), "+
					DBConstants.FORMWORKFLOWID + " int(11), "+
					DBConstants.FORMFORMWORKFLOWID + " int(11),"+
					DBConstants.ICON + " varchar(20), "+
					DBConstants.FORMWORKFLOWRANK + " varchar(255), "+
					DBConstants.FORMNAME + " varchar(255), "+
					DBConstants.FORMSUBMITTO + " varchar(255)"+
					")");
			// Sections link to a parent through belong_id. No foreign key is declared, so deleting
			// a parent leaves its sections in place.
			db.execSQL("CREATE TABLE if not exists " + DBConstants.SECTIONSTABLE + "("+
					DBConstants.KEYID +" integer primary key autoincrement, "+
					DBConstants.SECTIONSBELONGID + " int(11), "+
					DBConstants.SECTIONSNAME + " varchar(255), "+
					DBConstants.SECTIONSTITLE + "  varchar(255), "+
					DBConstants.SECTIONSLABEL + "  varchar(255)"+
					")");
			// Control rows use the same column names as job fields (options, _values, dependon_id,
			// rules, _limit). The leading underscore in _values and _limit keeps the names apart
			// from SQL words.
			db.execSQL("CREATE TABLE if not exists " + DBConstants.CONTROLSTABLENAME + " ("+
					DBConstants.KEYID +" integer primary key autoincrement, "+
					DBConstants.CONTROLSBELONGID + " int(11), "+//belong 唯一id
					DBConstants.CONTROLSNAME + " varchar(45), "+//Fields name
					DBConstants.CONTROLSLABEL + " varchar(255), "+//Fields lable
					DBConstants.CONTROLSOPTIONS + " text, "+//Fields options
					DBConstants.CONTROLSVALUES + " text, "+//Fields values
					DBConstants.CONTROLSREQUIRED + " varchar(45), "+//Fields required
					DBConstants.CONTROLSTYPE + " varchar(45), "+//Fields type
					DBConstants.CONTROLSDEPENDON_ID + " varchar(45),"+//Fields dependon_id
					DBConstants.CONTROLSDEPENDON_VALUE + " text, "+//Fields dependon_value
					DBConstants.CONTROLSVISIBLE + " varchar(45), "+//Fields visible
					DBConstants.CONTROLSVALUE + " varchar(255), "+//Fields value
					DBConstants.CONTROLSUID + " varchar(45), "+//Fields uid
					DBConstants.CONTROLSRULES + " varchar(45), "+//Fields rules
					DBConstants.CONTROLSTYPE_STATUS + " varchar(45), "+//Fields type_status
					DBConstants.CONTROLSLIMIT + " varchar(255)"+//Fields limit
					")");
			// A single row carries both a workflow's state columns and the form output columns
			// named by the SURVEYFORM constants. Rows inserted without a flag value get 1.
			db.execSQL("CREATE TABLE if not exists " + DBConstants.WORKFLOWTABLENAME + " ("+
					DBConstants.KEYID +" integer primary key autoincrement, "+
					DBConstants.USER + " varchar(40), "+
					DBConstants.MAXTIMESTAMP + " varchar(10), "+
					WORKFLOWBELONG + " varchar(20), "+
					WORKFLOWID + " int(10), "+
					WORKFLOWFORMID + " int(10), "+
					WORKFLOWWORKFLOWID + " int(10), "+
					WORKFLOWFIRST_APPROVE_VALUE + " text, "+
					WORKFLOWFINAL_APPROVE_VALUE + " varchar(40), "+
					WORKFLOWSTATUS + " varchar(40), "+
					WORKFLOWATTRIBUTION + " varchar(40), "+
					WORKFLOWFIRST_APPROVE_STATUS + " varchar(10), "+
					WORKFLOWFINAL_APPROVE_STATUS + " varchar(10), "+
					WORKFLOWFIRST_REJECT_VALUE + " varchar(40), "+
					WORKFLOWFINAL_REJECT_VALUE + " varchar(40), "+
					WORKFLOWAPPLICANT + "  varchar(40), "+
					WORKFLOWWORKFLOWRANK + " varchar(10), "+
					WORKFLOWCC + " varchar(40), "+
					WORKFLOWCC_STATUS + " varchar(10), "+
					WORKFLOWFIRST_APPROVE_TIME + " varchar(40), "+
					WORKFLOWFINAL_APPROVE_TIME + " varchar(40), "+
					
					
					// 输出变量 与formtable统一
					SURVEYFORMID + " int(10), "+
					SURVEYFORMNAME + " varchar(40), "+
					SURVEYFORMSUBMITTO + " varchar(40), "+
					SURVEYFORMSUBMITICON + " varchar(15), "+
					SURVEYFORMFULLPATH + " varchar(40), "+
					SURVEYFORMFILENAME + " varchar(40), "+
					SURVEYFORMCREATED + " varchar(40), "+
					SURVEYFORMWORKFLOWID + " int(10),  "+
					SURVEYFORMFORMWORKFLOWID + " int(10),"+
					Flag + " INT(10) DEFAULT 1"+ 
					")");
			
			// Survey form pages of a workflow, keyed by belong and belong_id; page is stored as
			// text, unlike the integer page column in workflow_field_table.
			db.execSQL("CREATE TABLE if not exists " + DBConstants.FIELDTABLE + "("+
					DBConstants.KEYID +" integer primary key autoincrement, "+
					DBConstants.FIELDBELONG + " varchar(20), "+
					DBConstants.FIELDBELONGID + " int(11),  "+
					DBConstants.FIELDID + " int(10), "+
					DBConstants.FIELDFROMID + " int(10), "+
					DBConstants.FIELDNAME + "  varchar(40), "+
					DBConstants.FIELDTITLE + "  varchar(40), "+
					DBConstants.FIELDDESCRIPTION + "  varchar(40), "+
					DBConstants.FIELDSTATUS + "  varchar(10), "+
					DBConstants.FIELDCREATED + "  varchar(40), "+
					DBConstants.FIELDPAGE + "  varchar(10)"+
					")");
			
			// Workflow field definitions. page, dependon_id and uid get integer affinity here,
			// while the same names are text in job_field_table, so digit strings stored here come
			// back as numbers.
			db.execSQL("CREATE TABLE if not exists " + DBConstants.FIELDLISTTABLE + "("+
					DBConstants.KEYID +" integer primary key autoincrement, "+
					DBConstants.FIELDLISTBELONG + " varchar(20), "+
					DBConstants.FIELDLISTBELONGID + " int(11), "+
					DBConstants.FIELDLISTID + " int(11), "+
    				DBConstants.FIELDLISTPAGE_ID + " int(11), "+
	    			DBConstants.FIELDLISTNAME + " varchar(40), "+
	    			DBConstants.FIELDLISTLABEL + " varchar(40), "+
	    			DBConstants.FIELDLISTTYPE + " varchar(40),  "+
	    			DBConstants.FIELDLISTREQUIRED + " varchar(10), "+
	    			DBConstants.FIELDLISTOPTIONS + " varchar(40),  "+
	    			DBConstants.FIELDLISTVALUES + " varchar(40),  "+
	    			DBConstants.FIELDLISTSTATUS + " varchar(10),  "+
	    			DBConstants.FIELDLISTFROMLOCATION + "  varchar(10), "+
	    			DBConstants.FIELDLISTPAGE + " int(5), "+
	    			DBConstants.FIELDLISTDEPENDONID + " int(11), "+
	    			DBConstants.FIELDLISTDEPENDONVALUE + " varchar(40),  "+
	    			DBConstants.FIELDLISTVISIBLE + " varchar(10), "+
	    			DBConstants.FIELDLISTVALUE + " varchar(10), "+
	    			DBConstants.FIELDLISTUID + " int(10), "+
	    			DBConstants.FIELDLISTCREATED + "  varchar(40),  "+
	    			DBConstants.FIELDLISTRULES + " varchar(40),  "+
	    			DBConstants.FIELDLISTTYPESTATUS + " varchar(40),  "+
					DBConstants.FIELDLISTLIMIT + " varchar(255)"+
					")");
			
			// Message rows also carry user and maxTimeStamp; flag defaults to 1 for rows inserted
			// without it.
			db.execSQL("CREATE TABLE if not exists " + DBConstants.MESSAGETABLE + " ("+
					DBConstants.KEYID +" integer primary key autoincrement, "+
					DBConstants.USER + " varchar(40), "+
					DBConstants.MAXTIMESTAMP + " varchar(10), "+
					MESSAGEBELONG + " varchar(20), "+
					MESSAGEID + " int(10), "+
					MESSAGENAME + " varchar(20), "+
					MESSAGEACCESS + "  varchar(10), "+
					MESSAGESTATUS + "  varchar(10), "+
					MESSAGEFIRST_APPROVE_VALUE + " text,  "+
					MESSAGEFIRST_APPROVE_STATUS + " varchar(10), "+
					MESSAGEFIRST_REJECT_VALUE + " varchar(40), "+
					MESSAGEAPPLICANT + " text, "+
					MESSAGEACTIVE + " varchar(10),  "+
					MESSAGEMESSAGE_ID + " int(10), "+
					MESSAGEMESSAGE_FIELD_ID + " int(10), "+
					MESSAGEMODIFY_TIME + " varchar(40), "+
					Flag + " INT(10) DEFAULT 1"+ 
					")");
			// Must stay identical to the CREATE in onUpgrade. A fresh install gets this schema
			// here, an upgraded file gets it there, and both must end with the same nine columns.
			// belong_id takes its name from MESSAGEBELONGID.
			db.execSQL("CREATE TABLE if not exists " + DBConstants.MESSAGEFIELDTABLE + " ("+
					DBConstants.KEYID +" integer primary key autoincrement, "+
					MESSAGEFIELDBELONG + " varchar(20), "+
					MESSAGEBELONGID + " int(10), "+
					MESSAGEFIELDID + " int(10), "+
					MESSAGEFIELDNAME + " varchar(40), "+
					MESSAGEFIELDCONTENT + " text, "+
					MESSAGEFIELDMODIFY_TIME + " varchar(40), "+
					MESSAGEFIELDUUID + " int(10), "+
					Flag + " INT(10) DEFAULT 1"+ 
					")");
			
			// Job and execute columns share one row; flag defaults to 1 and operating to 0.
			db.execSQL("CREATE TABLE if not exists " + DBConstants.JOBTABLE + " ("+
					DBConstants.KEYID +" integer primary key autoincrement, "+
					DBConstants.USER + " varchar(20), "+
					JOBJOBTYPE + " varchar(20), "+
					JOBID + " int(10), "+
					JOBNAME + " varchar(40), "+
					JOBINITIALIZATION + " text, "+
					JOBDISPATCH + " varchar(5), "+
					JOBDISPATCH_VALUES + "  varchar(40), "+
					JOBDISTRIBUTOR + " text, "+
					JOBVERIFICATION + " varchar(5),  "+
					JOBTYPE + " varchar(5), "+
					JOBPARENTID + " varchar(10), "+
					JOBPROMOTERS + " varchar(40), "+
					JOBMODIFY_TIME + " varchar(40),  "+
					JOBJOB_STATUS + " varchar(5), "+
					JOBVERIFICATION_RESULT + " varchar(5), "+
					//任务执行字段
					JOBEXECUTEID + " int(10), "+
					JOBEXECUTEWORKER + " varchar(40), "+
					JOBEXECUTECOMPLETE_STATUS + " text, "+
					JOBEXECUTESTATUS_RESULT +" varchar(40), "+
					JOBEXECUTEREASSIGN_STATUS +" varchar(40), "+
					JOBEXECUTEJOB_ID + " varchar(10), "+//任务执行ID，默认0  总界面任务执行ID
					ICON + " varchar(10), "+
					JOBEXECUTESTATUS + " text, "+
					JOBEXECUTEACCEPTANCE_STATUS + " varchar(10), "+
					JOBEXECUTECOMPLETE_STATUS_RESULT + " varchar(10), "+
					JOBEXECUTETYPE + " varchar(5), "+
					JOBEXECUTELASTWORKERS + " varchar(40), "+
					JOBEXECUTEMODIFY_TIME + " varchar(40),"+
					Flag + " int(10) DEFAULT 1 ,"+ 
					OPERATING + " integer DEFAULT 0"+ 
					")");
			
			//任务字段表
			db.execSQL("CREATE TABLE if not exists " + DBConstants.JOBFIELDTABLE + " ("+
					DBConstants.KEYID +" integer primary key autoincrement, "+
					DBConstants.JOBFIELDBELONG+" varchar(20), "+//（手机）标识 --新建任务任务、新建流程、审核通过任务、审核通过流程、监督员评论、监督员确认、任务执行评论
					DBConstants.JOBFIELDBELONGEXECUTE+" varchar(10), "+//任务扩展 belong
					DBConstants.JOBFIELDID+" varchar(10), "+//唯一标示
					DBConstants.JOBFIELDTYPE+" varchar(40), "+//字段类型_单选、多选、下拉列表等
					DBConstants.JOBFIELDFROM_LOCATION+" varchar(5), "+//字段来源位置--0初次为0，初次之后为页面号后面跟着1，例0 1 2 3......
					DBConstants.JOBFIELDJOBSTATUS+" varchar(10), "+//jobstatus字段为 1初始化  2未分配  3 已分配  4已接受 5执行中 6已完成 7Voided 8 reject  9 审核完成  10 强制重新分配 11 退回到上一层
					DBConstants.JOBFIELDNAME+" varchar(40), "+//字段name
					DBConstants.JOBFIELDLABEL+" varchar(40), "+//字段label
					DBConstants.JOBFIELDOPTIONS+" text,  "+//单选框、多选框、下拉列表标记地址--第一初始化之后为空
					DBConstants.JOBFIELDVALUES+" varchar(40), "+//单选框、多选框、下拉列表等标量--第一初始化之后为空
					DBConstants.JOBFIELDSTATUS+" varchar(5), "+//根据任务状态逻辑过滤要显示任务的字段--（手机优先级高）根据任务状态逻辑，不要显示的不会被发送
														//字段状态为0; 必须有的字段初始化时字段状态1，其后字段状态2；循环需要显示的字段第一次为1（导致字段名字提前消失1个），其后为2
					DBConstants.JOBFIELDDEPENDON_ID+" varchar(40), "+//前端页面前置字段id
					DBConstants.JOBFIELDDEPENDON_VALUE+" varchar(40),  "+//前端页面前置字段标量
					DBConstants.JOBFIELDVISIBLE+" varchar(10), "+//是否可见（则仅为可见应为yes）---所有图片等非要选择字段仍为yes
					DBConstants.JOBFIELDVALUE+" varchar(40), "+//字段值
					DBConstants.JOBFIELDUID+" varchar(40), "+//标示用于页面初始化及后续所有初始化通过
					DBConstants.JOBFIELDRULES+" varchar(40), "+ //category cateogry.id category.optionindex category.exposeexpression.0  
													//(rule!=null)(&&(rule!="")) uid.mandatory uid.validation uid.changeevent ...
																	//界面初始化，按钮检测时应用的（筛查数据库）是否哟其中一项
					DBConstants.JOBFIELDTYPE_STATUS+" varchar(40), "+//item数组_自由字段、多选等
					DBConstants.JOBFIELDLIMIT+" varchar(40), "+//item字段限制如带入字段
					DBConstants.JOBFIELDREQUIRED+" varchar(40), " +
					DBConstants.JOBFIELDJOB_ID+" varchar(40), " +
					DBConstants.JOBFIELDJOB_EXECUTE_ID+" varchar(40), " +//任务执行ID，默认0  总界面任务执行ID
					DBConstants.JOBFIELDMODIFY_TIME+" varchar(40)" +
					")");
			
			db.execSQL("CREATE TABLE if not exists " + DBConstants.JOBCOMMENTSTABLE + " ("+
					DBConstants.KEYID +" integer primary key autoincrement, "+
					DBConstants.JOBCOMMENTSBELONG+" varchar(20), "+//belong 任务评论区或流程评论区
					DBConstants.JOBCOMMENTSID+" varchar(10), "+//唯一标示
					DBConstants.JOBCOMMENTSJOB_EXECUTE_ID+" varchar(10), "+//任务执行ID，默认0  总界面任务执行ID
					DBConstants.JOBCOMMENTSCONTENT+" text, "+//评论内容
					DBConstants.JOBCOMMENTSWORKER+" varchar(40), "+//分配员工及同意员工修改员工
					DBConstants.JOBCOMMENTSMODIFY_TIME+" varchar(40)" +
					")");
			
			// Literal names, not DBConstants. Rows record an upload's file path, source id, form
			// id, uuid and type.
			db.execSQL("CREATE TABLE if not exists uploadlog (" +
					"_id integer primary key autoincrement, " +
					"uploadfilepath varchar(200), " +
					"sourceid varchar(10), " +
					"formid varchar(20), " +
					"uuid varchar(100), " +
					"type varchar(100)" +
					")");
			
			// These last tables keep free text in content; the "workflow" table here is separate
			// from workflow_table.
			db.execSQL("CREATE TABLE if not exists formlog (" +
					"_id integer primary key autoincrement, " +
					"content text" +
					")");
			db.execSQL("CREATE TABLE if not exists workflow (" +
					"_id integer primary key autoincrement, " +
					"content text, " +
					"type varchar(10)"+
					")");
			// 表单业务提交数据存储
			db.execSQL("CREATE TABLE if not exists businesslogic (" +
					"_id integer primary key autoincrement, " +
					"content text, " +
					"customerId varchar(200), " +
					"serviceId varchar(200), " +
					"token varchar(200)" +
					")");
			// 消息提交数据存储
			db.execSQL("CREATE TABLE if not exists message (" +
					"_id integer primary key autoincrement, " +
					"content text, " +
					"type varchar(10)"+
					")");
			// 手机任务表添加参数
			db.execSQL("CREATE TABLE if not exists jobs_add (" +
					"_id integer primary key autoincrement, " +
					"content text UNIQUE, " +
					"type varchar(10)"+
					")");
			
		} catch (SQLiteException e) {
			// Printed and thrown on, so the caller's transaction rolls back without the version.
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the step from 5 changes anything. A file at 4 opened with version 6 still gets its
		// stored version raised to 6, with its tables unchanged.
		if (oldVersion == 5) {// messagefield_table 新增 flag 字段
			Log.e("oldVersion", "update...");
			db.beginTransaction();
			// Moves the old rows aside so that the CREATE below, which has no "if not exists", can
			// reuse the name.
			db.execSQL("ALTER TABLE " + DBConstants.MESSAGEFIELDTABLE + " RENAME TO " + DBConstants.MESSAGEFIELDTABLE  + "_temp");

			// Same eight columns as the old table, in the same order, followed by flag, which
			// defaults to 1.
			db.execSQL("CREATE TABLE " + DBConstants.MESSAGEFIELDTABLE  + " ("+
					DBConstants.KEYID +" integer primary key autoincrement, "+
					MESSAGEFIELDBELONG + " varchar(20), "+
					MESSAGEBELONGID + " int(10), "+
					MESSAGEFIELDID + " int(10), "+
					MESSAGEFIELDNAME + " varchar(40), "+
					MESSAGEFIELDCONTENT + " text, "+
					MESSAGEFIELDMODIFY_TIME + " varchar(40), "+
					MESSAGEFIELDUUID + " int(10), "+
					Flag + " INT(10) DEFAULT 1"+ 
					")");

			// SELECT * yields the temp table's eight columns in declaration order, and the literal
			// adds a ninth, so the count and order must match the new table exactly. _id values
			// are copied as they are. Because flag has integer affinity, the text '1' is stored as
			// integer 1.
			db.execSQL("insert into " + DBConstants.MESSAGEFIELDTABLE + " select *," + "'1'" +"  from "+ DBConstants.MESSAGEFIELDTABLE + "_temp");
			// Dropped only after the copy, so the old rows stay available until the new table
			// holds them.
			db.execSQL("DROP TABLE " + DBConstants.MESSAGEFIELDTABLE  + "_temp");
			
			
			// This commits only the nested level. The helper's outer transaction then commits the
			// whole migration together with the new version 6.
			db.setTransactionSuccessful();
			db.endTransaction();
			Log.e("oldVersion", "update success");
		}
	}
}
