/*
 * Robolectric tests drive the dynamic panel screen against a stub server that is started once per
 * class and reset before each test. Each test signs in as ME, opens panel 1 through PanelSupport,
 * pages the corp pager with switchCorp, and then checks titles, the WebView's shadow state, held
 * intents and the local database. Intents for the staff search, chat, circle composer and image
 * viewer are registered with hold, so what they were started with can be read back from
 * host.held(). Server data such as submitted logs or changed panels is seeded before sign-in or
 * sync.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrovo.tubatu.MultipleCorp;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.ContentCacheAO;
import com.minevex.qiwei.database.DynamicPanelsAO;
import com.minevex.qiwei.database.dynamicpanels.DpFirstPageAction;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.PanelState;
import com.minevex.qiwei.stub.StubServer;
import com.minevex.qiwei.utils.ParseMsgUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DynamicPanelActivityTest {

    /**
     * Staff id that every test signs in as.
     */
    private static final String ME = "10001";
    /**
     * Form fields of a submitted work log, given as key, value and type code. The value 接口联调 is
     * what the tests later look for on the rendered page.
     */
    private static final String WANG_HAO_LOG = "[{\"key\":\"日期\",\"value\":\"今天\",\"type\":10},"
            + "{\"key\":\"今日工作\",\"value\":\"接口联调\",\"type\":1}]";

    private static StubServer server;
    private AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; tests build expected URLs from server.root().
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        // Clears the logs and panel changes seeded by an earlier test so they cannot show up in
        // this one.
        server.reset();
        // A new host per test, holding the four activities whose launch intents the tests inspect
        // instead of running them.
        host = new AppHost(server).hold(StaffSearchActivity.class.getName()).hold(ChatActivity.class.getName())
                .hold(CreateMutlimediaCircleActivity.class.getName())
                .hold(ShowOriginalImageViewActivity.class.getName());
    }

    @After
    public void tearDown() {
        // Pairs with setUp: each test's host is closed before the next one is built.
        host.close();
    }

    /**
     * Looks up a TextView by its resource name and returns its text.
     */
    private String text(String id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    /**
     * Opens the toolbar share popup and clicks every menu entry whose text equals title. The loop
     * has no break, so duplicate titles are all clicked. The assertion fails with the title as its
     * message if nothing matched, and the step lets the click's work run before the caller checks
     * intents or the WebView.
     */
    private void tapMenu(String title) throws Exception {
        host.click("tooBarShareMenu");
        View item = PanelSupport.popup().getContentView().findViewById(R.id.AssociateListFrame);
        boolean found = false;
        for (int i = 0; i < ((android.view.ViewGroup) item).getChildCount(); i++) {
            TextView menu = (TextView) ((android.view.ViewGroup) item).getChildAt(i).findViewById(R.id.menuTextView);
            if (menu.getText().toString().equals(title)) {
                menu.performClick();
                found = true;
            }
        }
        assertTrue(title, found);
        host.step();
    }

    /**
     * The work log panel opens on the first corp's submitted-info list (who of my group
     * submitted when); switched to the other corp it shows that corp's web home page, which lists
     * the day's log a group mate sent, whose image opens in the image viewer; its menu reloads the
     * page, opens it in a browser, shares it to the circle and to another app and forwards it to
     * a colleague's chat as the draft.
     */
    @Test
    public void panelShowsTheCorpsListThenTheOtherCorpsHomePageAndItsMenu() throws Exception {
        // Attachment URL on the stub server; the image viewer's intent must carry exactly this
        // string.
        String image = server.root() + "file/upload/board.jpg";
        // The returned log id is what the dynamicImage link below addresses. The sender is 10004
        // in corp 7002, the corp whose page is checked later.
        long log = PanelSupport.submitLog(server, "10004", "7002", 311, WANG_HAO_LOG,
                "[{\"url\":\"" + image + "\",\"name\":\"白板.jpg\",\"type\":1}]");
        PanelSupport.signIn(host, server, ME);
        // Panel 1 is the work log panel; its title is checked just below.
        DynamicPanelActivity panel = PanelSupport.openPanel(host, 1);

        assertEquals("工作日志", text("titleTextView"));
        assertEquals("青石贸易", text("subTitleTextView"));
        // The submitted-info widget is found by its type under the decor view, and its inner list
        // is taken by the platform list id.
        ListView staff = (ListView) PanelSupport.find(panel.getWindow().getDecorView(), com.minevex.qiwei.widget.CreateSubmitInfoListView.class)
                .findViewById(android.R.id.list);
        assertTrue(ContactSupport.waitForRow(host, staff, "周明远"));

        // Switching corps also stores the chosen corp under last_dynamic_corp in the reg provider,
        // as the next assertions check.
        switchCorp(panel, "7002");
        assertEquals("远帆科技", text("subTitleTextView"));
        assertEquals("7002", ProviderFactory.getRegProvider().getString("last_dynamic_corp"));
        WebView web = PanelSupport.webView(panel);
        // The home page URL is kept so that later assertions can compare it with the browser,
        // share and chat outputs.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.root() + "app/panel/home?params="));
        String page = PanelSupport.shownPage(web);
        assertTrue(page, page.contains("王浩") && page.contains("接口联调"));
        // Calls the page's WebViewClient directly, as if the page had followed the link. The link
        // carries the log id and 0, and the viewer then receives the log's only attachment as the
        // first image.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "qiv://dynamicImage/" + log + "&0");
        Intent viewer = PanelSupport.waitForHeld(host, 1);
        assertEquals(ShowOriginalImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(image, viewer.getStringArrayExtra("image_array_extra")[0]);
        // Each corp keeps its own view: 7001 shows the list and hides the web page, and switching
        // back to 7002 reverses that.
        switchCorp(panel, "7001");
        assertEquals("青石贸易", text("subTitleTextView"));
        assertTrue(staff.isShown() && !web.isShown());
        switchCorp(panel, "7002");
        assertTrue(web.isShown() && !staff.isShown());

        tapMenu("刷新");
        // Exactly one reload shows the refresh entry calls reload once and nothing else reloads
        // the page.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        tapMenu("在浏览器中打开");
        // The latest held intent is the one produced by the menu tap just made.
        Intent browser = host.held().get(host.held().size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
        tapMenu("分享到其他应用");
        // The share entry wraps its send intent in another intent, so the text is read from the
        // inner intent in EXTRA_INTENT.
        Intent share = host.held().get(host.held().size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));
        tapMenu("分享到圈子");
        Intent circle = host.held().get(host.held().size() - 1);
        assertEquals(CreateMutlimediaCircleActivity.class.getName(), circle.getComponent().getClassName());
        assertTrue(circle.getStringExtra("action_extra_text").endsWith(url));

        tapMenu("转发给同事");
        Intent pick = host.held().get(host.held().size() - 1);
        assertEquals(StaffSearchActivity.class.getName(), pick.getComponent().getClassName());
        Session colleague = ChatSupport.session("10004", 1, "0");
        // Simulates the staff picker returning the chosen colleague's session.
        shadowOf(panel).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("select_session_extra", colleague));
        host.step();
        Intent chat = host.held().get(host.held().size() - 1);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Forwarding stores the converted page URL as the chat draft, cached for 10004 under -1.
        assertEquals(ParseMsgUtil.convertToMsg(url),
                new ContentCacheAO(ProviderFactory.getConn()).getContentCached("10004", -1));
    }

    /**
     * Sets the pager to the page whose corp id matches, then settles for up to 10 s. If no page
     * matches, the pager stays where it is and the settle still runs.
     */
    private void switchCorp(DynamicPanelActivity panel, String corpId) throws Exception {
        ViewPager pager = (ViewPager) panel.findViewById(R.id.viewpager);
        MultipleCorp.TubatuAdapter corps = (MultipleCorp.TubatuAdapter) pager.getAdapter();
        for (int i = 0; i < corps.getCount(); i++) {
            if (corps.getItem(i).getCorpId().equals(corpId)) {
                pager.setCurrentItem(i);
            }
        }
        host.settle(300, 10000);
    }

    /**
     * A panel page asks for colleagues; backing out of the staff picker leaves the panel
     * open on its page.
     */
    @Test
    public void backingOutOfTheStaffPickerKeepsThePanel() throws Exception {
        PanelSupport.signIn(host, server, ME);
        DynamicPanelActivity panel = PanelSupport.openPanel(host, 1);
        switchCorp(panel, "7002");
        WebView web = PanelSupport.webView(panel);
        String url = shadowOf(web).getLastLoadedUrl();
        // Page link asking for staff of corp 7002 with role 1; it should open the staff search.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "qiv://staffs?corpId=7002&role=1");
        Intent pick = PanelSupport.waitForHeld(host, 1);
        assertEquals(StaffSearchActivity.class.getName(), pick.getComponent().getClassName());
        // A cancelled pick with no data must neither finish the panel nor load a different URL.
        shadowOf(panel).receiveResult(pick, Activity.RESULT_CANCELED, null);
        host.step();
        assertFalse(panel.isFinishing());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    /**
     * A link on the panel's page, or an action, that names nothing the router knows loads the
     * app's web UI page of it in the panel.
     */
    @Test
    public void linkNamingNothingKnownLoadsItsAppPageInThePanel() throws Exception {
        PanelSupport.signIn(host, server, ME);
        DynamicPanelActivity panel = PanelSupport.openPanel(host, 1);
        switchCorp(panel, "7002");
        WebView web = PanelSupport.webView(panel);
        // A qiv link no route handles is loaded as the app UI base URL followed by the link
        // itself.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "qiv://nothing/here");
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(QiWei.BaseAppUiUrl + "qiv://nothing/here"));
        DpFirstPageAction action = new DpFirstPageAction();
        action.setUrl("qiv://nothing/there");
        // An action item with an unknown URL goes the same way as a link clicked on the page.
        panel.onActionItemClick(action);
        url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(QiWei.BaseAppUiUrl + "qiv://nothing/there"));
    }

    /**
     * A panel changed on the server is named in the next sync's corps to fetch again, and
     * the panel module fetch stores it (and its session's title); a log a group mate sends marks
     * the panel's session with a new item.
     */
    @Test
    public void nextSyncFetchesAChangedPanelAndMarksAReceivedLog() throws Exception {
        PanelSupport.signIn(host, server, ME);
        // Changes panel 2 of corp 7001 in the server state, and touch marks it changed so the next
        // sync lists that corp for fetching.
        PanelState panels = PanelState.of(server.state());
        panels.panel(2, "7001").addProperty("title", "外勤签到");
        panels.touch(server.state(), 2, "7001");
        // A log with no attachments is enough to mark the panel's session.
        PanelSupport.submitLog(server, "10004", "7002", 311, WANG_HAO_LOG, "[]");

        // One sync has to carry both the panel change and the received log.
        PanelSupport.sync(host, server, ME);

        MessageAO messages = new MessageAO(ProviderFactory.getConn());
        assertEquals("外勤签到", new DynamicPanelsAO(ProviderFactory.getConn()).getDynamicPanelByCorpId(2, "7001").getTitle());
        // The panel's session (sid 2, session type 10) takes the new title as well.
        assertEquals("外勤签到", messages.getSessionBySidAndSessionType("2", 10).getTitle());
        Session worklog = messages.getSessionBySidAndSessionType("1", 10);
        // The received log counts as one new item, and its last content reads sender:日报.
        assertEquals(1, worklog.getNewMsgCount());
        assertEquals("王浩:日报", worklog.getLastContent());
        // Panel 1 in corp 7002 is left unread after the log arrives.
        assertEquals(0, new DynamicPanelsAO(ProviderFactory.getConn()).getDynamicPanelByCorpId(1, "7002").getIsRead());
    }
}
