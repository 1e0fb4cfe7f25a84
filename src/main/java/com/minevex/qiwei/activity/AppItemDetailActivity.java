/*
 * Shows the detail of one pushed app post passed in as a parcelable AppInfo. It parses the
 * AppInfo's JSON content into a PostInfo for the title and body, and looks up the sender corp by
 * id in the local contact store to get its full and short names. These, plus the send time, fill
 * five text views once in onCreate. The activity registers itself with Tools on create and
 * unregisters on destroy.
 */
package com.minevex.qiwei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.message.AppInfo;
import com.minevex.qiwei.http.models.AppGetResponse;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;

public class AppItemDetailActivity extends BaseActivity{

    public final static String POST_EXTRA = "post_extra";

    private RegProvider regProvider;
    private AppInfo curentAppInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_item_detail);
        Tools.addActivity(this);

        regProvider = ProviderFactory.getRegProvider(this);
        Intent intent = getIntent();
        // getExtras() returns null when the intent carries no extras, so this activity must be
        // started with a bundle holding POST_EXTRA or this line throws.
        curentAppInfo = intent.getExtras().getParcelable(POST_EXTRA);
        initControl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tools.removeActivity(this);
    }

    private void initControl(){

        TextView appTitleTextView = (TextView)this.findViewById(R.id.postTitleTextView);
        TextView appContextTextView = (TextView)this.findViewById(R.id.post_item_content);
        TextView appCorpNameTextView = (TextView)this.findViewById(R.id.titleTextView);
        TextView appShortCorpNameTextView = (TextView)this.findViewById(R.id.postCreaterTextView);
        TextView appCreateTimeTextView = (TextView)this.findViewById(R.id.postCreateTimeTextView);

        // With no AppInfo in the bundle the views keep whatever text the layout gives them.
        if(curentAppInfo != null)
        {
            // postInfo is used with no null check, so the stored content must be JSON that Gson
            // turns into a PostInfo object.
            AppGetResponse.PostInfo postInfo = ProviderFactory.getGson().fromJson(curentAppInfo.getContent(), AppGetResponse.PostInfo.class);

            String appTitle = postInfo.getTitle();
            appTitleTextView.setText(appTitle);

            String corpId = curentAppInfo.getCorpId();

            ContactAO contactAO=new ContactAO(ProviderFactory.getConn());

            // Empty defaults keep the labels usable when the corp is not in the local store: with
            // no match the corp label shows only the msg_app_file suffix.
            String corpName = "";
            String corpShortName = "";
            Corp curCorp = contactAO.getSingleCorp(corpId);
            if(curCorp != null)
            {
               corpName = curCorp.getCorpName();
               corpShortName = curCorp.getShortName();
            }

            appCorpNameTextView.setText(corpName + getString(R.string.msg_app_file));
            appShortCorpNameTextView.setText(corpShortName + getString(R.string.msg_app_qiv_push));
            appCreateTimeTextView.setText(StringUtils.friendlyTime(curentAppInfo.getSendtime()));

            //set the style
            appContextTextView.setText( "   " + postInfo.getContext());

        }
    }

    /**
     * Takes a View so it can serve as a click handler; it just closes this screen.
     */
    public void onGoBackClick(View v){
        finish();
    }

}
