/*
 * Shows one dynamic panel's details as a swipeable pager with one web-view fragment per staff id.
 * onCreate reads the query extras, loads the panel record by panel id and corp id, and parses the
 * panel's detail-menu JSON into the list of show types that the page-type button cycles through. A
 * background task then builds the fragments and attaches them to the pager, and only the focused
 * fragment is told to load. Page selection, menu cycling and date picks all work through the
 * shared focusIndex, pageType, currentMenuIndex and timestamp fields. These fields must be set
 * before refreshFragmentList runs, because the loader reads them.
 */
package com.minevex.qiwei.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.PanelDataAdapter;
import com.minevex.qiwei.database.DynamicPanelsAO;
import com.minevex.qiwei.database.dynamicpanels.DpDetailPageMenu;
import com.minevex.qiwei.database.dynamicpanels.DynamicPanels;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.DatePickerView;
import com.minevex.qiwei.widget.TextAwesome;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WorkLogSentActivity extends BaseFragmentActivity implements DatePickerView.DateSelectListener,ViewPager.OnPageChangeListener {

    /**
     * Keys for the extras that onCreate reads from the launching intent.
     */
    public static final String QUERY_MODULE_CORP_ID_EXTRA    = "QUERY_MODULE_MODULE_CORP_ID";
    public static final String QUERY_STAFF_ID_EXTRA          = "QUERY_STAFF_ID_EXTRA";
    public static final String QUERY_START_TIMESTAMP_EXTRA   = "QUERY_START_TIMESTAMP_EXTRA";
    public static final String QUERY_END_TIMESTAMPEXTRA      = "QUERY_END_TIMESTAMPEXTRA";
    public static final String QUERY_PANEL_ID_EXTRA          = "QUERY_PANEL_ID_EXTRA";
    public static final String QUERY_STAFF_IDS_EXTRA = "QUERY_STAFF_IDS_EXTRA";

    public String corpId;
    /**
     * Staff ids in pager order. When the extra is absent, this falls back to a single entry
     * holding the current user's uid.
     */
    private ArrayList<String> staffIds;
    public String staffId;
    public long startTimeStamp;
    public long endTimeStamp;
    public long panelId;

    private DynamicPanelsAO dynamicPanelsAO;
    public DynamicPanels dynamicPanel;

    public RegProvider regProvider;

    /**
     * Index in menus of the active show type. The toggle button shows the icon of the entry after
     * this one.
     */
    private int currentMenuIndex = 0;
    public LinkedList<DpDetailPageMenu> menus;

    private WorkLogWebLoader workLogWebLoader;
    @Bind(R.id.subTitleTextView)
    TextView subTitleTextView;
    public PanelDataAdapter adapter;

    @Bind(R.id.toolbar)
    public Toolbar toolbar;
    @Bind(R.id.titleToolbarTextView)
    public TextView titleTextView;
    @Bind(R.id.pageTypeTextView)
    public TextAwesome pageTypeTextView;
    @Bind(R.id.datePickerView)
    DatePickerView mDatePickerView;
    @Bind(R.id.datePickerLayout)
    LinearLayout datePickerLayout;

    @Bind(R.id.viewPager)
    com.minevex.qiwei.widget.ViewPager viewPager;

    /**
     * Pager position of the staff member being viewed. It is set from the staffId match, from page
     * selection and from the pager's current item.
     */
    private int focusIndex;

    private PanelFragmentAdapter     fragmentAdapter;

    /**
     * Show type passed to the fragments. It stays 0 when there are no menus.
     */
    private int pageType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff_sent_worklogs);
        ButterKnife.bind(this);
        super.keepEventBusType = BaseActivity.KEEP_EVENT_BUS_TYPE_WAKE;
        initToolbar();
        viewPager = (com.minevex.qiwei.widget.ViewPager) findViewById(R.id.viewPager);
        datePickerLayout = (LinearLayout) findViewById(R.id.datePickerLayout);
        mDatePickerView = (DatePickerView) findViewById(R.id.datePickerView);
        mDatePickerView.setDateSelectListener(this);

        regProvider = ProviderFactory.getRegProvider(this);

        Bundle data = getIntent().getExtras();
        corpId = data.getString(QUERY_MODULE_CORP_ID_EXTRA);
        staffId = data.getString(QUERY_STAFF_ID_EXTRA);
        staffIds = data.getStringArrayList(QUERY_STAFF_IDS_EXTRA);

        startTimeStamp = data.getLong(QUERY_START_TIMESTAMP_EXTRA);
        endTimeStamp = data.getLong(QUERY_END_TIMESTAMPEXTRA);
        panelId = data.getLong(QUERY_PANEL_ID_EXTRA);

        dynamicPanelsAO = new DynamicPanelsAO(ProviderFactory.getConn());
        // If no panel matches, nothing below runs: the pager gets no adapter, menus stays null and
        // changePageType returns at once.
        dynamicPanel = dynamicPanelsAO.getDynamicPanelByCorpId(panelId, corpId);

        if (dynamicPanel != null) {
            Gson gson = ProviderFactory.getGson();
            Type type = new TypeToken<LinkedList<DpDetailPageMenu>>() {
            }.getType();
            // Gson returns null here when the stored menu JSON is null, which the next check
            // covers.
            menus = gson.fromJson(dynamicPanel.getDetailMenus(), type);

            // With one menu, cycling would always land on the same entry, so the toggle is hidden;
            // its show type is still used.
            if (menus == null || menus.size() == 0 ) {
                pageTypeTextView.setVisibility(View.GONE);
            } else if(menus.size() == 1) {
                pageTypeTextView.setVisibility(View.GONE);
                pageType = menus.get(0).getShowType();
                currentMenuIndex = 0;
            } else {
                pageType = menus.get(0).getShowType();
                currentMenuIndex = 0;
            }
            // Displays the icon of the next menu, which is the one a tap would switch to.
            refreshShowTypeIcon();
            String titleStr = dynamicPanel.getTitle() + "详情";
            titleTextView.setText(titleStr);
            // Panel id 2 hides the date picker, so its fragments keep the range passed in the
            // extras.
            if (dynamicPanel.getPanelId() == 2L) {
                datePickerLayout.setVisibility(View.GONE);
            } else {
                datePickerLayout.setVisibility(View.VISIBLE);
                mDatePickerView.setSpecifyTimestamp(startTimeStamp, endTimeStamp);
            }
            if(staffIds == null) {
                staffIds = new ArrayList<String>();
                staffIds.add(regProvider.getString("uid"));
            }
            // The last matching entry wins. If staffId is not in the list, focusIndex stays 0; for
            // example, ids [a, b, c] with staffId b give focusIndex 1.
            for(int i = 0; i < staffIds.size(); i++) {
                String sId = staffIds.get(i);
                if(staffId.equals(sId)) {
                    focusIndex = i;
                }
            }
            // Marks the focused staff member's submission state as 1 before any page is built.
            dynamicPanelsAO.setDynamicSubmitStateByUid(corpId, panelId, staffIds.get(focusIndex), 1);
            refreshFragmentList();
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only the selected fragment is activated and reloaded with the current pageType; all the
        // others are deactivated. getItem returns the stored instances, so this affects the live
        // fragments.
        focusIndex = position;
        for(int i = 0; i < fragmentAdapter.getCount(); i++) {
            WorkLogWebViewFragment webViewFragment = (WorkLogWebViewFragment) fragmentAdapter.getItem(i);
            if(i == focusIndex) {
                webViewFragment.setIsActive(1);
                webViewFragment.loadData(pageType);
            } else {
                webViewFragment.setIsActive(0);
            }
        }
        // Each selection marks the newly focused staff member's submit state and the panel's read
        // state.
        dynamicPanelsAO.setDynamicSubmitStateByUid(corpId, panelId, staffIds.get(focusIndex), 1);
        dynamicPanelsAO.updateDynamicPanelReadState(corpId, panelId, 1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds the page fragments off the main thread, and onPostExecute attaches them on the main
     * thread.
     */
    private class WorkLogWebLoader extends AsyncTask<String, Integer, String> {

        private List<Fragment> tFragmentList;

        @Override
        protected String doInBackground(String... params) {

            tFragmentList = new ArrayList<Fragment>();
            // One fragment per staff id, in list order, so a page position equals its index in
            // staffIds; focusIndex relies on this.
            for(String sId : staffIds) {
                Bundle bundle = new Bundle();
                bundle.putLong(WorkLogWebViewFragment.PANEL_ID_EXTRA, panelId);
                bundle.putString(WorkLogWebViewFragment.PANEL_CORP_ID_EXTRA, corpId);
                bundle.putInt(WorkLogWebViewFragment.PANEL_PAGE_TYPE_EXTRA, pageType);
                bundle.putString(WorkLogWebViewFragment.PANEL_STAFF_ID_EXTRA, sId);
                bundle.putLong(WorkLogWebViewFragment.PANEL_START_TIMESTAMP_EXTRA, startTimeStamp);
                bundle.putLong(WorkLogWebViewFragment.PANEL_END_TIMESTAMP_EXTRA, endTimeStamp);

                WorkLogWebViewFragment fragment = new WorkLogWebViewFragment();
                fragment.setArguments(bundle);
                tFragmentList.add(fragment);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The first run creates the adapter and registers this activity for page changes.
            // Later runs swap the fragments in place.
            if (fragmentAdapter == null) {
                fragmentAdapter = new PanelFragmentAdapter(getSupportFragmentManager(), tFragmentList);
                viewPager.setAdapter(fragmentAdapter);
                viewPager.setOnPageChangeListener(WorkLogSentActivity.this);
            } else {
                fragmentAdapter.updateFragmentData(tFragmentList);
            }
            // After 200 ms, a nonzero focus is reached through setCurrentItem, which triggers
            // onPageSelected and its load. Page 0 is already current, so it would fire no
            // selection and is activated and loaded directly.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(focusIndex > 0) {
                        viewPager.setCurrentItem(focusIndex);
                    } else {
                        WorkLogWebViewFragment webViewFragment = (WorkLogWebViewFragment) fragmentAdapter.getItem(0);
                        webViewFragment.setIsActive(1);
                        webViewFragment.loadData(pageType);
                    }
                }
            }, 200);
        }
    }

    /**
     * Keeps the given list by reference and returns the stored fragment instances rather than
     * creating new ones.
     */
    public class PanelFragmentAdapter extends FragmentPagerAdapter {

        private List<Fragment> tabList;

        public PanelFragmentAdapter(FragmentManager fm, List<Fragment> tList) {
            super(fm);
            tabList = tList;
        }
        /**
         * Return the Fragment associated with a specified position.
         *
         * @param position
         */
        @Override
        public Fragment getItem(int position) {
            return tabList.get(position);
        }

        @Override
        public int getCount() {
            return tabList.size();
        }

        /**
         * Replaces the contents of the held list in place and then tells the pager that the data
         * changed.
         */
        public void updateFragmentData(List<Fragment> tList) {
            tabList.clear();
            tabList.addAll(tList);
            notifyDataSetChanged();
        }
    }

    /**
     * Hides the action bar title in favour of the custom title view; the navigation button closes
     * the activity.
     */
    public void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Cancels any running loader before starting a new one. With cancel(true), AsyncTask skips the
     * old task's onPostExecute, so stale fragments are never attached.
     */
    private void refreshFragmentList() {
        if(workLogWebLoader != null) {
            workLogWebLoader.cancel(true);
            workLogWebLoader = null;
        }
        workLogWebLoader = new WorkLogWebLoader();
        workLogWebLoader.execute();
    }

    @OnClick(R.id.pageTypeTextView)
    public void changePageType() {
        if (menus == null) {
            return;
        }
        // The index wraps around: with 3 menus, index 2 becomes (2 + 1) % 3 = 0.
        currentMenuIndex = (currentMenuIndex + 1) % menus.size();
        pageType = menus.get(currentMenuIndex).getShowType();
        refreshShowTypeIcon();
        // Only the visible page reloads at once. Other pages pick up the new pageType when they
        // are selected, through onPageSelected.
        focusIndex = viewPager.getCurrentItem();
        if (fragmentAdapter != null) {
            WorkLogWebViewFragment webViewFragment = (WorkLogWebViewFragment) fragmentAdapter.getItem(focusIndex);
            webViewFragment.loadData(pageType);
        }
    }

    @Override
    public void onDateSelected(long startTimeStamp, long endTimeStamp) {
        this.startTimeStamp = startTimeStamp;
        this.endTimeStamp = endTimeStamp;
        // currentMenuIndex is unchanged here, so the icon is redrawn as it was.
        refreshShowTypeIcon();
        focusIndex = viewPager.getCurrentItem();
        if (fragmentAdapter != null) {
            WorkLogWebViewFragment webViewFragment = (WorkLogWebViewFragment) fragmentAdapter.getItem(focusIndex);
            // Only the visible fragment receives the new range directly; the stored fields keep it
            // for later use by this activity.
            webViewFragment.loadData(pageType, startTimeStamp, endTimeStamp);
        }
    }

    private void refreshShowTypeIcon() {
        if (menus != null && menus.size() > 0) {
            // Shows the icon of the following entry: with 2 menus and index 0, it shows menu 1's
            // icon.
            String iconStr = menus.get((currentMenuIndex + 1) % menus.size()).getIcon();
            pageTypeTextView.setText(Tools.getAweFontString(iconStr));
        }
    }

}
