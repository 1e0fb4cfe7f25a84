/*
 * Shows a web page inside a ProgressWebView that sits in a pull-to-refresh frame, with a toolbar,
 * an overflow share menu and ways to forward the link. onCreate reads the intent extras in one of
 * two modes. In object mode it only takes a URL. In publish mode it also loads the publisher, the
 * column and the attachments from the local database, then marks the item as read. Every
 * navigation passes through the WebViewClient, which routes it with QivSchemaUtils. The
 * WebChromeClient stores file-chooser callbacks in fields, and onActivityResult completes them.
 * Share-menu taps and HTTP events of type 28 lead on to CreateMutlimediaCircleActivity,
 * ChatActivity or the system share sheet.
 */
package com.minevex.qiwei.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.AppAO;
import com.minevex.qiwei.database.AppColumnAO;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.ContentCacheAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.cache.ContentCached;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.message.AppAttachment;
import com.minevex.qiwei.database.message.AppColumn;
import com.minevex.qiwei.database.message.AppInfo;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.http.models.CheckSuminfo;
import com.minevex.qiwei.http.models.GetLinkTitleRequest;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.UploadImageInfo;
import com.minevex.qiwei.http.requests.GetLinkTitleHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.service.SyncService;
import com.minevex.qiwei.utils.ParseMsgUtil;
import com.minevex.qiwei.utils.QivSchemaUtils;
import com.minevex.qiwei.utils.SaveWebCacheInterface;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.ButtonAwesome;
import com.minevex.qiwei.widget.EmptyWebViewHeaderView;
import com.minevex.qiwei.widget.ProgressWebView;
import com.minevex.qiwei.widget.ReportAttachmentItem;
import com.minevex.qiwei.widget.SubmenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PublishItemDetailActivity extends BaseActivity implements ReportAttachmentItem.ReportAttachmentClickListener
{
  public static final int FILECHOOSER_RESULTCODE = 1;
  public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
  public static String ACTION_EXTRA_OBJECT_TYPE = "object_type";
  public static String ACTION_EXTRA_OBJECT_URL = "object_url";
  public static String ACTION_EXTRA_OBJECT_SHOW_MENU = "show_menu";//显示菜单

  public static int RC_FORWARD_URL = 10010;
  public static String urlKey = "url_val";
  public static String PUBLISH_TITLE = "publish_title";
  public static String PUBLISH_TYPE = "publish_type";
  public static String PUBLISH_GUID = "publish_guid";
  public static String COLUMN_ID = "column_id";
  public static String SESSION_TYPE = "session_type";
  public static String CORP_ID = "corp_id";
  public static String PUBLISH_USER_ID = "publish_user_id";
  public static String LOAD_URL_OTHER_PARAMS = "LOAD_URL_OTHER_PARAMS";
  private String itemUrl;
  private String title;
  private int type;
  private String guid;
  private long columnId;
  private int sessionType;
  private String publishUserId;
  private TextView titleTextView;
  private Toolbar toolbar;
  private Context mContext;
  private RegProvider regProvider;
  /**
   * Set from ACTION_EXTRA_OBJECT_TYPE. True means object mode: only a URL is read and the title is
   * the app name.
   */
  private boolean objType;
  /**
   * When non-empty, every load in this activity goes through
   * loadUrlWithTokenAndDynamicPanelParamas instead of loadUrlWithToken.
   */
  private String loadUrlOtherParams;

  /**
   * Stays null unless publish mode finds a non-empty attachment JSON list. onClickImage returns
   * early while it is null.
   */
  private ArrayList<AppAttachment> reportAttachments;

  private ProgressWebView webView;
  /**
   * Cancels SSL errors, routes navigations by URL scheme, and after each page load injects the
   * image-click script and copies the page title into the toolbar.
   */
  private WebViewClient webViewClient = new ProgressWebView.ProgressWebViewClient(this)
  {

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
    {
      // Cancelling means a page with a certificate error is not loaded at all.
      handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
      // Returning true tells the WebView not to load the URL itself. Only the direct-load cases
      // below set it to false.
      boolean result = true;
      if (isParse(url)) { return result; }

      // The welcome URL starts a message sync and refetches regProvider, then still falls through
      // to the routing below.
      if (url.startsWith("qiv://welcome"))
      {
        startReceiveMessage();
        regProvider = ProviderFactory.getRegProvider();
      }
      // URLs in DirectLoadAppUiUrls return false, so the WebView loads them unchanged.
      if (QivSchemaUtils.DirectLoadAppUiUrls.contains(url))
      {
        result = false;
      }
      else
      {
        String qivUrl = url;
        // A plain web URL is first converted to its qiv form. If that form is a direct-load URL,
        // the WebView loads the original url itself.
        if (!url.startsWith("qiv://"))
        {
          qivUrl = QivSchemaUtils.getURlQivUrl(url);
          // 是否直接跳转链接
          if (QivSchemaUtils.isDirectLoadUrl(qivUrl))
          {
            result = false;
            return result;
          }
        }
        QivSchemaUtils sc = new QivSchemaUtils();
        QivSchemaUtils.QivSchemaResult parseResult = sc.parse(PublishItemDetailActivity.this, qivUrl);
        // In state 3 the first parsed object is the target. A relative target is prefixed with
        // BaseWebUrl, so "/a/b" becomes BaseWebUrl + "/a/b".
        if (parseResult.resultState == 3)
        {
          qivUrl = (String) parseResult.objects.get(0);
          if (!qivUrl.startsWith("http://") && !qivUrl.startsWith("https"))
          {
            qivUrl = QiWei.BaseWebUrl + qivUrl;
          }
          webView.stopLoading();
          if (TextUtils.isEmpty(loadUrlOtherParams))
          {
            webView.loadUrlWithToken(qivUrl);
          }
          else
          {
            webView.loadUrlWithTokenAndDynamicPanelParamas(qivUrl, loadUrlOtherParams);
          }
        }
        else if (parseResult.resultState == QivSchemaUtils.QIV_SCHEMA_DIRECT_LOAD_URL)
        {
          qivUrl = QiWei.BaseAppUiUrl + qivUrl;
          webView.stopLoading();
          if (TextUtils.isEmpty(loadUrlOtherParams))
          {
            webView.loadUrlWithToken(qivUrl);
          }
          else
          {
            webView.loadUrlWithTokenAndDynamicPanelParamas(qivUrl, loadUrlOtherParams);
          }
          webView.stopLoading();
        }
      }
      return result;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
      super.onReceivedError(view, errorCode, description, failingUrl);
      Log.d("failingUrl", failingUrl);
      // clearCache(true) drops the disk cache as well as memory, so the next attempt refetches
      // instead of reusing cached content.
      view.clearCache(true);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
      super.onPageFinished(view, url);
      // The script has to be re-injected on every finished page, because each new document has
      // fresh img elements without handlers.
      addImageClickListner();
      webTitle = view.getTitle();
      if (!StringUtils.isEmpty(webTitle))
      {
        // An empty page title leaves whatever the toolbar already shows.
        titleTextView.setText(webTitle);
      }
    }
  };

  private void openFileChooserImpl(ValueCallback<Uri> uploadMsg)
  {
    // Only one single-Uri callback is held at a time. onActivityResult answers it under
    // FILECHOOSER_RESULTCODE and then clears it.
    mUploadMessage = uploadMsg;
    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
    i.addCategory(Intent.CATEGORY_OPENABLE);
    i.setType("image/*");
    startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
  }

  /**
   * Filled by onReceivedTitle and onPageFinished. shareToApp reads it.
   */
  private String webTitle = "";

  private WebChromeClient chromeClient = new WebChromeClient()
  {
    @Override
    public void onProgressChanged(WebView view, int newProgress)
    {
      // Forwards progress to the ProgressWebView so its own progress bar follows the load.
      webView.onProgressChanged(newProgress);
      super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
    {
      // Grants twice the requested space; for example, 1 MB needed yields a 2 MB quota.
      quotaUpdater.updateQuota(spaceNeeded * 2);
    }

    @Override
    public void onReceivedTitle(WebView view, String title)
    {
      super.onReceivedTitle(view, title);
      webTitle = title;
    }

    // These three overloads carry no @Override because WebChromeClient does not declare them
    // publicly. All of them take the same single-Uri path.
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)
    {
      openFileChooserImpl(uploadMsg);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg)
    {
      openFileChooserImpl(uploadMsg);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
    {
      openFileChooserImpl(uploadMsg);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams)
    {
      openFileChooserImplForAndroid5(filePathCallback);
      // Returning true commits to calling filePathCallback later, which onActivityResult does even
      // when nothing is picked.
      return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
    {
      // The dialog shows only the origin. OK grants location and Cancel denies it. Neither answer
      // is retained, because the last argument is false.
      new AlertDialog.Builder(PublishItemDetailActivity.this).setMessage(origin).setCancelable(false)
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
              callback.invoke(origin, true, false);
            }
          }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
              callback.invoke(origin, false, false);
            }
          }).show();
    }
  };

  public ValueCallback<Uri> mUploadMessage;
  /**
   * Pending multi-Uri callback for onShowFileChooser, answered under
   * FILECHOOSER_RESULTCODE_FOR_ANDROID_5.
   */
  public ValueCallback<Uri[]> mUploadMessageForAndroid5;

  private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg)
  {
    mUploadMessageForAndroid5 = uploadMsg;
    Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
    contentSelectionIntent.setType("image/*");

    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
    chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
    chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
    startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
  }

  /**
   * Runs before webView is assigned in onCreate. The navigation listener only reads webView at
   * click time, so that order works.
   */
  private void initToolbar()
  {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
    View bottomTextView = toolbar.findViewById(R.id.chatLatestUseTime);
    bottomTextView.setVisibility(View.GONE);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    toolbar.setNavigationOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The back arrow steps back through web history first and leaves the activity only when no
        // history is left. The close button always finishes.
        if (webView.canGoBack())
        {
          webView.goBack();
        }
        else
        {
          onBackPressed();
        }
      }
    });
    ButtonAwesome closeButton = (ButtonAwesome) findViewById(R.id.closeButton);
    closeButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        finish();
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.publish_item_detail);
    keepEventBusType = KEEP_EVENT_BUS_TYPE_ALWAYS;
    Tools.addActivity(this);
    initToolbar();
    mContext = this;
    regProvider = ProviderFactory.getRegProvider(this);
    webView = (ProgressWebView) findViewById(R.id.webView1);
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);

    webSettings.setDatabaseEnabled(true);

    // This private app directory also serves as the geolocation database path below.
    String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

    // 启用地理定位
    webSettings.setGeolocationEnabled(true);
    // 设置定位的数据库路径
    webSettings.setGeolocationDatabasePath(dir);
    webSettings.setDomStorageEnabled(true);
    // The name "imagelistner" must match window.imagelistner in the script injected by
    // addImageClickListner.
    webView.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
    webView.addJavascriptInterface(new SaveWebCacheInterface(this), "saveCacheInterface");
    PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_web_view_frame);
    final EmptyWebViewHeaderView header = new EmptyWebViewHeaderView(this);
    header.setLayoutParams(new PtrFrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    header.setPadding(0, 15, 0, 10);
    header.setUp(ptrFrame);
    ptrFrame.setLoadingMinTime(1000);
    ptrFrame.setHeaderView(header);
    ptrFrame.setDurationToCloseHeader(1500);
    ptrFrame.setLastUpdateTimeRelateObject(this);
    // Pulling shows the header but starts nothing, because onRefreshBegin is empty. The pull is
    // only allowed while the page is scrolled to the top.
    ptrFrame.setPtrHandler(new PtrHandler()
    {
      @Override
      public void onRefreshBegin(final PtrFrameLayout frame)
      {
      }

      @Override
      public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header)
      {
        if (webView.getScrollY() == 0)
        {
          return true;
        }
        return false;
      }

    });
    ptrFrame.setResistance(1.7f);
    ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
    ptrFrame.setDurationToClose(200);
    ptrFrame.setPullToRefresh(false);
    ptrFrame.setKeepHeaderWhenRefresh(true);

    webView.setWebChromeClient(chromeClient);
    webView.setWebViewClient(webViewClient);

    // Set once publish mode has written the publisher line. Otherwise the host of itemUrl is shown
    // instead.
    boolean hasSetUrlInfo = false;
    TextView urlInfoTextView = (TextView) findViewById(R.id.urlInfoTextView);
    Bundle data = getIntent().getExtras();
    if (data == null)
    {
      // Without extras there is no URL to show, so the activity closes before any loading.
      finish();
      return;
    }

    objType = data.getBoolean(ACTION_EXTRA_OBJECT_TYPE, false);
    loadUrlOtherParams = data.getString(LOAD_URL_OTHER_PARAMS);
    if (objType == true)
    {
      itemUrl = data.getString(ACTION_EXTRA_OBJECT_URL);
      titleTextView.setText(getString(R.string.app_name));
    }
    else
    // 发布信息
    {
      itemUrl = data.getString(urlKey);
      title = data.getString(PUBLISH_TITLE);
      type = data.getInt(PUBLISH_TYPE);
      guid = data.getString(PUBLISH_GUID);
      columnId = data.getLong(COLUMN_ID);
      sessionType = data.getInt(SESSION_TYPE);
      publishUserId = data.getString(PUBLISH_USER_ID);
      AppAO appAO = new AppAO(ProviderFactory.getConn());
      // The name falls back to the app name when no staff record matches corpId and publishUserId.
      // The column title comes from the columnId read above.
      if (!TextUtils.isEmpty(publishUserId))
      {

        String corpId = data.getString(CORP_ID);
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        Staff staff = contactAO.getSingleStaff(corpId, publishUserId);
        AppColumnAO appColumnAO = new AppColumnAO(ProviderFactory.getConn());
        AppColumn column = appColumnAO.getAppColumnByColumnId(columnId + "");
        String name = getString(R.string.app_name);
        if (staff != null)
        {
          name = staff.getName();
        }
        String info = String.format(getString(R.string.publish_url_info), name, column.getTitle());
        urlInfoTextView.setText(info);
        hasSetUrlInfo = true;
      }

      // The attachment JSON is parsed into a LinkedList and copied into reportAttachments in the
      // same order. onClickImage indexes into that order.
      AppInfo appInfo = appAO.getAllAppInfoList(guid);
      if (!TextUtils.isEmpty(appInfo.getAttachments()))
      {
        Gson gson = ProviderFactory.getGson();
        Type attachmentsType = new TypeToken<LinkedList<AppAttachment>>()
        {
        }.getType();
        LinkedList<AppAttachment> attachments = gson.fromJson(appInfo.getAttachments(), attachmentsType);
        if (attachments != null && attachments.size() > 0)
        {
          reportAttachments = new ArrayList<AppAttachment>();
          Iterator<AppAttachment> iter = attachments.iterator();
          while (iter.hasNext())
          {
            AppAttachment attachment = iter.next();
            reportAttachments.add(attachment);
          }
        }
      }

      // Titles of 15 or more characters keep their first 12 and gain "...". A 20-character title
      // becomes 15 characters, and a 14-character title stays as it is.
      if (title.length() >= 15)
      {
        title = title.substring(0, 12) + "...";
      }

      titleTextView.setText(title);
      // Opening the item marks it read and refreshes the session's unread count.
      updateAppCount();
    }
    if (!hasSetUrlInfo)
    {
      try
      {
        URL url = new URL(itemUrl);
        String host = url.getHost();
        String schema = url.getProtocol();
        String info = String.format(getString(R.string.publish_url_info_other), schema + "://" + host);
        urlInfoTextView.setText(info);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    if (!TextUtils.isEmpty(itemUrl))
    {
      if (TextUtils.isEmpty(loadUrlOtherParams))
      {
        webView.loadUrlWithToken(itemUrl);
      }
      else
      {
        webView.loadUrlWithTokenAndDynamicPanelParamas(itemUrl, loadUrlOtherParams);
      }
    }
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    Tools.removeActivity(this);
    // Dismissing here keeps the popup from outliving the window it was attached to.
    if (menuWindow != null && menuWindow.isShowing())
    {
      menuWindow.dismiss();
    }

  }

  private void showShareMenu()
  {
    FrameLayout frameLayout = (FrameLayout) findViewById(R.id.contentFrame);
    frameLayout.measure(0, 0);

    WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
    // The menu's right edge sits 20 px from the screen edge. With width 1080 and menuWidth 400, x
    // is 660, level with the top of contentFrame.
    int width = wm.getDefaultDisplay().getWidth();
    int[] location = new int[2];
    frameLayout.getLocationOnScreen(location);
    menuWindow.showAtLocation(frameLayout, Gravity.NO_GRAVITY, width - menuWidth - 20, location[1]);
  }

  private int menuWidth;

  private int menuHeight;

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuItem optionItem = menu.add("ShareMenu");
    optionItem.setIcon(R.drawable.abs__ic_menu_moreoverflow_normal_holo_dark);
    MenuItemCompat.setShowAsAction(optionItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
    optionItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
    {
      @Override
      public boolean onMenuItemClick(MenuItem item)
      {
        // createShareMenu must run first, because showShareMenu relies on menuWindow and menuWidth
        // being set.
        createShareMenu();
        showShareMenu();
        return false;
      }
    });
    return super.onCreateOptionsMenu(menu);
  }

  private void createShareMenu()
  {
    // The popup is built only once. Later taps reuse the same window and its sizes.
    if (menuWindow == null)
    {
      View menuView = LayoutInflater.from(this).inflate(R.layout.submenu_view, null);
      LinearLayout itemLayout = (LinearLayout) menuView.findViewById(R.id.AssociateListFrame);

      int itemHeight = 0;
      int itemCount = 0;

      String[] menuArr = this.getResources().getStringArray(R.array.circle_submenu);
      itemCount = menuArr.length;
      for (int i = 0; i < menuArr.length; i++)
      {
        // Each entry gets id i + 100, so the first string maps to case 100 in
        // onClickCircleSubMenu. Only the last entry is flagged as last.
        SubmenuItem submenutItem = new SubmenuItem(this, menuArr[i], (i == menuArr.length - 1), submenuClickListner, i + 100);
        itemLayout.addView(submenutItem);
        submenutItem.measure(0, 0);
        itemHeight += submenutItem.getMeasuredHeight();
      }

      menuView.measure(0, 0);

      // The height is capped at the item heights plus 20 px per item. For example, five 40 px
      // items give 200 + 100 = 300, so a measured 350 becomes 300.
      int maxHeight = itemHeight + itemCount * 20;
      menuWidth = menuView.getMeasuredWidth();

      menuHeight = menuView.getMeasuredHeight();
      if (menuHeight > maxHeight)
      {
        menuHeight = maxHeight;
      }

      menuWindow = new PopupWindow(this);
      menuWindow.setWidth(menuWidth);
      menuWindow.setHeight(menuHeight);
      menuWindow.setOutsideTouchable(true);

      menuWindow.setFocusable(true);
      menuWindow.setContentView(menuView);
    }
  }

  private PopupWindow menuWindow = null;

  // tags below 100 are image indexes, the rest are submenu entries
  private View.OnClickListener submenuClickListner = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      int pos = (Integer) v.getTag();
      if (pos < 100)
      {
        onClickImage(pos);
      }
      else
      {
        onClickCircleSubMenu(pos);
      }
      // Every tap closes the popup, whether it was an image or a menu entry.
      menuWindow.dismiss();
    }
  };

  private void onClickCircleSubMenu(int pos)
  {
    switch (pos)
    {
      case 100:// refresh
      {
        if (webView != null)
        {
          webView.reload();
        }
        break;
      }
      case 101:// open in browser
      {
        // Opens the URL the activity was started with, not the page currently shown.
        if (!StringUtils.isEmpty(itemUrl))
        {
          Uri uri = Uri.parse(itemUrl);
          Intent intent = new Intent();
          intent.setAction(Intent.ACTION_VIEW);
          intent.setData(uri);
          startActivity(intent);
        }
        break;
      }
      case 102:// forward to contact
      {
        Intent intent = new Intent();
        intent.setClass(this, StaffSearchActivity.class);
        Bundle data = new Bundle();
        data.putInt(StaffSearchActivity.SEARCH_TYPE, StaffSearchActivity.STAFF_SEARCH_FORWARD);
        intent.putExtras(data);
        // The chosen session comes back in onActivityResult under RC_FORWARD_URL.
        startActivityForResult(intent, RC_FORWARD_URL);
        break;
      }
      case 103:// forward to circle
      {
        // Uses the title and URL of the page currently shown.
        selectCorp();
        break;
      }
      case 104:
      {
        shareToApp();
        break;
      }

      default:
        break;
    }
  }

  private void addImageClickListner()
  {
    // Walks every img and climbs its parents. Images with no enclosing <a> get a click handler
    // that passes their src to window.imagelistner.openImage. Linked images keep their link
    // behaviour.
    webView.loadUrl("javascript:(function(){" + " var objs = document.getElementsByTagName('img'); " + " for(var i=0;i<objs.length;i++){"

    + " var hasLinkParent = false;" + " var ele = objs[i].parentNode;" + " while (ele) {" + " if (ele && ele.tagName && (ele.tagName.toLowerCase() == 'a')) {" + " hasLinkParent = true;" + " break;" + " } else {" + " ele = ele.parentNode;" + " }" + " } "

    + " if(!hasLinkParent){" + " objs[i].onclick=function(){ " + " window.imagelistner.openImage(this.src);" + " }" + " }" +

    " }" + "})()");

  }

  // js通信接口
  public class JavascriptInterface
  {

    /**
     * Bridge object exposed to page JavaScript. It starts activities from the context it was
     * given.
     */
    private Context context;

    public JavascriptInterface(Context context)
    {
      this.context = context;
    }

    @android.webkit.JavascriptInterface
    public void openImage(String img)
    {
      Intent intent = new Intent();
      String[] imagearray =
      { img };
      Bundle data = new Bundle();

      int lastIndex = img.lastIndexOf("/");
      String imgName = img.substring(lastIndex + 1);
      data.putStringArray(ShowOriginalImageViewActivity.IMAGE_ARRAY_EXTRA, imagearray);
      data.putInt(ShowOriginalImageViewActivity.CURRENT_CLICK_IMAGE, 0);
      data.putString(ShowOriginalImageViewActivity.ORIGINAL_IMAGE_PATH_EXTRA, Tools.getQiweiGalleryPath(imgName));
      data.putString(ShowOriginalImageViewActivity.IMAGE_HTTP_URL_EXTRA, img);

      intent.putExtras(data);
      intent.setClass(context, ShowOriginalImageViewActivity.class);
      context.startActivity(intent);
      System.out.println(img);
    }
  }

  @Override
  public void onClickImage(int imageIndex)
  {
    if (reportAttachments == null || (reportAttachments.size() == 0 && !(imageIndex < reportAttachments.size()))) { return; }
    List<String> imgshow = new ArrayList<String>();
    ArrayList<UploadImageInfo> uploadImageInfos = new ArrayList<UploadImageInfo>();
    int cur_img_index = 0;
    for (int i = 0; i < reportAttachments.size(); i++)
    {
      AppAttachment attachment = reportAttachments.get(i);
      if (attachment.getType() == 2 || attachment.getType() == 3)
      {
        imgshow.add(reportAttachments.get(i).getUrl());
      }
      if (i == imageIndex)
      {
        cur_img_index = imgshow.size() - 1;
      }
      UploadImageInfo uploadImageInfo = new UploadImageInfo();
      // These placeholder values carry no location or size. Only type 3 attachments contribute a
      // file name.
      uploadImageInfo.hasLocation = -1;
      uploadImageInfo.latitude = "";
      uploadImageInfo.longitude = "";
      uploadImageInfo.address = "";
      uploadImageInfo.checkSum = new CheckSuminfo();
      if (attachment.getType() == 3)
      {
        uploadImageInfo.fileName = attachment.getName();
      }
      else
      {
        uploadImageInfo.fileName = "";
      }
      uploadImageInfo.fileSize = "";
      uploadImageInfos.add(uploadImageInfo);
    }
    String[] showedImages = imgshow.toArray(new String[imgshow.size()]);
    Intent intent = new Intent(this, ShowOriginalImageViewActivity.class);
    intent.putExtra(ShowOriginalImageViewActivity.IMAGE_ARRAY_EXTRA, showedImages);
    intent.putExtra(ShowOriginalImageViewActivity.ORIGINAL_IMAGE_PATH_EXTRA, showedImages[cur_img_index].replace("file:///", ""));
    intent.putExtra(ShowOriginalImageViewActivity.COME_IN_ACTIVITY, "PublishItemDetailActivity");
    intent.putExtra(ShowOriginalImageViewActivity.CURRENT_CLICK_IMAGE, cur_img_index);
    intent.putExtra(ShowOriginalImageViewActivity.IMAGE_UPLOAD_INFO, uploadImageInfos);
    startActivity(intent);
  }

  /**
   * Marks guid as read, recounts unread items for columnId, and writes that count to the session
   * whose sid is the column id as a string, for example 42 becomes "42".
   */
  public void updateAppCount()
  {
    MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
    AppAO appAO = new AppAO(ProviderFactory.getConn());
    appAO.updateIsReadState(guid);
    int count = appAO.getUnreadAppInfoCount(columnId);
    String sid = String.valueOf(columnId);
    messageAO.updateSessionNewMessageCountBySidAndSessionType(sid, count, sessionType);
  }

  public void onShareWebPageClicked(View view)
  {
    selectCorp();
  }

  private ProgressDialog getttingLinktTitleDialog;

  /**
   * Shows the spinner, then requests the title of itemUrl using the stored token. The reply
   * arrives as an HttpEvent of type 28.
   */
  private void startGetLinkTitle()
  {
    createSendingCircleDialog();
    getttingLinktTitleDialog.show();
    GetLinkTitleRequest request = new GetLinkTitleRequest();
    request.setFrom(regProvider.getString("token"));
    request.setUrl(itemUrl);
    GetLinkTitleHttpRequest httpRequest = new GetLinkTitleHttpRequest(null, this);
    httpRequest.startGetLinkTitle(request);
  }

  private void createSendingCircleDialog()
  {
    getttingLinktTitleDialog = new ProgressDialog(this);
    getttingLinktTitleDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    getttingLinktTitleDialog.setCancelable(true);
    getttingLinktTitleDialog.setCanceledOnTouchOutside(false);
    getttingLinktTitleDialog.setMessage(this.getString(R.string.msg_getting_link_title));
  }

  @Override
  public void initNeedProcessedHttpTypes()
  {
    super.initNeedProcessedHttpTypes();
    // Type 28 is the link-title reply that processHttpSuccess and processHttpFailed act on.
    needProcessedHttpTypes.add(Integer.valueOf(28));
  }

  @Override
  public void processHttpSuccess(HttpEvent httpEvent)
  {
    HttpResponse response = ((HttpResponse) httpEvent.object);
    response.getCode();
    if (httpEvent.httpEventType == 28)
    {
      // try to dismiss the dialog
      try
      {
        // The dialog may never have been created or may already be gone, so any error from
        // dismissing it is ignored.
        getttingLinktTitleDialog.dismiss();
      }
      catch (Exception e)
      {
        // just do nothing, no need to catch it
      }
      // get link title success, start to create circle
      String linkTitle = regProvider.getString("link_title_get");
      String content;
      if (TextUtils.isEmpty(linkTitle))
      {
        content = itemUrl;
      }
      else
      {
        content = linkTitle + "\n" + itemUrl;
      }
      startCreateTextCircle(content);
    }
  }

  @Override
  public void processHttpFailed(HttpEvent httpEvent)
  {
    if (httpEvent.httpEventType == 28)
    {
      try
      {
        getttingLinktTitleDialog.dismiss();
      }
      catch (Exception e)
      {
        // just do nothing, no need to catch it
      }
      // get link title failed, start to create circle using url
      startCreateTextCircle(itemUrl);
    }
  }

  public void startCreateTextCircle(String link)
  {
    Intent intent = new Intent();
    Bundle data = new Bundle();
    // A null or empty link leaves the extras empty, so the circle editor opens blank.
    if (link != null && link.length() > 0)
    {
      data.putString("action_extra_text", link);
    }
    intent.putExtras(data);
    intent.setClass(this, CreateMutlimediaCircleActivity.class);
    int requestCode = 1;
    startActivityForResult(intent, requestCode);
  }

  private void selectCorp()
  {
    String content;
    // A page without a title shares only its URL. Otherwise the text is the title, a newline, then
    // the URL.
    if (TextUtils.isEmpty(webView.getTitle()))
    {
      content = webView.getUrl();
    }
    else
    {
      content = webView.getTitle() + "\n" + webView.getUrl();
    }
    startCreateTextCircle(content);
  }

  // 混合分享链接
  private void shareToApp()
  {
    // Joins the title and URL with "#"; for example, title "News" and URL "u" give "News#u".
    // Without a title only the URL is sent.
    String msg = "";
    if (!TextUtils.isEmpty(webTitle))
    {
      msg = webTitle + "#";
    }
    msg = msg + itemUrl;
    Intent share_intent = new Intent();
    share_intent.setAction(Intent.ACTION_SEND);// 设置分享行为
    share_intent.putExtra(Intent.EXTRA_TEXT, msg);// 分享内容
    share_intent.setType("text/plain");// 设置分享内容的类型
    PublishItemDetailActivity.this.startActivity(Intent.createChooser(share_intent, "分享到"));

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == RC_FORWARD_URL && resultCode == RESULT_OK)
    {
      // With a URL, a draft of it is saved for the chosen session's id. ChatActivity then opens on
      // that session and this activity finishes.
      Session s = data.getParcelableExtra(StaffSearchActivity.SELECT_SESSION_EXTRA);
      if (s != null)
      {
        if (!StringUtils.isEmpty(itemUrl))
        {
          ContentCacheAO db = new ContentCacheAO(ProviderFactory.getConn());
          ContentCached contentCached = new ContentCached();
          contentCached.id = s.getSid();
          contentCached.content = ParseMsgUtil.convertToMsg(itemUrl);
          contentCached.type = ContentCached.CONTENT_CACHED_TYPE_CHAT;
          db.saveContentCache(contentCached);
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable(ChatActivity.SESSION_EXTRA, s);
        Intent intent = new Intent();
        intent.setClass(this, ChatActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
      }
    }
    else if (requestCode == FILECHOOSER_RESULTCODE)
    {
      // No pending callback means nothing is waiting on this result.
      if (null == mUploadMessage) { return; }
      // A cancelled or empty pick hands the page null, and the callback is cleared so a later
      // chooser can be answered.
      Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
      mUploadMessage.onReceiveValue(result);
      mUploadMessage = null;
    }
    else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5)
    {
      if (null == mUploadMessageForAndroid5) { return; }
      Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
      if (result != null)
      {
        // This path passes an empty array instead of null when nothing was picked.
        mUploadMessageForAndroid5.onReceiveValue(new Uri[]
        { result });
      }
      else
      {
        mUploadMessageForAndroid5.onReceiveValue(new Uri[]
        {});
      }
      mUploadMessageForAndroid5 = null;
    }
    else if (requestCode == StaffSearchActivity.RC_CONDITION_SEARCH && resultCode == RESULT_OK && data != null && data.getExtras() != null)
    {
      // Defaults to "[]" when the extra is absent, so the page callback always receives a
      // JSON-array string.
      String conditionResult = data.getExtras().getString(StaffSearchActivity.CONDITION_RESULT_EXTRA, "[]");
      // escape so the value stays inside the quoted JavaScript string
      String escapedResult = conditionResult.replace("\\", "\\\\").replace("'", "\\'");
      String resultInfo =  "javascript:selectStaffCallback('" + escapedResult + "')";
      webView.loadUrl(resultInfo);

    }

  }
  
  
  private void startReceiveMessage()
  {
    Intent intent = new Intent(SyncService.SYNC_MESSAGE_NOW);
    intent.setClass(this, SyncService.class);
    startService(intent);
  }

}
