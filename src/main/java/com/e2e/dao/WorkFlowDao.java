/*
 * Keeps a local SQLite copy of a user's workflow items in three tables: one workflow row per item
 * and belong category, plus its form-app rows and their field rows, both linked to the workflow
 * row's auto-increment key through belong_id. The sync entry points each run inside one
 * transaction while holding a lock on the shared open helper. updateWorkflow applies changed items
 * for one category, replacing or dropping rows, while insertWorkflowList bulk-loads all three
 * categories; both then pass maxTimeStamp to DataDBDao.updateMaxTime. Reads rebuild the nested
 * objects by walking workflow rows, then their form apps, then each form app's fields matched by
 * page id. deleteWorkflow removes a workflow row together with its children by that same key.
 */
package com.e2e.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.orbeon.db.DBConstants;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.db.DataDBOpenHelper;
import com.e2e.project.e2e.orbeon.module.WorkflowAppBean;
import com.e2e.project.e2e.orbeon.module.WorkflowAppForm;
import com.e2e.project.e2e.orbeon.module.WorkflowSurveyForm;
import com.e2e.project.e2e.orbeon.module.WorkflowSurveyFormApp;
import com.e2e.project.e2e.orbeon.module.WorkflowSurveyFormField;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkFlowDao {
    private static final Logger logger = LoggerFactory.getLogger(WorkFlowDao.class);

    /**
     * Open helper from which every method here gets its database; the write paths lock on this
     * object, which serializes only those callers holding the same helper object.
     */
    private DataDBOpenHelper helper;

    public WorkFlowDao() {
        // Uses the application object as context, so the DAO can be built without any context
        // being passed in.
        helper = DataDBOpenHelper.getInstance(BeemApplication.getInstance());
    }

    /**
     * 更新workflow
     *
     * belong 归属: approves / applicants
     */
    public void updateWorkflow(List<WorkflowAppForm> infoList, String mLogin , String belong, String user, String maxTimeStamp) {
        logger.info(">>>updateWorkflow<<<" + ", belong:" + belong + ",maxTimestamp:" + maxTimeStamp);
        // On a null or empty list, or an empty belong, nothing happens: no rows change and the
        // stored max timestamp is not advanced either.
        if (infoList != null && infoList.size() > 0 && !TextUtils.isEmpty(belong)) {
            SQLiteDatabase db = helper.getWritableDatabase();
            // The lock is taken before beginTransaction so that two syncs on the same helper
            // cannot interleave their lookup, delete and insert steps for the same item.
            synchronized (helper) {
                db.beginTransaction();
                try {
                    // Only approves and applicants change rows; any other belong, such as ccs,
                    // skips both branches but still reaches updateMaxTime and commits.
                    if("approves".equals(belong)) {
                        // With no login the method returns inside the try. The finally block still
                        // ends the transaction, but it was never marked successful and nothing was
                        // written, so the timestamp update is skipped as well.
                        if(TextUtils.isEmpty(mLogin)) {
                            return;
                        }

                        // Each item is judged by where mLogin stands in its approval chain; an
                        // item where the login is neither first nor final approver is left as
                        // stored.
                        for (WorkflowAppForm info : infoList) {
                            if(mLogin.equals(info.first_approve_value)) {
                                // First approval is done, so the row survives only if the same
                                // login is also final approver with final approval still pending.
                                // For example, first value u1 with status Y and final value u1
                                // with status N refreshes the row, while final value u2 drops it.
                                if("Y".equals(info.first_approve_status)){
                                    if(mLogin.equals(info.first_approve_value) && mLogin.equals(info.final_approve_value) &&
                                            "N".equals(info.final_approve_status)) {
                                        // 如果变更记录已存在，则删除
                                        int key_id = DataDBDao.getDBId("workflow_table", DBConstants.KEYID, "id = ? and " +
                                                "belong = ? and " + DBConstants.USER + " = ?", new String[]{info.id, belong, user});
                                        if (key_id != 0) {
                                            // This removes the workflow row with its form and
                                            // field rows, so insertWorkflow below finds no key and
                                            // inserts a fresh copy.
                                            deleteWorkflow(info.id,belong,user);
                                        }
                                        // 插入记录
                                        insertWorkflow(info, belong, user);
                                    } else {
                                        // The first approval is done and this login has nothing
                                        // left to approve, so the row and its children are
                                        // removed; deleteWorkflow changes nothing if no such row
                                        // exists.
                                        deleteWorkflow(info.id,belong,user);
                                    }
                                }else {
                                    // 如果变更记录已存在，则删除
                                    int key_id = DataDBDao.getDBId("workflow_table", DBConstants.KEYID, "id = ? and " +
                                            "belong = ? and " + DBConstants.USER + " = ?", new String[]{info.id, belong, user});
                                    // First approval is still pending. The delete is needed
                                    // because insertWorkflow leaves an existing row untouched, so
                                    // without it the stored copy would keep its stale statuses.
                                    if (key_id != 0) {
                                        deleteWorkflow(info.id,belong,user);
                                    }
                                    // 插入记录
                                    insertWorkflow(info, belong, user);
                                }
                            }else if(mLogin.equals(info.final_approve_value)) {
                                // Final approval is done, so the item leaves the local approves
                                // list.
                                if("Y".equals(info.final_approve_status)) {
                                    deleteWorkflow(info.id,belong,user);
                                }else {
                                    // 如果变更记录已存在，则删除
                                    int key_id = DataDBDao.getDBId("workflow_table", DBConstants.KEYID, "id = ? and " +
                                            "belong = ? and " + DBConstants.USER + " = ?", new String[]{info.id, belong, user});
                                    // Same replace step as for a pending first approval above.
                                    if (key_id != 0) {
                                        deleteWorkflow(info.id,belong,user);
                                    }
                                    // 插入记录
                                    insertWorkflow(info, belong, user);
                                }
                            }
                        }
                    }else if("applicants".equals(belong)){
                        // Applicant items are replaced whatever their statuses, so the stored copy
                        // follows the latest data passed in.
                        for (WorkflowAppForm info : infoList) {
                            // 如果变更记录已存在，则删除
                            int key_id = DataDBDao.getDBId("workflow_table", DBConstants.KEYID, "id = ? and " +
                                    "belong = ? and " + DBConstants.USER + " = ?", new String[]{info.id, belong, user});
                            if (key_id != 0) {
                                deleteWorkflow(info.id,belong,user);
                            }
                            // 插入记录
                            insertWorkflow(info, belong, user);
                        }
                    }
                    // 更新表的更新时间
                    DataDBDao.updateMaxTime(user, null, maxTimeStamp, null, null, null);

                    // Reached only after every delete, every insert and the timestamp update have
                    // run. If any of them throws, the catch skips this line and endTransaction
                    // rolls back the writes made in this transaction.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    // Failures are logged and swallowed, so callers get no signal that the sync
                    // was rolled back.
                    logger.info("DataDBDao updateWorkflow  Exception = " + e.getMessage().toString());
                } finally {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * 更新workflow 表的flag字段
     * */
    public void updateWorkflowFlag(int workflowId, int flag) {
        // Runs outside any transaction or lock and matches on the id column alone, so every stored
        // row with that id gets the flag, whatever its belong or user.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("flag", flag);
        // The int id is turned into its decimal text, e.g. 42 becomes "42", to serve as the
        // where-clause argument.
        int updated = db.update("workflow_table", cv, "id = ? ", new String[]{workflowId + ""});
        logger.info("Workflow flag updated rows:" + updated + ",workflowId:" + workflowId + ",flag:" + flag +"");
    }

    /**
     * 删除指定workflow记录及其下的表单和字段记录
     * workflowId:需删除记录的id值
     *
     * */
    public void deleteWorkflow(String workflowId, String belong, String user) {
        // Stays 0 when belong is empty, which turns the whole method into a no-op.
        int key_id = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        if (!TextUtils.isEmpty(belong)) {
            // Finds the local auto-increment key of the row matching the server id, category and
            // user; the children are linked by that key, not by the server id.
            key_id = DataDBDao.getDBId("workflow_table", DBConstants.KEYID, "id = ? and " +
                    "belong = ? and " + DBConstants.USER + " = ?", new String[] {workflowId, belong, user});
        }
        if (key_id != 0) {
            db.delete("workflow_table", DBConstants.KEYID + " = ?",
                    new String[] {"" + key_id});
            // Child rows are matched by belong_id only, which insertSurveyFormApp and
            // insertFieldList set to this same workflow key.
            db.delete("workflow_surveyform_table", "belong_id = ?", new String[]{"" + key_id});
            db.delete("workflow_field_table", "belong_id = ?", new String[]{"" + key_id});
        }
    }

    /**
     * 查询 用户的workflow
     * */
    public WorkflowAppBean queryWorkflow(String user) {
        logger.info(">>>queryWorkflow<<<");
        // The read path takes no lock and opens no transaction.
        SQLiteDatabase readDB = helper.getReadableDatabase();
        WorkflowAppBean workflowAppBean = new WorkflowAppBean();
        // One try covers all three categories: if a query throws, the categories already read stay
        // set and the later ones keep whatever the new bean holds.
        try {
            // applicants
            workflowAppBean.applicants = getWorkflow("applicants", user, readDB);

            // approves
            workflowAppBean.approves = getWorkflow("approves", user, readDB);

            // ccs
            workflowAppBean.ccs = getWorkflow("ccs", user, readDB);

        } catch (Exception e) {
            logger.info("DataDBDao queryWorkflow  Exception = " + e.getMessage().toString());
        }

        return workflowAppBean;
    }

    /**
     * 查询 用户的workflow 仅申请人的
     * */
    public WorkflowAppBean queryWorkflowApplicants(String user) {
        logger.info(">>>queryWorkflow  applicants<<<");
        SQLiteDatabase readDB = helper.getReadableDatabase();
        WorkflowAppBean workflowAppBean = new WorkflowAppBean();
        // Same as queryWorkflow but reads only the applicants category; approves and ccs stay as
        // the new bean holds them.
        try {
            // applicants
            workflowAppBean.applicants = getWorkflow("applicants", user, readDB);

        } catch (Exception e) {
            logger.info("DataDBDao queryWorkflow  Exception = " + e.getMessage().toString());
        }

        return workflowAppBean;
    }

    /**
     * 查询 Workflow
     * */
    private List<WorkflowAppForm> getWorkflow(String belong, String user, SQLiteDatabase readDB) {
        List<WorkflowAppForm> infoList = new ArrayList<WorkflowAppForm>();

        // Rows come newest first because the auto-increment key is sorted descending.
        // String.valueOf turns a null user into the text "null" rather than a SQL null.
        Cursor cursor = readDB.rawQuery("select * from workflow_table where belong = ?" +
                " and " + DBConstants.USER + " = ?" +
                " ORDER BY " + DBConstants.KEYID + " DESC", new String[]{String.valueOf(belong), String.valueOf(user)});
        while (cursor.moveToNext()) {
            WorkflowAppForm info = new WorkflowAppForm();
            info.id = cursor.getString(cursor.getColumnIndex("id"));
            info.formid = cursor.getString(cursor.getColumnIndex("formid"));
            info.workflowid = cursor.getString(cursor.getColumnIndex("workflowid"));
            info.first_approve_value = cursor.getString(cursor.getColumnIndex("first_approve_value"));
            info.final_approve_value = cursor.getString(cursor.getColumnIndex("final_approve_value"));
            info.status = cursor.getString(cursor.getColumnIndex("status"));
            info.attribution = cursor.getString(cursor.getColumnIndex("attribution"));
            info.first_approve_status = cursor.getString(cursor.getColumnIndex("first_approve_status"));
            info.final_approve_status = cursor.getString(cursor.getColumnIndex("final_approve_status"));
            info.first_reject_value = cursor.getString(cursor.getColumnIndex("first_reject_value"));
            info.final_reject_value = cursor.getString(cursor.getColumnIndex("final_reject_value"));
            info.applicant = cursor.getString(cursor.getColumnIndex("applicant"));
            info.workflowrank = cursor.getString(cursor.getColumnIndex("workflowrank"));
            info.cc = cursor.getString(cursor.getColumnIndex("cc"));
            info.cc_status = cursor.getString(cursor.getColumnIndex("cc_status"));
            info.first_approve_time = cursor.getString(cursor.getColumnIndex("first_approve_time"));
            info.final_approve_time = cursor.getString(cursor.getColumnIndex("final_approve_time"));

            // flag is read as an int and turned into text, e.g. 1 becomes "1", since
            // WorkflowAppForm holds it as a string while updateWorkflowFlag stores an int.
            info.flag = cursor.getInt(cursor.getColumnIndex("flag")) + "";

            // Each workflow row also carries the flattened survey-form columns, so one row
            // rebuilds both the item and its surveyForm.
            info.surveyForm = new WorkflowSurveyForm();
            // Column names differ from field names here: surveyformid holds id, submitIcon holds
            // icon and surveyworkflowid holds workflowid, matching what insertWorkflow writes.
            info.surveyForm.id = cursor.getString(cursor.getColumnIndex("surveyformid"));
            info.surveyForm.name = cursor.getString(cursor.getColumnIndex("name"));
            info.surveyForm.submitTo = cursor.getString(cursor.getColumnIndex("submitTo"));
            info.surveyForm.icon = cursor.getString(cursor.getColumnIndex("submitIcon"));
            info.surveyForm.fullPath = cursor.getString(cursor.getColumnIndex("fullPath"));
            info.surveyForm.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
            info.surveyForm.created = cursor.getString(cursor.getColumnIndex("created"));
            info.surveyForm.workflowid = cursor.getString(cursor.getColumnIndex("surveyworkflowid"));
            info.surveyForm.formWorkflowid = cursor.getString(cursor.getColumnIndex("formWorkflowid"));
            // fieldList
            info.surveyForm.fieldList = getField(cursor.getInt(cursor.getColumnIndex(DBConstants.KEYID)), belong, readDB);

            // By this point surveyForm holds its form apps, looked up by this row's local key and
            // belong. Each workflow thus costs one more query, plus one per form app.
            infoList.add(info);
        }
        cursor.close();
        return infoList;
    }

    /**
     * 查询SurveyFormApp
     * */
    private List<WorkflowSurveyFormApp> getField(int belongId, String belong, SQLiteDatabase readDB) {
        List<WorkflowSurveyFormApp> infoList = new ArrayList<WorkflowSurveyFormApp>();

        // Form apps return in ascending key order, which is the order insertSurveyFormApp walked
        // the incoming list.
        Cursor cursor = readDB.rawQuery("select * from workflow_surveyform_table where belong = '" + belong + "'" +
                " and belong_id = '" + belongId + "'" + " ORDER BY " + DBConstants.KEYID + " ASC", null);
        while (cursor.moveToNext()) {
            WorkflowSurveyFormApp info = new WorkflowSurveyFormApp();
            info.id = cursor.getString(cursor.getColumnIndex("id"));
            info.from_id = cursor.getString(cursor.getColumnIndex("from_id"));
            info.name = cursor.getString(cursor.getColumnIndex("name"));
            info.title = cursor.getString(cursor.getColumnIndex("title"));
            info.description = cursor.getString(cursor.getColumnIndex("description"));
            info.status = cursor.getString(cursor.getColumnIndex("status"));
            info.created = cursor.getString(cursor.getColumnIndex("created"));
            info.page = cursor.getString(cursor.getColumnIndex("page"));
            // fieldList
            info.fieldList = getFieldList(cursor.getInt(cursor.getColumnIndex("belong_id")), belong, info.id, readDB);

            // Its fields were fetched with the belong_id read from this row, which equals the
            // workflow key passed in, and with this form app's id as the page id.
            infoList.add(info);
        }
        cursor.close();
        return infoList;
    }

    /**
     * 查询FieldList
     * */
    private List<WorkflowSurveyFormField> getFieldList(int belongId, String belong, String pageId, SQLiteDatabase readDB) {
        List<WorkflowSurveyFormField> infoList = new ArrayList<WorkflowSurveyFormField>();

        // belong_id is the workflow's key, shared by all its form apps: page_id picks this form app's fields.
        Cursor cursor = readDB.rawQuery("select * from workflow_field_table where belong = '" + belong + "' " +
                "and belong_id = '" + belongId + "'" + " and page_id = ?" + " ORDER BY " + DBConstants.KEYID + " ASC", new String[]{String.valueOf(pageId)});
        while (cursor.moveToNext()) {
            WorkflowSurveyFormField info = new WorkflowSurveyFormField();
            info.id = cursor.getString(cursor.getColumnIndex("id"));
            info.page_id = cursor.getString(cursor.getColumnIndex("page_id"));
            info.name = cursor.getString(cursor.getColumnIndex("name"));
            info.label = cursor.getString(cursor.getColumnIndex("label"));
            info.type = cursor.getString(cursor.getColumnIndex("type"));
            info.required = cursor.getString(cursor.getColumnIndex("required"));
            info.options = cursor.getString(cursor.getColumnIndex("options"));
            // The columns _values and _limit feed the values and limit fields; insertFieldList
            // writes the same column names.
            info.values = cursor.getString(cursor.getColumnIndex("_values"));
            info.status = cursor.getString(cursor.getColumnIndex("status"));
            info.from_location = cursor.getString(cursor.getColumnIndex("from_location"));
            info.page = cursor.getString(cursor.getColumnIndex("page"));
            info.dependon_id = cursor.getString(cursor.getColumnIndex("dependon_id"));
            info.dependon_value = cursor.getString(cursor.getColumnIndex("dependon_value"));
            info.visible = cursor.getString(cursor.getColumnIndex("visible"));
            info.value = cursor.getString(cursor.getColumnIndex("value"));
            info.uid = cursor.getString(cursor.getColumnIndex("uid"));
            info.created = cursor.getString(cursor.getColumnIndex("created"));
            info.rules = cursor.getString(cursor.getColumnIndex("rules"));
            info.type_status = cursor.getString(cursor.getColumnIndex("type_status"));
            info.limit = cursor.getString(cursor.getColumnIndex("_limit"));

            infoList.add(info);
        }
        cursor.close();
        return infoList;
    }

    /**
     * insert workflow列表
     */
    public void insertWorkflowList(List<WorkflowAppForm> applicantsList, List<WorkflowAppForm> approvesList, List<WorkflowAppForm> ccsList,
                                   String user, String maxTimeStamp) {
        logger.info(">>>insertWorkflowList<<<");
        SQLiteDatabase db = helper.getWritableDatabase();
        synchronized (helper) {
            // Bulk load with no delete first. insertWorkflow skips any item whose id, belong and
            // user already have a row, so existing rows keep their old data; updateWorkflow is the
            // path that refreshes them.
            db.beginTransaction();
            try {
                // Each list may be null or empty and is then skipped, yet updateMaxTime still
                // runs, so three empty lists only advance the stored timestamp.
                if(applicantsList != null && applicantsList.size() > 0) {
                    // An item present in several lists is stored once per belong, each copy with
                    // its own local key and children.
                    for (WorkflowAppForm workflowAppForm : applicantsList) {
                        insertWorkflow(workflowAppForm, "applicants", user);
                    }
                }

                if(approvesList != null && approvesList.size() > 0) {
                    for (WorkflowAppForm workflowAppForm : approvesList) {
                        insertWorkflow(workflowAppForm, "approves", user);
                    }
                }

                if(ccsList != null && ccsList.size() > 0) {
                    for (WorkflowAppForm workflowAppForm : ccsList) {
                        insertWorkflow(workflowAppForm, "ccs", user);
                    }
                }

                DataDBDao.updateMaxTime(user, null, maxTimeStamp, null, null, null);

                // Same commit-or-roll-back rule as updateWorkflow: one throwing insert undoes this
                // transaction's writes for the whole batch.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                logger.info("DataDBDao insertWorkflowList  Exception = " + e.getMessage().toString());
            } finally {
                db.endTransaction();
            }

        }
    }

    /**
     * Inserts one workflow row and its children unless a row with the same server id, belong and
     * user already exists; callers that want fresh data must delete first. When called from the
     * two sync methods it runs inside the caller's transaction and lock.
     */
    private void insertWorkflow(WorkflowAppForm info, String belong, String user){
        if (info != null) {
            SQLiteDatabase db = null;
            db = helper.getWritableDatabase();
            int key_id = DataDBDao.getDBId("workflow_table", DBConstants.KEYID, "id = ? and " +
                    "belong = ? and " + DBConstants.USER + " = ?", new String[]{info.id, belong, user});

            // 如果变更记录已存在，则不插入
            if (key_id == 0) {
                // user and belong are stored with the item, so the same server item can be kept
                // once per category and once per user.
                ContentValues values = new ContentValues();
                values.put(DBConstants.USER, user);
                values.put("belong", belong);

                values.put("id", info.id);
                values.put("formid", info.formid);
                values.put("workflowid", info.workflowid);
                values.put("first_approve_value", info.first_approve_value);
                values.put("final_approve_value", info.final_approve_value);
                values.put("status", info.status);
                values.put("attribution", info.attribution);
                values.put("first_approve_status", info.first_approve_status);
                values.put("final_approve_status", info.final_approve_status);
                values.put("first_reject_value", info.first_reject_value);
                values.put("final_reject_value", info.final_reject_value);
                values.put("applicant", info.applicant);
                values.put("workflowrank", info.workflowrank);
                values.put("cc", info.cc);
                values.put("cc_status", info.cc_status);
                values.put("first_approve_time", info.first_approve_time);
                values.put("final_approve_time", info.final_approve_time);

                // The survey form is flattened into the workflow row itself; getWorkflow reads
                // these columns back into surveyForm.
                values.put("surveyformid", info.surveyForm.id);
                values.put("name", info.surveyForm.name);
                values.put("submitTo", info.surveyForm.submitTo);
                values.put("submitIcon", info.surveyForm.icon);
                values.put("fullPath", info.surveyForm.fullPath);
                values.put("fileName", info.surveyForm.fileName);
                values.put("created", info.surveyForm.created);
                values.put("surveyworkflowid", info.surveyForm.workflowid);
                values.put("formWorkflowid", info.surveyForm.formWorkflowid);

                // 插入Workflow表，拿到自增加的id
               db.insert("workflow_table", null, values);
               // The new row's auto-increment key is fetched by the same id, belong and user
               // lookup. It becomes belong_id for every form app and field row of this item.
               key_id = DataDBDao.getDBId("workflow_table", DBConstants.KEYID, "id = ? and " +
                       "belong = ? and " + DBConstants.USER + " = ?", new String[]{info.id, belong, user});
                // 根据上面插入的自增加的id，插入这条Workflow下的List<SurveyFormApp>
               insertSurveyFormApp(info.surveyForm.fieldList,key_id,belong);
            }
        }
    }

    /**
     * insert List<SurveyFormApp>
     */
    private void insertSurveyFormApp(List<WorkflowSurveyFormApp> infoList, int belongId, String belong){
        // A null or empty list inserts nothing, and null entries within the list are skipped one
        // by one.
        if (infoList != null && infoList.size() > 0) {
            SQLiteDatabase db = null;
            db = helper.getWritableDatabase();
            for (WorkflowSurveyFormApp info : infoList) {
                if (info != null) {
                    ContentValues values = new ContentValues();
                    // belong_id is the parent workflow row's local key, not this form app's own
                    // id.
                    values.put("belong_id", belongId);
                    values.put("belong", belong);

                    values.put("id", info.id);
                    values.put("from_id", info.from_id);
                    values.put("name", info.name);
                    values.put("title", info.title);
                    values.put("description", info.description);
                    values.put("status", info.status);
                    values.put("created", info.created);
                    values.put("page", info.page);

                    db.insert("workflow_surveyform_table", null, values);
                    // 字段列表使用同一个Workflow的自增id作为belong_id
                    insertFieldList(info.fieldList,belongId,belong);
                }
            }
        }
    }

    /**
     * insert List<FieldList>
     */
    private void insertFieldList(List<WorkflowSurveyFormField> infoList, int belongId, String belong){
        // Same null handling as insertSurveyFormApp. Fields from every form app of one workflow
        // share one belong_id, so the page_id stored from each field is what getFieldList later
        // uses to tie the field to its form app.
        if (infoList != null && infoList.size() > 0) {
            SQLiteDatabase db = null;
            db = helper.getWritableDatabase();
            for (WorkflowSurveyFormField info : infoList) {
                if (info != null) {
                    ContentValues values = new ContentValues();
                    values.put("belong_id", belongId);
                    values.put("belong", belong);

                    values.put("id", info.id);
                    values.put("page_id", info.page_id);
                    values.put("name", info.name);
                    values.put("label", info.label);
                    values.put("type", info.type);
                    values.put("required", info.required);
                    values.put("options", info.options);
                    values.put("_values", info.values);
                    values.put("status", info.status);
                    values.put("from_location", info.from_location);
                    values.put("page", info.page);
                    values.put("dependon_id", info.dependon_id);
                    values.put("dependon_value", info.dependon_value);
                    values.put("visible", info.visible);
                    values.put("value", info.value);
                    values.put("uid", info.uid);
                    values.put("created", info.created);
                    values.put("rules", info.rules);
                    values.put("type_status", info.type_status);
                    values.put("_limit", info.limit);

                    // No duplicate check here: children are inserted only right after
                    // insertWorkflow creates a new workflow row, so each call adds them once.
                    db.insert("workflow_field_table", null, values);
                }
            }
        }
    }


}
