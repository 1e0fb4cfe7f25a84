/*
 * Checks how a workflow's file attachment is shown and opened in ShowOriginalImageViewActivity.
 * One test submits a workflow with an uploaded attachment, syncs as the receiver, taps the
 * attachment in the detail and waits for the download to match the uploaded bytes. The other
 * starts the viewer directly with a local copy and checks that the open button's intent points at
 * that copy. Each test uses a reset shared stub server and a new host.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;
import com.minevex.qiwei.utils.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WorkFlowOpenAttachmentFragmentTest {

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

    /** A workflow's file attachment, tapped, is shown by name and downloaded. */
    @Test
    public void tappedAttachmentIsDownloaded() throws Exception {
        // Kept to compare against the downloaded file, first by length, then byte for byte.
        final byte[] plan = "采购计划".getBytes(StandardCharsets.UTF_8);
        JsonObject attachment = new JsonObject();
        // The address returned by the upload is what the attachment stores; the saved file is
        // later looked up by the upload name plan.pdf, not by the display name.
        attachment.addProperty("url", WorkflowSupport.upload(server, "plan.pdf", plan));
        attachment.addProperty("type", 3);
        attachment.addProperty("fileName", "采购计划.pdf");
        JsonArray attachments = new JsonArray();
        attachments.add(attachment);
        long id = WorkflowSupport.submit(server, "10004", "10001", "7002", 201, "买显示器", attachments, "物品", "显示器", "金额", "1200");
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);
        WorkflowSupport.openDetail(host, id);

        View item = host.view("workflow_attachmentContent");
        // Descends through first children until a clickable view is found; this relies on each
        // non-clickable level being a ViewGroup.
        while (!item.isClickable()) {
            item = ((ViewGroup) item).getChildAt(0);
        }
        item.performClick();
        host.settle(300, 10000);
        assertTrue(host.top() instanceof ShowOriginalImageViewActivity);
        assertEquals("采购计划.pdf", ((TextView) host.view("file_name")).getText().toString());
        final File saved = new File(Tools.getWorkflowAttachmentFilePath("plan.pdf"));
        // The download finishes in the background, so the test polls for up to 10 seconds until
        // the file has the payload's length, then compares the contents.
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return saved.length() == plan.length;
            }
        }, 10000));
        assertArrayEquals(plan, Files.readAllBytes(saved.toPath()));
    }

    /** A file attachment whose local copy is passed along opens that copy, with no download. */
    @Test
    public void validLocalCopyIsTheOneOpened() throws Exception {
        String url = WorkflowSupport.upload(server, "plan.pdf", "采购计划".getBytes(StandardCharsets.UTF_8));
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plan.pdf");
        Files.write(local.toPath(), "采购计划".getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowOriginalImageViewActivity.class);
        // The two extras are parallel arrays: index 0 holds the remote address and the local path
        // of the same file.
        intent.putExtra(ShowOriginalImageViewActivity.IMAGE_ARRAY_EXTRA, new String[] {url});
        intent.putExtra(ShowOriginalImageViewActivity.IMAGE_ARRAY_EXTRA_SRC, new String[] {local.getPath()});
        host.launch(intent);
        host.settle(300, 10000);

        host.click("file_open_btn");
        // The open button's intent is the last one held.
        Intent view = host.held().get(host.held().size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The intent's data path equals the local file's path, so the local copy is the one
        // opened.
        assertEquals(local.getPath(), view.getData().getPath());
    }
}
