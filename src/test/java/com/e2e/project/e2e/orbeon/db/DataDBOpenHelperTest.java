package com.e2e.project.e2e.orbeon.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.e2e.AppTest;
import com.e2e.project.e2e.orbeon.module.OrbeonAppBean;
import com.e2e.project.e2e.orbeon.module.OrbeonFormUIBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataDBOpenHelperTest extends AppTest {

    @Test
    public void createsTheTablesAndKeepsASyncedForm() {
        SQLiteDatabase db = DataDBOpenHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        Set<String> tables = new HashSet<>();
        Cursor c = db.rawQuery("select name from sqlite_master where type = 'table'", null);
        while (c.moveToNext()) tables.add(c.getString(0));
        c.close();
        for (String t : new String[]{DBConstants.MAXTIMESTABLENAME, DBConstants.APPTABLENAME, DBConstants.FORMTABLENAME,
                DBConstants.CONTROLSTABLENAME, DBConstants.WORKFLOWTABLENAME, DBConstants.JOBTABLE, DBConstants.MESSAGETABLE})
            assertTrue(t, tables.contains(t));

        OrbeonAppBean app = new Gson().fromJson("{'appname':'HR','created':'2026-01-01','forms':[{'form':{'name':'Leave',"
                + "'form_id':'7','icon':'app_hr','sections':[{'id':'1','name':'s1','label':'Leave','page':'1','controls':"
                + "[{'uid':'c1','name':'days','label':'Days','type':'numeric','required':'true'}]}]}}]}", OrbeonAppBean.class);
        DataDBDao dao = DataDBDao.getInstance(RuntimeEnvironment.getApplication());
        dao.insertApp(app, "dbuser", "42");

        List<OrbeonAppBean> apps = dao.queryOrbeonAppBean("dbuser");
        assertEquals(1, apps.size());
        OrbeonFormUIBean form = apps.get(0).forms.get(0).form;
        assertEquals("Leave", form.name);
        assertEquals("days", form.sections.get(0).controls.get(0).name);
        assertEquals("42", dao.queryMaxTime("dbuser", DBConstants.MAXTIME_FORM));
    }
}
