/*
 * Checks two things about the Parcelable beans. First, each listed bean class, built with its
 * no-argument constructor and put into a Bundle, must not report file descriptors. Second, a
 * JobsBean with one job in each of its six lists is written to a Parcel and read back through its
 * CREATOR. Each list must come back holding exactly the one job written to it, so a list written
 * twice, or read into the wrong field, fails on size or id.
 */
package com.e2e.project.e2e.orbeon.module;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The beans that screens hand each other in intents and bundles. */
@RunWith(RobolectricTestRunner.class)
public class ParcelableBeansTest {

    /** The platform refuses an intent whose extras claim file descriptors: no bean claims any. */
    @Test
    public void noBeanClaimsFileDescriptors() throws Exception {
        // Each class is built by reflection and cast to Parcelable. A class without a no-argument
        // constructor, or one that is not Parcelable, makes the loop throw before it reaches the
        // assertion.
        for (Class<?> type : new Class<?>[]{JobExecute.class, JobExecuteComments.class, JobFormField.class, JobsBean.class,
                JobsBeanService.class, JobsBeanService2.class, JobsBeanService3.class, JobsEnity.class, MessageBeanService.class,
                MessageBoardsBeanService.class, MessageBody.class, MessageDeleteBean.class, MessageField.class, Messageapproves.class,
                MessageapprovesBean.class, MessageapprovesBeanService.class, OrbeonAppBean.class, OrbeonAppBeanFromService.class,
                OrbeonFormBean.class, OrbeonFormDataBean.class, OrbeonFormUIBean.class, OrbeonFormUIControlBean.class,
                OrbeonFormUISectionBean.class, WorkflowAppBean.class, WorkflowAppBeanCcsService.class, WorkflowAppBeanService.class,
                WorkflowAppForm.class, WorkflowSurveyForm.class, WorkflowSurveyFormApp.class, WorkflowSurveyFormField.class}) {
            Bundle extras = new Bundle();
            extras.putParcelable("bean", (Parcelable) type.getDeclaredConstructor().newInstance());
            // The simple class name is the assertion message, so a failure names the bean that
            // claimed descriptors.
            assertFalse(type.getSimpleName(), extras.hasFileDescriptors());
        }
    }

    @Test
    public void aJobsBeanComesBackFromAParcelWithEachListOnce() {
        JobsBean jobs = new JobsBean();
        // The lists are taken in a fixed order, so index i ties job "job"+i to one list. For
        // example, mytasklist, at index 1, gets job1 and must return job1.
        List<List<JobsEnity>> lists = Arrays.asList(jobs.createnewticket, jobs.mytasklist, jobs.pendingassignment,
                jobs.myrequest, jobs.mycompletedtasks, jobs.mycompletedrequests);
        for (int i = 0; i < lists.size(); i++) {
            JobsEnity job = new JobsEnity();
            job.id = "job" + i;
            lists.get(i).add(job);
        }
        Parcel parcel = Parcel.obtain();
        jobs.writeToParcel(parcel, 0);
        // Writing leaves the data position at the end of what was written, so it is rewound to 0
        // before the CREATOR reads.
        parcel.setDataPosition(0);
        JobsBean back = JobsBean.CREATOR.createFromParcel(parcel);
        // The returned lists are gathered in the same order as the written ones, so position i of
        // each side is compared.
        List<List<JobsEnity>> backLists = Arrays.asList(back.createnewticket, back.mytasklist, back.pendingassignment,
                back.myrequest, back.mycompletedtasks, back.mycompletedrequests);
        for (int i = 0; i < backLists.size(); i++) {
            // A size of exactly 1 catches a list that comes back empty or with its job read twice.
            assertEquals(1, backLists.get(i).size());
            assertEquals("job" + i, backLists.get(i).get(0).id);
        }
        parcel.recycle();
    }
}
