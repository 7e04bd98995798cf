/*
 * Shows approval items in a pull-to-refresh expandable list, backed by a WorkflowAdapter that is
 * built once in onCreate and attached to the list in onCreateView. Tapping a child opens a detail
 * activity for a result, and onActivityResult removes the entry at the position that activity
 * returns. Scrolling to the top, or leaving it, animates the title and content areas of the host
 * ContactList in or out, and pull-to-refresh starts two fetch tasks. onResume reloads the adapter
 * from helper singletons when the static ContactList.notifyBy says a notification arrived, so the
 * host activity must be a ContactList.
 */
package com.e2e.project.e2e.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.GetMessageApprovesTask;
import com.e2e.project.e2e.orbeon.GetWorkflowTask;
import com.e2e.project.e2e.orbeon.MessageApprovesHelper;
import com.e2e.project.e2e.orbeon.WorkflowHelper;
import com.e2e.project.e2e.orbeon.ui.local.MessageBoard;
import com.e2e.project.e2e.orbeon.ui.local.Workflow;
import com.e2e.project.e2e.orbeon.ui.widget.PullToRefreshExpandable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkflowFragment extends Fragment{
	/**
	 * Intent extra keys. KEY_WorkflowFragment carries the group position and CHILD_POSITION the
	 * child position. DELETE_POSITION is read back from the returned result.
	 */
	public static final String KEY_WorkflowFragment = "WorkflowFragment";
	public static final String WORKFLOW_DATA="workflow_data";
	public static final String DELETE_POSITION="delete_position";
	public static final String CHILD_POSITION="child_position";
	static final Logger logger = LoggerFactory.getLogger(WorkflowFragment.class);
	/**
	 * Uses the plain constructor and sets no argument bundle.
	 */
	public static WorkflowFragment newInstance() {
		return new WorkflowFragment();
	}
	
	/**
	 * Saved in onAttach, which runs before onCreate, so the adapter can be built there with a
	 * context.
	 */
	private Activity activity;
	public PullToRefreshExpandable expandablelistview;
	public WorkflowAdapter workflowAdapter;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in onCreate rather than onCreateView, so a new view reuses the same adapter and
		// its data.
		workflowAdapter = new WorkflowAdapter(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.orbeonformfragment, container,
				false);
		expandablelistview = (PullToRefreshExpandable)rootView.findViewById(R.id.expandablelistview);
		// A null indicator hides the default expand and collapse arrow on group rows.
		expandablelistview.setGroupIndicator(null);
		expandablelistview.setAdapter(workflowAdapter);  
		expandablelistview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){

			@Override
			public void onGroupExpand(int groupPosition) {
			}
			
		});
		expandablelistview.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener(){

			@Override
			public void onGroupCollapse(int groupPosition) {
			}});
		   // 设置子条目点击监听器  
		expandablelistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {  
		      @Override  
		       public boolean onChildClick(ExpandableListView parent, View view,  
		       int groupPosition, int childPosition, long id) {
		           // Group 3 holds message approvals, and childPosition indexes
		           // messageapprovesBean.messageapproves directly. Request code 2 tells
		           // onActivityResult to remove from that list.
		           if(groupPosition==3){
		        	   Intent intent =new Intent(getActivity(),MessageBoard.class);
		        	   // Only the first entry of messageFieldlist is sent as message_field, so
		        	   // each approval needs at least one field.
		        	   intent.putExtra("message_field", workflowAdapter.messageapprovesBean.messageapproves.get(childPosition).messageFieldlist.get(0));
		        	   intent.putExtra("Messageapproves", workflowAdapter.messageapprovesBean.messageapproves.get(childPosition));
		     		   intent.putExtra(CHILD_POSITION, childPosition); 
					   startActivityForResult(intent, 2);
		           }
		           else{
		        	// Every other group sends the adapter's child object under request code 1,
		        	// which maps to workflowApps.approves in onActivityResult.
		        	Intent intent =new Intent(getActivity(),Workflow.class);
	     		    intent.putExtra(KEY_WorkflowFragment, groupPosition);
	     		    intent.putExtra(CHILD_POSITION, childPosition); 
	     		    intent.putExtra(WORKFLOW_DATA, workflowAdapter.getChild(groupPosition, childPosition));
				    startActivityForResult(intent, 1);
		            }
		           // Returning false marks the click as not consumed.
		           return false;  
		       }  
		   });
		// Expands the four groups at start; any exception is printed and view creation goes on.
		try{
		expandablelistview.expandGroup(0);
		expandablelistview.expandGroup(1);
		expandablelistview.expandGroup(2);
		expandablelistview.expandGroup(3);
		} catch(Exception e){
			e.printStackTrace();
		}
		 
		// show the title bar when the list is at the top, hide it otherwise
		expandablelistview.setOnScrollListener(new AbsListView.OnScrollListener() 
	        {   
	            @Override    
	            public void onScrollStateChanged(AbsListView view, int scrollState) 
	            {  
	                // Only the idle state is handled, so the title bar changes once a fling or
	                // drag has settled.
	                switch (scrollState) 
	                {     
	                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:  
	                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) 
	                        { 
	                        }  
	                         // At the top of the list the title slides in with mShowAction and the
	                         // content with mShowAction1. Anywhere else both play their hide
	                         // animations.
	                         if (view.getFirstVisiblePosition() == 0) {
	                        	 // Every call casts getActivity() to ContactList, so this fragment
	                        	 // can only be hosted by that activity.
	                        	 if (((ContactList) getActivity()).ly_title.getVisibility() != View.VISIBLE)
	                        	 {
	 	 	                        ((ContactList) getActivity()).ly_title.startAnimation((((ContactList) getActivity()).mShowAction));
	 	 	                        ((ContactList) getActivity()).ly_content.startAnimation((((ContactList) getActivity()).mShowAction1));
	 	 	                        ((ContactList) getActivity()).mShowAction.setAnimationListener(new Animation.AnimationListener() { 
	 	 	                            @Override 
	 	 	                            public void onAnimationStart(Animation animation) {} 

	 	 	                            @Override  
	 	 	                            public void onAnimationRepeat(Animation animation) {} 

	 	 	                            @Override 
	 	 	                            public void onAnimationEnd(Animation animation) { 
	 	 	                                ((ContactList) getActivity()).ly_title.setVisibility(View.VISIBLE);
	 	 	                            } 
	 	 	                        }); 
	 	 	                    
	 	                     }
	                        	
	                        }else{
	                        	 // When hiding, the title is set GONE right away and then the hide
	                        	 // animations start.
	                        	 if (((ContactList) getActivity()).ly_title.getVisibility() != View.GONE)
	                             {
	                        		 ((ContactList) getActivity()).ly_title.setVisibility(View.GONE);
	 	 	                         ((ContactList) getActivity()).ly_title.startAnimation((((ContactList) getActivity()).mHiddenAction));
	 	 	                         ((ContactList) getActivity()).ly_content.startAnimation((((ContactList) getActivity()).mHiddenAction1));
	                             }
	                        }
	                        break;
	                }
	            }
	            @Override    
	            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	            {  
	            }
	        });
		expandablelistview.setonRefreshListener(new PullToRefreshExpandable.OnRefreshListener() {
			@Override
			public void onVisibleOrGone() {
				 // The same show and hide logic as the scroll listener, driven by the list widget
				 // and keyed on the first visible position.
				 int distanceTop =expandablelistview.getFirstVisiblePosition();
             	
               	 if (distanceTop==0) {
               		if (((ContactList) getActivity()).ly_title.getVisibility() != View.VISIBLE)
	                    	 {
		 	                        ((ContactList) getActivity()).ly_title.startAnimation((((ContactList) getActivity()).mShowAction));
		 	                        ((ContactList) getActivity()).ly_content.startAnimation((((ContactList) getActivity()).mShowAction1));
		 	                        ((ContactList) getActivity()).mShowAction.setAnimationListener(new Animation.AnimationListener() { 
		 	                            @Override 
		 	                            public void onAnimationStart(Animation animation) {} 

		 	                            @Override  
		 	                            public void onAnimationRepeat(Animation animation) {} 

		 	                            @Override 
		 	                            public void onAnimationEnd(Animation animation) { 
		 	                                ((ContactList) getActivity()).ly_title.setVisibility(View.VISIBLE);
		 	                            } 
		 	                        }); 
               		}
               	 }else{
               		 if (((ContactList) getActivity()).ly_title.getVisibility() != View.GONE)
                        {
               			 ((ContactList) getActivity()).ly_title.setVisibility(View.GONE);
	                     ((ContactList) getActivity()).ly_title.startAnimation((((ContactList) getActivity()).mHiddenAction));
	                     ((ContactList) getActivity()).ly_content.startAnimation((((ContactList) getActivity()).mHiddenAction1));
                        }
               	 }
			}
			
			@Override
			public void onRefresh() {
						// Starts the workflow fetch and the message-approval fetch. Each gets the
						// list view and its matching listener from ContactList.
						GetWorkflowTask getWorkflowTask =new GetWorkflowTask(getActivity(), ((ContactList) getActivity()).workflowListener);
						getWorkflowTask.setListView(expandablelistview);
						getWorkflowTask.execute();
						GetMessageApprovesTask getMessageApprovesTask=new GetMessageApprovesTask(getActivity(),((ContactList) getActivity()).messageApprovesListener);
						getMessageApprovesTask.setListView(expandablelistview);
						getMessageApprovesTask.execute();
			}

			@Override
			public void onMore() {
				
			}
			
		});
		return rootView;
	}
	/**
	 * resultCode is not checked; any non-null data with DELETE_POSITION removes that index. A null
	 * data throws inside the try and is only printed, leaving the lists unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		try{
            
	         if (requestCode == 1) {
	        	 int number=data.getIntExtra(DELETE_POSITION, -1);
	        	 
	        	 if( workflowAdapter.workflowApps!=null&&  workflowAdapter.workflowApps.approves!=null){
	        		 // The int argument removes by index, then notifyDataSetChanged redraws the
	        		 // list.
	        		 workflowAdapter.workflowApps.approves.remove(number);
	                 workflowAdapter.notifyDataSetChanged();
	        	 }
	         }else if (requestCode ==2) {
	        	 int number=data.getIntExtra(DELETE_POSITION, -1);
	        	 if(workflowAdapter.messageapprovesBean!=null&& workflowAdapter.messageapprovesBean.messageapproves!=null)
	        	 {
	        		 workflowAdapter.messageapprovesBean.messageapproves.remove(number);
		        	 workflowAdapter.notifyDataSetChanged();
	        	 }
	         }
		}catch(Exception e){
			e.printStackTrace();
			}
	}
	@Override
	public void onResume(){
		super.onResume();
	    
		logger.debug("onResume");
		
		BeemApplication.getInstance();
		ContactList contactList = (ContactList) getActivity();
		// notifyBy decides the refresh. A workflow or message-approval notification moves the
		// pager to page 1. It then loads that helper's cached data into the adapter and resets the
		// matching notification count to 0.
		switch (ContactList.notifyBy) {
        case BeemApplication.NOTIFY_BY_WORKFLOW:
	        contactList.mViewPager.setCurrentItem(1);
	        WorkflowHelper workflowhelp = WorkflowHelper.getInstance();
	        workflowAdapter.updateWorkflowData(workflowhelp.getWorkflowApps());
	        BeemApplication.WorkflowNotifyNum =0;
	        break;
		case BeemApplication.NOTIFY_BY_MESSAGEAPPROVE:
			contactList.mViewPager.setCurrentItem(1);
			MessageApprovesHelper messageApprovesHelp = MessageApprovesHelper.getInstance();
			workflowAdapter.updateMessageData(messageApprovesHelp.getMessageApps());
			BeemApplication.MessageApproveNotifyNum = 0;
			break;
        }
	}
	
	@Override 
	public void onPause(){
		
		logger.debug("onPause");
		
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// The adapter is released and nulled before super.onDestroy. The null check keeps a second
		// call from touching a released adapter.
		if (workflowAdapter != null) {
			workflowAdapter.release();
			workflowAdapter = null;
		}
		
		super.onDestroy();
	}
}
