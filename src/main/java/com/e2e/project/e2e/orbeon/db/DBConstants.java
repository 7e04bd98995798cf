package com.e2e.project.e2e.orbeon.db;

/**
 * Table and column names for data.db, which DataDBOpenHelper builds from these values. Changing a
 * value changes the name only in a newly created database, because existing files keep the names
 * they were created with.
 */
public class DBConstants {
	
	/**
	 * The user column appears in maxtime_table, form_app_table, workflow_table, message_table and
	 * job_table.
	 */
	public static String USER = "user";//用户
	/**
	 * maxTimeStamp is a column of workflow_table and message_table, not of maxtime_table, whose
	 * columns are the MAXTIME_ values below.
	 */
	public static String MAXTIMESTAMP = "maxTimeStamp";//最大时间戳
	public static String MAXTIMESTABLENAME = "maxtime_table";//时间戳表
	/**
	 * Each MAXTIME_ value is its own column of maxtime_table, next to user in the same row, so
	 * adding a kind of list means adding a column.
	 */
	public static String MAXTIME_FORM = "formMaxTime";//手机端的业务表单最大时间戳
	public static String MAXTIME_WORKFLOW = "workflowMaxTime";//手机端的工作流表单最大时间戳
	public static String MAXTIME_MESSAGEAPPROVE = "messageApproveMaxTime";//手机端的信息审批表单最大时间戳
	public static String MAXTIME_MESSAGE = "messageMaxTime";//手机端的信息表单最大时间戳
	public static String MAXTIME_JOBS = "jobsMaxTime";//手机端的我的任务表单最大时间戳
	public static String MAXTIME_HISTORY_WORKFLOW = "historyWorkflowMaxTime";//手机端的我的申请表单最大时间戳
	public static String MAXTIME_PENDING_WORKFLOW = "pendingWorkflowMaxTime";//手机端的审批事项表单最大时间戳
	
	//key Id
	public static String KEYID = "_id";
	
	//Form 表
	public static String APPTABLENAME = "form_app_table"; //app表名 
	/**
	 * form_app_table columns; created here has the same value as SURVEYFORMCREATED and
	 * FIELDCREATED.
	 */
	public static String APPNAME = "appname";
	public static String APPCREATED = "created";
	
	public static String FORMTABLENAME = "form_table"; //表名
	
	/**
	 * form_table columns; formid, workflowid and workflowrank share their values with
	 * workflow_table columns, so a query over both tables must qualify them.
	 */
	public static String FORMAPPID = "app_id"; //Form app_id
	public static String FORMFORM_ID = "formid"; //Form formid
	public static String FORMWORKFLOWID = "workflowid"; //Form workflowid
	public static String FORMFORMWORKFLOWID = "formWorkflowid"; //Form formWorkflowid
	public static String FORMWORKFLOWRANK = "workflowrank"; //Form workflowrank
	public static String FORMNAME = "name"; //Form name
	public static String FORMSUBMITTO = "submitTo"; //表单提交到
	
	//Form sections 表
	public static String SECTIONSTABLE = "form_sections_table";//表名
	
	/**
	 * belong_id is also the name used in form_controls_table, workflow_surveyform_table,
	 * workflow_field_table and messagefield_table.
	 */
	public static String SECTIONSBELONGID = "belong_id"; //sectione belong_id
	public static String SECTIONSNAME = "name"; //sectione name
	public static String SECTIONSTITLE = "title"; //sectione title
	public static String SECTIONSLABEL = "label"; //sectione label
	
	//Controls 表
	public static String CONTROLSTABLENAME = "form_controls_table";//表名
	
