/*
 * Lets the user pick one of their departments or groups in a corp and returns it to the caller as
 * a Session with RESULT_OK. It uses the corp passed in the CORP_EXTRA parcelable. A background
 * task builds a flat list: a "my departments" header with one row per department the user belongs
 * to, then a "my groups" header with one row per group session. The adapter renders this list with
 * pinned section headers. Back or the toolbar arrow returns RESULT_CANCELED instead.
 */
package com.minevex.qiwei.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.CorpDepartmentAdapter;
import com.minevex.qiwei.adapter.models.SessionGroup;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.StaffDetailCorpInfo;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class CorpGroupActivity extends BaseActivity {
    static public String DEPARTMENT_INFO = "department_info";
    public final static String CORP_EXTRA = "corp_extra";

    private List<SessionGroup> mDataList;
    private Context mContext;
    private Corp currentCorp;
    private PinnedSectionListView listview;
    private CorpDepartmentAdapter corpGroupAdapter;
    private TextView titleTextView;
    private LoadGroupAndDepartMentOfCorp groupDepartLoader;
    private Toolbar toolbar;

    /**
     * Reads the Session kept in the row's view holder tag. A row whose holder has no session does
     * nothing; otherwise the session goes back under "select_session_extra" and the screen closes.
     */
    private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            CorpDepartmentAdapter.GroupDepartViewHolder viewHolder = (CorpDepartmentAdapter.GroupDepartViewHolder) view.getTag();
            Session session = viewHolder.session;
            if (session != null) {
                Intent data = new Intent();
                data.putExtra("select_session_extra", session);
                CorpGroupActivity.this.setResult(Activity.RESULT_OK, data);
                CorpGroupActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_list);
        mContext = CorpGroupActivity.this;
        initToolbar();

        // Without extras there is no corp to load, so the screen closes before the list and loader
        // are set up.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            this.finish();
            return;
        }
        currentCorp = bundle.getParcelable(CORP_EXTRA);
        listview = (PinnedSectionListView) findViewById(android.R.id.list);
        listview.setOnItemClickListener(onListItemClickListener);

        mDataList = new ArrayList<>();
        corpGroupAdapter = new CorpDepartmentAdapter(mContext, mDataList);
        listview.setAdapter(corpGroupAdapter);
        loadGroupDepartmentOfCorp();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        titleTextView.setText("部门/群组");
        toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CorpGroupActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Starts a load keyed by the corp's id; the result replaces the list contents when it arrives.
     */
    private void loadGroupDepartmentOfCorp() {
        if (groupDepartLoader != null) {
            groupDepartLoader = null;
        }
        groupDepartLoader = new LoadGroupAndDepartMentOfCorp();
        groupDepartLoader.execute(new String[]{currentCorp.getCorpId()});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tools.removeActivity(this);
    }

    /**
     * 加载当前企业中我的部门和我的群组, 按分组生成列表项
     */
    private class LoadGroupAndDepartMentOfCorp extends AsyncTask<String, Integer, List<SessionGroup>> {
        /**
         * Looks up the user's departments in the corp by the stored "uid", then the corp's group
         * sessions. A section header is added only when its part has rows.
         */
        protected List<SessionGroup> doInBackground(String... params) {
            List<SessionGroup> resultList = new ArrayList<>();
            RegProvider regProvider = ProviderFactory.getRegProvider();
            String myId = regProvider.getString("uid");
            String corpId = params[0];
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            List<StaffDetailCorpInfo.StaffDetailGroupInfo> groupInfos = contactAO.getStaffGroupsInCorp(corpId, myId);
            if (groupInfos.size() > 0) {
                SessionGroup group = new SessionGroup();
                group.type = CorpDepartmentAdapter.ITEM_TYPE_SECTION;
                Session session = new Session();
                session.setTitle("我的部门");
                group.session = session;
                resultList.add(group);
                for (StaffDetailCorpInfo.StaffDetailGroupInfo t : groupInfos) {
                    Session departSession = new Session();
                    departSession.setSid(String.valueOf(t.getGroupId()));
                    departSession.setLastContent(t.getGroupName());
                    departSession.setCorpId(currentCorp.getCorpId());
                    // Department rows get session type 9 and carry the department name as last
                    // content, with the staff count as their user text.
                    departSession.setSessionType(9);

                    int count = contactAO.getCountOfStaffInGroup(currentCorp.getCorpId(),
                            String.valueOf(t.getGroupId()));
                    departSession.setUsers("(" + count + "人)");
                    // A top-level department (parent 0) is titled by the corp short name alone.
                    // For example, short name "HQ" with 12 staff gives "HQ(12人)", while child
                    // department "Sales" gives "HQ/Sales(12人)".
                    if (t.getParentId() == 0) {
                        departSession.setTitle(currentCorp.getShortName() + "(" + count + "人)");
                    } else {
                        departSession.setTitle(currentCorp.getShortName() + "/" + t.getGroupName() + "(" + count + "人)");
                    }

                    SessionGroup sessionGroup = new SessionGroup();
                    sessionGroup.type = CorpDepartmentAdapter.ITEM_TYPE_DEPARTMENT;
                    sessionGroup.session = departSession;
                    resultList.add(sessionGroup);
                }
            }

            MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
            List<Session> groupSessions = messageAO.getGroupSessionsByCorpId(corpId);
            if (groupSessions.size() > 0) {
                SessionGroup group = new SessionGroup();
                group.type = CorpDepartmentAdapter.ITEM_TYPE_SECTION;
                Session session = new Session();
                session.setTitle("我的群组");
                group.session = session;
                resultList.add(group);
                for (Session t : groupSessions) {
                    // Each group session is reused as its row, with the user text set to its
                    // member count.
                    int groupSatffCount = messageAO.getGroupSessionCount(t.getSid(), t.getCorpId());
                    t.setUsers("(" + groupSatffCount + "人 )");
                    SessionGroup sessionGroup = new SessionGroup();
                    sessionGroup.session = t;
                    sessionGroup.type = CorpDepartmentAdapter.ITEM_TYPE_GROUP;
                    resultList.add(sessionGroup);
                }
            }
            return resultList;
        }

        /**
         * An empty result leaves the current list untouched, so a corp with no departments or
         * groups shows an empty list.
         */
        protected void onPostExecute(List<SessionGroup> result) {
            if (result.size() > 0) {
                mDataList.clear();
                mDataList.addAll(result);
                corpGroupAdapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Both the back key and the toolbar arrow come here, so the caller gets RESULT_CANCELED with
     * no data.
     */
    @Override
    public void onBackPressed() {
        this.setResult(Activity.RESULT_CANCELED);
        this.finish();
    }
}
