/*
 * Lists every corp from the contact store as a QR code row, with the first row expanded. The
 * activity builds one CorpQrcode per corp, in the same order as the corps, and the adapter renders
 * each row from its expand flag. Taps work like an accordion: the tapped row opens and all others
 * close.
 */
package com.minevex.qiwei.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.MyQrCodesAdapter;
import com.minevex.qiwei.adapter.models.CorpQrcode;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class MyQrCodesActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView titleTextView;

    private ListView listView;
    private MyQrCodesAdapter adapter;
    private List<CorpQrcode> needShowQrCodeCorps;

    /**
     * Collapses every row, then expands the tapped row only if it was collapsed, so tapping an
     * open row leaves every row closed.
     */
    private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, long id) {
            CorpQrcode corp = adapter.getItem(position);
            int oldExpand = corp.expand;
            for(int i = 0; i < needShowQrCodeCorps.size(); i++) {
                needShowQrCodeCorps.get(i).expand = 0;
            }
            if(oldExpand == 0) {
                corp.expand = 1;
            }
            adapter.notifyDataSetChanged();
            if(corp.expand != 0) {
                // The delay lets the list redraw with the row's new height before scrolling, so
                // the opened row is brought into view.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run(){
                        listView.smoothScrollToPosition(position);
                    }
                }, 500);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_qrcodes);
        Tools.addActivity(this);

        initToolbar();

        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(onListItemClickListener);

        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        List<Corp> corps = contactAO.getCorpList();
        needShowQrCodeCorps = new ArrayList<CorpQrcode>();
        for(int i = 0; i < corps.size(); i++) {
            CorpQrcode corp = new CorpQrcode();
            // Starts with only the first corp open; an empty corp list yields an empty list with
            // nothing expanded.
            corp.expand = i == 0? 1: 0;
            corp.corp = corps.get(i);
            needShowQrCodeCorps.add(corp);
        }

        // The adapter is given the same list the click listener mutates, so notifyDataSetChanged
        // shows the flag changes.
        adapter = new MyQrCodesAdapter(this, R.layout.my_qr_code_item, needShowQrCodeCorps);
        listView.setAdapter(adapter);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        titleTextView.setText(R.string.my_qr_codes);
        toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
