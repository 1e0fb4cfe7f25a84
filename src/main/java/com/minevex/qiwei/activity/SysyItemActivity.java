/*
 * Builds a list of SysItem views, one per version row from SysVersionAO, in the order the list
 * returns them. Both the update button's visibility and onUpdateClicked read the
 * "latestVersionAddress" key from RegProvider. The button shows only when that value is non-empty
 * at creation, and the click opens it with ACTION_VIEW.
 */
package com.minevex.qiwei.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.models.SysVersionDigest;
import com.minevex.qiwei.database.SysVersionAO;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.SysItem;

import java.util.List;

/**
 * The new-version item of the column list (guid "-2"): the change log of every version the version
 * check stored, newest first, and a button that opens the latest version's download address.
 */
public class SysyItemActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView titleTextView;
    private LinearLayout versionContainer;
    private RegProvider regProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sysy_item);
        Tools.addActivity(this);
        // Kept as a field because onUpdateClicked reads the address again at tap time.
        regProvider = ProviderFactory.getRegProvider(this);
        initToolbar();

        versionContainer = (LinearLayout) findViewById(R.id.sysVersionContainer);
        SysVersionAO sysVersionAO = new SysVersionAO(ProviderFactory.getConn());
        // An empty list leaves the container empty, yet the update button can still appear if an
        // address is stored.
        List<SysVersionDigest> versions = sysVersionAO.getAllSysVersionList();
        for (SysVersionDigest version : versions) {
            versionContainer.addView(new SysItem(this, version));
        }

        // The button is offered only when a version check has stored an address.
        View updateButton = findViewById(R.id.sysUpdateButton);
        // TextUtils.isEmpty treats both null and "" as absent, so either one hides the button.
        if (TextUtils.isEmpty(regProvider.getString("latestVersionAddress"))) {
            updateButton.setVisibility(View.GONE);
        } else {
            updateButton.setVisibility(View.VISIBLE);
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        titleTextView.setText(R.string.sys_version_title);
        toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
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

    public void onUpdateClicked(View view) {
        // Read again at tap time instead of being cached from onCreate.
        String versionAddress = regProvider.getString("latestVersionAddress");
        // ACTION_VIEW hands the address to whichever app handles it; if no app handles it,
        // startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(versionAddress));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the Tools.addActivity call in onCreate.
        Tools.removeActivity(this);
    }
}
