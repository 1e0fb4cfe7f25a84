/*
 * Lists a company's phone-paper drafts and lets the user open, create or delete them. onCreate
 * reads the corp id and show type from the launching intent. An AsyncTask then reads drafts
 * through AdvertisementAO on a worker thread, and onPostExecute binds them on the main thread,
 * restoring the scroll position saved on the last item click. Every return from the preview
 * reloads the list, and the add menu chains text input into the detail screen. A long press on a
 * draft asks for confirmation and sends a delete request, whose result comes back through
 * processHttpSuccess and preProcessHttpResult to reload the list and close the spinner.
 */
package com.minevex.qiwei.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.PhonePaperListAdapter;
import com.minevex.qiwei.database.AdvertisementAO;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.advertisement.Advertisement;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.http.models.AdvertisementDeleteRequest;
import com.minevex.qiwei.http.models.AdvertisementSendRequest;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.requests.AdvertisementDeleteHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.Tools;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class ClientMarketActivity extends BaseActivity {


    private RegProvider regProvider;

    private Toolbar toolbar;
    private TextView titleTextView;
    private ListView listView;
    private LinearLayout emptylinearLayout;
    private ProgressDialog operatProgressDialog;
    private AdvertimentListLoader advertimentListLoader;

    private PhonePaperListAdapter phonePaperListAdapter;

    private String selectCorpId;
    private Corp selectcorp;
    private String token;
    /**
     * Both the click and the long-click listeners set this. The delete confirmation reads it when
     * OK is pressed, so it always names the row pressed last.
     */
    private Advertisement curclickAdvertisement = null;
    private AdvertisementSendRequest.AdvertisementTarget target = null;
    /**
     * Only SHOW_DRAFT (0) loads rows, adds the add button and sets the draft title. Any other
     * value leaves the list empty.
     */
    private int advShowType;  //草稿箱 0，其他需要加。。。

    /**
     * Holds the first visible row and its top offset in pixels, saved on item click and reapplied
     * after each reload. Both start at 0, so the first load opens at the top.
     */
    private int curTopPosition = 0;
    private int curTop = 0;

    //传递参数key
    public static final String SELECT_CORPID = "corpid";
    public static final String SHOW_TYPE = "showtype";

    public static final int SHOW_DRAFT = 0;

    private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            // Saved before leaving because the reload that follows the preview calls setAdapter,
            // which would otherwise reset the scroll. getChildAt(0) exists here because the click
            // came from a visible row.
            curTopPosition = listView.getFirstVisiblePosition();
            curTop = listView.getChildAt(0).getTop();
            // The row view's tag is expected to be the adapter's view holder, which carries the
            // Advertisement shown in that row.
            PhonePaperListAdapter.PhonePaperViewHolder phonePaperViewHolder = (PhonePaperListAdapter.PhonePaperViewHolder) v.getTag();
            curclickAdvertisement = phonePaperViewHolder.data;

            Intent intent = new Intent(ClientMarketActivity.this, AdvertisementPreviewActivity.class);
            Bundle data = new Bundle();

            data.putString("url_val", curclickAdvertisement.getUrl());
            data.putString("corpId_extra", selectCorpId);
            data.putString("adId_extra", curclickAdvertisement.getAdId());

            intent.putExtras(data);
            // The result code is ignored, because onActivityResult reloads on any return from the
            // preview.
            startActivityForResult(intent,REQUEST_PHONEPAPER_PREVIEW);

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_market_list);

        Tools.addActivity(this);

        keepEventBusType = KEEP_EVENT_BUS_TYPE_ALWAYS;

        initToolbar();

        Intent intent = getIntent();
        Bundle data = intent.getExtras();

        // getExtras() must be non-null and carry the corp id. getInt returns 0 when showtype is
        // absent, which equals SHOW_DRAFT, so a missing extra opens the draft view.
        selectCorpId = data.getString(SELECT_CORPID);
        advShowType = data.getInt(SHOW_TYPE);

        if (advShowType==SHOW_DRAFT){
            titleTextView.setText(getString(R.string.phone_paper_draft));
        }

        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        selectcorp = contactAO.getSingleCorp(selectCorpId);

        regProvider = ProviderFactory.getRegProvider(this);
        token = regProvider.getString("token");

        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(onListItemClickListener);
        // With the arguments false, true, image loading continues during a normal scroll and
        // pauses only during a fling.
        listView.setOnScrollListener(new PauseOnScrollListener(ProviderFactory.getImageLoader(), false, true));
        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(itemLongClickListener);

        // The dialog must exist before any delete is confirmed, because both the OK handler and
        // preProcessHttpResult use it.
        initProgressDialog();
        loadClientMarket();

    }

    private void initToolbar() {
        toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        View tipView = toolbar.findViewById(R.id.chatLatestUseTime);
        tipView.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ClientMarketActivity.this.finish();
            }
        });

    }

    private void initProgressDialog() {
        operatProgressDialog = new ProgressDialog(this);
        operatProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        operatProgressDialog.setCancelable(true);
        operatProgressDialog.setMessage(getString(R.string.http_request_title));
    }

    private void loadClientMarket() {

        // Cancelling the running task keeps its onPostExecute from binding stale rows, since a
        // cancelled AsyncTask does not run it. Clearing the adapter makes the next onPostExecute
        // build a new one. After the first load the loader is never null, so each reload builds a
        // fresh adapter.
        if (advertimentListLoader != null) {
            advertimentListLoader.cancel(true);
            phonePaperListAdapter = null;
        }
        advertimentListLoader = new AdvertimentListLoader();
        advertimentListLoader.execute();
    }

    /**
     * Reads the activity's advShowType and selectCorpId, which onCreate sets before the first
     * execute.
     */
    private class AdvertimentListLoader extends AsyncTask<Object, Object, ArrayList<AdvertisementData>> {

        @Override
        protected ArrayList<AdvertisementData> doInBackground(Object... params) {

            AdvertisementAO advertimentAO = new AdvertisementAO(ProviderFactory.getConn());
            ArrayList<AdvertisementData> allAds = new ArrayList<>();
            List<Advertisement> tempAds = new ArrayList<>();

            // Only draft mode queries the database. Each draft becomes a row with section type 1,
            // so the result is empty for any other show type or for a corp with no drafts.
            if (advShowType==SHOW_DRAFT){
                tempAds = advertimentAO.getAllDrafsByCorpId(selectCorpId);
                if (tempAds.size()>0) {
                    for (Advertisement adve : tempAds) {
                        AdvertisementData draftData = new AdvertisementData();
                        draftData.setData(adve);
                        draftData.setSectionType(1);
                        allAds.add(draftData);
                    }
                }
            }

            return allAds;

        }

        @Override
        protected void onPostExecute(ArrayList<AdvertisementData> datas) {

            // An empty result shows the empty view and removes the adapter, so no old rows remain
            // on screen.
            if (datas.size() == 0) {
                emptylinearLayout = (LinearLayout) findViewById(android.R.id.empty);
                emptylinearLayout.setVisibility(View.VISIBLE);
                listView.setAdapter(null);

            } else {
                emptylinearLayout = (LinearLayout) findViewById(android.R.id.empty);
                emptylinearLayout.setVisibility(View.GONE);

                if (phonePaperListAdapter == null) {
                    phonePaperListAdapter = new PhonePaperListAdapter(
                            ClientMarketActivity.this, R.layout.phone_paper_item, datas);
                } else {
                    phonePaperListAdapter.updateDatas(datas);
                }

                listView.setAdapter(phonePaperListAdapter);
                // Restores the saved row, clamped to the last row when the list has shrunk. For
                // example, a saved position of 7 with only 5 rows left becomes
                // setSelectionFromTop(4, curTop), keeping the saved pixel offset.
                if (curTopPosition >= 0) {
                    if (curTopPosition <= phonePaperListAdapter.getCount() - 1) {
                        listView.setSelectionFromTop(curTopPosition, curTop);

                    } else {
                        listView.setSelectionFromTop(phonePaperListAdapter.getCount() - 1, curTop);
                    }
                }
            }
        }
    }

    private final static int REQUEST_PHONEPAPER = 1002;
    private final static int REQUEST_PHONEPAPER_PREVIEW = 1003;

    /**
     * Row model handed to PhonePaperListAdapter, pairing an advertisement with a section type. The
     * loader here sets the type to 1 for each draft.
     */
    public class AdvertisementData {

        private Advertisement data;
        private int type;

        public Advertisement getData() {
            return data;
        }

        public void setData(Advertisement data) {
            this.data = data;
        }

        public int getSectionType() {
            return type;
        }

        public void setSectionType(int type) {
            this.type = type;
        }

    }

    private static final int CHOSE_MAX_IMAGE = 9;
    public static final int REQUEST_INPUT_TEXT = 1001;
    public static final int RC_SELECT_ATTACHMENT_IMAGE = 1002;

    /**
     * Starts at -1 and becomes 4 when a delete is confirmed. processHttpSuccess shows the delete
     * toast only when it equals 4.
     */
    private int httpType = -1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The add button exists only in draft mode. Other show types get an empty menu that is
        // still reported as shown.
        if (advShowType==SHOW_DRAFT){
            MenuItem addItem = menu.add("add");
            addItem.setIcon(R.drawable.ic_share_add);
            MenuItemCompat.setShowAsAction(addItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            addItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    Intent intent = new Intent();
                    intent.setClass(ClientMarketActivity.this, PhonePaperInputTextActivity.class);
                    Bundle data = new Bundle();
                    data.putString("edit_hint_text", "请输入文字内容");
                    intent.putExtras(data);
                    startActivityForResult(intent, REQUEST_INPUT_TEXT);
                    // Returning false lets the menu event continue through normal dispatch; the
                    // input activity has already been started either way.
                    return false;
                }
            });
        }

        return true;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return from the preview, whatever its result code, reloads the drafts and skips the
        // branches below.
        if (requestCode==REQUEST_PHONEPAPER_PREVIEW){
            loadClientMarket();
            return;
        }

        // REQUEST_PHONEPAPER reloads here and then also reaches the else-if below, which opens the
        // detail screen.
        if (requestCode == REQUEST_PHONEPAPER) {
            loadClientMarket();
        }
        // Text from the input screen goes to the detail screen as create_txt, with adid "0". data
        // must be non-null whenever the result is RESULT_OK.
        if (requestCode == REQUEST_INPUT_TEXT && resultCode == Activity.RESULT_OK) {
            String value = data.getStringExtra("INPUTVALUE");

            Intent intent = new Intent();
            intent.setClass(this, AdvertisementDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("corpid", selectCorpId);
            bundle.putString("adid", "0");
            bundle.putString("create_txt", value);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (requestCode == REQUEST_PHONEPAPER) {
            // With RESULT_OK, the picked image paths are forwarded as a String array. Any other
            // result opens the detail screen with only the corp id and adid "0".
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> selectedImages = data.getExtras().getStringArrayList("IMAGE_SELECT_EXTRA");
                Intent intent = new Intent();
                intent.setClass(this, AdvertisementDetailActivity.class);
                Bundle intentdata = new Bundle();
                intentdata.putString("corpid", selectCorpId);
                intentdata.putString("adid", "0");
                intentdata.putStringArray("create_img_array", selectedImages.toArray(new String[selectedImages.size()]));
                intent.putExtras(intentdata);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setClass(this, AdvertisementDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("corpid", selectCorpId);
                bundle.putString("adid", "0");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tools.removeActivity(this);
    }

    @Override
    public void processHttpSuccess(HttpEvent event) {

        HttpResponse response = (HttpResponse) event.object;
        long code = response.getCode();
        if (code == 0) {

            loadClientMarket();

            if (httpType == 4){
                Toast.makeText(this, getResources().getString(R.string.phone_paper_delete_success), Toast.LENGTH_SHORT).show();

            }

        }else{
            Dialogs.textAlert(this, R.string.msg_bad_net, null).show();
            return;
        }
    }

    /**
     * Runs for every result, successes included, so it only closes the progress dialog (it also
     * showed the bad-network alert, after a delete that worked too); failures are reported by the
     * base screen and codes other than 0 by processHttpSuccess. Any exception from dismissing the
     * dialog is swallowed.
     */
    @Override
    public void preProcessHttpResult(HttpEvent event) {
        try {
            operatProgressDialog.dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    public void initNeedProcessedHttpTypes() {
        super.initNeedProcessedHttpTypes();
        // Adds 42 to needProcessedHttpTypes after the base class fills it.
        needProcessedHttpTypes.add(42);
    }

    /**
     * Runs the confirm-then-delete flow for curclickAdvertisement. Nothing is sent if the user
     * cancels.
     */
    private void prepareDeletDraft(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_alert));
        builder.setMessage(getString(R.string.phone_paper_del_draft_warn));
        builder.setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // The spinner stays until preProcessHttpResult dismisses it. It is cancelable, so
                // the user can close it earlier without stopping the request.
                operatProgressDialog.show();
                httpType = 4;
                //删除草稿箱条目
                AdvertisementDeleteRequest delrequest = new AdvertisementDeleteRequest();
                // The token is read again here rather than taken from the field set in onCreate.
                RegProvider regProvider = ProviderFactory.getRegProvider(ClientMarketActivity.this);
                String token = regProvider.getString("token");
                delrequest.setToken(token);
                delrequest.setUuid(curclickAdvertisement.getAdId());
                delrequest.setType(4);

                AdvertisementDeleteHttpRequest deleteDraftHttpRequest = new AdvertisementDeleteHttpRequest(null,ClientMarketActivity.this, delrequest);
                deleteDraftHttpRequest.startDeleteAdvertisement(delrequest);

            }
        });
        builder.setNegativeButton(getString(R.string.msg_cancel), null);
        builder.create().show();
    }

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            // Returning true marks the long press as handled. Rows that are not drafts return
            // false and get no delete prompt.
            boolean ret = false;

            final PhonePaperListAdapter.PhonePaperViewHolder phonePaperViewHolder = (PhonePaperListAdapter.PhonePaperViewHolder) view.getTag();
            curclickAdvertisement = phonePaperViewHolder.data;
            // only drafts can be deleted
            if (curclickAdvertisement.getAdType()==1){
                prepareDeletDraft();
                ret = true;
            }

            return ret;

        }
    };
}
