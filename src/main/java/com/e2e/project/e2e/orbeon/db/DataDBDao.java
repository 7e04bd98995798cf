/*
 * Keeps a per-user SQLite cache of forms, message approvals, message boards and jobs, plus queued
 * payloads and rule lookup tables, and turns it back into bean trees. The form and message batch
 * writers lock the shared helper, open one transaction, walk a nested bean through private insert
 * helpers that look up each new parent's key for its children, and write the user's max-time
 * watermark in that same transaction, so it commits or rolls back with the data. Readers rebuild
 * the trees with one query per parent row. The static helper is set by the singleton constructor,
 * so getInstance must run before any static method.
 */
package com.e2e.project.e2e.orbeon.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.e2e.project.e2e.orbeon.module.BusinessLogicContent;
import com.e2e.project.e2e.orbeon.module.Config;
import com.e2e.project.e2e.orbeon.module.JobExecute;
import com.e2e.project.e2e.orbeon.module.JobExecuteComments;
import com.e2e.project.e2e.orbeon.module.JobFormField;
import com.e2e.project.e2e.orbeon.module.JobsBean;
import com.e2e.project.e2e.orbeon.module.JobsEnity;
import com.e2e.project.e2e.orbeon.module.MessageBean;
import com.e2e.project.e2e.orbeon.module.MessageBody;
import com.e2e.project.e2e.orbeon.module.MessageDeleteBean;
import com.e2e.project.e2e.orbeon.module.MessageField;
import com.e2e.project.e2e.orbeon.module.Messageapproves;
import com.e2e.project.e2e.orbeon.module.MessageapprovesBean;
import com.e2e.project.e2e.orbeon.module.OrbeonAppBean;
import com.e2e.project.e2e.orbeon.module.OrbeonFormBean;
import com.e2e.project.e2e.orbeon.module.OrbeonFormContent;
import com.e2e.project.e2e.orbeon.module.OrbeonFormImage;
import com.e2e.project.e2e.orbeon.module.OrbeonFormUIBean;
import com.e2e.project.e2e.orbeon.module.OrbeonFormUIControlBean;
import com.e2e.project.e2e.orbeon.module.OrbeonFormUISectionBean;
import com.e2e.project.e2e.orbeon.module.RulesDB;
import com.e2e.project.e2e.orbeon.module.SurveyFormRules;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Single shared instance. getInstance builds it once, and its constructor fills the static helper
 * that static methods such as getDBId and updateMaxTime use. Instance methods also read the two
 * SharedPreferences fields the constructor sets.
 */
public class DataDBDao
{
    private static final Logger logger = LoggerFactory.getLogger(DataDBDao.class);

    public static int FLAG_UNREAD = 1;
    public static int FLAG_READ = 2;

    /**
     * Set by the constructor and read by the database methods. It is static so the static methods
     * can reach the same open helper without an instance.
     */
    private static DataDBOpenHelper helper;

    private static DataDBDao instance;

    /**
     * Creates the DAO on the first call only; later calls return the same object and ignore ctx.
     * It is synchronized so two threads racing on the first call cannot build two instances and
     * assign the static helper twice.
     */
    public static synchronized DataDBDao getInstance(Context ctx)
    {
        if (instance == null)
        {
            instance = new DataDBDao(ctx);
        }
        return instance;

    }

