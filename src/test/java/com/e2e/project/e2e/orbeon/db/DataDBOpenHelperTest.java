package com.e2e.project.e2e.orbeon.db;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataDBOpenHelperTest {

    @Test
    public void createsTheSyncTables() {
        SQLiteDatabase db = DataDBOpenHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        Set<String> tables = new HashSet<>();
        Cursor c = db.rawQuery("select name from sqlite_master where type = 'table'", null);
        while (c.moveToNext()) tables.add(c.getString(0));
        c.close();
        for (String t : new String[]{DBConstants.MAXTIMESTABLENAME, DBConstants.APPTABLENAME, DBConstants.FORMTABLENAME,
                DBConstants.CONTROLSTABLENAME, DBConstants.WORKFLOWTABLENAME, DBConstants.JOBTABLE, DBConstants.MESSAGETABLE})
            assertTrue(t, tables.contains(t));
    }
}