	public static String CONTROLSBELONGID = "belong_id";//belong 唯一id
	public static String CONTROLSNAME = "name";//Fields name
	public static String CONTROLSLABEL = "label";//Fields lable
	public static String CONTROLSOPTIONS = "options";//Fields options
	/**
	 * The leading underscore in _values and _limit is needed because VALUES and LIMIT are SQL
	 * keywords and cannot be used unquoted as column names in the CREATE statements.
	 */
	public static String CONTROLSVALUES = "_values";//Fields values
	public static String CONTROLSREQUIRED = "required";//Fields required
	public static String CONTROLSTYPE = "type";//Fields type
	public static String CONTROLSDEPENDON_ID = "dependon_id";//Fields dependon_id
	public static String CONTROLSDEPENDON_VALUE = "dependon_value";//Fields dependon_value
	public static String CONTROLSVISIBLE = "visible";//Fields visible
	public static String CONTROLSVALUE = "value";//Fields value
	public static String CONTROLSUID = "uid";//Fields uid
	public static String CONTROLSRULES = "rules";//Fields rules
	public static String CONTROLSTYPE_STATUS = "type_status";//Fields type_status
	public static String CONTROLSLIMIT = "_limit";//Fields limit
	
	//Worklfow 表
	public static final String WORKFLOWTABLENAME  = "workflow_table"; //表名
	/**
	 * These columns and the SURVEYFORM ones below all live in workflow_table.
	 */
	public static final String WORKFLOWBELONG = "belong";//Worklfow belong
	public static final String WORKFLOWID = "id";//Worklfow id
	public static final String WORKFLOWFORMID = "formid";//Worklfow formid
	public static final String WORKFLOWWORKFLOWID = "workflowid";//Worklfow workflowid
	public static final String WORKFLOWFIRST_APPROVE_VALUE = "first_approve_value";//Worklfow first_approve_value
	public static final String WORKFLOWFINAL_APPROVE_VALUE = "final_approve_value";//Worklfow final_approve_value
	public static final String WORKFLOWSTATUS = "status";//Worklfow status
	public static final String WORKFLOWATTRIBUTION = "attribution";//Worklfow attribution
	public static final String WORKFLOWFIRST_APPROVE_STATUS = "first_approve_status";//Worklfow first_approve_status
	public static final String WORKFLOWFINAL_APPROVE_STATUS = "final_approve_status";//Worklfow final_approve_status
	public static final String WORKFLOWFIRST_REJECT_VALUE = "first_reject_value";//Worklfow first_reject_value
	public static final String WORKFLOWFINAL_REJECT_VALUE = "final_reject_value";//Worklfow final_reject_value
	public static final String WORKFLOWAPPLICANT = "applicant";//Worklfow applicant
	public static final String WORKFLOWWORKFLOWRANK = "workflowrank";//Worklfow workflowrank
	public static final String WORKFLOWCC = "cc";//Worklfow cc
	public static final String WORKFLOWCC_STATUS = "cc_status";//Worklfow cc_status
	public static final String WORKFLOWFIRST_APPROVE_TIME = "first_approve_time";//Worklfow first_approve_time
	public static final String WORKFLOWFINAL_APPROVE_TIME = "final_approve_time";//Worklfow final_approve_time
	//输出变量
	public static final String SURVEYFORMID = "surveyformid";//Worklfow surveyformid
	/**
	 * These share values with FORMNAME, FORMSUBMITTO and FORMFORMWORKFLOWID, so workflow_table
	 * rows carry form_table column names.
	 */
	public static final String SURVEYFORMNAME = "name";//Worklfow name
	public static final String SURVEYFORMSUBMITTO = "submitTo";//Worklfow submitTo
	public static final String SURVEYFORMSUBMITICON = "submitIcon";//Worklfow submitIcon
	public static final String SURVEYFORMFULLPATH = "fullPath";//Worklfow fullPath
	public static final String SURVEYFORMFILENAME = "fileName";//Worklfow fileName
	public static final String SURVEYFORMCREATED = "created";//Worklfow created
	public static final String SURVEYFORMWORKFLOWID = "surveyworkflowid";//Worklfow surveyworkflowid
	public static final String SURVEYFORMFORMWORKFLOWID = "formWorkflowid";//Worklfow formWorkflowid
	
