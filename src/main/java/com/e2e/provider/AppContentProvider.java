/*
 * Exposes the local job_table and workflow_table to other components as a content provider under
 * the authority com.e2e.projectProvider. onCreate registers one path per table in a UriMatcher,
 * and query and update switch on the matched code to choose the table. The caller's projection,
 * selection, arguments and sort order go straight to SQLiteDatabase. Only query and update reach
 * the database; insert, delete and getType do nothing.
 */
package com.e2e.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.e2e.project.e2e.orbeon.db.DataDBOpenHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 对Job操作
 *
 * */
public class AppContentProvider extends ContentProvider {
    private final static Logger logger = LoggerFactory.getLogger(AppContentProvider.class);
	/**
	 * Maps a content uri to JOB or WORKFLOW; any other uri matches UriMatcher.NO_MATCH and falls
	 * to the default branch, which throws.
	 */
	private UriMatcher uriMatcher;
	private static final int JOB = 1;
	private static final int WORKFLOW = 2;
	private DataDBOpenHelper helper;

	@Override
	public boolean onCreate() {
		// The helper comes from a shared getInstance, so this provider opens the same database as
		// the rest of the app.
		helper = DataDBOpenHelper.getInstance(getContext());
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.e2e.projectProvider", "job_table", JOB);
		uriMatcher.addURI("com.e2e.projectProvider", "workflow_table", WORKFLOW);
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = null;
		// The database is opened before the match, so an unknown uri still opens it and then
		// throws IllegalArgumentException.
		switch (uriMatcher.match(uri)) {
		case JOB:
			logger.info("----- begin query Job ----- Uri =" + uri);
			c = db.query("job_table", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case WORKFLOW:
			logger.info("----- begin query WorkFlow ----- Uri =" + uri);
			c = db.query("workflow_table", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("无法识别的 Uri =" + uri);
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int update;
		switch (uriMatcher.match(uri)) {
		case JOB:
			logger.info("----- begin update Job ----- Uri =" + uri);
			update = db.update("job_table", values, selection, selectionArgs);
			// Observers registered on this uri are told to reload even when zero rows changed.
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		case WORKFLOW:
			logger.info("----- begin update workflow ----- Uri =" + uri);
			update = db.update("workflow_table", values, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		default:
			throw new IllegalArgumentException("无法识别的 Uri =" + uri);
		}
		return update;
	}

}
