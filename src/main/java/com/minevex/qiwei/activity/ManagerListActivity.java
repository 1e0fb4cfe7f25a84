/*
 * Lists the managers of the corp passed in ACTION_EXTRA_CORP_ID and returns the tapped manager's
 * id under RETURN_MANAGER_ID with RESULT_OK. onCreate sends a GetManagerHttpRequest using the
 * stored token and shows a spinner. The reply comes back as an HttpEvent of type 62, which
 * initNeedProcessedHttpTypes registers for. preProcessHttpResult and processHttpSuccess both close
 * the spinner, and a successful reply appends managers to mDataList and refreshes the adapter. An
 * empty corp id shows an alert and sends no request.
 */
package com.minevex.qiwei.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.ManagerListAdapter;
import com.minevex.qiwei.http.models.GetManagerRequest;
import com.minevex.qiwei.http.models.GetManagerResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.requests.GetManagerHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.Tools;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ManagerListActivity extends BaseActivity {

  public static final String RETURN_MANAGER_ID = "return_manager_id";
  public static final String ACTION_EXTRA_CORP_ID = "action_extra_corp_id";
  private String TAG = ManagerListActivity.class.getSimpleName();
  private List<GetManagerResponse.ManagerInfo> mDataList;

  private ManagerListAdapter mAdapter;
  private ListView mListView;
  private RegProvider regProvider;
  private Context mContext;
  private String curCorpId;
  private ProgressDialog getManagerListProgressDialog;
  private Toolbar toolbar;
  private TextView titleTextView;
  private ActionBar mActionBar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.manager_list);
    Tools.addActivity(this);
    initToolbar();
    //需要处理的事件集合，并且必须有对应的处理函数(processHttpError ，processHttpSuccess)
    keepEventBusType = KEEP_EVENT_BUS_TYPE_ALWAYS;
    mContext = this;
    regProvider = ProviderFactory.getRegProvider(mContext);
    mListView = (ListView)findViewById(android.R.id.list);
    mListView.setOnItemClickListener(onListItemClickListener);
    // The list starts empty and is filled only by processHttpSuccess.
    mDataList = new ArrayList<GetManagerResponse.ManagerInfo>();
    mAdapter = new ManagerListAdapter(mContext,mDataList);
    mListView.setAdapter(mAdapter);

    Bundle bundle = getIntent().getExtras();
    // An empty or missing corp id skips the request, leaving an empty list under the alert.
    curCorpId = bundle.getString(ACTION_EXTRA_CORP_ID);

    if(!TextUtils.isEmpty(curCorpId))
    {
      //获取管理员List ,显示列表
      startGetManagerList();
    }else{
      Dialogs.textAlert(mContext, "无效的企业ID",null).show();
    }
  }

  private void initToolbar() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);

    titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
    titleTextView.setText(R.string.msg_title_manager_list);
    toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);

    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    // 只显示 Toolbar 顶部的 title
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
  }

  /**
   * list 列表Item的触发事件
   */
  private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // position is used directly as an index into mDataList, so the adapter's rows must stay in
      // the same order as that list.
      GetManagerResponse.ManagerInfo selectManagerInfo = mDataList.get(position);
      String retId = selectManagerInfo.getId();

      //返回选中的管理员ID
      Bundle bundle = new Bundle();
      bundle.putString(RETURN_MANAGER_ID,retId);
      Intent intent = new Intent();
      intent.putExtras(bundle);
      setResult(RESULT_OK,intent);
      finish();
      // Uses the same slide animation as onBackPressed.
      overridePendingTransition(R.anim.push_right_in,
          R.anim.push_right_out);

    }
  };


  @Override
  protected void onResume() {
    super.onResume();
  }

  private void startGetManagerList()
  {
    String token = regProvider.getString("token");
    GetManagerRequest request = new GetManagerRequest();
    request.setToken(token);
    request.setCorpId(curCorpId);

    showGetManagerListProgressDialog();
    GetManagerHttpRequest httpRequest = new GetManagerHttpRequest(null, mContext);
    httpRequest.startGetManager(request);
  }

  /**
   * 显示获取管理员列表的dialog
   */
  private void showGetManagerListProgressDialog(){
    // The dialog is created on first use and then reused. Back can cancel it, but a touch outside
    // cannot.
    if (getManagerListProgressDialog == null) {
      getManagerListProgressDialog = new ProgressDialog(mContext);
      getManagerListProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      getManagerListProgressDialog.setCancelable(true);
      getManagerListProgressDialog.setCanceledOnTouchOutside(false);
    }
    // A cancelled dialog does not stop the request. The reply is still handled when it arrives.
    getManagerListProgressDialog.show();
  }

  /**
   * 关闭获取管理员列表的dialog
   */
  private void dismissGetManagerListProgressDialog() {
    if (getManagerListProgressDialog != null)
      getManagerListProgressDialog.dismiss();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.push_right_in,
        R.anim.push_right_out);
  }

  @Override protected void onDestroy()
  {
    Tools.removeActivity(this);
    super.onDestroy();
  }

  @Override public void initNeedProcessedHttpTypes()
  {
    super.initNeedProcessedHttpTypes();
    // 获取管理员列表的请求类型
    needProcessedHttpTypes.add(Integer.valueOf(62));
  }


  /**
   * HTTP请求成功后在UI线程调用处理
   * 此处处理HTTP结果
   *
   * @param event
   */
  @Override
  public void processHttpSuccess(HttpEvent event) {

    // Assumes every event reaching here carries an HttpResponse in event.object.
    HttpResponse response = (HttpResponse) event.object;
    long responseCode = response.getCode();

    // Events of any other type are ignored by this screen.
    if (event.httpEventType == 62) {
      dismissGetManagerListProgressDialog();
      // Only response code 0 fills the list. Any other code leaves it unchanged, with no message.
      if (responseCode == 0)
      {
        // The payload must be a LinkedList of ManagerInfo. An empty or null list changes nothing.
        LinkedList<GetManagerResponse.ManagerInfo> managerList = (LinkedList<GetManagerResponse.ManagerInfo>) response.getResponseData();
        if (managerList != null && managerList.size() > 0)
        {
          // New rows are appended rather than replacing the list, so rows from an earlier reply
          // would stay.
          for (GetManagerResponse.ManagerInfo info : managerList){
            mDataList.add(info);
          }
          mAdapter.notifyDataSetChanged();
        }
      }
    }
  }

  @Override
  public void preProcessHttpResult(HttpEvent event) {
    dismissGetManagerListProgressDialog();
  }

}