	//Workflow surveyform 表
	public static final String FIELDTABLE = "workflow_surveyform_table"; //表名
	/**
	 * workflow_surveyform_table columns; rows are tied to a parent by belong and belong_id.
	 */
	public static final String FIELDBELONG = "belong";//Fields belong
	public static final String FIELDBELONGID = "belong_id";//Fields belong_id
	public static final String FIELDID = "id";//Fields id
	public static final String FIELDFROMID = "from_id";//Fields from_id
	public static final String FIELDPAGE = "page";//Fields page
	public static final String FIELDNAME = "name";//Fields name
	public static final String FIELDTITLE = "title";//Fields title
	public static final String FIELDDESCRIPTION = "description";//Fields description
	public static final String FIELDSTATUS = "status";//Fields status
	public static final String FIELDCREATED = "created";//Fields created
	
	//Workflow field 表
	public static final String FIELDLISTTABLE = "workflow_field_table"; //表名
	public static final String FIELDLISTBELONG = "belong";//Fields belong
	public static final String FIELDLISTBELONGID = "belong_id";//Fields belong_id
	public static final String FIELDLISTID = "id";//Fields id
	public static final String FIELDLISTPAGE_ID = "page_id";//Fields page_id
	public static final String FIELDLISTNAME = "name";//Fields name
	public static final String FIELDLISTLABEL = "label";//Fields label
	public static final String FIELDLISTTYPE = "type";//Fields type
	public static final String FIELDLISTREQUIRED = "required";//Fields required
	public static final String FIELDLISTOPTIONS = "options";//Fields options
	/**
	 * Same leading underscore as CONTROLSVALUES, for the same keyword reason; FIELDLISTLIMIT
	 * follows that rule too.
	 */
	public static final String FIELDLISTVALUES = "_values";//Fields values
	public static final String FIELDLISTSTATUS = "status";//Fields status
	public static final String FIELDLISTFROMLOCATION = "from_location";//Fields from_location
	public static final String FIELDLISTPAGE = "page";//Fields page
	public static final String FIELDLISTDEPENDONID = "dependon_id";//Fields dependon_id
	public static final String FIELDLISTDEPENDONVALUE = "dependon_value";//Fields dependon_value
	public static final String FIELDLISTVISIBLE = "visible";//Fields visible
	public static final String FIELDLISTVALUE = "value";//Fields value
	public static final String FIELDLISTUID = "uid";//Fields uid
	public static final String FIELDLISTCREATED = "created";//Fields created
	public static final String FIELDLISTRULES = "rules";//Fields rules
	public static final String FIELDLISTTYPESTATUS = "type_status";//Fields type_status
	public static final String FIELDLISTLIMIT = "_limit";//Fields limit
	
	//标记字段
	public static final String Flag = "flag";
	//图标字段
	public static final String ICON = "icon";
	//手机端的信息审批 表名  
	public static final String MESSAGEAPPROVES = "messageApproves";
	//手机端的信息 表名 
	public static final String MESSAGEBOARD = "messageBoard";
	//手机端的信息详情 表名
	public static final String MESSAGEDETAILS = "messageDetails";
	//待审批事项
	public static final String APPROVES = "approves";
	//抄送
	public static final String CCS = "ccs";
	//申请方
	public static final String APPLICANTS = "applicants";
	//系统属性
	public static final String WORKFLOWFLAG = "flag";
	
	
	//Message 表
	public static final String MESSAGETABLE = "message_table";//消息表
	public static final String MESSAGEBELONG = "belong";//消息 belong
	/**
	 * Also used as the belong_id column of messagefield_table, which has no MESSAGEFIELD constant
	 * for it.
	 */
	public static final String MESSAGEBELONGID = "belong_id";//消息 belong_id
	public static final String MESSAGEID = "id";//消息 id
	public static final String MESSAGEACCESS = "access";//消息 access
	public static final String MESSAGESTATUS = "status";//消息 status
	public static final String MESSAGEFIRST_APPROVE_VALUE = "first_approve_value";//消息 first_approve_value
	public static final String MESSAGEFIRST_APPROVE_STATUS = "first_approve_status";//消息 first_approve_status
	public static final String MESSAGEFIRST_REJECT_VALUE = "first_reject_value";//消息 first_reject_value
	public static final String MESSAGEAPPLICANT = "applicant";//消息 applicant
	public static final String MESSAGEACTIVE = "active";//消息 active
	public static final String MESSAGENAME = "name";//消息 name
	public static final String MESSAGEMESSAGE_ID = "message_id";//消息 message_id
	public static final String MESSAGEMESSAGE_FIELD_ID = "message_field_id";//消息 message_field_id
	public static final String MESSAGEMODIFY_TIME = "modify_time";//消息 modify_time
	
	
	//Message Field 表
	public static final String MESSAGEFIELDTABLE = "messagefield_table";//消息字段表
	/**
	 * messagefield_table also gets the flag column, added when upgrading from database version 5.
	 */
	public static final String MESSAGEFIELDBELONG = "belong";//消息  belong
	public static final String MESSAGEFIELDID = "id";//消息字段 id
	public static final String MESSAGEFIELDNAME = "name";//消息字段 name
	public static final String MESSAGEFIELDCONTENT = "content";//消息字段 content
	public static final String MESSAGEFIELDMODIFY_TIME = "modify_time";//消息字段 modify_time
	public static final String MESSAGEFIELDUUID = "uuid";//消息字段 uuid
	
