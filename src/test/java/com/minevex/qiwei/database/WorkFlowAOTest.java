/*
 * Tests the workflow store as the sync classes fill it. setUp clears the database, records uid me
 * in the registry, and pushes workflow 5 through SyncWorkFlow, so each test starts with that
 * workflow stored. One test reads the workflow back. The other feeds one event addressed to me
 * through SyncWorkflowEventBatch and checks its targets, snapshot and the deal-for-me flag. It
 * then marks the target ended and deletes the event, checking that both the event and its targets
 * are gone.
 */
package com.minevex.qiwei.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.message.ReceivedWorkFlow;
import com.minevex.qiwei.database.message.ReceivedWorkFlowEvent;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.database.workflow.WorkFlowEvent;
import com.minevex.qiwei.service.SyncWorkFlow;
import com.minevex.qiwei.service.SyncWorkflowEventBatch;
import com.google.gson.Gson;

import java.util.LinkedList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkFlowAOTest {

    private WorkFlowAO workFlowAO;
    private final Gson gson = ProviderFactory.getGson();

    @Before
    public void setUp() throws Exception {
        ProviderFactory.init(RuntimeEnvironment.getApplication());
        ProviderFactory.getConn().clearDatabase();
        // Sets the current uid to me before any sync runs. The event test addresses its single
        // target to this same uid and then expects the workflow flagged as dealt for me.
        ProviderFactory.getRegProvider().setString("uid", "me");
        workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
        ReceivedWorkFlow received = gson.fromJson("{\"id\":5,\"moduleId\":3,\"corpId\":\"c1\",\"uid\":\"8\","
                + "\"title\":\"leave\",\"content\":[{\"id\":\"1\",\"key\":\"days\",\"value\":\"2\"}],\"state\":0,"
                + "\"createTime\":100,\"timestamp\":100,\"opCode\":0}", ReceivedWorkFlow.class);
        // dealWorkFlow is expected to return true. Asserting it here stops setup at once if the
        // workflow was not taken in, instead of each test failing later.
        assertTrue(new SyncWorkFlow(received).dealWorkFlow(workFlowAO, 0));
    }

    /** A workflow from the message sync ("workflow2") reads back with its type, state and form. */
    @Test
    public void syncedWorkflowReadsBack() {
        WorkFlow workFlow = workFlowAO.getWorkFlowById(5);
        assertEquals("leave", workFlow.getTitle());
        // moduleId 3 in the JSON reads back through getType as 3L. The content keeps the raw form
        // text, which is why the check searches it for the quoted days key.
        assertEquals(3L, workFlow.getType());
        assertEquals(0, workFlow.getState());
        assertTrue(workFlow.getContent().contains("\"days\""));
    }

    /** An event sent to me is stored with its targets and snapshot and makes the workflow mine to deal with. */
    @Test
    public void syncedEventReadsBackWithTargetsUntilDeleted() {
        // wfId 5 ties the event to the workflow stored in setUp. Its target uid me and its
        // snapshot value 3 (against 2 in the workflow's own form) are what the checks below look
        // for.
        ReceivedWorkFlowEvent event = gson.fromJson("{\"wfId\":5,\"id\":50,\"parentId\":0,\"type\":1,\"uid\":\"8\","
                + "\"content\":\"please\",\"createtime\":200,\"latestModifyTime\":200,"
                + "\"targetInfo\":[{\"uid\":\"me\",\"isEnd\":0,\"state\":0,\"timestamp\":200}],"
                + "\"snapshot\":{\"content\":[{\"id\":\"1\",\"key\":\"days\",\"value\":\"3\"}]}}",
                ReceivedWorkFlowEvent.class);
        LinkedList<ReceivedWorkFlowEvent> events = new LinkedList<ReceivedWorkFlowEvent>();
        events.add(event);
        // The batch takes the workflow, message and contact stores together. The last two are
        // opened here on the same connection.
        new SyncWorkflowEventBatch(events, 0).dealWorkflowEvents(workFlowAO,
                new MessageAO(ProviderFactory.getConn()), new ContactAO(ProviderFactory.getConn()));

        List<WorkFlowEvent> stored = workFlowAO.getWorkFlowEventByWorkFlowId(5);
        assertEquals(1, stored.size());
        assertEquals("please", stored.get(0).getContent());
        assertEquals("me", stored.get(0).getTargetInfo().get(0).getUid());
        assertEquals("3", stored.get(0).getSnapshot().getContent().get(0).getValue());
        // After the event addressed to me is processed, getIsDealForMe on workflow 5 reads 1.
        assertEquals(1, workFlowAO.getWorkFlowById(5).getIsDealForMe());

        // Sets isEnd to 1 for event 50 of workflow 5. The next line reads it back through that
        // event's target info.
        workFlowAO.updateWorkFlowEventIsEnd(5, 50, 1);
        assertEquals(1, workFlowAO.getAllEventTargetInfoById(5, 50).get(0).getIsEnd());

        // Deleting the event must remove both the event row and its target rows, as the two
        // queries below check separately.
        workFlowAO.deleteWorkflowEventForId(5, 50);
        assertTrue(workFlowAO.getWorkFlowEventByWorkFlowId(5).isEmpty());
        assertTrue(workFlowAO.getAllEventTargetInfoById(5, 50).isEmpty());
    }
}
