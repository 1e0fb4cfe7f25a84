package com.minevex.qiwei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.minevex.qiwei.R;
import com.minevex.qiwei.utils.Tools;

import java.util.ArrayList;

/**
 * Asks whether to import the phone's contacts into the corps where the user is still the only
 * staff (the ids MainActivity passes). "Import now" opens ImportContactActivity with the same ids,
 * "later" just closes.
 */
public class ImportContactsPromptActivity extends BaseActivity {

    private ArrayList<String> corpIdList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_contacts_prompt);
        Tools.addActivity(this);
        Bundle data = getIntent().getExtras();
        if (data != null) {
            corpIdList = data.getStringArrayList(ImportContactActivity.CORP_ID_LIST_EXTRA);
        }
        // Nothing to import into without a corp.
        if (corpIdList == null || corpIdList.size() == 0) {
            finish();
        }
    }

    public void onImportNowClicked(View view) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(ImportContactActivity.CORP_ID_LIST_EXTRA, corpIdList);
        Intent intent = new Intent();
        intent.setClass(this, ImportContactActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    public void onImportLaterClicked(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tools.removeActivity(this);
    }
}