	/**
	 * 手机端的我的任务 表
	 */
	//任务表
	public static final String JOBTABLE = "job_table";//表名
	/**
	 * jobtype and type (JOBTYPE) are two separate columns of job_table.
	 */
	public static final String JOBJOBTYPE = "jobtype";//任务类型 --任务、申请
	public static final String JOBMYCOMPLETEDTASKS = "mycompletedtasks";//已完成的任务
	public static final String JOBID = "id";//任务表ID
	public static final String JOBNAME = "name";//任务名称
	public static final String JOBINITIALIZATION = "initialization";//任务初始化
	public static final String JOBDISPATCH = "dispatch";//任务分配
	public static final String JOBDISPATCH_VALUES = "dispatch_values";//任务分配_values
	public static final String JOBDISTRIBUTOR = "distributor";//分配人
	public static final String JOBVERIFICATION = "verification";//是否需要审核
	public static final String JOBTYPE = "type";//任务或申请
	public static final String JOBPARENTID = "parentid";//父任务ID
	public static final String JOBPROMOTERS = "promoters";//监督员
	public static final String JOBMODIFY_TIME = "modify_time";//修改时间
	public static final String JOBJOB_STATUS = "job_status";//任务状态--新建 已提交
	public static final String JOBVERIFICATION_RESULT ="verification_result";//审核结果
	/**
	 * Same value as JOBMODIFY_TIME; this one names the column in job_comments_table.
	 */
	public static final String JOBCOMMENTSMODIFY_TIME = "modify_time";//任务评论修改时间
	public static final String JOBCREATENEWTICKET = "createnewticket";//新建工单
	public static final String JOBENITY = "enity";//实资
	public static final String JOBMYTASKLIST = "mytasklist";//我的任务
	public static final String JOBEXECUTE = "execute";//执行任务
	public static final String JOBPENDINGASSIGNMENT = "pendingassignment";//待分配
	public static final String JOBMYCOMPLETEDREQUESTS = "mycompletedrequests";//我完成的申请
	public static final String JOBMYREQUEST = "myrequest";//我的申请
	/**
	 * A column of job_field_table, not of job_table.
	 */
	public static final String JOBFIELDBELONGEXECUTE = "belongExecute";//任务扩展 belong
	
