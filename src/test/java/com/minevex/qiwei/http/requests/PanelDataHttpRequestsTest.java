/*
 * Exercises three panel-data request wrappers against the stub server, seeded in setUp with one
 * panel entry that staff 10004 saves for corp 7002, panel 1, module 311 and today's time range,
 * after which the app logs in as 10001. The listener keeps only the latest success in a one-slot
 * array, and answered() waits for that slot and clears it, so the requests are awaited one at a
 * time. today() fills the token, corp, panel and today's bounds on any GetCorpPanelDataRequest
 * subtype, including GetPanelDataRequest, which the generic bound shows to be one.
 */
package com.minevex.qiwei.http.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.activity.ChatSupport;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.GetCorpPanelDataRequest;
import com.minevex.qiwei.http.models.GetCorpPanelDataResponse;
import com.minevex.qiwei.http.models.GetPanelDataRequest;
import com.minevex.qiwei.http.models.GetPanelDataResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StaffClient;
import com.minevex.qiwei.stub.StubServer;
import com.minevex.qiwei.utils.MyDateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PanelDataHttpRequestsTest {

    private static StubServer server;
    private AppHost host;
    /**
     * A single slot: a second success that arrives before answered() reads the slot overwrites the
     * first.
     */
    private final HttpResponse[] answer = new HttpResponse[1];
    private final HttpResponseHandlerListener listener = new HttpResponseHandlerListener() {
        public void onFinished(int httpType) {
        }

        public void onSuccess(int httpType, HttpResponse httpResponse) {
            // Failures are ignored, so a failed request shows up only as answered()'s assertion
            // timing out.
            answer[0] = httpResponse;
        }

        public void onFailure(int httpType, int httpStatusCode, String responseString) {
        }

        public void onStart(int httpType) {
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        host = new AppHost(server);
        // The entry is saved as 10004 with today's start and end timestamps, so it falls inside
        // the range today() later asks for. Its form's second item, at index 1, carries 接口联调,
        // which the corp assertion reads back.
        new StaffClient(server, "10004").call("panel/save", "{\"corpId\":\"7002\",\"panelId\":1,\"moduleId\":311,"
                + "\"panelDataStartTimestamp\":" + MyDateUtils.getTodayStartTimestamp() + ",\"panelDataEndTimestamp\":"
                + MyDateUtils.getTodayEndTimestamp() + ",\"content\":{\"form\":[{\"key\":\"日期\",\"value\":\"今天\",\"type\":10},"
                + "{\"key\":\"今日工作\",\"value\":\"接口联调\",\"type\":1}],\"attachments\":[]}}");
        // Login comes after the seeding, so the token that today() reads from the reg provider is
        // 10001's.
        ChatSupport.logIn(server, "10001");
    }

    @After
    public void tearDown() {
        host.close();
    }

    private HttpResponse answered() throws Exception {
        // Fails the test if no success arrives within the 30000 limit, rather than returning null.
        assertTrue(host.waitUntil(() -> answer[0] != null, 30000));
        HttpResponse response = answer[0];
        // Clearing the slot makes the next call wait for the next request's answer and not return
        // this one again.
        answer[0] = null;
        return response;
    }

    private <T extends GetCorpPanelDataRequest> T today(T request) {
        // The token is read at call time, so today() must only be used after setUp's login.
        request.setToken(ProviderFactory.getRegProvider().getString("token"));
        request.setCorpId("7002");
        request.setPanelId(1);
        request.setStartTimestamp(MyDateUtils.getTodayStartTimestamp());
        request.setEndTimestamp(MyDateUtils.getTodayEndTimestamp());
        return request;
    }

    /**
     * Called as a caller would (there is no caller in the tree): a corp's panel data, today's and
     * one staff's are answered with the log a group mate sent today, and handled into their models.
     */
    @Test
    public void corpTodayAndStaffPanelDataAreAnsweredAndHandled() throws Exception {
        new GetCorpPanelDataHttpRequest(listener, RuntimeEnvironment.getApplication()).startGetCorpPanelData(today(new GetCorpPanelDataRequest()));
        @SuppressWarnings("unchecked")
        List<GetCorpPanelDataResponse.GetCorpPanelDataRequestData> corp =
                (List<GetCorpPanelDataResponse.GetCorpPanelDataRequestData>) answered().getResponseData();
        // Exactly one staff entry, 10004, because only that staff saved data today.
        assertEquals(1, corp.size());
        assertEquals("10004", corp.get(0).getStaffId());
        assertEquals("接口联调", corp.get(0).getPanelDatas().get(0).getWorkLogInfo().getForm().get(1).value);

        // Today's variant takes the same request type and answers with the same list type as the
        // corp call; module 311 comes from the seeded entry.
        new GetTodayPanelDataHttpRequest(listener, RuntimeEnvironment.getApplication()).startGetTodayWorkLog(today(new GetCorpPanelDataRequest()));
        @SuppressWarnings("unchecked")
        List<GetCorpPanelDataResponse.GetCorpPanelDataRequestData> todays =
                (List<GetCorpPanelDataResponse.GetCorpPanelDataRequestData>) answered().getResponseData();
        assertEquals(311, todays.get(0).getPanelDatas().get(0).getModuleId());

        GetPanelDataRequest mine = today(new GetPanelDataRequest());
        // Narrowing to staff 10004 yields that staff's single entry, tagged with corp 7002.
        mine.setStaffId("10004");
        new GetPanelDataHttpRequest(listener, RuntimeEnvironment.getApplication()).startGetPanelData(mine);
        @SuppressWarnings("unchecked")
        List<GetPanelDataResponse.PanelDataInfo> staff = (List<GetPanelDataResponse.PanelDataInfo>) answered().getResponseData();
        assertEquals(1, staff.size());
        assertEquals("7002", staff.get(0).getCorpId());
    }
}
