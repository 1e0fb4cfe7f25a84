/*
 * Shows one corporation's products in a list and lets the user pick one to hand back to the
 * calling activity. onCreate reads the corporation id from the launching intent and the saved
 * token, then starts a products request while a progress dialog spins. The reply arrives through
 * processHttpSuccess or processHttpFailed, which close the dialog; on success processProductsData
 * fills the list or shows the empty view. Tapping a row finishes with RESULT_OK and the chosen
 * product, while the toolbar's back arrow finishes with RESULT_CANCELED.
 */
package com.minevex.qiwei.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.CorpProductListAdpater;
import com.minevex.qiwei.http.models.CorpProductsGetRequest;
import com.minevex.qiwei.http.models.CorpProductsResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.requests.CorpProductsGetHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Tools;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

public class CorpProductsActivity extends BaseActivity{
	/**
	 * Extra key under which the selected product is put in the result intent.
	 */
	public static final String SELECT_PRODUCT_INFO="product_info";
	/**
	 * Extra key the caller must supply with the corporation id; onCreate reads it from
	 * getExtras(), so launching without extras fails there.
	 */
	public static final String SELECT_CORPID="corpid";
	
	private ListView listView;
	private LinearLayout emptylinearLayout;
	private Toolbar toolbar;
	private TextView titleTextView;
	
	private RegProvider regProvider;
	private String token;
	private String selectCorpId;
	
	
	private CorpProductListAdpater adpater;
	
	private ProgressDialog operatProgressDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.client_market_list);
		 Tools.addActivity(this);
		 // Set before the request starts so this activity keeps receiving HTTP events for the
		 // reply.
		 keepEventBusType=KEEP_EVENT_BUS_TYPE_ALWAYS;
		 initToolbar();
		 Intent intent=this.getIntent();
		 selectCorpId=intent.getExtras().getString(SELECT_CORPID);
		 
		 regProvider=ProviderFactory.getRegProvider(this);
		 token=regProvider.getString("token");
		 
		 listView=(ListView)findViewById(android.R.id.list);
		 // Arguments false, true keep images loading during a normal scroll and pause them only
		 // during a fling.
		 listView.setOnScrollListener(new PauseOnScrollListener(ProviderFactory.getImageLoader(), false, true));
		 listView.setOnItemClickListener(onListItemClickListener);
		 
		 loadCorpProducts();
	}
	
	private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView=(TextView)toolbar.findViewById(R.id.chatTitleTextView);
        titleTextView.setText("企业商品");
        toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	CorpProductsActivity.this.setResult(RESULT_CANCELED);
            	CorpProductsActivity.this.finish();
            }
        });
        
    }
	
	/**
	 * Cancelable, so the user can close the spinner with back while the request keeps running and
	 * its reply is still handled.
	 */
	private void initProgressDialog() {
        operatProgressDialog = new ProgressDialog(this);
        operatProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        operatProgressDialog.setCancelable(true);
        operatProgressDialog.setMessage(getString(R.string.phone_paper_get_detail));
    }
	
	/**
	 * Fire-and-forget: the result is delivered later to processHttpSuccess or processHttpFailed,
	 * so the dialog stays open until one of them runs.
	 */
	private void loadCorpProducts(){
		if (operatProgressDialog == null) {
            initProgressDialog();
        }
		operatProgressDialog.show();
		CorpProductsGetRequest request=new CorpProductsGetRequest();
		request.setCorpId(selectCorpId);
		request.setToken(token);
		
		CorpProductsGetHttpRequest  getHttpRequest=new CorpProductsGetHttpRequest(null, this);
		getHttpRequest.startCorpProducts(request);
	}
	
	
	
	private void processProductsData(ArrayList<CorpProductsResponse.CorpProductsResponseData> datas){
		// On null or empty data the empty view is shown and the adapter is left untouched, so rows
		// from an earlier load would stay visible.
		if (datas == null||datas.size()==0) {
			emptylinearLayout=(LinearLayout)findViewById(android.R.id.empty);
			emptylinearLayout.setVisibility(View.VISIBLE);
			return;
		}
		emptylinearLayout=(LinearLayout)findViewById(android.R.id.empty);
		emptylinearLayout.setVisibility(View.GONE);
		// The adapter is built once and refreshed with updateDatas on later loads; setAdapter then
		// re-attaches it.
		if (adpater==null) {
			adpater=new CorpProductListAdpater(this, R.layout.corp_product_list_item,datas);
		}else {
			adpater.updateDatas(datas);
		}
		listView.setAdapter(adpater);
		
	}
	
	
	@Override
	public void processHttpSuccess(HttpEvent event) {
		 // Dismissal is guarded so a dialog that is already gone or detached cannot break handling
		 // of the reply.
		 try {
			 operatProgressDialog.dismiss();
	        } catch (Exception e) {
	        }
		 
		HttpResponse response=(HttpResponse)event.object;
		// Only code 0 with data counts as success; any other code just closes the dialog and
		// leaves the screen as it was.
		if (response.getCode()==0&&response.getResponseData()!=null) {
			// Unchecked cast: the response data is assumed to be the product list for this request
			// type.
			ArrayList<CorpProductsResponse.CorpProductsResponseData> datas=(ArrayList<CorpProductsResponse.CorpProductsResponseData>) response.getResponseData();
			processProductsData(datas);
		}
	}
	
	@Override
	public void processHttpFailed(HttpEvent event) {
		 try {
			 operatProgressDialog.dismiss();
	        } catch (Exception e) {
	        }
	}
	
	private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// Relies on the adapter storing a ProductViewHolder as each row's tag, with the row's
        	// product in holder.data.
        	CorpProductListAdpater.ProductViewHolder holder=(CorpProductListAdpater.ProductViewHolder)view.getTag();
        	CorpProductsResponse.CorpProductsResponseData data=holder.data;
        	
        	Intent intent=new Intent();
        	// The product object goes into the intent as an extra, so its type must be
        	// Serializable or Parcelable.
        	intent.putExtra(SELECT_PRODUCT_INFO, data);
        	CorpProductsActivity.this.setResult(RESULT_OK, intent);
        	CorpProductsActivity.this.finish();
        }
    };
	
    @Override
    public void initNeedProcessedHttpTypes() {
        // The super call keeps the base types registered before this screen adds the type of its
        // own request.
        super.initNeedProcessedHttpTypes();
        // http type of the corp products request
        needProcessedHttpTypes.add(Integer.valueOf(73));
    }
    
}
