/*
 * Tests SyncService's workflow handling against the stub server. The first test builds server-side
 * workflows through helper calls and staff clients, syncs, and checks the local WorkFlowAO store.
 * It then changes one workflow on the server and syncs again, waiting until that workflow is
 * fetched anew. The second test sends a picture through a SEND_WORKFLOW_IMAGES intent. It checks
 * that the upload has not finished after one host step, then waits for the stored address and
 * compares the bytes it serves.
 */
package com.minevex.qiwei.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.activity.ChatSupport;
import com.minevex.qiwei.activity.WorkflowSupport;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StaffClient;
import com.minevex.qiwei.stub.StubServer;
import com.minevex.qiwei.stub.WorkflowState;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SyncWorkFlowTest {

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
     * A receive stores the corp's modules and the workflows waiting for the user, and
     * clears away one finished a month ago; when that one changes, the next receive names it and
     * it is fetched again whole.
     */
    @Test
    public void receiveStoresClearsAndFetchesAgain() throws Exception {
        // A leave request from 10002 that waits on 10001; its id is the workflow later expected to
        // be cleared.
        long old = WorkflowSupport.submitLeave(server, "10002", "10001");
        // 10001 acts on the stored workflow's first event. This is the step that makes it the
        // finished workflow the test describes.
        new StaffClient(server, "10001").call("workflow/operate", "{\"type\":43,\"corpId\":\"7001\",\"workflow\":{\"workflowId\":"
                + old + ",\"eventId\":" + WorkflowSupport.stored(server, old).events.get(0).id + ",\"content\":\"同意\"}}");
        // The timestamp is pushed back 30 days while the state object is locked: 30L × 24 × 3600 ×
        // 1000 = 2,592,000,000 ms. The L suffix keeps this sum in long arithmetic, since it
        // exceeds the int maximum of 2,147,483,647.
        synchronized (server.state()) {
            WorkflowState.of(server.state()).workflows.get(old).timestamp -= 30L * 24 * 3600 * 1000;
        }
        // A second workflow, on module 101 from 10003, waits on 10001 and carries label and value
        // pairs as its fields.
        long open = WorkflowSupport.submit(server, "10003", "10001", "7001", 101, "病假一天", "请假类型", "病假",
                "开始日期", "2024-05-07", "天数", "1", "事由", "感冒");
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);
        final WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
        assertEquals(2, workFlowAO.getWorkFlowModules("7001").size());
        // getIsDealForMe of 1 marks the open workflow as waiting on this user.
        assertEquals(1, workFlowAO.getWorkFlowById(open).getIsDealForMe());
        // After the first sync the aged, finished workflow is absent from the local store.
        assertNull(workFlowAO.getWorkFlowById(old));

        // Adding 10003 as an observer changes the old workflow on the server, so the next receive
        // has something to name.
        new StaffClient(server, "10002").call("workflow/observe", "{\"type\":1,\"wfId\":\"" + old + "\",\"uids\":[\"10003\"]}");
        ChatSupport.sync(host);
        final long changed = old;
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return workFlowAO.getWorkFlowById(changed) != null;
            }
        }, 20000));
        // The stub server's log must hold this exact line for a workflow/get made as user 10001.
        assertTrue(server.log().contains("POST workflow/get (user 10001) -> 0"));
        // The fetched copy carries the observer added above.
        assertTrue(workFlowAO.getWorkFlowById(old).getObservers().contains("10003"));
    }

    /**
     * A picture picked for a workflow is uploaded in the background (the command returns at once,
     * leaving the main thread free), its address kept for the submit.
     */
    @Test
    public void pickedPictureIsUploaded() throws Exception {
        ChatSupport.logIn(server, "10001");
        File picture = File.createTempFile("picked", ".jpg");
        picture.deleteOnExit();
        // A real 40 by 30 JPEG is written so the upload carries valid image bytes.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        final String path = picture.getPath();
        ArrayList<String> pictures = new ArrayList<String>();
        pictures.add(path);
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(SyncService.SEND_WORKFLOW_IMAGES).setClass(app, SyncService.class)
                .putStringArrayListExtra(SyncService.WORKFLOW_IMAGES_KEY, pictures).putExtra("IMAGE_ORIGIN_EXTRA", 1));
        // After one host step, the map must not hold the path yet. The command has returned while
        // the upload is still running.
        host.step();
        assertFalse(SyncService.getWorkflowImageUrls().containsKey(path));
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return SyncService.getWorkflowImageUrls().containsKey(path);
            }
        }, 20000));
        // The address kept for the path is opened, and its bytes must equal the picture file's
        // bytes exactly.
        try (InputStream in = new URL(SyncService.getWorkflowImageUrls().get(path).getUrl()).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }
    }
}