	//任务字段表
	//基础表
	public static final String JOBFIELDTABLE = "job_field_table";//表名
	public static final String JOBFIELDBELONG = "belong";//（手机）标识 --新建任务任务、新建流程、审核通过任务、审核通过流程、监督员评论、监督员确认、任务执行评论
	public static final String JOBFIELDID = "id";//唯一标示
	public static final String JOBFIELDTYPE = "type";//字段类型_单选、多选、下拉列表等
	public static final String JOBFIELDFROM_LOCATION = "from_location";//字段来源位置--0初次为0，初次之后为页面号后面跟着1，例0 1 2 3......
	/**
	 * Stored as text; the numeric codes 1 to 11 are listed beside this column where
	 * job_field_table is created.
	 */
	public static final String JOBFIELDJOBSTATUS = "jobstatus";//任务或流程状态--初始化 未分配 已接受等
	public static final String JOBFIELDJOB_EXECUTE_ID = "job_execute_id";//任务执行ID，默认 0  总界面任务执行ID
	public static final String JOBFIELDNAME = "name";//字段name
	public static final String JOBFIELDLABEL = "label";//字段label
	public static final String JOBFIELDOPTIONS = "options";//单选框、多选框、下拉列表标记地址--第一初始化之后为空
	public static final String JOBFIELDVALUES = "_values";//单选框、多选框、下拉列表等标量--第一初始化之后为空
	public static final String JOBFIELDSTATUS = "status";//根据任务状态逻辑过滤要显示任务的字段--（手机优先级高）根据任务状态逻辑，不要显示的不会被发送字段状态为0; 必须有的字段初始化时字段状态1，其后字段状态2；循环需要显示的字段第一次为1（导致字段名字提前消失1个），其后为2
	public static final String JOBFIELDDEPENDON_ID = "dependon_id";//前端页面前置字段id
	public static final String JOBFIELDDEPENDON_VALUE = "dependon_value";//前端页面前置字段标量
	public static final String JOBFIELDVISIBLE = "visible";//是否可见（则仅为可见应为 yes） 
	public static final String JOBFIELDVALUE = "value";//字段值
	public static final String JOBFIELDUID = "uid";//标示用于页面初始化及后续所有初始化通过
	public static final String JOBFIELDRULES = "rules";//category cateogry.id category.optionindex category.exposeexpression.0  
									//(rule!=null)(&&(rule!="")) uid.mandatory uid.validation uid.changeevent ...
									//界面初始化，按钮检测时应用的（筛查数据库）是否哟其中一项
	public static final String JOBFIELDTYPE_STATUS = "type_status";//item数组_自由字段、多选等
	public static final String JOBFIELDLIMIT = "_limit";//item字段限制如带入字段
	public static final String JOBFIELDREQUIRED = "required";//是否必填
	public static final String JOBFIELDJOB_ID = "job_id";//任务ID
	public static final String JOBFIELDMODIFY_TIME = "modify_time";//修改时间
	
	//任务评论表
	public static final String JOBCOMMENTSTABLE = "job_comments_table";//表名
	public static final String JOBCOMMENTSBELONG = "belong";//belong 任务评论区或流程评论区
	public static final String JOBCOMMENTSID = "id";//任务评论表ID
	public static final String JOBCOMMENTSJOB_EXECUTE_ID = "job_execute_id";//任务执行ID
	public static final String JOBCOMMENTSCONTENT= "content";//评论内容
	public static final String JOBCOMMENTSWORKER = "worker";//分配员工及同意员工修改员工
	
	
	
	//手机端任务操作状态表
	public static final String OPERATING = "operating";//手机端任务操作状态表
	
	//job的执行字段
		public static final String JOBEXECUTEJOB_ID = "execute_job_id";//execute表job列
		/**
		 * The execute_ prefix is needed because these columns are stored in job_table itself, next
		 * to its own id, type and modify_time columns.
		 */
		public static final String JOBEXECUTEID= "execute_id";//任务执行ID
		public static final String JOBEXECUTEWORKER= "execute_worker";//worker内容
		public static final String JOBEXECUTEACCEPTANCE_STATUS= "execute_acceptance_status";//acceptance关键分割词
		public static final String JOBEXECUTESTATUS_RESULT = "execute_status_result";//如果reject or approve状态任务的初始化
		public static final String JOBEXECUTECOMPLETE_STATUS="execute_complete_status";  //完成任务的状态
		public static final String JOBEXECUTECOMPLETE_STATUS_RESULT="execute_complete_status_result";  //完成任务的状态
		public static final String JOBEXECUTEREASSIGN_STATUS="execute_reassign_status";  //重新分配的状态
		public static final String JOBEXECUTELASTWORKERS="execute_lastworkers";  //上一个executeworker
		public static final String JOBEXECUTETYPE="execute_type";  //执行的状态
		public static final String JOBEXECUTESTATUS="execute_status";  //执行的状态
		public static final String JOBEXECUTEMODIFY_TIME="execute_modify_time";  //更新时间
	

}
