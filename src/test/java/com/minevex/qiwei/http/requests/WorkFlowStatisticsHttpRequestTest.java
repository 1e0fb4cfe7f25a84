/*
 * Seeds three workflows through WorkflowSupport, two with submitLeave and one with submit for corp
 * 7001, then logs in as 10001 and calls both statistics wrappers. answers serves as the wrappers'
 * listener, and its await(host, type) returns the response for the given httpType, 32 for the
 * counts and 33 for the list.
 */
package com.minevex.qiwei.http.requests;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.minevex.qiwei.activity.ChatSupport;
import com.minevex.qiwei.activity.WorkflowSupport;
import com.minevex.qiwei.http.models.WorkFlowStatisticsDetailRequest;
import com.minevex.qiwei.http.models.WorkFlowStatisticsDetailResponse;
import com.minevex.qiwei.http.models.WorkFlowStatisticsRequest;
import com.minevex.qiwei.http.models.WorkFlowStatisticsResponse;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two statistics wrappers no screen calls, called as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class WorkFlowStatisticsHttpRequestTest {

    private static StubServer server;
    private AppHost host;
    private final Answers answers = new Answers();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        host = new AppHost(server);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The workflows the user may see, counted by their creator, and listed. */
    @Test
    public void statisticsCountAndListWhatTheUserSees() throws Exception {
        WorkflowSupport.submitLeave(server, "10002", "10001");
        WorkflowSupport.submitLeave(server, "10002", "10003");
        WorkflowSupport.submit(server, "10003", "10001", "7001", 101, "病假一天", "请假类型", "病假", "开始日期", "2024-05-07",
                "天数", "1", "事由", "感冒");
        ChatSupport.logIn(server, "10001");
        Context context = RuntimeEnvironment.getApplication();

        new WorkFlowStatisticsHttpRequest(answers, context).statisticsWorkFlow(new WorkFlowStatisticsRequest());
        WorkFlowStatisticsResponse counts = (WorkFlowStatisticsResponse) answers.await(host, 32).getResponseData();
        // Three workflows are seeded, but the counts cover only two creators, with 10002 listed
        // first at a count of 1. This reflects what 10001 may see, not every workflow in the
        // state.
        assertEquals(2, counts.getData().size());
        assertEquals(10002, counts.getData().get(0).getUid());
        assertEquals(1, counts.getData().get(0).getCount());

        new WorkFlowStatisticsDetailHttpRequest(answers, context).statisticsWorkFlowDetail(new WorkFlowStatisticsDetailRequest());
        WorkFlowStatisticsDetailResponse list = (WorkFlowStatisticsDetailResponse) answers.await(host, 33).getResponseData();
        assertEquals(2, list.getData().size());
        // The list keeps the submitted title at index 1, which is the workflow created by the
        // submit call.
        assertEquals("病假一天", list.getData().get(1).getTitle());
        // Content index 3 is the fourth key/value pair passed to submit, 事由, whose value is 感冒.
        assertEquals("感冒", list.getData().get(1).getContent().get(3).getValue());
    }
}
