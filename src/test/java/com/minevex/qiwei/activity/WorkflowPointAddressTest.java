package com.minevex.qiwei.activity;

import static org.junit.Assert.assertTrue;

import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkflowPointAddressTest {

    private static StubServer server;
    private AppHost host;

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

    /**
     * A workflow's point (a location item: the place picked when it was written) shows
     * in its detail as the place's name and address. (WorkFlowDetailFragment's reverse geocoding,
     * getAddressbyGeoPoint, has no caller: the address comes with the point.)
     */
    @Test
    public void workflowPointShowsItsAddress() throws Exception {
        long trip = WorkflowSupport.submit(server, "10002", "10001", "7001", 102, "郑州出差", "目的地",
                "[{\"id\":11,\"key\":\"省\",\"value\":\"河南\"},{\"id\":111,\"key\":\"市\",\"value\":\"郑州\"}]",
                "同行人", "", "同行人电话", "", "出发位置", "{\"name\":\"郑州东站\",\"address\":\"郑东新区心怡路\",\"latitude\":\"34.7586\",\"longitude\":\"113.7786\"}",
                "住宿天数", "2", "每晚房费", "300", "住宿费用", "600");
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);

        WorkflowSupport.openDetail(host, trip);
        assertTrue(host.waitUntil(() -> WorkflowSupport.withText(host, "郑州东站\n郑东新区心怡路") != null, 30000));
    }
}
