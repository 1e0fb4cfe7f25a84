/*
 * Shows the message sessions for one corp, chosen by a corp id and a session type passed as intent
 * extras. onCreate reads those extras and wires up the list. Each onResume starts a background
 * loader that queries the database and hands the sessions to the adapter on the UI thread. Tapping
 * a row opens the chat screen with that row's session.
 */
package com.minevex.qiwei.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.CorpSessionAdapter;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class CorpMsgListActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView titleTextView;
    private ListView listview;
    private String corpId;
    private int sessionType;
    private CorpSessionAdapter corpSessionAdapter;
    private CorpSessionByCorpLoader sessionByCorpLoader;

    public static String CORPID = "corpid";
    public static String SESSION_TYPE = "session_type";

    private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The session comes from the row view's holder tag. A row whose holder has a null
            // session ignores the tap.
            CorpSessionAdapter.SessionViewHolder spvh = (CorpSessionAdapter.SessionViewHolder) view.getTag();
            Session session = spvh.session;
            if (session != null) {
                Intent intent = new Intent();
                intent.setClass(CorpMsgListActivity.this, ChatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("session_extra", session);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_list);
        Tools.addActivity(this);
        initToolbar();
        Intent intent = getIntent();
        // getExtras returns null when no extras were sent, so the starting intent must carry them.
        // A missing session type reads as 0, which loads an empty list.
        Bundle bundle = intent.getExtras();
        corpId = bundle.getString(CORPID);
        sessionType = bundle.getInt(SESSION_TYPE);
        listview = (ListView) findViewById(android.R.id.list);
        listview.setOnItemClickListener(onListItemClickListener);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        titleTextView.setText("\u6d88\u606f\u5217\u8868");
        toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        // The home button is shown as "up", but the navigation listener below simply finishes this
        // screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list when the user comes back from a chat.
        loadSessions();
    }

    public void loadSessions() {
        // Cancelling the previous loader stops its onPostExecute from running if it has not
        // finished yet. Clearing the adapter makes the next result build a new adapter and attach
        // it to the list.
        if (sessionByCorpLoader != null) {
            sessionByCorpLoader.cancel(true);
            corpSessionAdapter = null;
        }
        // An AsyncTask can be executed only once, so every load needs a new instance.
        sessionByCorpLoader = new CorpSessionByCorpLoader();
        sessionByCorpLoader.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the Tools.addActivity call in onCreate.
        Tools.removeActivity(this);
    }

    private class CorpSessionByCorpLoader extends AsyncTask<Object, Object, List<Session>> {

        @Override
        protected List<Session> doInBackground(Object... objects) {
            // Runs off the main thread. For any type other than 8, the empty list created below is
            // returned unchanged.
            MessageAO mMsgA = new MessageAO(ProviderFactory.getConn());
            List<Session> corpSessions = new ArrayList<Session>();
            // Only session type 8 loads the corp's workflow sessions
            if (sessionType == 8) {
                corpSessions = mMsgA.getAllWorkflowSessionByCorpId(corpId);
            }
            return corpSessions;
        }

        @Override
        protected void onPostExecute(List<Session> sessions) {
            // Runs on the UI thread. After a reset, the result creates a new adapter and attaches
            // it to the list. Otherwise it replaces the data in the current adapter.
            if (corpSessionAdapter == null) {
                corpSessionAdapter = new CorpSessionAdapter(CorpMsgListActivity.this, R.layout.section_item,
                        sessions);
                listview.setAdapter(corpSessionAdapter);
            } else {
                corpSessionAdapter.updateSessions(sessions);
            }

        }
    }

}
