/*
 * Lets a user who holds the staff-manager role in at least one organization pick one of those
 * organizations, then import contacts into it or open the organization-creation page. initToolbar
 * runs from onCreate and loads the organizations that carry the role. It closes the screen when
 * there are none and otherwise preselects the first. onResume reloads the list and rebuilds the
 * switcher around the current selectCorp. selectCorp is the shared state: MultipleCorp changes it
 * through onCorpSelected, and onImportContactsClicked reads it to build the import request.
 */
package com.minevex.qiwei.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.utils.QivSchemaUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.ParallaxScrollView;
import com.cyrovo.tubatu.MultipleCorp;

import java.util.List;

public class MyTeamStaffManageActivity extends BaseActivity implements MultipleCorp.CorpSelectedInterface{
	private ParallaxScrollView parallaxScrollView;
	private MultipleCorp multipleCorp;
	private ImageView mIvHead ;
    private Toolbar toolbar;
    private TextView titleTextView;
    private TextView subTitleTextView;
    /**
     * The chosen organization. initToolbar sets it first, onCorpSelected replaces it, and it is
     * kept across resumes so the switcher reopens on the same one.
     */
    private Corp selectCorp;
    /**
     * Reloaded on every onResume, so role changes made elsewhere show up when the user comes back.
     */
    private List<Corp> corps ;

    public static final int AUTH_CREATE_SHOW_PACT=1;//创建组织
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_team_staff_manage);
        Tools.addActivity(this);

        parallaxScrollView = (ParallaxScrollView) findViewById(R.id.scrollView);
        multipleCorp = (MultipleCorp) findViewById(R.id.multipleCorp);

        initToolbar();
    }

	@Override
	protected void onResume() {
		super.onResume();
        // Reloading here instead of reusing the onCreate result picks up organizations gained or
        // lost while this screen was in the background.
        ContactAO conAO = new ContactAO(ProviderFactory.getConn());
        corps = conAO.getCorpsHaveStaffManagerRole();
        initCorp();
	}

	private void initToolbar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        subTitleTextView = (TextView) toolbar.findViewById(R.id.chatLatestUseTime);
        subTitleTextView.setTextColor(Color.parseColor("#BEBEBE"));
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

        ContactAO conAO = new ContactAO(ProviderFactory.getConn());
        corps = conAO.getCorpsHaveStaffManagerRole();
        // With no organization to manage there is nothing to show. Finishing inside onCreate skips
        // onStart and onResume, so initCorp never runs on this empty list.
        if(corps == null || corps.size() == 0) {
            this.finish();
            return;
        }

        // The first organization is the default until the user picks another in the switcher.
        selectCorp = corps.get(0);
        titleTextView.setText(R.string.manage_corp_contact);
        subTitleTextView.setText(selectCorp.getShortName());
    }

	private void initCorp() {
        if(selectCorp != null) {
            subTitleTextView.setText(selectCorp.getShortName());
        }

		// A single organization needs no switcher, so it is hidden. With two or more, MultipleCorp
		// gets the list, this activity as selection callback and the current selection, and its
		// large image becomes the parallax header.
		if(corps.size()==1){
			multipleCorp.setVisibility(View.GONE);
		}else{
			multipleCorp.setVisibility(View.VISIBLE);
			multipleCorp.setCorps(corps,null,this, selectCorp);
            mIvHead = multipleCorp.getCorpBigImageView();
			parallaxScrollView.setParallaxImage(mIvHead);
		}
	}

    public void onImportContactsClicked(View v) {
        ContactAO conAO = new ContactAO(ProviderFactory.getConn());
        // Imports target the organization's base group; its numeric id is turned into a string
        // because both extras are passed as strings.
        String rootGourpId = "" + conAO.getGroupOfCorpBase(selectCorp.getCorpId()).getId();
        Bundle bundle = new Bundle();
        bundle.putString(ImportContactActivity.CORP_ID_EXTRA, selectCorp.getCorpId());
        bundle.putString(ImportContactActivity.GROUP_ID_EXTRA, rootGourpId);
        Intent intent = new Intent();
        intent.setClass(this,ImportContactActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add("add");
		item.setIcon(R.drawable.ic_share_add);
		MenuItemCompat.setShowAsAction(item,	MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
            	showCreatePact();
                // Returning false leaves the click unconsumed, so normal options-menu dispatch
                // still runs after the page is opened.
                return false;
            }
        });
		return super.onCreateOptionsMenu(menu);
	}

    private void showCreatePact() {
        // The creation page is handed to QivSchemaUtils.parse with this activity as context
        // instead of being started here directly.
        String url = QiWei.BaseWebUrl+"account/open";        
        QivSchemaUtils scheme = new QivSchemaUtils();
        scheme.parse(this, url);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onCorpSelected(Corp corp) {
        // MultipleCorp calls this when the user switches, keeping the subtitle and the target of
        // the import button in step.
        selectCorp = corp;
        subTitleTextView.setText(selectCorp.getShortName());
    }
}
