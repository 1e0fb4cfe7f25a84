/*
 * Each test runs against a stub server that is started once for the class and reset before every
 * test, so nothing published in one test carries into the next. setUp creates column 90001 under
 * corp 7001 and publishes a type-21 notice (no picture, no page) and a type-22 publication (with a
 * picture). It then logs in staff 10001 and syncs, so the app's local database holds both posts
 * before any screen opens. Screens are launched through open(), and screens passed to host.hold
 * are checked through the intents that host.held() records. The assertions read list adapters,
 * popup views, these held intents and the read flags kept by AppAO.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.widget.Toolbar;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.AppAO;
import com.minevex.qiwei.database.ContentCacheAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.message.AppInfo;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.PublicationApi;
import com.minevex.qiwei.stub.StubServer;
import com.minevex.qiwei.utils.ParseMsgUtil;
import com.minevex.qiwei.utils.SaveWebCacheInterface;
import com.minevex.qiwei.widget.ProgressWebView;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What a corp's admin publishes reaches a staff's column list, the web page viewer,
 * the publication list and the post screen. The column (90001) holds a notice (no picture) and a
 * publication (a picture and a page).
 */
@RunWith(RobolectricTestRunner.class)
public class PublicationScreensTest {

    /**
     * Static so that every test shares one server; setUp resets its state rather than starting a
     * new one.
     */
    private static StubServer server;
    private AppHost host;
    /**
     * Guids returned by publish, compared with AppInfo.getGuid and used to build the page url
     * "web/publication/" + guid.
     */
    private String notice;
    private String paper;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        host = new AppHost(server);
        // The column has to exist before anything is published into it.
        PublicationApi.column(server.state(), "7001", 90001, "企业公告");
        // Type 21 with a null picture and page is the kind the column list opens as a popup
        // instead of a web page.
        notice = PublicationApi.publish(server.state(), "7001", 90001, 21, "国庆放假通知", "10月1日至7日放假。", null, null);
        // Published after the notice, so in the newest-first column list it comes out as row 0.
        paper = PublicationApi.publish(server.state(), "7001", 90001, 22, "第三季度简报", "本季度销售额增长。",
                server.root() + "web/img/q3.png", null);
        // Logging in and then syncing pulls the seeded posts into the local database; the
        // MessageAO and AppAO lookups in the tests depend on this having happened.
        ChatSupport.logIn(server, "10001");
        ChatSupport.sync(host);
    }

    @After
    public void tearDown() {
        host.close();
    }

    private Activity open(Class<?> screen, Bundle extras) throws Exception {
        // The given extras are copied onto the launch intent, so each helper decides which extras
        // the screen sees.
        Activity a = host.launch(new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras));
        // host.settle runs before returning, so callers assert on the screen after its startup
        // work rather than during it.
        host.settle(300, 10000);
        return a;
    }

    private Intent lastHeld() {
        // The most recent held intent; this throws IndexOutOfBoundsException if nothing has been
        // held yet.
        return host.held().get(host.held().size() - 1);
    }

    /** The publication opened as the column list opens it (ColumnListActivity.showColumnWeView). */
    private PublishItemDetailActivity openPaper() throws Exception {
        Bundle b = new Bundle();
        // The same url shape is asserted at the later checks, so a change here has to be made
        // there too.
        b.putString(PublishItemDetailActivity.urlKey, server.root() + "web/publication/" + paper);
        b.putString(PublishItemDetailActivity.PUBLISH_TITLE, "第三季度简报");
        b.putInt(PublishItemDetailActivity.PUBLISH_TYPE, 22);
        b.putString(PublishItemDetailActivity.PUBLISH_GUID, paper);
        b.putLong(PublishItemDetailActivity.COLUMN_ID, 90001);
        // Session type 6 is the type the column session is stored under; the first test reads the
        // column with getSessionBySidAndSessionType("90001", 6).
        b.putInt(PublishItemDetailActivity.SESSION_TYPE, 6);
        b.putString(PublishItemDetailActivity.CORP_ID, "7001");
        return (PublishItemDetailActivity) open(PublishItemDetailActivity.class, b);
    }

    private void tapMenu(Activity a, String title) throws Exception {
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        // The toolbar's first item opens the popup menu; the entries are looked up in that popup,
        // not in the Menu.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.AssociateListFrame);
        // Matches the visible title exactly and clicks only the first match; host.step lets the
        // click's work run before the assertions.
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView item = (TextView) items.getChildAt(i).findViewById(R.id.menuTextView);
            if (item.getText().toString().equals(title)) {
                item.performClick();
                host.step();
                return;
            }
        }
        // Reached only when no entry carries the title, so a renamed menu entry fails here with
        // its name.
        throw new AssertionError("no menu item " + title);
    }

    /**
     * The column session opens its list, newest first; the notice opens as a popup and
     * is marked read, the publication opens the web page viewer with its page; a post that a sync
     * brings in shows in the open list.
     */
    @Test
    public void columnListOpensEachPostAsItsTypeSays() throws Exception {
        // The column list's extras are taken from the stored session, so the list opens exactly
        // the column that the sync created.
        Session column = new MessageAO(ProviderFactory.getConn()).getSessionBySidAndSessionType("90001", 6);
        Bundle b = new Bundle();
        b.putString("column_corp_id", column.getCorpId());
        b.putLong("column_id", Long.valueOf(column.getSid()));
        b.putString("column_title", column.getTitle());
        b.putInt("session_type", column.getSessionType());
        host.hold(PublishItemDetailActivity.class.getName());
        Activity list = open(ColumnListActivity.class, b);
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        // Two rows, the notice and the publication; row 0 is the publication because it was
        // published second.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(paper, ((AppInfo) rows.getAdapter().getItem(0)).getGuid());

        // Row 1 is the notice: it opens the latest popup window, and opening it sets its read flag
        // to 1.
        PublicationSupport.tapRow(rows, 1);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("国庆放假通知", ((TextView) popup.findViewById(R.id.postTitleTextView)).getText().toString());
        assertEquals("10月1日至7日放假。", ((TextView) popup.findViewById(R.id.post_item_content)).getText().toString());
        assertEquals(1, new AppAO(ProviderFactory.getConn()).getAllAppInfoList(notice).getIsread());

        // host.step lets the tap start the detail screen, so its intent is the last one held.
        PublicationSupport.tapRow(rows, 0);
        host.step();
        Intent web = lastHeld();
        assertEquals(PublishItemDetailActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.root() + "web/publication/" + paper, web.getStringExtra(PublishItemDetailActivity.urlKey));
        assertEquals(paper, web.getStringExtra(PublishItemDetailActivity.PUBLISH_GUID));
        // The default of 0 makes a missing COLUMN_ID extra fail instead of passing.
        assertEquals(90001, web.getLongExtra(PublishItemDetailActivity.COLUMN_ID, 0));

        // Published while the list is open; after the sync, waitUntil polls until the adapter
        // grows to 3, and the new post takes row 0.
        String later = PublicationApi.publish(server.state(), "7001", 90001, 21, "周会改期", "周五例会改到三点。", null, null);
        ChatSupport.sync(host);
        assertTrue(host.waitUntil(() -> rows.getAdapter().getCount() == 3, 10000));
        assertEquals(later, ((AppInfo) rows.getAdapter().getItem(0)).getGuid());
    }

    /**
     * The page is loaded with the staff's token and served to them; its script's entry
     * reaches the web cache through the bridge; the menu refreshes, opens the browser, shares to
     * the circle and forwards the link to a colleague's chat; an image in the page opens the viewer.
     */
    @Test
    public void webPageLoadsWithTheTokenAndItsBridgesAndMenuWork() throws Exception {
        // hold returns the host, so the four holds chain together.
        host.hold(StaffSearchActivity.class.getName()).hold(ChatActivity.class.getName())
                .hold(CreateMutlimediaCircleActivity.class.getName()).hold(ShowOriginalImageViewActivity.class.getName());
        PublishItemDetailActivity detail = openPaper();
        ProgressWebView web = (ProgressWebView) detail.findViewById(R.id.webView1);
        String url = server.root() + "web/publication/" + paper;
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        // The web view must send the stored token in the x-user-token header it was given.
        assertEquals(ProviderFactory.getRegProvider().getString("token"), headers.get("x-user-token"));
        // Fetching with the same headers makes the server record the reader; page[0] is the status
        // and page[1] is the body.
        Object[] page = PublicationSupport.fetch(url, headers);
        assertEquals(200, page[0]);
        assertEquals(Arrays.asList("10001"), PublicationApi.readers(server.state(), paper));
        assertEquals(1, new AppAO(ProviderFactory.getConn()).getAllAppInfoList(paper).getIsread());

        SaveWebCacheInterface cache = (SaveWebCacheInterface) shadowOf(web).getJavascriptInterface("saveCacheInterface");
        // Calls saveCache with the argument the page's script passes to the bridge, which is what
        // the page itself would do.
        cache.saveCache(PublicationSupport.scriptArgument((String) page[1], "saveCacheInterface", "saveCache"));
        // The cache key is "publication:" + guid, and the saved entry holds the title.
        assertEquals("第三季度简报", cache.loadCache("publication:" + paper));

        // Each menu step asserts on the newest held intent, so the order of the taps matters.
        tapMenu(detail, "刷新");
        assertEquals(1, shadowOf(web).getReloadInvocations());
        tapMenu(detail, "在浏览器中打开");
        assertEquals(Intent.ACTION_VIEW, lastHeld().getAction());
        assertEquals(url, lastHeld().getDataString());
        tapMenu(detail, "分享到圈子");
        assertTrue(lastHeld().getStringExtra("action_extra_text").endsWith(url));
        tapMenu(detail, "转发给同事");
        Intent pick = lastHeld();
        assertEquals(StaffSearchActivity.class.getName(), pick.getComponent().getClassName());
        // Simulates the staff picker returning staff 10002's session (type 0, corp 7001);
        // host.step then lets the result start the chat.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("select_session_extra", ChatSupport.session("10002", 0, "7001")));
        host.step();
        assertEquals(ChatActivity.class.getName(), lastHeld().getComponent().getClassName());
        // The forwarded url, converted by ParseMsgUtil.convertToMsg, is left in the content cache
        // for chat 10002 under -1.
        assertEquals(ParseMsgUtil.convertToMsg(url), new ContentCacheAO(ProviderFactory.getConn()).getContentCached("10002", -1));

        String img = server.root() + "web/img/q3.png";
        // The page body must embed the picture as an img tag; the bridge call that follows opens
        // that url.
        assertTrue(((String) page[1]).contains("<img src=\"" + img + "\">"));
        ((PublishItemDetailActivity.JavascriptInterface) shadowOf(web).getJavascriptInterface("imagelistner")).openImage(img);
        host.step();
        assertEquals(img, lastHeld().getStringExtra("image_http_url_extra"));
    }

    /** The publication list of type 22 shows the publication; a tap opens its page, read. */
    @Test
    public void publicationListOpensAPublication() throws Exception {
        Bundle b = new Bundle();
        // APP_TYPE 22 keeps only the publication; the type-21 notice is excluded, so the list has
        // one row.
        b.putInt(PublishListActivity.APP_TYPE, 22);
        host.hold(PublishItemDetailActivity.class.getName());
        Activity list = open(PublishListActivity.class, b);
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        // texts joins every text view of the row, each followed by "|", so contains finds the
        // title whatever the layout.
        assertTrue(PublicationSupport.texts(rows.getAdapter().getView(0, null, rows)).contains("第三季度简报"));
        PublicationSupport.tapRow(rows, 0);
        host.step();
        assertEquals(server.root() + "web/publication/" + paper, lastHeld().getStringExtra(PublishItemDetailActivity.urlKey));
        assertEquals("第三季度简报", lastHeld().getStringExtra(PublishItemDetailActivity.PUBLISH_TITLE));
        // Tapping from this list also marks the post as read.
        assertEquals(1, new AppAO(ProviderFactory.getConn()).getAllAppInfoList(paper).getIsread());
    }

    /** One pushed post shows its title, its corp and its text. */
    @Test
    public void appPostShowsTitleCorpAndText() throws Exception {
        Bundle b = new Bundle();
        // The post parcel is the stored AppInfo of the notice, as loaded by its guid.
        b.putParcelable(AppItemDetailActivity.POST_EXTRA, new AppAO(ProviderFactory.getConn()).getAllAppInfoList(notice));
        Activity post = open(AppItemDetailActivity.class, b);
        assertEquals("国庆放假通知", ((TextView) post.findViewById(R.id.postTitleTextView)).getText().toString());
        // The header shows the corp name with the msg_app_file string appended.
        assertEquals("青石示例贸易有限公司" + post.getString(R.string.msg_app_file),
                ((TextView) post.findViewById(R.id.titleTextView)).getText().toString());
        // The content is shown with three leading spaces before the text.
        assertEquals("   10月1日至7日放假。", ((TextView) post.findViewById(R.id.post_item_content)).getText().toString());
    }
}