    private DataDBDao(Context context)
    {
        logger.info("Initiate DataDBDao");
        helper = DataDBOpenHelper.getInstance(context);
        logger.info("Before open db");
        // Opening the database here makes the open helper create or upgrade the schema at
        // construction time rather than inside the first query. The returned handle is not kept,
        // because every method asks the helper again.
        helper.getReadableDatabase();
        logger.info("After open db");

        // Private preferences file that saveRules uses as a map from rule table name to the last
        // version number it stored.
        preferences = context.getSharedPreferences("E2EFORMJSON", Context.MODE_PRIVATE);

        // Read for the account_username key by queryAppsBean and queryJobsCreatenewticketById,
        // which take the user from here rather than from a parameter.
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);

    }

    private SharedPreferences preferences;
    private final SharedPreferences defaultPreferences;

    /**
     * Writes the max-time watermarks for one user, one column per argument. With an empty user
     * nothing happens. The row is created on demand, and each non-empty argument updates only its
     * own column. Example: updateMaxTime("u", "170", null, null, "171", null) inserts a row for u
     * if none exists, sets the form column to 170 and the message column to 171, and leaves the
     * workflow, approve and jobs columns as they were.
     */
    public static void updateMaxTime(String user, String formMT, String workflowMT, String messageAppMT, String messageMT, String jobsMT)
    {
        logger.info(">>>updateMaxTime<<<");
        SQLiteDatabase db = helper.getWritableDatabase();
        if (!TextUtils.isEmpty(user))
        {
            // getDBId gives 0 here when the user has no watermark row yet.
            int id = getDBId(DBConstants.MAXTIMESTABLENAME, DBConstants.KEYID, DBConstants.USER + " = ?", new String[]{user});
            if (id == 0)
            {
                ContentValues values = new ContentValues();
                values.put(DBConstants.USER, user);

                // A row holding just the user is inserted first, so the column updates below,
                // which match on user, have a row to change.
                db.insert(DBConstants.MAXTIMESTABLENAME, null, values);
            }

            // Each column is written in its own update. A null or empty argument skips its update
            // and keeps the stored value.
            if (!TextUtils.isEmpty(formMT))
            {
                ContentValues values = new ContentValues();
                values.put(DBConstants.MAXTIME_FORM, formMT);

                db.update(DBConstants.MAXTIMESTABLENAME, values, DBConstants.USER + " = ? ", new String[]
                    {user});
            }
            if (!TextUtils.isEmpty(workflowMT))
            {
                ContentValues values = new ContentValues();
                values.put(DBConstants.MAXTIME_WORKFLOW, workflowMT);

                db.update(DBConstants.MAXTIMESTABLENAME, values, DBConstants.USER + " = ? ", new String[]
                    {user});
            }
            if (!TextUtils.isEmpty(messageAppMT))
            {
                ContentValues values = new ContentValues();
                values.put(DBConstants.MAXTIME_MESSAGEAPPROVE, messageAppMT);

                db.update(DBConstants.MAXTIMESTABLENAME, values, DBConstants.USER + " = ? ", new String[]
                    {user});
            }
            if (!TextUtils.isEmpty(messageMT))
            {
                ContentValues values = new ContentValues();
                values.put(DBConstants.MAXTIME_MESSAGE, messageMT);

                db.update(DBConstants.MAXTIMESTABLENAME, values, DBConstants.USER + " = ? ", new String[]
                    {user});
            }
            if (!TextUtils.isEmpty(jobsMT))
            {
                ContentValues values = new ContentValues();
                values.put(DBConstants.MAXTIME_JOBS, jobsMT);

                db.update(DBConstants.MAXTIMESTABLENAME, values, DBConstants.USER + " = ? ", new String[]
                    {user});
            }

        }

    }

    /**
     * Same watermark write as the overload above, but the caller names the column. Both column and
     * maxTime must be non-empty for a value to be written; the user row is still created when they
     * are empty.
     */
    public static void updateMaxTime(String user, String column, String maxTime)
    {
        logger.info(">>>updateMaxTime<<<");
        SQLiteDatabase db = helper.getWritableDatabase();
        if (!TextUtils.isEmpty(user))
        {
            int id = getDBId(DBConstants.MAXTIMESTABLENAME, DBConstants.KEYID, DBConstants.USER + " = ?", new String[]{user});
            if (id == 0)
            {
                ContentValues values = new ContentValues();
                values.put(DBConstants.USER, user);

                db.insert(DBConstants.MAXTIMESTABLENAME, null, values);
            }
            if (!TextUtils.isEmpty(column) && !TextUtils.isEmpty(maxTime))
            {

                ContentValues values = new ContentValues();
                // column becomes a column name in the update, so it has to name a column of the
                // max-time table; otherwise the update throws.
                values.put(column, maxTime);
                db.update(DBConstants.MAXTIMESTABLENAME, values, DBConstants.USER + " = ? ", new String[]
                    {user});

            }
        }

    }

    /**
     * Reads one watermark column for a user and returns it as text. The default "0" is returned
     * when user or maxTimeType is empty, when the user has no row, when the stored value is null
     * or empty, or when the query throws. maxTimeType is used as the selected column name, so it
     * must be one of the max-time columns.
     */
    public String queryMaxTime(String user, String maxTimeType)
    {
        Cursor cursor = null;
        String maxTimeStamp = "0";
        if (!TextUtils.isEmpty(maxTimeType) && !TextUtils.isEmpty(user))
        {
            SQLiteDatabase readDB = helper.getReadableDatabase();
            try
            {
                cursor = readDB.query(DBConstants.MAXTIMESTABLENAME, new String[]
                    {maxTimeType}, DBConstants.USER + " = ? ", new String[]
                    {user}, null, null, null);
                // Only the first row is read. updateMaxTime inserts a user row only after getDBId
                // finds none, so one row per user is expected.
                if (cursor != null && cursor.moveToNext())
                {
                    if (!TextUtils.isEmpty(cursor.getString(0)))
                    {
                        maxTimeStamp = cursor.getString(0);
                    }
                }
            }
            catch (Exception e)
            {
                logger.info("DataDBDao queryMaxTime  Exception = " + e.getMessage().toString());
            }
            finally
            {
                cursor.close();
            }
        }

        return maxTimeStamp;
    }

    /**
     * Stores an app and any of its forms not yet cached, then advances the form watermark. An app
     * is keyed by appname and user, and a form by form_id and the app's key. Forms already present
     * are left as stored because the check below skips them; updateForm is the path that replaces
     * a form.
     */
    public void insertApp(OrbeonAppBean info, String user, String maxTimeStamp)
    {
        logger.info("insertApp");
        if (info != null)
        {
            SQLiteDatabase db = helper.getWritableDatabase();

            // Every batch writer here locks the same helper before beginning its transaction, so
            // only one of them runs a transaction at a time.
            synchronized (helper)
            {

                db.beginTransaction();
                try
                {

                    // Looks up the app by name and user; 0 means it is not stored yet.
                    int key_id = getDBId(DBConstants.APPTABLENAME, DBConstants.KEYID, DBConstants.APPNAME + " = ? and " + DBConstants.USER + " = ?", new String[]
                        {info.appname, user});

                    if (key_id == 0)
                    {
                        ContentValues values = new ContentValues();
                        values.put(DBConstants.USER, user);
                        values.put(DBConstants.APPNAME, info.appname);
                        values.put(DBConstants.APPCREATED, info.created);
                        db.insert(DBConstants.APPTABLENAME, null, values);

                        // Re-reads the key of the row just inserted, because forms store it as
                        // their parent app id.
                        key_id = getDBId(DBConstants.APPTABLENAME, DBConstants.KEYID, DBConstants.APPNAME + " = ? and " + DBConstants.USER + " = ?", new String[]
                            {info.appname, user});

                    }

                    // info.forms is iterated directly. A null list throws inside the try, so the
                    // transaction is not marked successful and endTransaction rolls back the app
                    // row as well.
                    for (OrbeonFormBean orbeonFormBean : info.forms)
                    {
                        int id = getDBId(DBConstants.FORMTABLENAME, DBConstants.KEYID, DBConstants.FORMFORM_ID + " = ? and " + DBConstants.FORMAPPID + " = ? ", new String[]
                            {orbeonFormBean.form.form_id, key_id + ""});
                        if (id == 0)
                        {
                            insertForm(orbeonFormBean.form, key_id);
                        }
                    }

                    // The form watermark is written inside the same transaction, so it is kept
                    // only if the forms commit with it.
                    updateMaxTime(user, maxTimeStamp, null, null, null, null);
                    // Marking success is the last step. Anything thrown before it leaves the
                    // transaction unmarked, and endTransaction in finally rolls every insert back.
                    db.setTransactionSuccessful();

                }
                catch (Exception e)
                {
                    logger.info("DataDBDao insertApp  Exception = " + e.getMessage().toString());
                }
                finally
                {
                    db.endTransaction();
                }
            }
        }

    }

    /**
     * Inserts one form row under app_id, reads back its key by form_id and app_id, and stores the
     * sections under that key. A null info writes nothing. If two rows shared form_id and app_id,
     * getDBId would pick the first match, so callers check or delete before calling this.
     */
    private void insertForm(OrbeonFormUIBean info, int app_id)
    {
        if (info != null)
        {
            SQLiteDatabase db = helper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(DBConstants.FORMAPPID, app_id);
            values.put(DBConstants.FORMFORM_ID, info.form_id);
            values.put(DBConstants.FORMWORKFLOWID, info.workflowid);
            values.put(DBConstants.FORMFORMWORKFLOWID, info.formWorkflowid);
            values.put(DBConstants.FORMWORKFLOWRANK, info.workflowrank);
            values.put(DBConstants.FORMNAME, info.name);
            values.put(DBConstants.FORMSUBMITTO, info.submitTo);
            // The icon column is written under a literal name. getFormBean reads the same literal,
            // so a rename has to change both places.
            values.put("icon", info.icon);
            db.insert(DBConstants.FORMTABLENAME, null, values);
            int key_id = getDBId(DBConstants.FORMTABLENAME, DBConstants.KEYID, DBConstants.FORMFORM_ID + " = ? and " + DBConstants.FORMAPPID + " = ?", new String[]
                {info.form_id, app_id + ""});

            // key_id is the parent key that getFormBean later passes to getSectionBean.
            insertSections(info.sections, key_id);

        }
    }

    /**
     * Inserts each non-null section with belongId as its form key, then the section's controls. A
     * null or empty list writes nothing.
     */
    private void insertSections(List<OrbeonFormUISectionBean> infoList, int belongId)
    {
        if (infoList != null && infoList.size() > 0)
        {
            SQLiteDatabase db = helper.getWritableDatabase();
            for (OrbeonFormUISectionBean info : infoList)
            {

                if (info != null)
                {
                    ContentValues values = new ContentValues();
                    values.put(DBConstants.SECTIONSBELONGID, belongId);
                    values.put(DBConstants.SECTIONSNAME, info.name);
                    values.put(DBConstants.SECTIONSTITLE, info.title);
                    values.put(DBConstants.SECTIONSLABEL, info.label);

                    db.insert(DBConstants.SECTIONSTABLE, null, values);

                    // LAST_INSERT_ROWID() gives the rowid of the section row just inserted on this
                    // connection, so no lookup by name is needed. Controls store this value as
                    // their parent, while getSectionBean passes the section's KEYID to
                    // getControlBean, so the two values must be the same for controls to be found.
                    Cursor cursor = db.rawQuery("select LAST_INSERT_ROWID() ", null);
                    cursor.moveToFirst();
                    int id = cursor.getInt(0);
                    insertControls(info.controls, id);
                }

            }
        }
    }

    /**
     * Inserts each non-null control under belongId with no check for existing rows, so every call
     * adds new rows. Values are copied field by field, matching what getControlBean reads back.
     */
    private void insertControls(List<OrbeonFormUIControlBean> infoList, int belongId)
    {
        if (infoList != null && infoList.size() > 0)
        {
            SQLiteDatabase db = helper.getWritableDatabase();

            for (OrbeonFormUIControlBean info : infoList)
            {
                if (info != null)
                {
                    ContentValues values = new ContentValues();
                    values.put(DBConstants.CONTROLSBELONGID, belongId);
                    values.put(DBConstants.CONTROLSNAME, info.name);
                    values.put(DBConstants.CONTROLSLABEL, info.label);
                    values.put(DBConstants.CONTROLSOPTIONS, info.options);
                    values.put(DBConstants.CONTROLSVALUES, info.values);
                    values.put(DBConstants.CONTROLSREQUIRED, info.required);
                    values.put(DBConstants.CONTROLSTYPE, info.type);
                    values.put(DBConstants.CONTROLSDEPENDON_ID, info.dependon_id);
                    values.put(DBConstants.CONTROLSDEPENDON_VALUE, info.dependon_value);
                    values.put(DBConstants.CONTROLSVISIBLE, info.visible);
                    values.put(DBConstants.CONTROLSVALUE, info.value);
                    values.put(DBConstants.CONTROLSUID, info.uid);
                    values.put(DBConstants.CONTROLSRULES, info.rules);
                    values.put(DBConstants.CONTROLSTYPE_STATUS, info.type_status);
                    values.put(DBConstants.CONTROLSLIMIT, info.limit);
                    db.insert(DBConstants.CONTROLSTABLENAME, null, values);
                }
            }
        }
    }

    /**
     * Replaces each listed form under the user's app. The stored form row with the same form_id is
     * deleted, and the form is inserted again with its sections and controls; then the form
     * watermark advances. A null or empty list does nothing.
     */
    public void updateForm(List<OrbeonFormUIBean> formList, String user, String maxTimeStamp)
    {
        logger.info(">>>updateForm<<<");
        if (formList != null && formList.size() > 0)
        {
            SQLiteDatabase db = helper.getWritableDatabase();

            synchronized (helper)
            {

                db.beginTransaction();
                try
                {
                    for (OrbeonFormUIBean orbeonFormBean : formList)
                    {

                        // Finds the first app row for the user. The same lookup runs once per
                        // form.
                        int appId = getDBId(DBConstants.APPTABLENAME, DBConstants.KEYID, DBConstants.USER + " = ?", new String[]
                            {user});

                        if (appId == 0)
                        {
                            // Returning here skips setTransactionSuccessful, so endTransaction in
                            // finally rolls back any form already replaced in this batch, and the
                            // watermark is not written. Example: with three forms and no app row,
                            // nothing changes.
                            return;
                        }
                        int key_id = getDBId(DBConstants.FORMTABLENAME, DBConstants.KEYID, DBConstants.FORMFORM_ID + " = ? and " + DBConstants.FORMAPPID + " = ?",
                            new String[]
                                {orbeonFormBean.form_id, appId + ""});

                        if (key_id != 0)
                        {
                            // The form row is removed by its local key. insertForm below then
                            // creates a new row with a new key, so a key saved elsewhere for the
                            // old row no longer matches.
                            db.delete(DBConstants.FORMTABLENAME, DBConstants.KEYID + " = ?", new String[]
                                {key_id + ""});
                        }

                        insertForm(orbeonFormBean, appId);
                    }

                    updateMaxTime(user, maxTimeStamp, null, null, null, null);

                    db.setTransactionSuccessful();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Deletes forms by their form_id under the user's first app, together with the sections that
     * point at the form key and their controls. An empty list, or a user with no app, changes nothing.
     */
    public void deleteFrom(List<String> formIdList, String user)
    {
        logger.info(">>>deleteFrom<<<");
        if (formIdList != null && formIdList.size() > 0)
        {
            SQLiteDatabase db = helper.getWritableDatabase();
            synchronized (helper)
            {
                db.beginTransaction();
                try
                {
                    for (String id : formIdList)
                    {
                        // Resolved once per id; each time it gives the same first app row of the
                        // user.
                        int app_id = getDBId(DBConstants.APPTABLENAME, DBConstants.KEYID, DBConstants.USER + " = ? ", new String[]
                            {user});

                        if (app_id == 0)
                        {
                            return;
                        }

                        int key_id = getDBId(DBConstants.FORMTABLENAME, DBConstants.KEYID, DBConstants.FORMFORM_ID + " = ? and " + DBConstants.FORMAPPID + " = ?",
                            new String[]
                                {id + "", app_id + ""});

                        if (key_id != 0)
                        {
                            // The form key is held in key_id, so deleting the form row first does
                            // not affect the child deletes that follow.
                            db.delete(DBConstants.FORMTABLENAME, DBConstants.KEYID + " = ?", new String[]
                                {key_id + ""});
                            // Controls are deleted before sections because their filter selects
                            // the keys of sections whose belong id is this form key. Once the
                            // sections are gone, the subquery matches nothing and the controls
                            // would stay.
                            db.delete(DBConstants.CONTROLSTABLENAME, DBConstants.CONTROLSBELONGID + " in (select " + DBConstants.KEYID + " from "
                                + DBConstants.SECTIONSTABLE + " where " + DBConstants.SECTIONSBELONGID + " = ?)", new String[]
                                {key_id + ""});
                            db.delete(DBConstants.SECTIONSTABLE, DBConstants.SECTIONSBELONGID + " = ?", new String[]
                                {key_id + ""});
                        }

                    }

                    db.setTransactionSuccessful();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Returns every app of the user, newest key first, each with its forms in insertion order and
     * each form's sections and controls. With no app the list is empty. If reading fails partway,
     * the apps added before the failure are returned.
     */
    public ArrayList<OrbeonAppBean> queryOrbeonAppBean(String user)
    {
        logger.info(">>>queryOrbeonAppBean<<<");
        SQLiteDatabase readDB = helper.getReadableDatabase();
        ArrayList<OrbeonAppBean> infoList = new ArrayList<OrbeonAppBean>();
        // String.valueOf turns a null user into the text null, which is bound as an ordinary
        // string rather than SQL NULL.
        Cursor cursor = readDB.rawQuery("select * from " + DBConstants.APPTABLENAME + " where " + DBConstants.USER + " = ? ORDER BY " + DBConstants.KEYID + " DESC",
            new String[]
                {String.valueOf(user)});

        try
        {
            while (cursor.moveToNext())
            {
                OrbeonAppBean info = new OrbeonAppBean();

                info.appname = cursor.getString(cursor.getColumnIndex(DBConstants.APPNAME));
                info.created = cursor.getString(cursor.getColumnIndex(DBConstants.APPCREATED));
                int id = cursor.getInt(cursor.getColumnIndex(DBConstants.KEYID));
                // Forms are read with the same database handle: one query per app, plus one per
                // form and one per section below it.
                List<OrbeonFormUIBean> forms = getFormBean(id, readDB);
                for (OrbeonFormUIBean orbeonFormUIBean : forms)
                {
                    // Each form is wrapped in an OrbeonFormBean whose formname and icon are copied
                    // from the form itself.
                    OrbeonFormBean orbeonFormBean = new OrbeonFormBean();
                    orbeonFormBean.form = orbeonFormUIBean;
                    orbeonFormBean.formname = orbeonFormUIBean.name;
                    orbeonFormBean.icon = orbeonFormUIBean.icon;
                    info.forms.add(orbeonFormBean);
                }

                infoList.add(info);

            }
        }
        catch (Exception e)
        {
            logger.info("DataDBDao queryOrbeonAppBean  Exception = " + e.getMessage().toString());
        }
        finally
        {
            cursor.close();
        }

        return infoList;

    }

    /**
     * Builds one OrbeonAppBean for the form whose form_id is id. The user is not a parameter; it
     * comes from account_username in the default preferences, and the bean stays empty when that
     * user has no app rows. Each app row overwrites appname and created and appends one entry
     * holding the form found by id. With apps ordered by key descending, the bean keeps the name
     * of the row read last.
     */
    public OrbeonAppBean queryAppsBean(String id)
    {
        logger.info(">>>queryOrbeonAppBean<<<");
        SQLiteDatabase readDB = helper.getReadableDatabase();
        OrbeonAppBean info = new OrbeonAppBean();
        // The bound user is account_username from the default preferences, or the empty string
        // when that key is missing.
        Cursor cursor = readDB.rawQuery("select * from " + DBConstants.APPTABLENAME + " where " + DBConstants.USER + " = ? " + "ORDER BY " + DBConstants.KEYID + " DESC",
            new String[]
                {String.valueOf(defaultPreferences.getString("account_username", ""))});

        try
        {
            while (cursor.moveToNext())
            {

                info.appname = cursor.getString(cursor.getColumnIndex(DBConstants.APPNAME));
                info.created = cursor.getString(cursor.getColumnIndex(DBConstants.APPCREATED));
                OrbeonFormBean orbeonFormBean = new OrbeonFormBean();
                orbeonFormBean.appName = info.appname;
                // getAppsBean searches the form table by form_id alone, not by this app's key.
                OrbeonFormUIBean appsBean = getAppsBean(id, readDB);
                orbeonFormBean.form = appsBean;
                orbeonFormBean.formname = appsBean.name;
                info.forms.add(orbeonFormBean);
            }
        }
        catch (Exception e)
        {
            logger.info("DataDBDao queryOrbeonAppBean  Exception = " + e.getMessage().toString());
        }
        finally
        {
            cursor.close();
        }

        return info;

    }

    /**
     * Reads the forms stored under an app key in insertion order and fills each with its sections.
     * The cursor is read to the end and closed here. Exceptions are not caught and pass to the
     * caller.
     */
    private List<OrbeonFormUIBean> getFormBean(int appId, SQLiteDatabase readDB)
    {
        List<OrbeonFormUIBean> infoList = new ArrayList<OrbeonFormUIBean>();

        Cursor cursor = readDB.rawQuery("select * from " + DBConstants.FORMTABLENAME + " where " + DBConstants.FORMAPPID + " = ? " + " " + "ORDER BY " + DBConstants.KEYID + " ASC",
            new String[]
                {appId + ""});

        while (cursor.moveToNext())
        {
            OrbeonFormUIBean info = new OrbeonFormUIBean();

            info.form_id = cursor.getString(cursor.getColumnIndex(DBConstants.FORMFORM_ID));
            info.workflowid = cursor.getString(cursor.getColumnIndex(DBConstants.FORMWORKFLOWID));
            info.formWorkflowid = cursor.getString(cursor.getColumnIndex(DBConstants.FORMFORMWORKFLOWID));
            info.workflowrank =cursor.getString(cursor.getColumnIndex(DBConstants.FORMWORKFLOWRANK));
            info.name = cursor.getString(cursor.getColumnIndex(DBConstants.FORMNAME));
            info.submitTo = cursor.getString(cursor.getColumnIndex(DBConstants.FORMSUBMITTO));
            // The form's local key is the parent key its sections were stored under.
            int belongId = cursor.getInt(cursor.getColumnIndex(DBConstants.KEYID));
            info.sections = getSectionBean(belongId, readDB);
            info.icon = cursor.getString(cursor.getColumnIndex("icon"));
            infoList.add(info);

        }
        cursor.close();

        return infoList;

    }

    /**
     * Reads the sections of one form ordered by key descending, so the newest section comes first.
     * getAppsBean reverses the list to get insertion order; getFormBean returns it as read.
     */
    private List<OrbeonFormUISectionBean> getSectionBean(int belongId, SQLiteDatabase readDB)
    {
        List<OrbeonFormUISectionBean> infoList = new ArrayList<OrbeonFormUISectionBean>();
        Cursor cursor = readDB.rawQuery("select * from " + DBConstants.SECTIONSTABLE + " where " + DBConstants.SECTIONSBELONGID + " = ? " + " " + "ORDER BY " + DBConstants.KEYID + " DESC",
            new String[]
                {belongId + ""});

        while (cursor.moveToNext())
        {
            OrbeonFormUISectionBean info = new OrbeonFormUISectionBean();

            info.name = cursor.getString(cursor.getColumnIndex(DBConstants.SECTIONSNAME));
            info.title = cursor.getString(cursor.getColumnIndex(DBConstants.SECTIONSTITLE));
            info.label = cursor.getString(cursor.getColumnIndex(DBConstants.SECTIONSLABEL));
            // The section's local key is passed to getControlBean to find the controls stored
            // under it.
            int sectionid = cursor.getInt(cursor.getColumnIndex(DBConstants.KEYID));
            info.controls = getControlBean(sectionid, readDB);

            infoList.add(info);
        }
        cursor.close();

        return infoList;

    }

    /**
     * Finds a form by form_id across every app and returns it with its sections in insertion
     * order. Returns null when no row matches. When several rows match, each one overwrites info
     * and the last one read is returned. Unlike getFormBean, it does not read the icon.
     */
    private OrbeonFormUIBean getAppsBean(String formId, SQLiteDatabase readDB)
    {
        OrbeonFormUIBean info = null;

        Cursor cursor = readDB.rawQuery("select * from " + DBConstants.FORMTABLENAME + " where " + DBConstants.FORMFORM_ID + " = ? ", new String[]
            {formId});

        while (cursor.moveToNext())
        {
            info = new OrbeonFormUIBean();

            info.form_id = cursor.getString(cursor.getColumnIndex(DBConstants.FORMFORM_ID));
            info.workflowid = cursor.getString(cursor.getColumnIndex(DBConstants.FORMWORKFLOWID));
            info.formWorkflowid = cursor.getString(cursor.getColumnIndex(DBConstants.FORMFORMWORKFLOWID));
            info.workflowrank = cursor.getString(cursor.getColumnIndex(DBConstants.FORMWORKFLOWRANK));
            info.name = cursor.getString(cursor.getColumnIndex(DBConstants.FORMNAME));
            info.submitTo = cursor.getString(cursor.getColumnIndex(DBConstants.FORMSUBMITTO));
            int belongId = cursor.getInt(cursor.getColumnIndex(DBConstants.KEYID));
            List<OrbeonFormUISectionBean> sectionBean = getSectionBean(belongId, readDB);
            // getSectionBean returns newest first; reversing restores the order in which the
            // sections were inserted.
            Collections.reverse(sectionBean);
            info.sections = sectionBean;

        }
        cursor.close();

        return info;

    }

    /**
     * Reads the controls of one section in insertion order, the same order in which insertControls
     * wrote them.
     */
    private List<OrbeonFormUIControlBean> getControlBean(int belongId, SQLiteDatabase readDB)
    {
        List<OrbeonFormUIControlBean> infoList = new ArrayList<OrbeonFormUIControlBean>();
        Cursor cursor = readDB.rawQuery("select * from " + DBConstants.CONTROLSTABLENAME + " where " + DBConstants.CONTROLSBELONGID + " = ? " + " " + "ORDER BY " + DBConstants.KEYID + " ASC",
            new String[]
                {belongId + ""});

        while (cursor.moveToNext())
        {
            OrbeonFormUIControlBean info = new OrbeonFormUIControlBean();
            info.name = cursor.getString(cursor.getColumnIndex(DBConstants.CONTROLSNAME));
            info.label = cursor.getString(cursor.getColumnIndex(DBConstants.CONTROLSLABEL));
            info.options = cursor.getString(cursor.getColumnIndex(DBConstants.CONTROLSOPTIONS));
            info.values = cursor.getString(cursor.getColumnIndex(DBConstants.CONTROLSVALUES));
            info.required = cursor.getString(cursor.getColumnIndex(DBConstants.CONTROLSREQUIRED));
            info.type = cursor.getString(cursor.getColumnIndex(DBConstants.CONTROLSTYPE));
            info.dependon_id = cursor.getString(cursor.getColumnIndex(DBConstants.CONTROLSDEPENDON_ID));
            info.dependon_value = cursor.getString(cursor.getColumnIndex(DBConstants.CONTROLSDEPENDON_VALUE));
            info.visible = cursor.getString(cursor.getColumnIndex(DBConstants.CONTROLSVISIBLE));
            info.value = cursor.getString(cursor.getColumnIndex(DBConstants.CONTROLSVALUE));
            info.uid = cursor.getString(cursor.getColumnIndex(DBConstants.CONTROLSUID));
            info.rules = cursor.getString(cursor.getColumnIndex(DBConstants.CONTROLSRULES));
            info.type_status = cursor.getString(cursor.getColumnIndex(DBConstants.CONTROLSTYPE_STATUS));
            info.limit = cursor.getString(cursor.getColumnIndex(DBConstants.CONTROLSLIMIT));
            infoList.add(info);
        }
        cursor.close();

        return infoList;

    }

    /**
     * Inserts new message approvals for the user and advances the approve watermark in one
     * transaction. Null entries are skipped, and approvals already stored with the same id and
     * user are left as they are.
     */
    public void insertMessageaprovesList(List<Messageapproves> infoList, String user, String maxTimeStamp)
    {

        logger.info(">>>insertMessageaprovesList<<<");
        SQLiteDatabase db = helper.getWritableDatabase();
        synchronized (helper)
        {
            db.beginTransaction();
            try
            {
                if (infoList != null && infoList.size() > 0)
                {
                    for (Messageapproves info : infoList)
                    {
                        if (info != null)
                        {
                            insertMessageapproves(info, user);
                        }
                    }
                }
                // Runs even for a null or empty list, so the approve watermark still moves to
                // maxTimeStamp; an empty maxTimeStamp leaves it unchanged.
                updateMaxTime(user, null, null, maxTimeStamp, null, null);
                db.setTransactionSuccessful();

            }
            catch (Exception e)
            {
                logger.info("DataDBDao insertMessageaprovesList  Exception = " + e.getMessage().toString());
            }
            finally
            {
                db.endTransaction();
            }
        }
    }

    /**
     * Adds one approval row tagged messageApproves, plus its fields, unless a message_table row
     * with this id and user is already present.
     */
    private void insertMessageapproves(Messageapproves info, String user)
    {
        SQLiteDatabase db = helper.getWritableDatabase();

        // The presence check does not filter on belong, so any message_table row with this id and
        // user, including a board row, counts as already stored.
        int key_id = getDBId("message_table", DBConstants.KEYID, "id = ? and " + DBConstants.USER + " = ?", new String[]
            {info.id, user});
        if (key_id == 0)
        {
            ContentValues values = new ContentValues();
            values.put("id", info.id);
            values.put(DBConstants.USER, user);
            values.put("belong", "messageApproves");
            values.put("name", info.name);
            values.put("access", info.access);
            values.put("status", info.status);
            values.put("first_approve_value", info.first_approve_value);
            values.put("first_approve_status", info.first_approve_status);
            values.put("first_reject_value", info.first_reject_value);
            values.put("applicant", info.applicant);
            values.put("active", info.active);
            values.put("message_id", info.message_id);
            values.put("message_field_id", info.message_field_id);
            values.put("modify_time", info.modify_time);

            db.insert("message_table", null, values);
            // Re-reads the new row's key, which the fields store as their belong_id.
            int keyId = getDBId("message_table", DBConstants.KEYID, "id = ? and " + DBConstants.USER + " = ?", new String[]
                {info.id, user});
            if (info.messageFieldlist != null && info.messageFieldlist.size() > 0)
            {
                for (MessageField messageField : info.messageFieldlist)
                {
                    insertMessageFields(messageField, keyId, "messageApproves");
                }
            }
        }
    }

    /**
     * Inserts one field row that points at its parent message row through belongId, with belong
     * naming the kind of parent. A null info writes nothing, and there is no duplicate check.
     */
    private void insertMessageFields(MessageField info, int belongId, String belong)
    {
        if (info != null)
        {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("belong_id", belongId);
            values.put("belong", belong);
            values.put("id", info.id);
            values.put("name", info.name);
            values.put("content", info.content);
            values.put("modify_time", info.modify_time);
            db.insert("messagefield_table", null, values);
        }
    }

    /**
     * Returns the user's approvals, newest key first, each with its field rows. If reading fails
     * partway, the approvals read so far are returned.
     */
    public MessageapprovesBean queryMessageApproves(String user)
    {
        logger.info(">>>queryMessageApproves<<<");
        MessageapprovesBean messageapprovesBean = new MessageapprovesBean();

        SQLiteDatabase readDB = helper.getReadableDatabase();

        List<Messageapproves> infoList = new ArrayList<Messageapproves>();

        Cursor cursor = null;

        try
        {
            // Only rows tagged messageApproves are returned; board and detail rows share the table
            // under other belong values.
            cursor = readDB.rawQuery("select * from message_table where belong = 'messageApproves' and " + DBConstants.USER + " = ? " + "ORDER BY " + DBConstants.KEYID + " DESC",
                    new String[]{String.valueOf(user)});
            while (cursor.moveToNext())
            {
                Messageapproves info = new Messageapproves();
                info.id = cursor.getString(cursor.getColumnIndex("id"));
                info.name = cursor.getString(cursor.getColumnIndex("name"));
                info.access = cursor.getString(cursor.getColumnIndex("access"));
                info.status = cursor.getString(cursor.getColumnIndex("status"));
                info.first_approve_value = cursor.getString(cursor.getColumnIndex("first_approve_value"));
                info.first_approve_status = cursor.getString(cursor.getColumnIndex("first_approve_status"));
                info.first_reject_value = cursor.getString(cursor.getColumnIndex("first_reject_value"));
                info.applicant = cursor.getString(cursor.getColumnIndex("applicant"));
                info.active = cursor.getString(cursor.getColumnIndex("active"));
                info.message_id = cursor.getString(cursor.getColumnIndex("message_id"));
                info.message_field_id = cursor.getString(cursor.getColumnIndex("message_field_id"));
                info.modify_time = cursor.getString(cursor.getColumnIndex("modify_time"));
                // The local key is read as text because getMessageField binds it as a query
                // argument.
                String belongId = cursor.getString(cursor.getColumnIndex(DBConstants.KEYID));
                List<MessageField> messageField = getMessageField(belongId, readDB);
                info.messageFieldlist = messageField;
                // flag is read as an int and stored on the bean as text.
                info.flag = cursor.getInt(cursor.getColumnIndex("flag")) + "";
                infoList.add(info);
            }

        }
        catch (Exception e)
        {
            logger.info("DataDBDao queryMessageApproves  Exception = " + e.getMessage().toString());
        }
        finally
        {
            cursor.close();
        }

        messageapprovesBean.messageapproves = infoList;
        return messageapprovesBean;
    }

    /**
     * Reads the field rows whose belong_id is the given parent key, newest key first. The belong
     * column is not filtered, so fields are found by parent key alone.
     */
    private List<MessageField> getMessageField(String belongId, SQLiteDatabase readDB)
    {

        List<MessageField> infoList = new ArrayList<MessageField>();

        Cursor cursor = readDB.rawQuery("select * from messagefield_table where belong_id = ? ORDER BY " + DBConstants.KEYID + " DESC", new String[]{belongId});

        while (cursor.moveToNext())
        {
            MessageField info = new MessageField();
            info.id = cursor.getString(cursor.getColumnIndex("id"));
            info.name = cursor.getString(cursor.getColumnIndex("name"));
            info.content = cursor.getString(cursor.getColumnIndex("content"));
            info.modify_time = cursor.getString(cursor.getColumnIndex("modify_time"));
            info.flag = cursor.getInt(cursor.getColumnIndex("flag")) + "";
            infoList.add(info);
        }
        cursor.close();
        return infoList;
    }

    /**
     * Reads every field row in the table, for all users and parents, in no stated order. It is
     * static, so it depends on helper having been set through getInstance.
     */
    public static List<MessageField> getAllMessageField()
    {
        SQLiteDatabase readDB = helper.getReadableDatabase();
        logger.info("readDB.isopen() = " + readDB.isOpen());
        List<MessageField> infoList = new ArrayList<MessageField>();

        Cursor cursor = readDB.rawQuery("select * from messagefield_table", null);

        while (cursor.moveToNext())
        {
            MessageField info = new MessageField();
            info.id = cursor.getString(cursor.getColumnIndex("id"));
            info.name = cursor.getString(cursor.getColumnIndex("name"));
            info.content = cursor.getString(cursor.getColumnIndex("content"));
            info.modify_time = cursor.getString(cursor.getColumnIndex("modify_time"));
            info.flag = cursor.getInt(cursor.getColumnIndex("flag")) + "";
            infoList.add(info);
        }
        cursor.close();

        return infoList;
    }

    /**
     * Writes board messages and message details for the user, then advances the message watermark,
     * all in one transaction. Boards already stored under the same id and user are skipped.
     * Details are inserted with no lookup, so every call adds rows for them.
     */
    public void insertMessageBoard(List<MessageBody> boardList, List<MessageBody> messageList, String user, String maxTimeStamp)
    {
        logger.info(">>>insertMessageBoard<<<");
        SQLiteDatabase db = helper.getWritableDatabase();
        synchronized (helper)
        {
            db.beginTransaction();
            try
            {
                if (boardList != null && boardList.size() > 0)
                {
                    for (MessageBody info : boardList)
                    {
                        int key_id = getDBId("message_table", DBConstants.KEYID, "id = ? and " + DBConstants.USER + " = ?", new String[]{info.id, user});

                        // 0 means no message_table row with this id and user exists, whatever its
                        // belong.
                        if (key_id == 0)
                        {
                            insertMessageBody(info, "messageBoard", user);
                        }
                    }
                }

                if (messageList != null && messageList.size() > 0)
                {
                    for (MessageBody info : messageList)
                    {
                        insertMessageBody(info, "messageDetails", user);
                    }
                }

                // Only the message column of the watermark is advanced here; the approve column is
                // advanced by the approval writers.
                updateMaxTime(user, null, null, null, maxTimeStamp, null);
                db.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                logger.info("DataDBDao insertMessageBoard  Exception = " + e.getMessage().toString());
            }
            finally
            {
                db.endTransaction();
            }
        }
    }

    /**
     * Inserts one message_table row tagged with belong, then its fields if there are any. A null
     * info writes nothing. Unlike insertMessageapproves, this method has no presence check;
     * callers do that first when they need it.
     */
    private void insertMessageBody(MessageBody info, String belong, String user)
    {
        if (info != null)
        {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", info.id);
            values.put("belong", belong);
            values.put(DBConstants.USER, user);
            values.put("name", info.name);
            values.put("access", info.access);
            values.put("status", info.status);
            values.put("first_approve_value", info.first_approve_value);
            values.put("first_approve_status", info.first_approve_status);
            values.put("first_reject_value", info.first_reject_value);
            values.put("applicant", info.applicant);
            values.put("active", info.active);
            values.put("modify_time", info.modify_time);

            db.insert("message_table", null, values);

            if (info.messageFieldlist != null && info.messageFieldlist.size() > 0)
            {
                // The parent key is looked up with belong fixed to messageBoard, whatever belong
                // this row was stored with, while the fields keep the passed belong tag. getDBId
                // gives 0 when no such board row exists.
                int key_id = getDBId("message_table", DBConstants.KEYID, "id = ? and " + DBConstants.USER + " = ? and belong = ?", new String[]{info.id, user, "messageBoard"});

                for (MessageField messageField : info.messageFieldlist)
                {
                    insertMessageFields(messageField, key_id, belong);
                }
            }

        }

    }

    /**
     * Applies server changes to stored approvals for the user. Items whose first_approve_value is
     * the user are skipped, status Y removes the stored approval, status N adds it if absent, and
     * other statuses are ignored; then the approve watermark advances, all in one transaction.
     * user must not be null, since user.equals runs on the first item. Example: for user a, an
     * item with first_approve_value b and status Y deletes its messageApproves row for a.
     */
    public void updateMessageapproves(List<Messageapproves> infoList, String user, String maxTimeStamp)
    {
        if (infoList != null && infoList.size() > 0)
        {
            logger.info(">>>updateMessageapproves<<<");
            SQLiteDatabase db = helper.getWritableDatabase();

            synchronized (helper)
            {

                db.beginTransaction();

                try
                {
                    for (Messageapproves info : infoList)
                    {
                        if (user.equals(info.first_approve_value))
                        {
                            continue;
                        }
                        else
                        {
                            if ("Y".equals(info.first_approve_status))
                            {
                                int key_id = getDBId("message_table", DBConstants.KEYID, "id = ? and belong = ? and " + DBConstants.USER + " = ? ",
                                    new String[]
                                        {info.id, "messageApproves", user});

                                if (key_id != 0)
                                {
                                    // Only the message_table row is removed, by its local key.
                                    db.delete("message_table", DBConstants.KEYID + " = ?", new String[]
                                        {key_id + ""});
                                }
                            }
                            else if ("N".equals(info.first_approve_status))
                            {
                                // insertMessageapproves skips items already stored, so an N item
                                // that is present keeps its old values.
                                insertMessageapproves(info, user);
                            }

                        }

                    }

                    updateMaxTime(user, null, null, maxTimeStamp, null, null);

                    db.setTransactionSuccessful();

                }
                catch (Exception e)
                {
                    logger.info("DataDBDao updateMessageapproves  Exception = " + e.getMessage().toString());
                }
                finally
                {
                    db.endTransaction();

                }

            }

        }
    }

    /**
     * Replaces each listed message under the given belong tag for the user. A stored row with the
     * same id, belong and user is deleted, and the message is inserted again with its fields; then
     * the message watermark advances. A null or empty list does nothing, not even the watermark.
     */
    public void updateMessageBoard(List<MessageBody> infoList, String belong, String user, String maxTimeStamp)
    {
        logger.info(">>>updateMessageBoard<<<");
        if (infoList != null && infoList.size() > 0)
        {
            SQLiteDatabase db = helper.getWritableDatabase();
            synchronized (helper)
            {

                db.beginTransaction();
                try
                {
                    for (MessageBody info : infoList)
                    {

                        int key_id = getDBId("message_table", DBConstants.KEYID, "id = ? and belong = ? and " + DBConstants.USER + " = ?", new String[]
                            {info.id, belong, user});

                        if (key_id != 0)
                        {
                            db.delete("message_table", DBConstants.KEYID + " = ?", new String[]
                                {key_id + ""});

                        }
                        // Runs whether or not a row was deleted, so messages not stored before are
                        // added here too.
                        insertMessageBody(info, belong, user);
                    }
                    updateMaxTime(user, null, null, null, maxTimeStamp, null);
                    db.setTransactionSuccessful();


                }
                catch (Exception e)
                {
                    logger.info("DataDBDao updateMessageBoard  Exception = " + e.getMessage().toString());
                }
                finally
                {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Returns the user's board messages, newest key first, with their fields. Rows tagged
     * messageDetails or messageApproves are not included. If reading fails partway, the boards
     * read so far are returned.
     */
    public MessageBean queryMessage(String user)
    {
        MessageBean messageBean = new MessageBean();
        SQLiteDatabase readDB = helper.getReadableDatabase();
        logger.info("readDB.isopen() = " + readDB.isOpen());
        List<MessageBody> infoList = new ArrayList<MessageBody>();
        Cursor cursor = null;
        try
        {
            cursor = readDB.rawQuery("select * from message_table where belong = 'messageBoard' and " + DBConstants.USER + " = ? " + "ORDER BY " + DBConstants.KEYID + " DESC",
                    new String[]{String.valueOf(user)});
            while (cursor.moveToNext())
            {
                MessageBody info = new MessageBody();
                info.id = cursor.getString(cursor.getColumnIndex("id"));
                info.name = cursor.getString(cursor.getColumnIndex("name"));
                info.access = cursor.getString(cursor.getColumnIndex("access"));
                info.status = cursor.getString(cursor.getColumnIndex("status"));
                info.first_approve_value = cursor.getString(cursor.getColumnIndex("first_approve_value"));
                info.first_approve_status = cursor.getString(cursor.getColumnIndex("first_approve_status"));
                info.first_reject_value = cursor.getString(cursor.getColumnIndex("first_reject_value"));
                info.applicant = cursor.getString(cursor.getColumnIndex("applicant"));
                info.active = cursor.getString(cursor.getColumnIndex("active"));
                info.modify_time = cursor.getString(cursor.getColumnIndex("modify_time"));
                String belongId = cursor.getString(cursor.getColumnIndex(DBConstants.KEYID));
                List<MessageField> messageField = getMessageField(belongId, readDB);
                info.messageFieldlist = messageField;

                infoList.add(info);
            }
        }
        catch (Exception e)
        {
            logger.info("DataDBDao queryMessage  Exception = " + e.getMessage().toString());
        }
        finally
        {
            cursor.close();
        }
        messageBean.messageboards = infoList;
        return messageBean;
    }

    /**
     * Deletes message_table rows by server id, for one belong tag and user, in one transaction.
     */
    public void deleteMessageBoard(List<String> idList, String belong, String user)
    {
        logger.info(">>>deleteMessageBoard<<<");
        if (idList != null && idList.size() > 0)
        {
            SQLiteDatabase db = helper.getWritableDatabase();
            synchronized (helper)
            {
                db.beginTransaction();
                try
                {

                    for (String id : idList)
                    {
                        deleteMessageBoard(id, belong, user);
                    }
                    db.setTransactionSuccessful();
                }
                catch (Exception e)
                {
                    logger.info("DataDBDao deleteMessageBoard  Exception = " + e.getMessage().toString());
                }
                finally
                {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Deletes the first row matching id, belong and user. An empty id or no match does nothing. It
     * runs inside the caller's transaction.
     */
    private void deleteMessageBoard(String id, String belong, String user)
    {
        if (!TextUtils.isEmpty(id))
        {
            SQLiteDatabase db = helper.getWritableDatabase();

            int key_id = getDBId("message_table", DBConstants.KEYID, "id = ? and belong = ? and " + DBConstants.USER + " = ?", new String[]
                {id, belong, user});

            if (key_id != 0)
            {
                db.delete("message_table", DBConstants.KEYID + " = ?", new String[]
                    {key_id + ""});

            }

        }
    }

    /**
     * Removes field rows in one transaction. For each delete bean, every id in its messagelist is
     * removed from the parent found through mbid. A null messagelist throws inside the try, so
     * nothing is committed.
     */
    public void deleteMessage(List<MessageDeleteBean> infoList, String user)
    {
        if (infoList != null && infoList.size() > 0)
        {
            SQLiteDatabase db = helper.getWritableDatabase();
            synchronized (helper)
            {
                db.beginTransaction();

                try
                {
                    for (MessageDeleteBean info : infoList)
                    {
                        for (String messageId : info.messagelist)
                        {
                            deleteMessage(info.mbid, messageId, user);
                        }
                    }

                    db.setTransactionSuccessful();

                }
                catch (Exception e)
                {
                    logger.info("DataDBDao deleteMessage  Exception = " + e.getMessage().toString());
                }
                finally
                {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Finds the parent message_table row by boardId and user, of any belong, and deletes its field
     * rows whose server id is messageId. Does nothing when either id is empty or no parent is
     * found. It is public and has no transaction of its own, so when called alone the delete
     * commits by itself.
     */
    public void deleteMessage(String boardId, String messageId, String user)
    {
        if (!TextUtils.isEmpty(boardId) && !TextUtils.isEmpty(messageId))
        {
            SQLiteDatabase db = helper.getWritableDatabase();

            int key_id = getDBId("message_table", DBConstants.KEYID, "id = ? and " + DBConstants.USER + " = ? ", new String[]
                {boardId, user});

            if (key_id != 0)
            {
                db.delete("messagefield_table", "belong_id = ? and id = ?", new String[]
                    {key_id + "", messageId});
            }

        }
    }

    /**
     * jobList must not be null. Jobs already stored with the same id, user and job type are
     * skipped by insertJob.
     */
    public void insertJobList(List<JobsEnity> jobList, String jobType, String user)
    {
        logger.info(">>>insertJob<<<");
        SQLiteDatabase db = helper.getWritableDatabase();
        synchronized (helper)
        {
            db.beginTransaction();
            try
            {
                for (JobsEnity enity : jobList)
                {
                    insertJob(enity, jobType, user);
                }
                // Unlike the form and message writers, no watermark is updated here.
                db.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                logger.info("DataDBDao insertJobList  Exception = " + e.getMessage().toString());
            }
            finally
            {
                db.endTransaction();
            }
        }
    }

    /**
     * Inserts one job for the user under jobType unless a row with the same id, user and jobType
     * exists. The execute part is flattened into execute_* columns of the same row. The job's
     * fields, the execute fields and the execute comments go to child tables whose belong holds
     * the job's local key as text. A null enity writes nothing.
     */
    private void insertJob(JobsEnity enity, String jobType, String user)
    {
        if (enity != null)
        {
            SQLiteDatabase db = helper.getWritableDatabase();

            int key_id = getDBId("job_table", DBConstants.KEYID, "id = ? and " + DBConstants.USER + " = ? and jobtype = ?", new String[]
                {enity.id, user, jobType});

            if (key_id == 0)
            {

                ContentValues values = new ContentValues();
                values.put(DBConstants.USER, user);
                values.put("jobtype", jobType);
                values.put("id", enity.id);
                values.put("name", enity.name);
                values.put("initialization", enity.initialization);
                values.put("dispatch", enity.dispatch);
                values.put("dispatch_values", enity.dispatch_values);
                values.put("distributor", enity.distributor);
                values.put("verification", enity.verification);
                values.put("type", enity.type);
                values.put("parentid", enity.parentid);
                values.put("promoters", enity.promoters);
                values.put("modify_time", enity.modify_time);
                values.put("job_status", enity.job_status);
                values.put("verification_result", enity.verification_result);
                values.put("verification_result", enity.verification_result);
                values.put("icon", enity.icon);

                JobExecute execute = enity.jobExecute;
                // Without an execute part, the execute_* columns stay unset. queryJobsByType still
                // builds a JobExecute from them and sorts jobs by execute_modify_time.
                if (execute != null)
                {
                    values.put("execute_id", execute.id);
                    values.put("execute_worker", execute.worker);
                    values.put("execute_complete_status", execute.complete_status);
                    values.put("execute_status_result", execute.status_result);
                    values.put("execute_reassign_status", execute.reassign_status);
                    values.put("execute_job_id", execute.job_id);
                    values.put("execute_status", execute.status);
                    values.put("execute_acceptance_status", execute.acceptance_status);
                    values.put("execute_complete_status_result", execute.complete_status_result);
                    values.put("execute_type", execute.type);
                    values.put("execute_lastworkers", execute.lastworkers);
                    values.put("execute_modify_time", execute.modify_time);
                }


                db.insert("job_table", null, values);

                // Re-reads the new job's local key, which every child row below stores as its
                // belong value.
                key_id = getDBId("job_table", DBConstants.KEYID, "id = ? and " + DBConstants.USER + " = ? and jobtype = ?", new String[]
                    {enity.id, user, jobType});

                if (enity.jobFormField != null && enity.jobFormField.size() > 0)
                {
                    for (JobFormField field : enity.jobFormField)
                    {
                        int field_keyId = getDBId("job_field_table", DBConstants.KEYID, "id = ? and belong = ? and belongExecute = ? ", new String[]
                            {field.id, key_id + "", ""});
                        if (field_keyId == 0)
                        {
                            if (field != null)
                            {
                                // The literal enity tag marks fields of the job itself, and
                                // execute marks fields of the execute part. getJobFormField
                                // filters on this tag to separate them again.
                                insertJobField(field, key_id + "", "enity");
                            }
                        }
                    }
                }

                if (execute != null && execute.jobFormField != null && execute.jobFormField.size() > 0)
                {
                    for (JobFormField field : execute.jobFormField)
                    {
                        int field_keyId = getDBId("job_field_table", DBConstants.KEYID, "id = ? and belong = ? and belongExecute = ? ", new String[]
                            {field.id, key_id + "", ""});
                        if (field_keyId == 0)
                        {
                            if (field != null)
                            {
                                insertJobField(field, key_id + "", "execute");
                            }
                        }
                    }
                }

                if (execute != null && execute.jobExecuteComments != null && execute.jobExecuteComments.size() > 0)
                {
                    for (JobExecuteComments comments : execute.jobExecuteComments)
                    {
                        // Comments are matched by their id and the job key, so the same comment is
                        // not stored twice under one job.
                        int comments_keyId = getDBId("job_comments_table", DBConstants.KEYID, "id = ? and belong = ?", new String[]
                            {comments.id, key_id + ""});
                        if (comments_keyId == 0)
                        {
                            if (comments != null)
                            {
                                insertJobComments(comments, key_id + "");
                            }
                        }
                    }
                }

            }

        }
    }

    /**
     * Stores one job field. The values and limit fields go to columns named _values and _limit,
     * and getJobFormField reads them from those names.
     */
    private void insertJobField(JobFormField field, String belong, String belongExecute)
    {
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("id", field.id);
        values.put("belong", belong);
        values.put("belongExecute", belongExecute);
        values.put("type", field.type);
        values.put("from_location", field.from_location);
        values.put("jobstatus", field.jobstatus);
        values.put("name", field.name);
        values.put("label", field.label);
        values.put("options", field.options);
        values.put("_values", field.values);
        values.put("status", field.status);
        values.put("dependon_id", field.dependon_id);
        values.put("dependon_value", field.dependon_value);
        values.put("visible", field.visible);
        values.put("value", field.value);
        values.put("uid", field.uid);
        values.put("rules", field.rules);
        values.put("type_status", field.type_status);
        values.put("_limit", field.limit);
        values.put("required", field.required);
        values.put("job_id", field.job_id);
        values.put("job_execute_id", field.job_execute_id);
        values.put("modify_time", field.modify_time);

        db.insert("job_field_table", null, values);

    }

    /**
     * Stores one execute comment under the job key passed as belong.
     */
    private void insertJobComments(JobExecuteComments comments, String belong)
    {
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("id", comments.id);
        values.put("belong", belong);
        values.put("job_execute_id", comments.job_execute_id);
        values.put("content", comments.content);
        values.put("worker", comments.worker);
        values.put("modify_time", comments.modify_time);

        db.insert("job_comments_table", null, values);

    }

    /**
     * Each job is deleted together with its comments and fields, then inserted again. insertJob
     * skips ids that are already stored, so without the delete a changed job would keep its old
     * data.
     */
    public void updateJob(List<JobsEnity> jobList, String jobType, String user)
    {
        logger.info(">>>updateJob<<<");
        if (jobList != null && jobList.size() > 0)
        {
            SQLiteDatabase db = helper.getWritableDatabase();
            synchronized (helper)
            {
                db.beginTransaction();
                try
                {
                    for (JobsEnity enity : jobList)
                    {
                        int key_id = getDBId("job_table", DBConstants.KEYID, "id = ? and jobtype = ? and " + DBConstants.USER + " = ?", new String[]
                            {enity.id, jobType, user});

                        if (key_id != 0)
                        {
                            // The job row and its children are removed by the same local key; the
                            // children store it as text in belong.
                            db.delete("job_table", DBConstants.KEYID + " = ?", new String[]{key_id + ""});
                            db.delete("job_comments_table", "belong = ?", new String[]{key_id + ""});
                            db.delete("job_field_table", "belong = ?", new String[]{key_id + ""});
                        }
                        // Completed requests are dropped instead of being stored again
                        if ("myrequest".equals(jobType) && "Y".equals(enity.job_status) && ("N".equals(enity.verification) || ("Y".equals(enity.verification) && "Y".equals
                                (enity.verification_result))))
                        {
                        }
                        else
                        {
                            // Example: jobType myrequest with job_status Y, verification Y and
                            // verification_result N does not meet the condition above, so the job
                            // is inserted again.
                            insertJob(enity, jobType, user);
                        }
                    }
                    // No watermark is updated here.
                    db.setTransactionSuccessful();
                }
                catch (Exception e)
                {
                    logger.info("DataDBDao updateJob  Exception = " + e.getMessage().toString());
                }
                finally
                {
                    db.endTransaction();
                }

            }

        }

    }

    /**
     * Sets operating on every job_table row whose server id equals jobId, across all users and job
     * types, outside any transaction. The number of changed rows is logged, and 0 means there was
     * no match.
     */
    public void updateJobOperating(int jobId, int operating)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("operating", operating);
        int updated = db.update("job_table", cv, "id = ? ", new
                String[]{jobId + ""});
        logger.info("Job operating updated rows:" + updated + ",jobId:" + jobId + ",operating:" + operating);
    }

    /**
     * Sets flag on every job_table row whose server id equals jobId, across users and job types.
     * queryJobsByType reads it back as text.
     */
    public void updateJobFlag(int jobId, int flag)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("flag", flag);
        int updated = db.update("job_table", cv, "id = ? ", new String[]{jobId + ""});
        logger.info("Job flag updated rows:" + updated + ",jobId:" + jobId + ",flag:" + flag);
    }

    /**
     * Sets flag on message_table rows by server id alone, so rows of any belong tag and user that
     * have this id change together.
     */
    public void updateMessageApprovesFlag(int messageApprovesId, int flag)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("flag", flag);
        int updated = db.update("message_table", cv, "id = ? ", new
                String[]{messageApprovesId + ""});
        logger.info("messageApproves flag updated rows:" + updated + ",messageApprovesId:" + messageApprovesId + ",flag:" + flag);
    }

    /**
     * Sets flag on field rows by their server id alone, whatever their parent. getMessageField and
     * getAllMessageField read it back as text.
     */
    public void updateMessageFieldFlag(int messageFieldId, int flag)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("flag", flag);
        int updated = db.update("messagefield_table", cv, "id = ? ", new
                String[]{messageFieldId + ""});
        logger.info("messageField flag updated rows:" + updated + ",messageFieldId:" + messageFieldId + ",flag:" + flag);
    }

    /**
     * Deletes jobs by local key, together with their field and comment rows, in one transaction.
     * Rows are matched by local key alone, so these ids are the KEYID values and not the server
     * ids used by insertJob and updateJob.
     */
    public void deleteJob(List<Integer> idList, String jobType, String user)
    {
        logger.info(">>>deleteJob<<<");
        if (idList != null && idList.size() > 0)
        {
            SQLiteDatabase db = helper.getWritableDatabase();
            synchronized (helper)
            {
                db.beginTransaction();
                try
                {
                    for (Integer id : idList)
                    {
                        db.delete("job_table", DBConstants.KEYID + " = ?", new String[]{id + ""});
                        db.delete("job_field_table", "belong = ?", new String[]
                            {id + ""});
                        db.delete("job_comments_table", "belong = ?", new String[]
                            {id + ""});
                    }
                    db.setTransactionSuccessful();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Builds a JobsBean with one list per job type, each from its own queryJobsByType call. The
     * type strings must match the jobType values that insertJobList and updateJob were given.
     */
    public JobsBean queryJobs(String user)
    {
        logger.info(">>>queryJobs<<<");
        JobsBean bean = new JobsBean();

        List<JobsEnity> creatnewticket = queryJobsByType(user, "createnewticket");

        bean.createnewticket = creatnewticket;

        List<JobsEnity> mytasklist = queryJobsByType(user, "mytasklist");

        bean.mytasklist = mytasklist;

        List<JobsEnity> pendingassignment = queryJobsByType(user, "pendingassignment");

        bean.pendingassignment = pendingassignment;

        // myrequest is also the type that updateJob treats specially for completed requests.
        List<JobsEnity> myrequst = queryJobsByType(user, "myrequest");

        bean.myrequest = myrequst;

        List<JobsEnity> mycompletedtasks = queryJobsByType(user, "mycompletedtasks");

        bean.mycompletedtasks = mycompletedtasks;

        List<JobsEnity> mycompletedrequests = queryJobsByType(user, "mycompletedrequests");

        bean.mycompletedrequests = mycompletedrequests;

        return bean;

    }

    /**
     * Same as queryJobs, but fills only the createnewticket list.
     */
    public JobsBean queryJobsCreatenewticket(String user)
    {
        logger.info(">>>queryJobs<<<");
        JobsBean bean = new JobsBean();

        List<JobsEnity> creatnewticket = queryJobsByType(user, "createnewticket");
        bean.createnewticket = creatnewticket;

        return bean;

    }

    /**
     * Looks up one createnewticket job by server id for the account_username user from the default
     * preferences. An empty JobsEnity is returned when none matches.
     */
    public JobsEnity queryJobsCreatenewticketById(String id)
    {
        logger.info(">>>queryJobs<<<");

        return queryJobsById(defaultPreferences.getString("account_username", ""), id, "createnewticket");

    }

    /**
     * Returns the user's jobs of one type, ordered by execute_modify_time descending. Each row
     * becomes a JobsEnity with its own fields, a JobExecute built from the execute_* columns, the
     * execute fields and the comments, at a cost of three extra queries per job. If reading fails
     * partway, the jobs read so far are returned.
     */
    public List<JobsEnity> queryJobsByType(String user, String jobType)
    {
        List<JobsEnity> enityList = new ArrayList<JobsEnity>();
        SQLiteDatabase readDB = helper.getReadableDatabase();
        Cursor cursor = null;
        try
        {
            cursor =
                    readDB.rawQuery("select * from job_table where " + DBConstants.USER + " = ? and jobtype = ? ORDER BY execute_modify_time DESC ",
                            new String[]{String.valueOf(user), String.valueOf(jobType)});
            while (cursor.moveToNext())
            {
                JobsEnity enity = new JobsEnity();
                String enity_id = cursor.getString(cursor.getColumnIndex("id"));
                String enity_name = cursor.getString(cursor.getColumnIndex("name"));
                String enity_initialization = cursor.getString(cursor.getColumnIndex("initialization"));
                String enity_dispatch = cursor.getString(cursor.getColumnIndex("dispatch"));
                String enity_dispatch_values = cursor.getString(cursor.getColumnIndex("dispatch_values"));
                String enity_distributor = cursor.getString(cursor.getColumnIndex("distributor"));
                String enity_verification = cursor.getString(cursor.getColumnIndex("verification"));
                String enity_type = cursor.getString(cursor.getColumnIndex("type"));
                String enity_icon = cursor.getString(cursor.getColumnIndex("icon"));
                String enity_parentid = cursor.getString(cursor.getColumnIndex("parentid"));
                String enity_promoters = cursor.getString(cursor.getColumnIndex("promoters"));
                String enity_modify_time = cursor.getString(cursor.getColumnIndex("modify_time"));
                String enity_job_status = cursor.getString(cursor.getColumnIndex("job_status"));
                String enity_verification_result = cursor.getString(cursor.getColumnIndex("verification_result"));
                // flag and operating are read as ints; flag is stored on the entity as text.
                Integer flag = cursor.getInt(cursor.getColumnIndex("flag"));
                Integer operating = cursor.getInt(cursor.getColumnIndex("operating"));
                // The job's local key ties it to its child rows, and the enity tag selects the
                // job's own fields.
                List<JobFormField> enity_jobFormField = getJobFormField(cursor.getString(cursor.getColumnIndex(DBConstants.KEYID)), "enity");
                enity.id = enity_id;
                enity.name = enity_name;
                enity.initialization = enity_initialization;
                enity.dispatch = enity_dispatch;
                enity.dispatch_values = enity_dispatch_values;
                enity.distributor = enity_distributor;
                enity.verification = enity_verification;
                enity.type = enity_type;
                enity.icon = enity_icon;
                enity.parentid = enity_parentid;
                enity.promoters = enity_promoters;
                enity.modify_time = enity_modify_time;
                enity.job_status = enity_job_status;
                enity.verification_result = enity_verification_result;
                enity.jobFormField = enity_jobFormField;
                enity.flag = flag + "";
                enity.operating = operating;

                // A JobExecute is built for every row, even for jobs stored without an execute
                // part; its values are then whatever the unset columns read as.
                JobExecute execute = new JobExecute();
                String execute_id = cursor.getString(cursor.getColumnIndex("execute_id"));
                String execute_worker = cursor.getString(cursor.getColumnIndex("execute_worker"));
                String execute_complete_status = cursor.getString(cursor.getColumnIndex("execute_complete_status"));
                String execute_status_result = cursor.getString(cursor.getColumnIndex("execute_status_result"));
                String execute_reassign_status = cursor.getString(cursor.getColumnIndex("execute_reassign_status"));
                String execute_job_id = cursor.getString(cursor.getColumnIndex("execute_job_id"));
                String execute_status = cursor.getString(cursor.getColumnIndex("execute_status"));
                String execute_acceptance__status = cursor.getString(cursor.getColumnIndex("execute_acceptance_status"));
                String execute_complete_status_result = cursor.getString(cursor.getColumnIndex("execute_complete_status_result"));
                String execute_type = cursor.getString(cursor.getColumnIndex("execute_type"));
                String execute_lastworkers = cursor.getString(cursor.getColumnIndex("execute_lastworkers"));
                String execute_modify_time = cursor.getString(cursor.getColumnIndex("execute_modify_time"));

                List<JobFormField> execute_jobFormField = getJobFormField(cursor.getString(cursor.getColumnIndex(DBConstants.KEYID)),"execute");
                List<JobExecuteComments> execute_jobComments = getJobComments(cursor.getString(cursor.getColumnIndex(DBConstants.KEYID)));

                execute.id = execute_id;
                execute.worker = execute_worker;
                execute.complete_status = execute_complete_status;
                execute.status_result = execute_status_result;
                execute.reassign_status = execute_reassign_status;
                execute.job_id = execute_job_id;
                execute.status = execute_status;
                execute.acceptance_status = execute_acceptance__status;
                execute.complete_status_result = execute_complete_status_result;
                execute.type = execute_type;
                execute.lastworkers = execute_lastworkers;
                execute.modify_time = execute_modify_time;
                execute.jobFormField = execute_jobFormField;
                execute.jobExecuteComments = execute_jobComments;

                enity.jobExecute = execute;

                enityList.add(enity);

            }

        }
        catch (Exception e)
        {
            logger.info("DataDBDao queryJobsByType  Exception = " + e.getMessage().toString());
        }
        finally
        {
            cursor.close();
        }
        return enityList;
    }

    /**
     * Returns one job by user, type and server id. A new JobsEnity is returned even when nothing
     * matches. If several rows match, each overwrites the same object and the last one read wins.
     * Unlike queryJobsByType, icon, flag and operating are not read.
     */
    public JobsEnity queryJobsById(String user, String id, String jobType)
    {

        SQLiteDatabase readDB = helper.getReadableDatabase();
        Cursor cursor = null;
        JobsEnity enity = new JobsEnity();
        try
        {
            String sql = "select * from job_table where " + DBConstants.USER + " = ? and jobtype = ? and id= ?";

            cursor = readDB.rawQuery(sql, new String[]{String.valueOf(user), String.valueOf(jobType), String.valueOf(id)});
            while (cursor.moveToNext())
            {
                String enity_id = cursor.getString(cursor.getColumnIndex("id"));
                String enity_name = cursor.getString(cursor.getColumnIndex("name"));
                String enity_initialization = cursor.getString(cursor.getColumnIndex("initialization"));
                String enity_dispatch = cursor.getString(cursor.getColumnIndex("dispatch"));
                String enity_dispatch_values = cursor.getString(cursor.getColumnIndex("dispatch_values"));
                String enity_distributor = cursor.getString(cursor.getColumnIndex("distributor"));
                String enity_verification = cursor.getString(cursor.getColumnIndex("verification"));
                String enity_type = cursor.getString(cursor.getColumnIndex("type"));
                String enity_parentid = cursor.getString(cursor.getColumnIndex("parentid"));
                String enity_promoters = cursor.getString(cursor.getColumnIndex("promoters"));
                String enity_modify_time = cursor.getString(cursor.getColumnIndex("modify_time"));
                String enity_job_status = cursor.getString(cursor.getColumnIndex("job_status"));
                String enity_verification_result = cursor.getString(cursor.getColumnIndex("verification_result"));
                enity.id = enity_id;
                enity.name = enity_name;
                enity.initialization = enity_initialization;
                enity.dispatch = enity_dispatch;
                enity.dispatch_values = enity_dispatch_values;
                enity.distributor = enity_distributor;
                enity.verification = enity_verification;
                enity.type = enity_type;
                enity.parentid = enity_parentid;
                enity.promoters = enity_promoters;
                enity.modify_time = enity_modify_time;
                enity.job_status = enity_job_status;
                enity.verification_result = enity_verification_result;
                enity.jobFormField = getJobFormField(cursor.getString(cursor.getColumnIndex(DBConstants.KEYID)), "enity");

                JobExecute execute = new JobExecute();
                String execute_id = cursor.getString(cursor.getColumnIndex("execute_id"));
                String execute_worker = cursor.getString(cursor.getColumnIndex("execute_worker"));
                String execute_complete_status = cursor.getString(cursor.getColumnIndex("execute_complete_status"));
                String execute_status_result = cursor.getString(cursor.getColumnIndex("execute_status_result"));
                String execute_reassign_status = cursor.getString(cursor.getColumnIndex("execute_reassign_status"));
                String execute_job_id = cursor.getString(cursor.getColumnIndex("execute_job_id"));
                String execute_status = cursor.getString(cursor.getColumnIndex("execute_status"));
                String execute_acceptance__status = cursor.getString(cursor.getColumnIndex("execute_acceptance_status"));
                String execute_complete_status_result = cursor.getString(cursor.getColumnIndex("execute_complete_status_result"));
                String execute_type = cursor.getString(cursor.getColumnIndex("execute_type"));
                String execute_lastworkers = cursor.getString(cursor.getColumnIndex("execute_lastworkers"));
                String execute_modify_time = cursor.getString(cursor.getColumnIndex("execute_modify_time"));
                List<JobFormField> jobFormField = getJobFormField(cursor.getString(cursor.getColumnIndex(DBConstants.KEYID)), "execute");
                List<JobExecuteComments> jobComments = getJobComments(cursor.getString(cursor.getColumnIndex(DBConstants.KEYID)));
                execute.id = execute_id;
                execute.worker = execute_worker;
                execute.complete_status = execute_complete_status;
                execute.status_result = execute_status_result;
                execute.reassign_status = execute_reassign_status;
                execute.job_id = execute_job_id;
                execute.status = execute_status;
                execute.acceptance_status = execute_acceptance__status;
                execute.complete_status_result = execute_complete_status_result;
                execute.type = execute_type;
                execute.lastworkers = execute_lastworkers;
                execute.modify_time = execute_modify_time;
                execute.jobFormField = jobFormField;
                execute.jobExecuteComments = jobComments;

                enity.jobExecute = execute;

            }

        }
        catch (Exception e)
        {
            logger.info("DataDBDao queryJobsByType  Exception = " + e.getMessage().toString());
        }
        finally
        {
            cursor.close();
        }
        return enity;
    }


    /**
     * Reads the fields stored under one job key with the given tag: enity for the job's own
     * fields, execute for the execute part. The query has no ORDER BY, so SQLite promises no
     * order.
     */
    private List<JobFormField> getJobFormField(String belong, String belongExecute)
    {
        List<JobFormField> fieldList = new ArrayList<JobFormField>();
        SQLiteDatabase readDB = helper.getReadableDatabase();
        Cursor cursor = null;
        try
        {
            cursor =
                    readDB.rawQuery("select * from job_field_table where belong = ? and belongExecute = ?",
                            new String[]{belong, belongExecute});
            while (cursor.moveToNext())
            {
                JobFormField field = new JobFormField();
                field.id = cursor.getString(cursor.getColumnIndex("id"));
                field.type = cursor.getString(cursor.getColumnIndex("type"));
                field.from_location = cursor.getString(cursor.getColumnIndex("from_location"));
                field.jobstatus = cursor.getString(cursor.getColumnIndex("jobstatus"));
                field.name = cursor.getString(cursor.getColumnIndex("name"));
                field.label = cursor.getString(cursor.getColumnIndex("label"));
                field.options = cursor.getString(cursor.getColumnIndex("options"));
                field.values = cursor.getString(cursor.getColumnIndex("_values"));
                field.status = cursor.getString(cursor.getColumnIndex("status"));
                field.dependon_id = cursor.getString(cursor.getColumnIndex("dependon_id"));
                field.dependon_value = cursor.getString(cursor.getColumnIndex("dependon_value"));
                field.visible = cursor.getString(cursor.getColumnIndex("visible"));
                field.value = cursor.getString(cursor.getColumnIndex("value"));
                field.uid = cursor.getString(cursor.getColumnIndex("uid"));
                field.rules = cursor.getString(cursor.getColumnIndex("rules"));
                field.type_status = cursor.getString(cursor.getColumnIndex("type_status"));
                field.limit = cursor.getString(cursor.getColumnIndex("_limit"));
                field.required = cursor.getString(cursor.getColumnIndex("required"));
                field.job_id = cursor.getString(cursor.getColumnIndex("job_id"));
                field.job_execute_id = cursor.getString(cursor.getColumnIndex("job_execute_id"));
                field.modify_time = cursor.getString(cursor.getColumnIndex("modify_time"));

                fieldList.add(field);
            }
        }
        catch (Exception e)
        {
            logger.info("DataDBDao getJobFormField  Exception = " + e.getMessage().toString());
        }
        finally
        {
            cursor.close();

        }
        return fieldList;
    }

    /**
     * Reads the comments stored under one job key, in no promised order.
     */
    private List<JobExecuteComments> getJobComments(String belong)
    {
        List<JobExecuteComments> commentsList = new ArrayList<JobExecuteComments>();
        SQLiteDatabase readDB = helper.getReadableDatabase();
        Cursor cursor = null;
        try
        {
            cursor = readDB.rawQuery("select * from job_comments_table where belong = ?", new String[]{belong});
            while (cursor.moveToNext())
            {
                JobExecuteComments comments = new JobExecuteComments();
                comments.id = cursor.getString(cursor.getColumnIndex("id"));
                comments.job_execute_id = cursor.getString(cursor.getColumnIndex("job_execute_id"));
                comments.content = cursor.getString(cursor.getColumnIndex("content"));
                comments.worker = cursor.getString(cursor.getColumnIndex("worker"));
                comments.modify_time = cursor.getString(cursor.getColumnIndex("modify_time"));

                commentsList.add(comments);
            }
        }
        catch (Exception e)
        {
            logger.info("DataDBDao getJobComments  Exception = " + e.getMessage().toString());
        }
        finally
        {
            cursor.close();

        }
        return commentsList;
    }

    /**
     * Returns the int value of idColumn in the first matching row, and 0 when there is no row or the
     * query throws. Every caller reads 0 as "absent". This method is static and uses the shared
     * helper, which is set only by the constructor, so getInstance must run before any static
     * method here.
     */
    public static int getDBId(String tableName, String idColumn, String whereClause, String[] whereArgs)
    {
        int returnId = 0;
        Cursor cursor = null;
        SQLiteDatabase readDB = helper.getReadableDatabase();
        try
        {
            cursor = readDB.query(tableName, new String[]{idColumn}, whereClause, whereArgs, null, null, null);
            if (cursor != null && cursor.moveToNext())
            {
                // Only the first row is read, so when several rows match, the row SQLite returns
                // first decides the key.
                returnId = cursor.getInt(0);
            }
        }
        catch (Exception e)
        {

            logger.info("DataDBDao getDBId  Exception = " + e.getMessage().toString());
        }
        finally
        {
            if (cursor != null)
                cursor.close();

        }
        return returnId;
    }

    // ------------------------FIle Upload Log Operation---------------------

    public void saveUploadLog(String sourceid, File uploadFile)
    {
        // Records an upload with its absolute path and source id. getUploadLogBindId and
        // deleteUploadLogFile(File) match on the same absolute path, so the file must resolve to
        // the same path later.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into uploadlog(uploadfilepath, sourceid) values(?,?)", new Object[]{
                uploadFile.getAbsolutePath(), sourceid});
    }

    /**
     * @param filepath      image`s local path
     * @param formid        this form id
     * @param uuid          current upload image`s uuid
     * @param type          value stored in the type column
     */
    public void saveUploadLog(String filepath, String formid, String uuid, String type)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Rows written by this overload carry formid, uuid and type but no sourceid.
        db.execSQL("insert into uploadlog(uploadfilepath, formid, uuid, type) values(?,?,?,?)", new Object[]{
                filepath, formid, uuid, type});
    }

    /**
     * Queues one form payload. getAllFormContent lists it with its _id, which is the value
     * deleteFormContent takes.
     */
    public void saveFormContent(String content)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into formlog(content) values(?)", new Object[]{content});
    }

    /**
     * Queues a workflow payload under a type; getAllWorkflowContent reads back only the rows of
     * one type.
     */
    public void saveWorkflowContent(String content, String type)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into workflow(content, type) values(?,?)", new Object[]{content, type});
    }

    /**
     * Queues a message payload; getAllMessageContent returns it with its type and _id.
     */
    public void saveMessageContent(String content, String type)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into message(content, type) values(?,?)", new Object[]{content, type});
    }

    /**
     * Queues a business logic payload with its customer id, service id and token;
     * getAllBusinesslogic reads them back with the row's _id.
     */
    public void saveBusinesslogic(String content, String customerId, String serviceId, String token)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into businesslogic(content,customerId,serviceId,token) values(?,?,?,?)", new Object[]{
                content, customerId, serviceId, token});
    }

    public void saveJobsAddContent(String content, String type)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        // replace into inserts a new row, and replaces an existing one only when the values clash
        // with a unique constraint of jobs_add.
        db.execSQL("replace  into jobs_add(content, type) values(?,?)", new Object[]{content, type});
    }

    /**
     * Removes every upload row with this absolute path, whichever saveUploadLog overload wrote it.
     */
    public void deleteUploadLogFile(File uploadFile)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from uploadlog where uploadfilepath=?", new Object[]{uploadFile.getAbsolutePath()});
    }

    /**
     * Same delete, but the path is given as text and must equal the stored path exactly.
     */
    public void deleteUploadLogFile(String filepath)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from uploadlog where uploadfilepath=?", new Object[]{filepath});
    }

    /**
     * Deletes one upload row by the _id that getAllUploadLog returns.
     */
    public void deleteUploadLog(int id)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from uploadlog where _id=?", new Object[]{id});
    }

    /**
     * Deletes one queued form payload by the _id from getAllFormContent.
     */
    public void deleteFormContent(int id)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from formlog where _id=?", new Object[]{id});
    }

    /**
     * Deletes one queued message payload by the _id from getAllMessageContent.
     */
    public void deleteMessageContent(int id)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from message where _id=?", new Object[]{id});
    }

    /**
     * Deletes one queued workflow payload by the _id from getAllWorkflowContent.
     */
    public void deleteFormWorkflowContent(int id)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from workflow where _id=?", new Object[]{id});
    }

    /**
     * Deletes one queued business logic row by the _id from getAllBusinesslogic.
     */
    public void deleteBusinesslogic(int id)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from businesslogic where _id=?", new Object[]{id});
    }

    /**
     * Deletes one queued job payload by the _id from getAllJobsAddContent.
     */
    public void deleteJobsAddContent(int id)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from jobs_add where _id=?", new Object[]{id});
    }

    /**
     * Returns the source id of the first upload row with this file's absolute path, or the empty
     * string when there is no such row.
     */
    public String getUploadLogBindId(File uploadFile)
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select sourceid from uploadlog where uploadfilepath=?",
                new String[]{uploadFile.getAbsolutePath()});
        String result = "";
        if (cursor.moveToFirst())
        {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Lists every upload row in no promised order. Rows from saveUploadLog(String, File) have no
     * formid, uuid or type, and rows from the four-argument overload have no sourceid.
     */
    public List<OrbeonFormImage> getAllUploadLog()
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from uploadlog", null);
        List<OrbeonFormImage> pathList = new ArrayList<OrbeonFormImage>();
        while (cursor.moveToNext())
        {
            OrbeonFormImage formImage = new OrbeonFormImage();
            formImage.filepath = cursor.getString(cursor.getColumnIndex("uploadfilepath"));
            formImage.formId = cursor.getString(cursor.getColumnIndex("formid"));
            formImage.id = cursor.getInt(cursor.getColumnIndex("_id"));
            formImage.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
            formImage.type = cursor.getString(cursor.getColumnIndex("type"));
            pathList.add(formImage);
        }
        cursor.close();
        return pathList;
    }

    /**
     * Lists every queued business logic row with its _id for a later deleteBusinesslogic.
     */
    public List<BusinessLogicContent> getAllBusinesslogic()
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from businesslogic", null);
        List<BusinessLogicContent> contentList = new ArrayList<BusinessLogicContent>();
        while (cursor.moveToNext())
        {
            BusinessLogicContent businessLogic = new BusinessLogicContent();
            businessLogic.content = cursor.getString(cursor.getColumnIndex("content"));
            businessLogic.id = cursor.getInt(cursor.getColumnIndex("_id"));
            businessLogic.customerId = cursor.getString(cursor.getColumnIndex("customerId"));
            businessLogic.serviceId = cursor.getString(cursor.getColumnIndex("serviceId"));
            businessLogic.token = cursor.getString(cursor.getColumnIndex("token"));
            contentList.add(businessLogic);
        }
        cursor.close();
        return contentList;
    }

    /**
     * Lists every queued form payload with its _id for deleteFormContent.
     */
    public List<OrbeonFormContent> getAllFormContent()
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from formlog", null);
        List<OrbeonFormContent> contentList = new ArrayList<OrbeonFormContent>();
        while (cursor.moveToNext())
        {
            OrbeonFormContent formContent = new OrbeonFormContent();
            formContent.content = cursor.getString(cursor.getColumnIndex("content"));
            formContent.id = cursor.getInt(cursor.getColumnIndex("_id"));
            contentList.add(formContent);
        }
        cursor.close();
        return contentList;
    }

    /**
     * Lists the workflow payloads of one type. String.valueOf binds a null type as the text null.
     */
    public List<OrbeonFormContent> getAllWorkflowContent(String type)
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from workflow where type = ?", new String[]{String.valueOf(type)});
        List<OrbeonFormContent> contentList = new ArrayList<OrbeonFormContent>();
        while (cursor.moveToNext())
        {
            OrbeonFormContent formContent = new OrbeonFormContent();
            formContent.content = cursor.getString(cursor.getColumnIndex("content"));
            formContent.id = cursor.getInt(cursor.getColumnIndex("_id"));
            contentList.add(formContent);
        }
        cursor.close();
        return contentList;
    }

    /**
     * Lists every queued message payload with its type and _id.
     */
    public List<OrbeonFormContent> getAllMessageContent()
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from message", null);
        List<OrbeonFormContent> contentList = new ArrayList<OrbeonFormContent>();
        while (cursor.moveToNext())
        {
            OrbeonFormContent formContent = new OrbeonFormContent();
            formContent.content = cursor.getString(cursor.getColumnIndex("content"));
            formContent.type = cursor.getString(cursor.getColumnIndex("type"));
            formContent.id = cursor.getInt(cursor.getColumnIndex("_id"));
            contentList.add(formContent);
        }
        cursor.close();
        return contentList;
    }

    /**
     * Lists every queued job payload with its type and _id.
     */
    public List<OrbeonFormContent> getAllJobsAddContent()
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from jobs_add", null);
        List<OrbeonFormContent> contentList = new ArrayList<OrbeonFormContent>();
        while (cursor.moveToNext())
        {
            OrbeonFormContent formContent = new OrbeonFormContent();
            formContent.content = cursor.getString(cursor.getColumnIndex("content"));
            formContent.type = cursor.getString(cursor.getColumnIndex("type"));
            formContent.id = cursor.getInt(cursor.getColumnIndex("_id"));
            contentList.add(formContent);
        }
        cursor.close();
        return contentList;
    }


    /**
     * Syncs rule tables from a RulesDB in four steps: create a table for each config, store
     * changed rules in form_rules_table, store changed data rows per table, and record each
     * table's version in the preferences file. A table counts as changed when its config version
     * differs from the stored one. No transaction spans the steps, so if a later step throws,
     * earlier statements stay applied, the versions are not recorded, and the next call redoes the
     * changed tables.
     */
    public void saveRules(RulesDB rulesDB) throws Exception
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        Map<String, String[]> tabMap = new HashMap<String, String[]>();
        Map<String, Integer> verMap = new HashMap<String, Integer>();
        //1. create all tables
        for (Config c : rulesDB.getAllConfig())
        {
            int ver = 0;
            try
            {
                // A version that does not parse as an int is treated as 0.
                ver = Integer.parseInt(c.getVersion_number());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            verMap.put(c.getTable_name(), ver);
            // split takes a regular expression, in which a lone | means alternation, so it is
            // escaped. Example: table_field id|name|city gives three columns.
            String[] split = c.getTable_field().split("\\|");
            tabMap.put(c.getTable_name(), split);

            StringBuffer sb = new StringBuffer();
            sb.append("CREATE TABLE IF NOT EXISTS " + quoteIdentifier(c.getTable_name()) + " (");

            for (String str : split)
            {
                if (str.equals("id"))
                {
                    // id becomes the primary key, which is what lets replace into in step 3
                    // overwrite a row with the same id.
                    sb.append(quoteIdentifier(str) + " varchar(255) primary key,");
                }
                else
                {
                    sb.append(quoteIdentifier(str) + " varchar(255),");
                }
            }

            // Drops the last comma. Example: for columns id and name the statement is CREATE TABLE
            // IF NOT EXISTS "city" ("id" varchar(255) primary key,"name" varchar(255)). An
            // existing table is left unchanged even if table_field has changed.
            sb.deleteCharAt(sb.toString().lastIndexOf(","));
            sb.append(")");
            db.execSQL(sb.toString());
        }
        // 2. insert rule
        StringBuffer rulesIdBuffer = new StringBuffer();
        db.execSQL("CREATE TABLE IF NOT EXISTS form_rules_table (id integer primary key, name varchar(255),table_name varchar(255), show_field_name varchar(255), when_field_name varchar(255),conditions varchar(255), type varchar(10), rules_result text, created varchar(255))");
        for (SurveyFormRules sf : rulesDB.getAllFormRule())
        {
            // Every rule id is collected, including rules not rewritten below, so the delete after
            // the loop keeps them.
            rulesIdBuffer.append(quoteLiteral(sf.getId()));
            rulesIdBuffer.append(",");

            // 0 when no version has been stored for this table.
            int lo_version = preferences.getInt(sf.getTable_name(), 0);
            try
            {
                // verMap.get returns an Integer that is unboxed for the compare. A rule whose
                // table has no config makes it null, the unboxing throws, and the catch skips that
                // rule. Example: config version 3 with stored version 2 rewrites the rule; 3 and 3
                // skips it.
                if (verMap.get(sf.getTable_name()) != lo_version)
                {
                    db.execSQL(
                            "replace into form_rules_table(id, name, table_name, show_field_name, when_field_name,conditions, type, rules_result, created) values(?,?,?,?,?,?,?,?,?)",
                            new Object[]{sf.getId(), sf.getName(), sf.getTable_name(), sf.getShow_field_name(),
                                    sf.getWhen_field_name(), sf.getConditions(), sf.getType(), sf.getRules_results(), sf.getCreated()});
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // An empty rule list leaves the buffer empty, and the list below is then empty too.
        if (rulesIdBuffer.length() > 0)
            rulesIdBuffer.deleteCharAt(rulesIdBuffer.toString().lastIndexOf(","));
        // SQLite accepts an empty IN list, so with no rules every row of form_rules_table is
        // removed.
        db.execSQL("delete from form_rules_table where id not in (" + rulesIdBuffer.toString() + ")");

        // 3. insert data
        for (int i = 0; i < rulesDB.getList().size(); i++)
        {
            Map<String, List<Map<String, String>>> map = rulesDB.getList().get(i);
            for (String str : map.keySet())
            {
                int lo_version = preferences.getInt(str, 0);
                // Tables named weather are not written by this step.
                if (str.equals("weather"))
                {
                    continue;
                }
                // Unlike step 2, this compare is not inside a try, so a data table missing from
                // the configs throws out of saveRules.
                if (verMap.get(str) != lo_version)
                {
                    List<Map<String, String>> list = map.get(str);
                    StringBuffer ids = new StringBuffer();
                    for (int k = 0; k < list.size(); k++)
                    {
                        ids.append(quoteLiteral(list.get(k).get("id")));
                        ids.append(",");
                        StringBuffer sbf = new StringBuffer();
                        StringBuffer keyBuffer = new StringBuffer();
                        String[] strings = tabMap.get(str);
                        // Values follow the configured column order; a column missing from the row
                        // map is bound as null.
                        Object[] values = new Object[strings.length];
                        sbf.append("replace into " + quoteIdentifier(str) + "(");
                        int l = 0;
                        for (String st : strings)
                        {
                            sbf.append(quoteIdentifier(st) + ",");
                            keyBuffer.append("?,");
                            // An empty string is stored as the two-character text of two double
                            // quotes, the same marker queryRules returns when it finds nothing. A
                            // null stays null.
                            values[l] = "".equals(list.get(k).get(st)) ? "\"\"" : list.get(k).get(st);
                            l += 1;
                        }
                        keyBuffer.deleteCharAt(keyBuffer.toString().lastIndexOf(","));
                        sbf.deleteCharAt(sbf.toString().lastIndexOf(","));
                        sbf.append(") values(");
                        sbf.append(keyBuffer.toString());
                        sbf.append(")");
                        // Example: for table city with columns id and name, this runs replace into
                        // "city"("id","name") values(?,?) with the row's two values.
                        db.execSQL(sbf.toString(), values);
                    }
                    // An empty row list for a table leaves ids empty, and every row is removed.
                    if (ids.length() > 0)
                        ids.deleteCharAt(ids.toString().lastIndexOf(","));
                    // Removes the stored rows of this table whose id was not sent in this batch,
                    // so the table ends up holding the sent rows.
                    db.execSQL("delete from " + quoteIdentifier(str) + " where id not in (" + ids.toString() + ")");
                }
            }
        }
        // 4. insert versions
        SharedPreferences.Editor edit = preferences.edit();
        // Versions are recorded only after every step above has finished. commit is called once
        // per entry, and each call writes synchronously.
        for (String entry : verMap.keySet())
        {
            edit.putInt(entry, verMap.get(entry));
            edit.commit();
        }
    }

    /**
     * Looks up a rule by id and returns the values of its show column joined by |. Type a reads
     * the column from the whole table; type s reads it only from rows whose when column equals
     * where. No matching rule gives the empty string, a rule with no matching rows gives the
     * two-double-quote marker, and any other type gives the fixed text -1weather. Example: rows x
     * and y give x|y.
     */
    public String queryRules(String id, String where)
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from form_rules_table where id= ?", new String[]{String.valueOf(id)});
        StringBuffer sb = new StringBuffer();
        if (cursor.moveToNext())
        {
            String table_name = cursor.getString(cursor.getColumnIndex("table_name"));
            String show_field_name = cursor.getString(cursor.getColumnIndex("show_field_name"));
            String when_field_name = cursor.getString(cursor.getColumnIndex("when_field_name"));
            String type = cursor.getString(cursor.getColumnIndex("type"));
            String sql = "";
            String[] args = null;
            if (type.equals("a"))
            {
                sql = "select " + quoteIdentifier(show_field_name) + " from " + quoteIdentifier(table_name);
            }
            else if (type.equals("s"))
            {
                sql = "select " + quoteIdentifier(show_field_name) + " from " + quoteIdentifier(table_name) + " where " + quoteIdentifier(when_field_name) + "=?";
                // where is bound as an argument and the names are quoted by quoteIdentifier, so
                // neither is parsed as SQL syntax.
                args = new String[]{where};
            }
            else
            {
                return "-1weather";
            }

            Cursor valueCursor = db.rawQuery(sql, args);
            while (valueCursor.moveToNext())
            {
                // The result column keeps the unquoted show_field_name, so it is found by that
                // name.
                sb.append(valueCursor.getString(valueCursor.getColumnIndex(show_field_name)));
                sb.append("|");
            }
            if (TextUtils.isEmpty(sb.toString()))
            {
                sb.append("\"\"");
            }
            else
            {
                // Drops the trailing separator.
                sb.deleteCharAt(sb.toString().lastIndexOf("|"));
            }

            Log.i("queryRules", sb.toString());
            valueCursor.close();
        }
        cursor.close();

        return sb.toString();
    }

    /**
     * Wraps a name in double quotes and doubles any double quote inside it, so table and column
     * names from rule data are read as identifiers even when they contain spaces or are SQL
     * keywords. A null name becomes null. Example: my"col becomes "my""col".
     */
    private static String quoteIdentifier(String name)
    {
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

    /**
     * Makes an SQL string literal by doubling single quotes, with null as the bare NULL. Example:
     * a'b becomes 'a''b'. Under SQL rules, a NULL in the NOT IN lists of saveRules makes id NOT IN
     * (...) never true, so that delete then removes no rows.
     */
    private static String quoteLiteral(Object value)
    {
        if (value == null)
        {
            return "NULL";
        }
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

}
