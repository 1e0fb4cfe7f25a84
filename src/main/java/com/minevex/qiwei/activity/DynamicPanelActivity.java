/*
 * Shows one panel, chosen by an id passed in the intent, for the selected organisation (Corp),
 * with a body taken from the panel's first-page URL: a staff list, a sign-in map or a web page,
 * each placed inside centerLayout. onCreate calls initViewInfo, which finds the corps that have
 * this panel and picks the current one; initCurrentModule then parses the panel's JSON into
 * toolbar menus and a bottom action bar and calls doMainPageUrlAction to show the body. The shared
 * fields currentCorp, currentPanelId and the startTimestamp/endTimestamp window feed every page
 * load, map refresh and link parse. Taps on actions and links inside the page go through
 * QivSchemaUtils, and state 2 reloads the main page, state 3 loads a returned URL and the
 * direct-load state loads an app-UI URL. onActivityResult answers the screens this activity
 * starts: created panel data, forwarding to a chat, file choosers and staff search.
 */
package com.minevex.qiwei.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.WorklogActionListAdapter;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.ContentCacheAO;
import com.minevex.qiwei.database.DynamicPanelsAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.cache.ContentCached;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.dynamicpanels.DpFirstPageAction;
import com.minevex.qiwei.database.dynamicpanels.DpFirstPageParam;
import com.minevex.qiwei.database.dynamicpanels.DpNeedOperation;
import com.minevex.qiwei.database.dynamicpanels.DynamicPanels;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.http.models.DynamicCreateSubmitExtraRequest;
import com.minevex.qiwei.http.models.GetCorpPanelDataRequest;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.WebAttachmentResponse;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.notification.SchemaResultEvent;
import com.minevex.qiwei.utils.MyDateUtils;
import com.minevex.qiwei.utils.ParseMsgUtil;
import com.minevex.qiwei.utils.QivSchemaUtils;
import com.minevex.qiwei.utils.SaveWebCacheInterface;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.ButtonAwesome;
import com.minevex.qiwei.widget.CreateSubmitInfoListView;
import com.minevex.qiwei.widget.DpActionContainter;
import com.minevex.qiwei.widget.NoScrollGridView;
import com.minevex.qiwei.widget.ParallaxScrollView;
import com.minevex.qiwei.widget.ProgressWebView;
import com.minevex.qiwei.widget.SignDateTimePickView;
import com.minevex.qiwei.widget.StaffLetterListView;
import com.minevex.qiwei.widget.SubmenuItem;
import com.minevex.qiwei.widget.TextAwesome;
import com.minevex.qiwei.widget.map.SignMapView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.cyrovo.tubatu.MultipleCorp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DynamicPanelActivity extends BaseActivity implements
        DpActionContainter.ActionOnClickListener,
        MultipleCorp.CorpSelectedInterface,
        SignMapView.MapLoadInterface,
        SignDateTimePickView.OnTimeSelectedListener,
        SignMapView.OnShowTimePickListener,
        CreateSubmitInfoListView.SeekAlpahListener {

    /**
     * Intent-extra key for the panel id, which onCreate reads as a long; when the extras are
     * absent the id stays 0.
     */
    public static String CURRENT_PANEL_ID = "current_panel_id";
    public static String CUR_POIMARKER = "current_marker";
    @Bind(R.id.staffLetterListView)
    StaffLetterListView staffLetterListView;
    @Bind(R.id.dpActionContainer)
    DpActionContainter dpActionContainer;
    @Bind(R.id.checkinToolbar)
    Toolbar toolBar;

    @Bind(R.id.titleTextView)
    TextView titleTextView;

    @Bind(R.id.subTitleTextView)
    TextView subTitleTextView;

    @Bind(R.id.dpLayout)
    LinearLayout dpLayout;

    @Bind(R.id.toolBarMenu1)
    TextAwesome toolBarMenu1;

    @Bind(R.id.toolBarMenu2)
    TextAwesome toolBarMenu2;

    @Bind(R.id.scrollView)
    ParallaxScrollView scrollView;

    @Bind(R.id.dpActionLayout)
    LinearLayout dpActionLayout;

    @Bind(R.id.centerLayout)
    FrameLayout centerLayout;

    /* 多组织选择 */
    @Bind(R.id.multipleCorp)
    MultipleCorp multipleCorp;

    @Bind(R.id.tooBarShareMenu)
    ImageButton shareMenuButton;

    @Bind(R.id.signDateTimePickView)
    SignDateTimePickView signDateTimePickView;

    /* 页面关闭按钮 */
    @Bind(R.id.closeButton)
    ButtonAwesome closeButton;

    @Bind(R.id.scrolllayout)
    LinearLayout scrollLayout;

    /**
     * The query window is today by default and is reset to today on create, on a corp switch and
     * after panel data is created. A "timestamp" schema event replaces it, and it is passed as
     * text to schema parsing and as longs to the map, the staff list and loadPageUrl.
     */
    private long startTimestamp;
    private long endTimestamp;

    private SignMapView signMapView;

    /**
     * Set from the corp switcher's large image and handed to scrollView as its parallax image.
     */
    private ImageView mIvHead; //与多组织选择进行绑定

    private CreateSubmitInfoListView submitInfoListView;
    private Corp currentCorp;
    private long currentPanelId;
    private List<Corp> corpList;
    private DynamicPanels dynamicPanel;

    private ProgressWebView webView;

    /**
     * Index of the tapped image, taken from a dynamicImage link. initCurrentModule resets it to
     * -1, and showOriginalImage passes it as the image to open first.
     */
    private int selIndex;

    private RegProvider regProvider;

    /**
     * These four values are parsed from the current panel's JSON columns in initCurrentModule and
     * are replaced on every corp switch.
     */
    private DpFirstPageParam dpFirstPageParam;
    private DpNeedOperation dyNeedOperation;
    private ArrayList<DpFirstPageAction> dpFirstPageMenuList;
    private ArrayList<DpFirstPageAction> dpFirstPageActionList;
    /**
     * Kept so that doMainPageUrlAction can hand the saved state to map creation even when it runs
     * after onCreate; it is null on a fresh start.
     */
    private Bundle savedInstanceState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before ButterKnife.bind, and the panel id and timestamps must be
        // set before initViewInfo, because that call queries by the id and may already load a page
        // that uses the window.
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        regProvider = ProviderFactory.getRegProvider(this);
        setContentView(R.layout.dynamic_panel);
        startTimestamp = MyDateUtils.getTodayStartTimestamp();
        endTimestamp = MyDateUtils.getTodayEndTimestamp();
        ButterKnife.bind(this);
        keepEventBusType = KEEP_EVENT_BUS_TYPE_WAKE;
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            currentPanelId = bundle.getLong(CURRENT_PANEL_ID);
        }
        initToolBar();
        // 日历选择的时间监听
        signDateTimePickView.setTimeSelectedListener(this);
        initViewInfo(savedInstanceState);
    }

    @Override
    public void initNeedProcessedHttpTypes() {
        super.initNeedProcessedHttpTypes();
        // Registers HTTP result type 83, the only type that processHttpSuccess acts on, where it
        // is read as a web-attachment response.
        needProcessedHttpTypes.add(Integer.valueOf(83));
    }

    private void initToolBar() {

        subTitleTextView.setTextColor(Color.parseColor("#BEBEBE"));

        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Back navigation steps back through the web view's history first and leaves the activity
        // only when there is no web view or no history.
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Chooses which corp and which panel row to show. Every corp that has a row for this panel
     * goes into corpList with an unread flag. The first such row becomes the provisional panel,
     * and the corp whose id matches the stored "last_dynamic_corp" preference becomes current. If
     * no panel can be found, the activity finishes; otherwise the title is shown, the switcher is
     * set up when more than one corp qualifies, and the module is built.
     */
    private void initViewInfo(Bundle savedInstanceState) {
        corpList = new ArrayList<Corp>();
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        List<Corp> allCorps = contactAO.getCorpList();

        DynamicPanelsAO dynamicPanelsAO = new DynamicPanelsAO(ProviderFactory.getConn());
        List<DynamicPanels> panelsList = dynamicPanelsAO.getAllPanelsByPanelId(currentPanelId);
        String defaultCorpId = regProvider.getString("last_dynamic_corp");
        HashMap<String, Integer> showNotify = new HashMap<String, Integer>();

        // When there are no rows for this panel id at all, dynamicPanel stays null and the
        // activity finishes below.
        if (panelsList.size() > 0) {
            int i = 0;
            for (Corp corp : allCorps) {
                DynamicPanels panels = dynamicPanelsAO.getDynamicPanelByCorpId(currentPanelId, corp.getCorpId());
                if (panels != null) {
                    // i counts the matching corps; only the first match is kept as the provisional
                    // panel, and initCurrentModule later reloads it for the chosen corp.
                    if (i == 0) dynamicPanel = panels;
                    i++;
                    if (corp.getCorpId().equals(defaultCorpId)) {
                        currentCorp = corp;
                    }
                    corpList.add(corp);
                    // The switcher reads -1 as unread and 0 as read, so a row with isRead 0 marks
                    // its corp with a badge.
                    if (panels.getIsRead() == 0) {
                        showNotify.put(corp.getCorpId(), -1);  //未读
                    } else {
                        showNotify.put(corp.getCorpId(), 0);  //已读

                    }
                }
            }
            // Example: the preference holds "c2" but c2 has no row for this panel, so the first
            // matching corp becomes current instead.
            if (currentCorp == null && corpList != null && corpList.size() > 0) {
                currentCorp = corpList.get(0);
            }
            // Rows exist for the panel but none belongs to a known corp, so the first row is used
            // on its own.
            if (dynamicPanel == null) dynamicPanel = panelsList.get(0);
        }

        if (dynamicPanel == null) {
            this.finish();
        } else {
            // A placeholder corp with id "-1" and the app name keeps currentCorp non-null for all
            // the getCorpId calls that follow.
            if (currentCorp == null) {
                currentCorp = new Corp();
                currentCorp.setCorpId("-1");
                currentCorp.setShortName(getString(R.string.app_name));
            }
            titleTextView.setText(dynamicPanel.getTitle());
            // The switcher is shown only when two or more corps have this panel.
            if (corpList.size() > 1) {
                multipleCorp.setVisibility(View.VISIBLE);
                multipleCorpInit(showNotify);
            } else {
                multipleCorp.setVisibility(View.GONE);
            }
            initCurrentModule(savedInstanceState);
        }
    }

    /**
     * Set when the web body is shown and cleared at the start of doMainPageUrlAction. Together
     * with modifyWebView it decides whether onWindowFocusChanged resizes the web view.
     */
    private boolean isloadWebView = false;

    /**
     * Creates the web view once and adds it to centerLayout; later calls only make it visible
     * again. JavaScript, DOM storage, the database and geolocation are enabled, and geolocation
     * data is stored in the app's private "database" directory.
     */
    private void initWebView() {
        isloadWebView = true;
        if (webView == null) {
            webView = new ProgressWebView(this);

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setDatabaseEnabled(true);

            final String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            webSettings.setGeolocationEnabled(true);
            webSettings.setGeolocationDatabasePath(dir);
            webSettings.setDomStorageEnabled(true);
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(chromeClient);
            // Page scripts reach the SaveWebCacheInterface object under the name
            // "saveCacheInterface".
            webView.addJavascriptInterface(new SaveWebCacheInterface(this), "saveCacheInterface");
            centerLayout.addView(webView);
        }
        webView.setVisibility(View.VISIBLE);
        // the share menu acts on the web page, so its button shows with one
        shareMenuButton.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the staff list once, passing it the letter index view, which becomes visible, and
     * registering this activity for seekAplpha; later calls only show the list again.
     */
    private void initSubmitListView() {
        if (submitInfoListView == null) {
            staffLetterListView.setVisibility(View.VISIBLE);
            submitInfoListView = new CreateSubmitInfoListView(this, 1, staffLetterListView);
            centerLayout.addView(submitInfoListView);
            submitInfoListView.setSeekAlphaListener(this);
        }
        submitInfoListView.setVisibility(View.VISIBLE);
    }

    /**
     * The first call creates the map with any saved state and registers this activity for the
     * map-loaded and time-picker callbacks; the map's first data load then comes from onMapLoaded.
     * Later calls refresh the map directly with the current corp and window.
     */
    private void initMapView(Bundle savedInstance) {
        if (signMapView == null) {
            signMapView = new SignMapView(this);
            centerLayout.addView(signMapView);
            signMapView.initMapView(savedInstance);
            signMapView.mapLoadInterface = this;
            signMapView.onShowTimePickListener = this;
        } else {
            signMapView.refreshMapView(currentCorp.getCorpId(), currentPanelId, startTimestamp, endTimestamp);
        }
        signMapView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (signMapView != null) {
            // The map writes its own state into the bundle before the superclass saves the rest.
            signMapView.saveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    boolean hasLoadUrl = false;

    /**
     * Rebuilds the screen for currentCorp. It reloads the panel row for that corp, parses the
     * operation, parameter, menu and action JSON, fills the title and subtitle, builds the toolbar
     * menus and the bottom action bar, and shows the main page. It then marks the row as read (1)
     * and clears that corp's badge when the switcher is in use. If no row exists for the corp,
     * nothing on screen changes.
     */
    private void initCurrentModule(Bundle savedInstanceState) {
        selIndex = -1;
        DynamicPanelsAO dynamicPanelsAO = new DynamicPanelsAO(ProviderFactory.getConn());
        String corpId = currentCorp.getCorpId();
        dynamicPanel = dynamicPanelsAO.getDynamicPanelByCorpId(currentPanelId, corpId);

        if (dynamicPanel != null) {
            titleTextView.setText(dynamicPanel.getTitle());
            subTitleTextView.setText(currentCorp.getShortName());
            Gson gson = ProviderFactory.getGson();
            // The TypeToken keeps the generic list type, which erasure would otherwise lose; the
            // same type serves both menus and actions.
            Type type = new TypeToken<ArrayList<DpFirstPageAction>>() {
            }.getType();
            dyNeedOperation = gson.fromJson(dynamicPanel.getNeedOperation(), DpNeedOperation.class);
            dpFirstPageParam = gson.fromJson(dynamicPanel.getFirstPageParams(), DpFirstPageParam.class);
            // Gson returns null for a null or empty JSON string, so the menu and action lists may
            // be null, and both of their users check for that.
            dpFirstPageMenuList = gson.fromJson(dynamicPanel.getFirstPageMenus(), type);
            makeActivityMenu(dpFirstPageMenuList);
            dpFirstPageActionList = gson.fromJson(dynamicPanel.getActions(), type);
            if (dpFirstPageActionList != null && dpFirstPageActionList.size() > 0) {
                dpActionLayout.setVisibility(View.VISIBLE);
                dpActionContainer.setVisibility(View.VISIBLE);
                makeActivityAction(dpFirstPageActionList);
            } else {
                dpActionLayout.setVisibility(View.GONE);
                dpActionContainer.setVisibility(View.GONE);
            }

            doMainPageUrlAction();
            // Read state 1 is written for this corp and panel every time the module is shown.
            dynamicPanelsAO.updateDynamicPanelReadState(currentCorp.getCorpId(), currentPanelId, 1);
            if (corpList != null && corpList.size() > 1) {
                multipleCorp.changeCorpNotify(currentCorp.getCorpId(), 0);
            }
        }
    }

    /**
     * 显示分享菜單
     */
    private void showShareMenu() {
        // Shows the share popup right-aligned at the top of dpLayout, at x = screen width −
        // menuWidth − 20 and y = dpLayout's top on screen. Example: a width of 1080 and menuWidth
        // of 400 give x = 660. createShareMenu must have run first, and the share button calls the
        // two in that order.
        LinearLayout contentFrame = (LinearLayout) findViewById(R.id.dpLayout);
        // Measuring with (0, 0) means an unspecified size, which is enough to get a measured size
        // before the popup is placed.
        contentFrame.measure(0, 0);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        int width = wm.getDefaultDisplay().getWidth();
        int [] location = new int [2];
        contentFrame.getLocationOnScreen(location);

        menuWindow.showAtLocation(contentFrame, Gravity.NO_GRAVITY, width - menuWidth - 20, location[1]);

    }

    private PopupWindow menuWindow = null;
    private int menuWidth;
    private int menuHeight;

    /**
     * Builds the popup only once, with one SubmenuItem per string in circle_submenu. Each item is
     * given the number 100 + i, which matches the cases 100 to 104 in onClickCircleSubMenu, so
     * reordering the string array changes which action each row runs.
     */
    private void createShareMenu()
    {
        if (menuWindow == null)
        {
            View layout = LayoutInflater.from(this).inflate(R.layout.submenu_view, null);

            LinearLayout container = (LinearLayout) layout.findViewById(R.id.AssociateListFrame);

            int submenuHeight = 0;
            String[] circleSubMenu = getResources().getStringArray(R.array.circle_submenu);
            int menuCount = circleSubMenu.length;
            for (int i = 0; i < circleSubMenu.length; i++)
            {
                // The third argument flags the last row of the menu.
                SubmenuItem submenuItem = new SubmenuItem(this, circleSubMenu[i], i == circleSubMenu.length - 1, submenuClickListner, 100 + i);
                container.addView(submenuItem);

                submenuItem.measure(0, 0);
                submenuHeight += submenuItem.getMeasuredHeight();
            }

            layout.measure(0, 0);

            // The height is capped at the sum of the item heights plus 20 px per item. Example:
            // five items of 96 px give 480 + 100 = 580, so a measured layout height of 640 is
            // clipped to 580.
            int maxHeight = submenuHeight + menuCount * 20;
            this.menuWidth = layout.getMeasuredWidth();
            this.menuHeight = layout.getMeasuredHeight();

            if (menuHeight > maxHeight)
            {
                menuHeight = maxHeight;
            }

            menuWindow = new PopupWindow(this);
            menuWindow.setWidth(menuWidth);
            menuWindow.setHeight(menuHeight);
            menuWindow.setOutsideTouchable(true);
            menuWindow.setFocusable(true);
            menuWindow.setContentView(layout);
        }
    }

    private View.OnClickListener submenuClickListner = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The view's tag must be an Integer; the click then runs its menu action and closes
            // the popup.
            int index = (Integer) v.getTag();
            onClickCircleSubMenu(index);
            menuWindow.dismiss();
        }
    };

    /**
     * 100 reloads the page, 101 opens the current URL in an outside browser, 102 picks a chat to
     * forward to (answered under RC_FORWARD_URL), 103 starts a new circle with the page's title
     * and URL, and 104 opens the system share sheet. Other values do nothing.
     */
    private void onClickCircleSubMenu(int index)
    {
        switch (index)
        {
            case 100:
                if (webView != null) {
                    webView.reload();
                }
                break;
            case 101:
                // 系统浏览器
                if (!StringUtils.isEmpty(webView.getUrl())) {
                    Uri uri = Uri.parse(webView.getUrl());
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                }
                break;
            case 102:
                // 转发
                Intent intentContent = new Intent();
                intentContent.setClass(this, StaffSearchActivity.class);
                Bundle dataContent = new Bundle();
                dataContent.putInt(StaffSearchActivity.SEARCH_TYPE, StaffSearchActivity.STAFF_SEARCH_FORWARD);
                intentContent.putExtras(dataContent);
                startActivityForResult(intentContent, RC_FORWARD_URL);
                break;
            case 103:
                // 创建圈子
                selectCorp();
                break;
            case 104:
                // 分享到應用
                shareToApp();
                break;
            default:
                break;
        }
    }

    /**
     * 分享HTML5頁面給應用
     */
    private void shareToApp() {
        String urlString = "";
        if (!TextUtils.isEmpty(webView.getTitle())) {
            urlString = webView.getTitle() + "#" + webView.getUrl();
        } else {
            urlString = urlString + webView.getUrl();
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, urlString);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    /*
     * 选择圈子
     */
    private void selectCorp() {
        // The circle text is the page title and URL on separate lines, or the URL alone when the
        // title is empty.
        String content;
        if (TextUtils.isEmpty(webView.getTitle())) {
            content = webView.getUrl();
        } else {
            content = webView.getTitle() + "\n" + webView.getUrl();
        }
        startCreateTextCircle(content);
    }

    public void startCreateTextCircle(String extra) {
        Intent intent = new Intent();
        Bundle data = new Bundle();
        // The extra is added only for non-empty text, so a null or empty argument starts the
        // screen with an empty bundle.
        if (extra != null && extra.length() > 0) {
            data.putString("action_extra_text", extra);
        }
        intent.putExtras(data);
        // Request code 1 equals FILECHOOSER_RESULTCODE, so its result also enters the file-chooser
        // branch of onActivityResult, which returns at once when no upload callback is pending.
        int requestCode = 1;
        intent.setClass(this, CreateMutlimediaCircleActivity.class);
        this.startActivityForResult(intent, requestCode);
    }

    /**
     * Hides the share button and rewires its click; initWebView is the only place that shows it
     * again. With one action, its icon goes on toolBarMenu2, the right-hand slot. With two or
     * more, the first two fill toolBarMenu1 and toolBarMenu2 in order, and any further actions get
     * no button. Each button carries its action as a tag for onActionItemClick.
     */
    private void makeActivityMenu(ArrayList<DpFirstPageAction> actionList) {
        shareMenuButton.setVisibility(View.GONE);
        shareMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createShareMenu();
                showShareMenu();
            }
        });

        if (actionList == null || actionList.size() == 0) {
            return;
        }
        if (actionList.size() == 1) {
            String iconStr = actionList.get(0).getIcon();
            toolBarMenu2.setText(Tools.getAweFontString(iconStr));

            toolBarMenu2.setTag(actionList.get(0));
            toolBarMenu2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DpFirstPageAction pageAction = (DpFirstPageAction) v.getTag();
                    onActionItemClick(pageAction);
                }
            });
            toolBarMenu2.setVisibility(View.VISIBLE);

        } else {
            TextAwesome[] menuItems = {toolBarMenu1, toolBarMenu2};
            for (int i = 0; i < actionList.size() && i < menuItems.length; i++) {
                String iconStr = actionList.get(i).getIcon();
                menuItems[i].setText(Tools.getAweFontString(iconStr));

                menuItems[i].setTag(actionList.get(i));
                menuItems[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DpFirstPageAction pageAction = (DpFirstPageAction) v.getTag();
                        onActionItemClick(pageAction);
                    }
                });
                menuItems[i].setVisibility(View.VISIBLE);
            }
        }
    }

    private void makeActivityAction(ArrayList<DpFirstPageAction> actionList) {
        // Closes the action grid popup so it is not left showing the previous panel's actions
        // while the container is rebuilt.
        if (operateGuide != null && operateGuide.isShowing()) {
            operateGuide.dismiss();
        }

        dpActionContainer.setActionContainerInfo(actionList, this);
    }

    @Override
    public void onActionItemClick(DpFirstPageAction tAction) {
        if (tAction != null) {
            if (tAction.getActions() != null && tAction.getActions().size() > 0) {
                createWorkLogModuleWindow(tAction.getActions());
            } else {
                String qivUrl = tAction.getUrl();
                if (!TextUtils.isEmpty(qivUrl)) {
                    QivSchemaUtils schemaUtils = new QivSchemaUtils();
                    QivSchemaUtils.QivSchemaResult result = schemaUtils.parse(this, qivUrl, currentCorp.getCorpId(), currentPanelId + "", startTimestamp + "", endTimestamp + "");
                    if (result.resultState == 2) {
                        // 刷新當前頁面
                        doMainPageUrlAction();

                    } else if (result.resultState == 3) {
                        qivUrl = (String) result.objects.get(0);
                        if (!qivUrl.startsWith("http://") && !qivUrl.startsWith("https")) {
                            // Example: a returned "page/list" becomes BaseWebUrl + "page/list"
                            // before it is loaded.
                            qivUrl = QiWei.BaseWebUrl + qivUrl;
                        }
                        loadPageUrl(qivUrl);

                    } else if (result.resultState == QivSchemaUtils.QIV_SCHEMA_DIRECT_LOAD_URL) {
                        qivUrl = QiWei.BaseAppUiUrl + qivUrl;
                        webView.stopLoading();
                        loadPageUrl(qivUrl);
                    }
                }
            }
        }
    }

    /**
     * The full-screen grid popup for child actions, created once; workLogActions backs its
     * adapter.
     */
    private PopupWindow operateGuide = null;
    private NoScrollGridView gridView;
    WorklogActionListAdapter workLogActionListAdapter;
    private List<DpFirstPageAction> workLogActions = new ArrayList<DpFirstPageAction>();

    /**
     * Creates the popup and its grid once, with an alpha of 204 out of 255 and a layout that
     * closes the popup on any touch. The adapter is also created once and seeded with the first
     * list it receives; later calls swap in the new list through updateWorkLogModules. The popup
     * is shown only if it is not already showing.
     */
    private void createWorkLogModuleWindow(final List<DpFirstPageAction> tActionList) {
        if (tActionList != null && tActionList.size() != 0) {

            if (operateGuide == null) {
                operateGuide = new PopupWindow(this);
                operateGuide.setOutsideTouchable(true);
                operateGuide.setFocusable(true);
                LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.worklog_module_operate_window, null);
                layout.getBackground().setAlpha(204);
                gridView = (NoScrollGridView) layout.findViewById(R.id.workLogModuleGridView);
                operateGuide.setContentView(layout);
                // Giving the popup a background drawable is what lets touches outside it and the
                // back key close it.
                operateGuide.setBackgroundDrawable(new BitmapDrawable());
                operateGuide.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
                operateGuide.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
                operateGuide.setAnimationStyle(R.style.anim_menu_bottombar);
                layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (operateGuide.isShowing()) {
                            operateGuide.dismiss();
                        }
                        return true;
                    }
                });
            }

            if (workLogActionListAdapter == null) {
                if (workLogActions.size() == 0) {
                    workLogActions.addAll(tActionList);
                }
                workLogActionListAdapter = new WorklogActionListAdapter(this, R.layout.work_log_module_item, workLogActions);
                gridView.setAdapter(workLogActionListAdapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        // Each grid cell's tag is an adapter ViewHolder that carries its action.
                        WorklogActionListAdapter.ViewHolder actionViewHolder = (WorklogActionListAdapter.ViewHolder) view.getTag();
                        DpFirstPageAction pageAction = actionViewHolder.pageAction;
                        // An item with children swaps the grid contents, and an item with a URL is
                        // handed to the schema parser; both branches then close the popup.
                        if (pageAction.getActions() != null) {
                            workLogActionListAdapter.updateWorkLogModules(pageAction.getActions());
                        } else {
                            if (!TextUtils.isEmpty(pageAction.getUrl())) {
                                QivSchemaUtils schemaUtils = new QivSchemaUtils();
                                // The panel id here comes from dynamicPanel rather than
                                // currentPanelId, and the parse result is not examined.
                                schemaUtils.parse(DynamicPanelActivity.this, pageAction.getUrl(), currentCorp.getCorpId(), dynamicPanel.getPanelId() + "", startTimestamp + "", endTimestamp + "");
                            }
                        }
                        operateGuide.dismiss();

                    }
                });
            } else {
                workLogActionListAdapter.updateWorkLogModules(tActionList);
            }

            if (!operateGuide.isShowing()) {
                // Centered in the window; the toolbar serves only as the anchor that supplies the
                // window.
                operateGuide.showAtLocation(toolBar, Gravity.CENTER, 0, 0);
            }

        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        if (signMapView != null) {
            signMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (signMapView != null) {
            signMapView.onPause();
        }
        // An open grid popup is closed whenever the activity leaves the foreground.
        if (operateGuide != null && operateGuide.isShowing()) {
            operateGuide.dismiss();
        }
        MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
        // Resets to 0 the new-message count of the session whose sid is this panel id and whose
        // session type is 10.
        messageAO.updateSessionNewMessageCountBySidAndSessionType(currentPanelId + "", 0, 10);

    }

    @Override
    protected void onDestroy() {
        if (signMapView != null) {
            // The map is destroyed before the activity's own teardown.
            signMapView.onDestroy();
        }
        super.onDestroy();
    }
    /**
     * 添加HTML5 Web
     */

    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;


    /**
     * Stores the callback and opens a chooser limited to openable images.
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    /**
     * Same as the older path, but for the Lollipop callback, which expects an array of Uris.
     */
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    public final static int FILECHOOSER_RESULTCODE = 1;

    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

    /**
     * Hands the corps, their unread flags and the current corp to the switcher, and measures it
     * unconstrained so its large image has a size. The image is set as the parallax image right
     * away and again after the first global layout. The layout listener removes itself, using the
     * method the SDK level offers, so it runs only once.
     */
    private void multipleCorpInit(HashMap<String, Integer> showUnReadNotify) {
        multipleCorp.setVisibility(View.VISIBLE);
        subTitleTextView.setText(currentCorp.getShortName());
        multipleCorp.setCorps(corpList, showUnReadNotify, this, currentCorp);
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        multipleCorp.measure(w, h);
        mIvHead = multipleCorp.getCorpBigImageView();
        scrollView.setParallaxImage(mIvHead);
        final int sdkVersion = Tools.getAndroidSDKVersion();
        ViewTreeObserver vto = scrollView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                          @SuppressWarnings("deprecation")
                                          public void onGlobalLayout() {
                                              if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                                                  scrollView.getViewTreeObserver()
                                                          .removeOnGlobalLayoutListener(this);
                                              } else {
                                                  scrollView.getViewTreeObserver()
                                                          .removeGlobalOnLayoutListener(
                                                                  this);
                                              }
                                              scrollView.setParallaxImage(mIvHead);
                                          }
                                      }
        );
    }

    /**
     * Always clears the badge of the tapped corp. Only when it differs from the current corp does
     * it show the body again, hide the date picker, reset the window to today, save the choice
     * under "last_dynamic_corp" (which initViewInfo reads on the next start), rebuild the module,
     * and refresh an existing map.
     */
    @Override
    public void onCorpSelected(Corp corp) {
        multipleCorp.changeCorpNotify(corp.getCorpId(), 0);
        if (!corp.getCorpId().equals(currentCorp.getCorpId())) {
            dpLayout.setVisibility(View.VISIBLE);
            signDateTimePickView.setVisibility(View.GONE);
            startTimestamp = MyDateUtils.getTodayStartTimestamp();
            endTimestamp = MyDateUtils.getTodayEndTimestamp();
            currentCorp = corp;
            regProvider.setString("last_dynamic_corp", corp.getCorpId());
            initCurrentModule(null);
            if (signMapView != null) {
                signMapView.refreshMapView(currentCorp.getCorpId(), currentPanelId, startTimestamp, endTimestamp);
            }
        }
    }

    /**
     * Builds the JSON parameters sent with a page load, setting only the fields whose flag in
     * dpFirstPageParam equals 1. The timestamps are sent only when both timestamp flags are 1.
     * Example: token=1, corpId=1 and the rest 0 sends the stored token and the corp id only. With
     * no parsed params, an empty request is serialized.
     */
    private void loadPageUrl(String tUrl) {
        RegProvider regProvider = ProviderFactory.getRegProvider();
        GetCorpPanelDataRequest request = new GetCorpPanelDataRequest();

        if (dpFirstPageParam != null) {
            if (dpFirstPageParam.token == 1) {
                request.setToken(regProvider.getString("token"));
            }

            if (dpFirstPageParam.corpId == 1) {
                request.setCorpId(currentCorp.getCorpId());
            }

            if (dpFirstPageParam.panelId == 1) {
                request.setPanelId(currentPanelId);
            }

            if (dpFirstPageParam.startTimestamp == 1 && dpFirstPageParam.endTimestamp == 1) {
                request.setStartTimestamp(startTimestamp);
                request.setEndTimestamp(endTimestamp);
            }
        }

        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(request);
        webView.loadUrlWithTokenAndDynamicPanelParamas(tUrl, jsonStr);
    }

    @Override
    public void preProcessHttpResult(HttpEvent event) {
        dismissProgressDialog();
    }

    @Override
    public void processHttpFailed(HttpEvent event) {
        Toast.makeText(DynamicPanelActivity.this, R.string.msg_bad_net, Toast.LENGTH_LONG).show();
    }

    @Override
    public void processHttpSuccess(HttpEvent event) {
        // For type 83 the response data is a web-attachment record; when the code is 0 and data is
        // present, its attachments open in the image viewer.
        if (event.httpEventType == 83) {
            HttpResponse response = (HttpResponse) event.object;
            WebAttachmentResponse.WebAttachmentData webAttachmentData =
                    (WebAttachmentResponse.WebAttachmentData) response.getResponseData();
            if (response.getCode() == 0 && webAttachmentData != null) {
                showOriginalImage(webAttachmentData.getPanelContent().attachments);
            }
        }
    }

    /**
     * Delivered on the main thread. A "timestamp" result carries the new start and end as its
     * first two objects, and the main page is reloaded with them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SchemaResultEvent schemaResultEvent) {
        if (schemaResultEvent != null) {
            QivSchemaUtils.QivSchemaResult result = schemaResultEvent.result;
            if (result != null) {
                if (result.qivSchema[0].equals("timestamp")) {
                    startTimestamp = (long) result.objects.get(0);
                    endTimestamp = (long) result.objects.get(1);
                    doMainPageUrlAction();
                }
            }
        }
    }

    /**
     * Every attachment URL goes into images, while only the ones with a srcSize go into the two
     * parallel src lists, which always have the same length. Example: three attachments where the
     * second has no srcSize give 3 images and 2 src entries. selIndex chooses the first image
     * shown.
     */
    private void showOriginalImage(ArrayList<WebAttachmentResponse.WebAttachmentSubData> attachmentSubDatas) {
        if (attachmentSubDatas != null) {
            List<String> images = new ArrayList<String>();

            List<String> imagessrc = new ArrayList<String>();
            List<String> imagessrcSize = new ArrayList<String>();
            for (WebAttachmentResponse.WebAttachmentSubData subData : attachmentSubDatas) {
                images.add(subData.url);

                if (subData.srcSize != null) {
                    imagessrc.add(subData.url);
                    imagessrcSize.add(subData.srcSize);
                }
            }

            Bundle bundle = new Bundle();
            bundle.putString(ShowOriginalImageViewActivity.COME_IN_ACTIVITY,
                    "DynamicPanelActivity");
            bundle.putInt(ShowOriginalImageViewActivity.CURRENT_CLICK_IMAGE, selIndex);
            bundle.putStringArray(ShowOriginalImageViewActivity.IMAGE_ARRAY_EXTRA,
                    images.toArray(new String[images.size()]));

            bundle.putStringArray(ShowOriginalImageViewActivity.IMAGE_ARRAY_EXTRA_SRC,
                    imagessrc.toArray(new String[imagessrc.size()]));
            bundle.putStringArray(ShowOriginalImageViewActivity.IMAGE_ARRAY_EXTRA_SRCSIZE,
                    imagessrcSize.toArray(new String[imagessrcSize.size()]));

            Intent intent = new Intent();
            intent.setClass(this, ShowOriginalImageViewActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Request code for the chat picker started by share-menu item 102.
     */
    public static int RC_FORWARD_URL = 10010;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After panel data is created, the window returns to today and the main page reloads.
        // Then, if the panel's submitExtra is a JSON object with type 1 and a non-empty url, a
        // detail page opens at that url. It is sent a JSON request built from the corp, panel,
        // module and data ids that the create screen returned.
        if (requestCode == QivSchemaUtils.RC_CREATE_PANEL_DATA && resultCode == RESULT_OK) {
            startTimestamp = MyDateUtils.getTodayStartTimestamp();
            endTimestamp = MyDateUtils.getTodayEndTimestamp();
            doMainPageUrlAction();

            JsonParser jsonParser = new JsonParser();
            // An empty submitExtra, or JSON that is not an object, skips the detail page.
            JsonElement submitElement = TextUtils.isEmpty(dynamicPanel.getSubmitExtra()) ? null : jsonParser.parse(dynamicPanel.getSubmitExtra());
            JsonObject submitObject = (submitElement != null && submitElement.isJsonObject()) ? submitElement.getAsJsonObject() : null;
            if (submitObject != null) {
                int type = 0;
                if (submitObject.get("type") != null) {
                    type = submitObject.get("type").getAsInt();
                }

                String url = "";
                if (submitObject.get("url") != null) {
                    url = submitObject.get("url").getAsString();
                }

                if (type == 1 && !TextUtils.isEmpty(url)) {
                    Bundle bundle = data.getExtras();
                    DynamicCreateSubmitExtraRequest request = new DynamicCreateSubmitExtraRequest();
                    request.setToken(ProviderFactory.getRegProvider().getString("token"));
                    request.setCorpId(bundle.getString(CreateWorkLogActivity.WORK_LOG_CORP_ID_EXTRA));
                    request.setPanelId(bundle.getLong(CreateWorkLogActivity.WORK_LOG_PANEL_ID_EXTRA));
                    request.setModuleId(bundle.getLong(CreateWorkLogActivity.WORK_LOG_MODULE_ID_EXTRA));
                    request.setPanelDataId(bundle.getLong(CreateWorkLogActivity.CREATED_PANEL_DATA_ID_EXTRA));

                    Gson gson = ProviderFactory.getGson();
                    String jsonStr = gson.toJson(request);
                    // A relative url, meaning one that contains neither scheme, gets the
                    // BaseWebUrl prefix.
                    if (!url.contains("http://") && !url.contains("https://")) {
                        url = QiWei.BaseWebUrl + url;
                    }

                    Intent openUrlIntent = new Intent(this, PublishItemDetailActivity.class);
                    Bundle openUrlExtras = new Bundle();
                    openUrlExtras.putString(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_URL, url);
                    openUrlExtras.putString(PublishItemDetailActivity.LOAD_URL_OTHER_PARAMS, jsonStr);
                    openUrlExtras.putBoolean(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_TYPE, true);
                    openUrlIntent.putExtras(openUrlExtras);
                    startActivity(openUrlIntent);
                }
            }

        }
        if (requestCode == RC_FORWARD_URL && resultCode == RESULT_OK) {
            // With a chat picked, the current page URL is converted and stored as that session's
            // cached chat content, the chat opens, and this activity finishes.
            Session session = data.getParcelableExtra(StaffSearchActivity.SELECT_SESSION_EXTRA);
            if (session != null) {
                if (!StringUtils.isEmpty(webView.getUrl())) {
                    ContentCacheAO contentCacheAO = new ContentCacheAO(ProviderFactory.getConn());
                    ContentCached contentCached = new ContentCached();
                    contentCached.id = session.getSid();
                    contentCached.content = ParseMsgUtil.convertToMsg(webView.getUrl());
                    contentCached.type = ContentCached.CONTENT_CACHED_TYPE_CHAT;
                    contentCacheAO.saveContentCache(contentCached);
                }
                Bundle extras = new Bundle();
                extras.putParcelable(ChatActivity.SESSION_EXTRA, session);
                Intent intent = new Intent();
                intent.setClass(this, ChatActivity.class);
                intent.putExtras(extras);
                startActivity(intent);
                finish();
            }
        }
        if (requestCode == FILECHOOSER_RESULTCODE)
        {
            // With no pending callback there is nothing to answer. Returning here also skips the
            // checks below, which do not match this request code.
            if (null == mUploadMessage) return;
            Uri result = null;
            if (data != null && resultCode == RESULT_OK)
            {
                // A cancelled or empty pick answers the page with null, so the page's file input
                // is released.
                result = data.getData();
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        }

        if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5)
        {
            if (null == mUploadMessageForAndroid5) return;
            Uri result = null;
            if (data != null && resultCode == RESULT_OK)
            {
                result = data.getData();
            }
            // The Lollipop callback receives an empty array rather than null when nothing was
            // picked.
            if (result != null)
            {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            }
            else
            {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroid5 = null;

        }

        // The staff search result is a JSON string, "[]" when missing, escaped and handed to the
        // page's selectStaffCallback as a single-quoted string. Only a non-null data intent is
        // required, with no check of the result code.
        if (requestCode == StaffSearchActivity.RC_CONDITION_SEARCH && data != null) {
            Bundle bundle = data.getExtras();
            String result = bundle.getString(StaffSearchActivity.CONDITION_RESULT_EXTRA, "[]");
            String resultInfo = "javascript:selectStaffCallback('" + escapeJsString(result) + "')";
            webView.loadUrl(resultInfo);
        }
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress is forwarded to ProgressWebView so its own progress bar follows the page
            // load.
            webView.onProgressChanged(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Example: a request for 1 MB gets a 2 MB quota.
            quotaUpdater.updateQuota(spaceNeeded * 2); // 扩容至原来的2倍
        }

        // These overloads have no @Override because older WebViews find them by name, depending on
        // the platform level; all of them take the single-Uri path.
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType,
                                    String capture) {
            openFileChooserImpl(uploadMsg);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true claims the callback, which must then be answered in onActivityResult.
            openFileChooserImplForAndroid5(filePathCallback);
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            // The prompt shows the requesting origin. OK grants location access and Cancel denies
            // it, and in both cases the choice is not retained.
            new AlertDialog.Builder(DynamicPanelActivity.this)
                    .setMessage(origin)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    };

    private WebViewClient webViewClient = new ProgressWebView.ProgressWebViewClient(this) {

        // Links the ProgressWebViewClient's isParse accepts are consumed, and URLs in
        // DirectLoadAppUiUrls load in the WebView. Other non-qiv URLs are converted to a qiv URL,
        // and a direct-load result also loads in the WebView. Everything else goes through the
        // schema parser and returns true, so the WebView does not load the link itself.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isParse(url)) {
                return true;
            }
            if (QivSchemaUtils.DirectLoadAppUiUrls.contains(url)) {
                return false;
            }

            String qivUrl = url;
            if (!qivUrl.startsWith("qiv://")) {
                qivUrl = QivSchemaUtils.getURlQivUrl(url);
                if (QivSchemaUtils.isDirectLoadUrl(qivUrl)) {
                    return false;
                }
            }

            QivSchemaUtils qivSchemaUtils = new QivSchemaUtils();
            QivSchemaUtils.QivSchemaResult result = qivSchemaUtils.parse(DynamicPanelActivity.this, qivUrl,
                    currentCorp.getCorpId(), currentPanelId + "", startTimestamp + "", endTimestamp + "");
            if (result.qivSchema[0].equals("dynamicImage")) {
                if (result.objects.size() > 0) {
                    // the link's second part, the index of the tapped image, comes as text
                    selIndex = Integer.parseInt((String) result.objects.get(0));
                }
            }

            // This matches the state handling in onActionItemClick; a dynamicImage link falls
            // through to return true with only selIndex updated.
            if (result.resultState == 2) {
                // 刷新當前頁面
                doMainPageUrlAction();
                return true;

            } else if (result.resultState == 3) {
                qivUrl = (String) result.objects.get(0);
                if (!qivUrl.startsWith("http://") && !qivUrl.startsWith("https")) {
                    qivUrl = QiWei.BaseWebUrl + qivUrl;
                }
                loadPageUrl(qivUrl);
                return true;

            } else if (result.resultState == QivSchemaUtils.QIV_SCHEMA_DIRECT_LOAD_URL) {
                qivUrl = QiWei.BaseAppUiUrl + qivUrl;
                webView.stopLoading();
                loadPageUrl(qivUrl);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The close button is shown only while the page has back history; otherwise the
            // toolbar's back arrow already closes the screen.
            if (webView.canGoBack()) {
                closeButton.setVisibility(View.VISIBLE);
            } else {
                closeButton.setVisibility(View.GONE);
            }
        }
    };

    private void doMainPageUrlAction() {
        isloadWebView = false;
        modifyWebView = false;
        String firstPageUrl = dynamicPanel.getFirstPageUrl();

        if (!TextUtils.isEmpty(firstPageUrl)) {
            if (firstPageUrl.startsWith(QiWei.BaseAppUiUrl)) {
                firstPageUrl = firstPageUrl.substring(QiWei.BaseAppUiUrl.length());
            }
            QivSchemaUtils qivSchemaUtils = new QivSchemaUtils();
            qivSchemaUtils.parseQivSchema(firstPageUrl);
            if (webView != null) {
                webView.setVisibility(View.GONE);
            }
            if (submitInfoListView != null) {
                submitInfoListView.setVisibility(View.GONE);
            }
            if (signMapView != null) {
                signMapView.setVisibility(View.GONE);
            }

            if (firstPageUrl.startsWith("qiv://dp/stafflist")) {
                initSubmitListView();
                submitInfoListView.setSubmitInfoData(currentCorp.getCorpId(), currentPanelId, startTimestamp, endTimestamp);
                // The staff list starts scrolled to the top.
                scrollView.smoothScrollTo(0, 0);
            } else if (firstPageUrl.startsWith("qiv://dp/web/sign")) {
                initMapView(savedInstanceState);
            } else if (firstPageUrl.startsWith("qiv://browser/")) {
                String mUrl = firstPageUrl.substring("qiv://browser/".length());
                if (mUrl != null) {
                    if (!mUrl.startsWith("http://") && !mUrl.startsWith("https://")) {
                        mUrl = QiWei.BaseWebUrl + mUrl.replace("~/", "");
                    }
                }
                dpLayout.setVisibility(View.VISIBLE);
                initWebView();
                loadPageUrl(mUrl);
            } else {
                if (!firstPageUrl.startsWith("http://") && !firstPageUrl.startsWith("https://")) {
                    dpLayout.setVisibility(View.VISIBLE);
                    initWebView();
                    loadPageUrl(QiWei.BaseAppUiUrl + firstPageUrl);
                } else {
                    dpLayout.setVisibility(View.VISIBLE);
                    initWebView();
                    loadPageUrl(firstPageUrl);
                }
            }
        }
    }

    @Override
    public void qivSchemaResult(String resultObj) {
        if (!TextUtils.isEmpty(resultObj)) {
            if (webView != null) {
                // The result is inserted as a raw JavaScript expression, not as a quoted string,
                // so it must already be valid script.
                String resultInfo = "javascript:selectStaffCallback(" + resultObj + ")";
                webView.loadUrl(resultInfo);
            }
        }
    }

    @Override
    public void onMapLoaded() {
        if (signMapView != null) {
            // The first data load of a newly created map happens here, once it reports that it has
            // loaded.
            signMapView.refreshMapView(currentCorp.getCorpId(), currentPanelId, startTimestamp, endTimestamp);
        }
    }

    @Override
    public void timeSelectCanceled() {
        dpLayout.setVisibility(View.VISIBLE);
        signDateTimePickView.setVisibility(View.GONE);
    }

    @Override
    public void timeSelected(int mode, long startTimestamp, long endTimestamp) {
        dpLayout.setVisibility(View.VISIBLE);
        signDateTimePickView.setVisibility(View.GONE);
        // Mode 0 refreshes the map with the chosen range; any other mode opens the data list for
        // the current corp, the panel and the range.
        if (mode == 0) {
            if (signMapView != null) {
                signMapView.refreshMapView(currentCorp.getCorpId(), currentPanelId, startTimestamp, endTimestamp);
            }
        } else {
            Intent intent = new Intent(this, PanelDataListActivity.class);
            Bundle data = new Bundle();
            data.putString(PanelDataListActivity.CURRENT_CORP_ID_EXTRA, currentCorp.getCorpId());
            data.putLong(PanelDataListActivity.CURRENT_PANEL_ID_EXTRA, currentPanelId);
            data.putLong(PanelDataListActivity.QUERY_START_TIMESTAMP_EXTRA, startTimestamp);
            data.putLong(PanelDataListActivity.QUERY_END_TIMESTAMPEXTRA, endTimestamp);
            intent.putExtras(data);
            startActivity(intent);
        }
    }

    @Override
    public void onShowTimePicker() {
        dpLayout.setVisibility(View.GONE);
        signDateTimePickView.setVisibility(View.VISIBLE);
        // The picker opens in mode 0, whose result timeSelected uses to refresh the map.
        signDateTimePickView.setMode(0);
    }

    /**
     * Set once the web view height has been fitted for the current main page, so the fit runs only
     * once; doMainPageUrlAction clears it.
     */
    private boolean modifyWebView = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // isloadWebView is set only by initWebView, so the web view exists whenever this block
        // runs.
        if (hasFocus && isloadWebView && modifyWebView == false) {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            int height = wm.getDefaultDisplay().getHeight();

            int[] scrollLocation = new int[2];
            scrollLayout.getLocationOnScreen(scrollLocation);
            // The height starts as the screen height minus the scroll layout's top. When the
            // action bar is visible, it becomes the gap between the two tops, and the switcher
            // height is subtracted when the switcher shows. Example: screen 1920, scroll top 300,
            // action bar top 1700 and switcher 200 give 1700 − 300 − 200 = 1200.
            int webHeight = height - scrollLocation[1];
            if (dpActionLayout.getVisibility() == View.VISIBLE) {
                int[] dpLocation = new int[2];
                dpActionLayout.getLocationOnScreen(dpLocation);
                webHeight = dpLocation[1] - scrollLocation[1];
            }

            if (multipleCorp.getVisibility() == View.VISIBLE) {
                int corpHeight = getResources().getDimensionPixelOffset(R.dimen.multiple_corp_height);
                webHeight = webHeight - corpHeight;
            }

            ViewGroup.LayoutParams params = webView.getLayoutParams();
            // The flag is set only when the height actually changes, so a later focus gain can
            // still apply a fit that was equal before.
            if (params.height != webHeight) {
                params.height = webHeight;
                webView.setLayoutParams(params);
                modifyWebView = true;
            }
        }
    }

    @OnClick(R.id.closeButton)
    public void closeButtonClicked(View view) {
        this.finish();
    }

    @Override
    public void seekAplpha(int height) {
        // Scrolls to the requested offset, adding the switcher height when more than one corp is
        // listed, which is the same case in which the switcher is shown. Example: 500 + 200
        // scrolls to 700.
        int smoothHeight = height;
        if (corpList.size() > 1) {
            int corpHeight = getResources().getDimensionPixelOffset(R.dimen.multiple_corp_height);
            smoothHeight = smoothHeight + corpHeight;
        }
        scrollView.smoothScrollTo(0, smoothHeight);
    }
}
