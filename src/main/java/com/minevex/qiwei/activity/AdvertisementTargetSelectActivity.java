/*
 * Lists a corp's customer groups with a member count for each. When the corp has customers in no
 * group, a group with id "0" is put first. The user ticks groups one by one or all at once, and
 * both listeners edit the adapter's own list of ticked ids in place before redrawing. Confirming
 * with nothing ticked shows an alert instead of returning, and the toolbar's back arrow ends the
 * screen with RESULT_CANCELED.
 */
package com.minevex.qiwei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.AdvTargetSelectAdapter;
import com.minevex.qiwei.database.CustomerAO;
import com.minevex.qiwei.database.customer.Customer;
import com.minevex.qiwei.database.customer.CustomerGroup;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the customer groups of a corp ("corpid") an ad is sent to. Customers without a group are
 * offered as the group "0", as the callers count them. Returns "isallselected" (every group
 * checked) and "selected_target" (the checked group ids).
 */
public class AdvertisementTargetSelectActivity extends BaseActivity {

    public static final String SELECT_CORPID = "corpid";
    public static final String IS_ALL_SELECTED = "isallselected";
    public static final String SELECTED_TARGET = "selected_target";

    private Toolbar toolbar;
    private TextView titleTextView;
    private ListView listView;
    private CheckBox selectAllCheckBox;
    private AdvTargetSelectAdapter adapter;
    private List<CustomerGroup> groups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adv_target_select);
        // Paired with Tools.removeActivity in onDestroy.
        Tools.addActivity(this);
        initToolbar();

        // getExtras() returns null when the intent has no extras, so callers have to put
        // SELECT_CORPID in it.
        String corpId = getIntent().getExtras().getString(SELECT_CORPID);
        CustomerAO customerAO = new CustomerAO(ProviderFactory.getConn());
        groups = customerAO.getAllCustomerGroupByCorpId(corpId);
        // Kept index for index with groups. Both inserts below go to position 0, so the pairing
        // holds.
        List<Integer> counts = new ArrayList<Integer>();
        for (CustomerGroup group : groups) {
            counts.add(customerAO.getCustomerCountByGroupId(group.getCustomerGroupId()));
        }
        List<Customer> unCategoryCustomers = customerAO.getUnCategoryCustomers(corpId);
        // The extra group appears only when at least one customer has no group, and its count is
        // the size of that list.
        if (unCategoryCustomers != null && unCategoryCustomers.size() > 0) {
            CustomerGroup unCategoriedGroup = new CustomerGroup();
            unCategoriedGroup.setCorpId(corpId);
            unCategoriedGroup.setCustomerGroupId("0");
            unCategoriedGroup.setCustomerGroupName("未分类");
            groups.add(0, unCategoriedGroup);
            counts.add(0, unCategoryCustomers.size());
        }

        adapter = new AdvTargetSelectAdapter(this, R.layout.adv_target_item, groups, counts);
        listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter draws the checks from its live id list, so toggling the id is enough.
                String groupId = adapter.getItem(position).getCustomerGroupId();
                // Toggling keeps each id at most once, which the size comparisons with groups
                // depend on.
                List<String> selected = adapter.getSelectedGroupIds();
                if (selected.contains(groupId)) {
                    selected.remove(groupId);
                } else {
                    selected.add(groupId);
                }
                // With 3 groups, ticking the third gives 3 == 3 and checks select all; unticking
                // any one unchecks it.
                selectAllCheckBox.setChecked(selected.size() == groups.size());
                adapter.notifyDataSetChanged();
            }
        });

        selectAllCheckBox = (CheckBox) findViewById(R.id.selectAllCheckBox);
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> selected = adapter.getSelectedGroupIds();
                // Cleared first, so ticking all after a partial selection adds no duplicates and
                // unticking all leaves nothing selected.
                selected.clear();
                if (selectAllCheckBox.isChecked()) {
                    for (CustomerGroup group : groups) {
                        selected.add(group.getCustomerGroupId());
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        titleTextView.setText(R.string.adv_target_select_title);
        toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    public void onConfirmClicked(View view) {
        List<String> selected = adapter.getSelectedGroupIds();
        // An empty selection stops here with an alert and sets no result.
        if (selected.size() == 0) {
            Dialogs.textAlert(this, R.string.phone_paper_no_received_warn, null).show();
            return;
        }
        Intent data = new Intent();
        // True only when the number of ticked ids equals the number of groups, the "0" group
        // included.
        data.putExtra(IS_ALL_SELECTED, selected.size() == groups.size());
        // Copied into an ArrayList because putStringArrayListExtra takes that type.
        data.putStringArrayListExtra(SELECTED_TARGET, new ArrayList<String>(selected));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tools.removeActivity(this);
    }
}
