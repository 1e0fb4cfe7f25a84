/*
 * Tests FilesUploader.uploadFile against a local JDK HttpServer. The server records the request
 * body and replies with a JSON answer that the test sets. setUp points the static QiWei.BaseUrl at
 * that server and tearDown restores it, so later tests see the usual address. Uploads run on one
 * background thread, and each result is read from the returned map under the same info object that
 * was passed in.
 */
package com.minevex.qiwei.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minevex.qiwei.QiWei;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilesUploaderTest {

    private HttpServer server;
    /**
     * Set by each test before it uploads; the handler reads it when the request arrives.
     */
    private String answer;
    /**
     * Decoded as ISO-8859-1, which maps each byte to one char. That lets contains() find ASCII
     * text anywhere in the multipart body without decoding errors.
     */
    private String received;
    private String baseUrl;
    /**
     * One thread, so uploads run one at a time; tearDown shuts it down.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws IOException {
        // Port 0 picks any free port. A backlog of 0 leaves the queue size to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/" + QiWei.FileUploadUrl, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                received = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                // The exact length is sent, so the client reads a body of fixed size.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // BaseUrl is static and shared, so it is saved here and put back in tearDown.
        baseUrl = QiWei.BaseUrl;
        QiWei.BaseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    @After
    public void tearDown() {
        QiWei.BaseUrl = baseUrl;
        server.stop(0);
        background.shutdownNow();
    }

    /** As the callers run it: on a background thread, reading the result list by position. */
    private HashMap<FilesUploader.UploadFileInfo, LinkedList<String>> upload(final FilesUploader.UploadFileInfo info)
            throws Exception {
        // get waits at most 20 seconds. A hung upload then fails with a TimeoutException instead
        // of blocking the test run.
        return background.submit(new Callable<HashMap<FilesUploader.UploadFileInfo, LinkedList<String>>>() {
            @Override
            public HashMap<FilesUploader.UploadFileInfo, LinkedList<String>> call() {
                return new FilesUploader().uploadFile(info);
            }
        }).get(20, TimeUnit.SECONDS);
    }

    private FilesUploader.UploadFileInfo info(String content, int isSrc) throws IOException {
        // Every call writes the same file on disk, overwriting the last one. The name sent in the
        // request comes from fileName, as the filename assertion shows.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.qivI");
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes(StandardCharsets.UTF_8));
        out.close();
        FilesUploader.UploadFileInfo info = new FilesUploader.UploadFileInfo();
        info.fileName = "photo 1.jpg";
        info.filePath = file.getPath();
        // isSrc changes which checksum slots are filled. With 0 the third entry is empty; with 1
        // the third and fourth both hold the file's md5.
        info.isSrc = isSrc;
        info.latitude = "";
        info.longitude = "";
        return info;
    }

    /** url, address, original's checksum, uploaded file's checksum, thumbnail's checksum. */
    @Test
    public void resultsComeInTheOrderTheCallersRead() throws Exception {
        answer = "{\"code\":0}";
        FilesUploader.UploadFileInfo prepared = info("prepared picture", 0);

        LinkedList<String> upData = upload(prepared).get(prepared);

        assertTrue(received.contains("filename=\"photo 1.jpg\""));
        assertTrue(received.contains("prepared picture"));
        String md5 = Tools.getFileMD5(new File(prepared.filePath));
        // The address ends with fileName, with its space percent-encoded: "photo 1.jpg" becomes
        // photo%201.jpg. The list runs url, "", "", md5, "" for a prepared picture.
        assertEquals(Arrays.asList(QiWei.BaseUrl + "file/upload/photo%201.jpg", "", "", md5, ""), upData);

        FilesUploader.UploadFileInfo original = info("original picture", 1);
        md5 = Tools.getFileMD5(new File(original.filePath));
        assertEquals(Arrays.asList(QiWei.BaseUrl + "file/upload/photo%201.jpg", "", md5, md5, ""),
                upload(original).get(original));
    }

    /** Code 1 (illegal data) is a failed upload: no result, so the callers count the file as not sent. */
    @Test
    public void aRefusedUploadGivesNoResult() throws Exception {
        answer = "{\"code\":1}";
        FilesUploader.UploadFileInfo prepared = info("prepared picture", 0);

        // With code 1 the map has no entry at all, not even an empty list.
        assertTrue(upload(prepared).isEmpty());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at end of stream, which ends the loop. It returns 0 only for a
        // zero-length buffer, which the fixed 4096-byte buffer rules out.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
