/*
 * Writes a job sync result into the local job database through DataDBDao. Each public save method
 * first stores the latest bulletin-board workflow sequence number. It then applies creates,
 * updates and deletes for each job category by sending each list to UserJobDB, which picks the
 * operation from a string. Deletes carry server ids, which getListId maps to local key ids for the
 * current login before removal.
 */
package com.e2e.dao;

import android.content.Context;
import android.text.TextUtils;

import com.e2e.project.e2e.orbeon.db.DBConstants;
import com.e2e.project.e2e.orbeon.db.DataDBDao;
import com.e2e.project.e2e.orbeon.module.JobsBean;

import java.util.ArrayList;
import java.util.List;

public class JobDao {
	
	public static void saveJobsData(Context context,JobsBean list,JobsBean updateList,
			List<List<String>> deletelist,String login,String lastWorkflowSequenceNumberInBulletinBoard){
		DataDBDao mDataDBDao = DataDBDao.getInstance(context);
		// A null or empty sequence number leaves the stored value untouched; only the last
		// argument of updateMaxTime is filled here.
		if(!TextUtils.isEmpty(lastWorkflowSequenceNumberInBulletinBoard)){
			DataDBDao.updateMaxTime(login, null, null, null, null, lastWorkflowSequenceNumberInBulletinBoard);
		}
		
		//start create data
		UserJobDB(list.mytasklist,mDataDBDao,"Create", "mytasklist",login);
		
		UserJobDB(list.pendingassignment,mDataDBDao,"Create", "pendingassignment",login);
		
		UserJobDB(list.myrequest,mDataDBDao,"Create", "myrequest",login);
		UserJobDB(list.mycompletedtasks,mDataDBDao,"Create", "mycompletedtasks",login);
		
		UserJobDB(list.mycompletedrequests,mDataDBDao,"Create", "mycompletedrequests",login);
		//start update data
		
		UserJobDB(updateList.mytasklist,mDataDBDao,"Update", "mytasklist",login);
		
		UserJobDB(updateList.pendingassignment,mDataDBDao,"Update", "pendingassignment",login);
		
		UserJobDB(updateList.myrequest,mDataDBDao,"Update", "myrequest",login);
		
		UserJobDB(updateList.mycompletedtasks,mDataDBDao,"Update", "mycompletedtasks",login);
		UserJobDB(updateList.mycompletedrequests,mDataDBDao,"Update", "mycompletedrequests",login);
		
		//start delete job
		
		UserJobDB(deletelist.get(1),mDataDBDao,"Delete","mytasklist",login);
		UserJobDB(deletelist.get(2),mDataDBDao,"Delete","pendingassignment",login);
		UserJobDB(deletelist.get(3),mDataDBDao,"Delete","myrequest",login);
	}
	
	public static void saveJobsCreatenewticketData(Context context,JobsBean list,JobsBean updateList,
			List<String> deletelist,String login,String lastWorkflowSequenceNumberInBulletinBoard){
		DataDBDao mDataDBDao = DataDBDao.getInstance(context);
		if(!TextUtils.isEmpty(lastWorkflowSequenceNumberInBulletinBoard)){
			DataDBDao.updateMaxTime(login, null, null, null, null, lastWorkflowSequenceNumberInBulletinBoard);
		}
		
		//start create data
		UserJobDB(list.createnewticket,mDataDBDao,"Create", "createnewticket",login);
		
		//start update data
		UserJobDB(updateList.createnewticket,mDataDBDao,"Update", "createnewticket",login);
		
		//start delete data
		UserJobDB(deletelist,mDataDBDao,"Delete","createnewticket",login);
	}
		
	/**
	 * Null or empty lists are skipped and an unknown DBType does nothing; raw List casts let one
	 * helper take both bean lists and string id lists.
	 */
	private static <T> void UserJobDB(List<T> list,DataDBDao mDataDBDao,String DBType,String dataType,String login){
		if(list!=null && list.size()>0){
			if(DBType.equals("Create")){
				mDataDBDao.insertJobList((List)list, dataType,login);
			}else if(DBType.equals("Update")){
				mDataDBDao.updateJob((List)list, dataType,login);
			}else if(DBType.equals("Delete")){
				List<Integer> delete_id_list = getListId((List)list, dataType, login);
				mDataDBDao.deleteJob(delete_id_list, dataType,login);
			}
		}
	}
	
	/**
	 * Looks up each id with its job type and login in job_table; a result of 0 means no row and is
	 * dropped, so ids [a, b] with only a stored yield one key id.
	 */
	public static List<Integer> getListId(List<String> list,String jobtype,String login){
		List<Integer> delete_id_list = new ArrayList<Integer>();
		for(String id : list){
			int key_id = DataDBDao.getDBId("job_table",DBConstants.KEYID,"id = ? and jobtype = ? and "+DBConstants.USER+" = ?" ,new String[]{id,jobtype,login});
			if(key_id!=0){
				delete_id_list.add(key_id);
			}
		}
		return delete_id_list;
	}
	
}
