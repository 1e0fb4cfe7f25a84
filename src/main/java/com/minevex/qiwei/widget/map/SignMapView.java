/*
 * Shows sign-in records for one corp and time range on an AMap 2D map, with a list panel below it.
 * The host constructs the view, calls initMapView once, and then calls refreshMapView, which sends
 * the request. The reply arrives as an HttpEvent on the EventBus main thread and is parsed there.
 * With no submissions, the camera is centred on a geocoded city or a fixed point. Otherwise the
 * records are grouped per staff into cluster items and the camera moves to their bounds. Each
 * finished camera move rebuilds the ClusterOverlay. A cluster click fills the list, and a list
 * click narrows the map to one staff member. The host must forward onResume, onPause, onDestroy
 * and saveInstanceState to the view.
 */
package com.minevex.qiwei.widget.map;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.activity.PanelDataListActivity;
import com.minevex.qiwei.adapter.SignAdapter;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.http.models.GetSignInfoRequest;
import com.minevex.qiwei.http.models.GetSignInfoResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.requests.GetSignInfoHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.MyDateUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.ButtonAwesome;
import com.minevex.qiwei.widget.RoundedLogoView;
import com.minevex.qiwei.widget.TextAwesome;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * The view registers itself as the map's load and camera listener and as the geocode listener in
 * initMapView. It is also registered as the ClusterOverlay's click listener when that overlay is
 * created.
 */
public class SignMapView extends LinearLayout implements
        AMap.OnCameraChangeListener, AMap.OnMapLoadedListener, ClusterClickListener, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * onDateViewClicked calls this. While it is null, tapping the date does nothing.
     */
    public interface OnShowTimePickListener {
        void onShowTimePicker();
    }
    @Bind(R.id.mapView) MapView mapView;

    /**
     * Set once in initMapView. Every method that moves or clears the map needs initMapView to have
     * run first.
     */
    private AMap aMap;

    @Bind(R.id.leftTopTextView) TextView dateTextView;
    @Bind(R.id.rightTopTextView) TextView notSignTextView;
    @Bind(R.id.mapViewLayout) RelativeLayout mapViewLayout;

    @Bind(R.id.signAddressNameTextView) TextAwesome signAddressNameTextView;
    @Bind(R.id.closeListButton) ButtonAwesome closeListButton;
    @Bind(R.id.signListView) ListView signListView;
    @Bind(R.id.listViewContainer) LinearLayout listViewContainer;

    /**
     * Created on the first cluster click and reused after that through updateSignInfos.
     */
    public SignAdapter signAdapter;
    @Bind(R.id.selectedStaffViewContainer) LinearLayout selectedStaffViewContainer;
    @Bind(R.id.staffImageView)
    RoundedLogoView staffImageView;
    @Bind(R.id.panelUserName) TextView panelUserName;
    @Bind(R.id.panelSendTime) TextView panelSendTime;

    /**
     * Holds one ClusterItem per staff member, built in addMarkers and handed to the ClusterOverlay
     * when the camera stops. It stays null until a response with submissions arrives.
     */
    private List<ClusterItem> signItems;

    public GeocodeSearch geocodeSearch;

    private Context mContext;
    private long panelId;
    /**
     * Reset by startGetSignInfo so that only the first camera stop after each request adjusts the
     * zoom.
     */
    public boolean hasSetFitZoom = false;
    /**
     * The zoom used when jumping to a clicked cluster. The delayed runnable in
     * onCameraChangeFinish sets it.
     */
    public float fitZoom = 16;
    private String corpId;
    /**
     * Stops refreshMapView from sending a second request while one is in flight. Any HttpEvent
     * whose type is listed clears it, whether the request succeeded or failed.
     */
    private boolean isLoading;

    public MapLoadInterface mapLoadInterface;

    public interface MapLoadInterface {
        void onMapLoaded();
    }

    public OnShowTimePickListener onShowTimePickListener;
    private long startTimestamp;
    private long endTimestamp;

    private ClusterOverlay clusterOverlay;

    /**
     * Given in dp and converted to pixels only when the overlay is first created.
     */
    private int clusterRadius = 80;
    /**
     * HttpEvents whose type is not in this list are ignored by onEventMainThread.
     */
    public ArrayList<Integer> needProcessedHttpTypes;

    /**
     * Keyed by staffId and rebuilt on every addMarkers call. List clicks look up the selected
     * staff member's SignItem here.
     */
    HashMap<String, SignItem> staffSignInfoMap;
    /**
     * Holds the latest record of each staff member in the clicked cluster, in ascending id order.
     * List positions index directly into it.
     */
    List<GetSignInfoResponse.SignInfo> showedSignInfos;
    private ProgressDialog progressDialog;

    public SignMapView(Context context) {
        super(context);
        init(context);
    }

    public SignMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        isLoading = false;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.sign_map, this);
        ButterKnife.bind(this);

        initNeedProcessedHttpTypes();
        String curDateStr = MyDateUtils.getFullDateWithString(System.currentTimeMillis(), "yyyy-MM-dd");
        dateTextView.setText(curDateStr);

        String notSignStr = mContext.getString(R.string.msg_not_sign_count);
        String notSignInfo = String.format(notSignStr, 0);
        notSignTextView.setText(notSignInfo);
        signAddressNameTextView.setText(mContext.getText(R.string.icon_dingwei) + "hello");

        // The list position equals the index in showedSignInfos because the adapter was given that
        // same list.
        signListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long row) {
                GetSignInfoResponse.SignInfo signInfo = showedSignInfos.get(position);
                selectedStaffContainer(signInfo);
                // With showCluster false, the overlay draws only currentSelectedItem instead of
                // clusters on its next refresh.
                clusterOverlay.showCluster = false;
                clusterOverlay.currentSelectedItem = staffSignInfoMap.get(signInfo.staffId);
                // The layout change and the overlay refresh run 500 ms later. By then
                // selectedStaffContainer has already set the logo that staffImageView.getBitmap()
                // reads.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The map takes the remaining space, and the container shrinks to wrap the
                        // single-staff panel.
                        LayoutParams layoutParams = (LayoutParams)mapViewLayout.getLayoutParams();
                        layoutParams.weight = 1;
                        mapViewLayout.setLayoutParams(layoutParams);

                        LayoutParams listLayoutParams = (LayoutParams)listViewContainer.getLayoutParams();
                        listLayoutParams.height = LayoutParams.WRAP_CONTENT;
                        listLayoutParams.weight = 0;
                        listViewContainer.setLayoutParams(listLayoutParams);

                        signListView.setVisibility(View.GONE);
                        selectedStaffViewContainer.setVisibility(View.VISIBLE);

                        clusterOverlay.selectedStaffImage = staffImageView.getBitmap();
                        clusterOverlay.refresh();
                    }
                }, 500l);

            }
        });
    }

    /**
     * Only the single type listed here is handled.
     */
    public void initNeedProcessedHttpTypes() {
        needProcessedHttpTypes = new ArrayList<Integer>();
        needProcessedHttpTypes.add(91);
    }

    /**
     * Call this with the host's saved state before the first onResume. The aMap guard stops the
     * map listeners from being set twice. EventBus.register, however, sits outside the guard, and
     * EventBus throws if the same subscriber registers twice, so call this once per view.
     */
    public void initMapView(Bundle savedInstance) {

        mapView.onCreate(savedInstance);

        if (aMap == null) {
            aMap = mapView.getMap();
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setMyLocationButtonEnabled(false);

            aMap.setMyLocationEnabled(false);

            aMap.setOnMapLoadedListener(this);
            aMap.setOnCameraChangeListener(this);

            // The served search library's constructor declares AMapException.
            try {
                geocodeSearch = new GeocodeSearch(getContext());
                geocodeSearch.setOnGeocodeSearchListener(this);
            } catch (AMapException e) {
                // If the constructor throws, geocodeSearch stays null.
                e.printStackTrace();
            }

        }
        EventBus.getDefault().register(this);
    }

    public int keepEventBusType = 3;

    /**
     * The fields are always updated, and so is the date label, but a request starts only when none
     * is loading. For example, if this is called twice quickly, the second call changes the stored
     * range and the label, while the reply shown is still the one for the first range.
     */
    public void refreshMapView(String corpId, long panelId, long startTimestamp, long endTimestamp) {
        this.corpId = corpId;
        this.panelId = panelId;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;

        changeDateTextView(this.startTimestamp);

        if (!isLoading) {
            startGetSignInfo(corpId);
            isLoading = true;
        }
    }

    public void changeDateTextView(long timestamp) {
        String curDateStr = MyDateUtils.getFullDateWithString(timestamp, "yyyy-MM-dd");
        dateTextView.setText(curDateStr);
    }

    /**
     * MapView has to receive the host's lifecycle calls. This method and the three below forward
     * them.
     */
    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    /**
     * Unregistering comes first, so no HttpEvent reaches the view after its map is destroyed.
     */
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
    }

    public void saveInstanceState(Bundle outState) {
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @OnClick(R.id.leftTopTextView)
    public void onDateViewClicked(View view) {
        if (onShowTimePickListener != null) {
            onShowTimePickListener.onShowTimePicker();
        }
    }

    /**
     * The extras carry the corp, panel and time range from the last refreshMapView call. Before
     * any such call they hold null and zeros.
     */
    @OnClick(R.id.rightTopTextView)
    public void onNotSubmitCountClicked(View view) {
        Intent intent = new Intent(mContext, PanelDataListActivity.class);
        Bundle data = new Bundle();
        data.putString("CURRENT_CORP_ID_EXTRA", corpId);
        data.putLong("CURRENT_PANEL_ID_EXTRA", panelId);
        data.putLong("QUERY_START_TIMESTAMP_EXTRA", startTimestamp);
        data.putLong("QUERY_END_TIMESTAMPEXTRA", endTimestamp);
        intent.putExtras(data);
        mContext.startActivity(intent);
    }

    /**
     * The dialog is reused while it exists. A null title or message leaves the earlier text in
     * place. The user can cancel it with back, but not by touching outside.
     */
    public void showProgressDialog(String title, String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        if (title != null) {
            progressDialog.setTitle(title);
        }
        if (message != null) {
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    /**
     * Dropping the reference means the next showProgressDialog builds a new dialog. When no dialog
     * exists, this does nothing.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Runs on the main thread, so it can change views directly. Every listed event clears
     * isLoading and the dialog before anything else.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HttpEvent event) {
        if (needProcessedHttpTypes.contains(event.httpEventType)) {
            isLoading = false;
            dismissProgressDialog();
            // A bad network, or a failure with errorCode 1, shows only an alert and leaves the map
            // and panels as they are.
            if (event.httpProgress == HttpEvent.HTTP_PROGRESS_BAD_NET
                    || (event.httpProgress == HttpEvent.HTTP_PROGRESS_FAILED && event.errorCode == 1)) {

                Dialogs.textAlert(mContext, R.string.msg_bad_net, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }
                ).show();

            } else {

                // Both success and other failures first return the view to map-only cluster mode,
                // discarding the previous selection and list.
                if (event.httpProgress == HttpEvent.HTTP_PROGRESS_SUCCESS ||
                        event.httpProgress == HttpEvent.HTTP_PROGRESS_FAILED) {
                    listViewContainer.setVisibility(View.GONE);
                    if(selectedStaffViewContainer.getVisibility()==View.VISIBLE) {
                        selectedStaffViewContainer.setVisibility(View.GONE);
                        LayoutParams layoutParams = (LayoutParams)mapViewLayout.getLayoutParams();
                        layoutParams.weight = 1;
                        mapViewLayout.setLayoutParams(layoutParams);
                    }
                    if(clusterOverlay!=null) {
                        clusterOverlay.clear();
                        clusterOverlay.showCluster = true;
                    }
                    dismissProgressDialog();
                }

                if (event.httpProgress == HttpEvent.HTTP_PROGRESS_SUCCESS && event.object != null) {

                    HttpResponse httpResponse = (HttpResponse) event.object;
                    // If Gson cannot parse the data, response stays null, and only the reset above
                    // takes effect.
                    String jsonStr = httpResponse.getResponseData().toString();
                    GetSignInfoResponse response = null;
                    try {
                        response = ProviderFactory.getGson().fromJson(jsonStr, GetSignInfoResponse.class);

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                    if (response != null) {
                        String notSignStr = mContext.getString(R.string.msg_not_sign_count);
                        GetSignInfoResponse.GetSignInfoData data = response.getData();
                        String notSignInfo = String.format(notSignStr, response.getData().getNotSubmitCount());
                        notSignTextView.setText(notSignInfo);

                        LatLng latLng = new LatLng(Double.parseDouble(response.getData().getLat()), Double.parseDouble(response.getData().getLng()));
                        // With zero submissions, a non-empty city name is geocoded asynchronously
                        // and the result arrives in onGeocodeSearched. An empty name jumps
                        // straight to the fixed fallback point.
                        if (data.getSubmitCount() == 0) {
                            if (!TextUtils.isEmpty(data.getCityName())) {
                                GeocodeQuery geocodeQuery = new GeocodeQuery(data.getCityName(), data.getCityName());
                                geocodeSearch.getFromLocationNameAsyn(geocodeQuery);
                            } else {
                                setCenterPoint(QiWei.ZHENGZHOU_LAT_LNG);
                            }
                        } else {
                            addMarkers(data.getSubmitDatas());
                        }
                    }
                }


                if (event.httpProgress == HttpEvent.HTTP_PROGRESS_FAILED) {

                }

                if (event.httpProgress == HttpEvent.HTTP_PROGRESS_FINISHED) {

                }
            }
        }
    }

    /**
     * Rounds to the nearest pixel. For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which
     * becomes 5 px.
     */
    public int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }



    /**
     * Map overlays are cleared even when the list is empty. In that case the method returns early,
     * and signItems and staffSignInfoMap keep their previous contents.
     */
    private void addMarkers(LinkedList<GetSignInfoResponse.SignInfo> infoList) {
        aMap.clear();
        if (infoList == null || infoList.size() == 0) {
            return;
        }

        staffSignInfoMap = new HashMap<String, SignItem>();

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (GetSignInfoResponse.SignInfo signInfo : infoList) {
            // Records with the same staffId are collected into one SignItem, so each staff member
            // becomes a single cluster item.
            SignItem signItem = staffSignInfoMap.get(signInfo.staffId);
            if(signItem == null) {
                ArrayList<GetSignInfoResponse.SignInfo> signInfos = new ArrayList<GetSignInfoResponse.SignInfo>();
                signItem = new SignItem(signInfo.staffId, signInfos);
            }

            signItem.addSingInfo(signInfo);
            staffSignInfoMap.put(signInfo.staffId, signItem);

            // position[1] is used as the latitude and position[0] as the longitude. Every record
            // widens the bounds, not just the latest one per staff member.
            builder.include(new LatLng(Double.valueOf(signInfo.position[1]), Double.valueOf(signInfo.position[0])));
        }

        signItems = new ArrayList<ClusterItem>();
        for (SignItem item : staffSignInfoMap.values()) {
            signItems.add(item);
        }

        // The camera move finishes in onCameraChangeFinish, which builds the clusters from the
        // signItems set just above. The bounds are padded by 10 px.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
    }

    private void setCenterPoint(LatLng pointer) {

        // One level below the maximum zoom.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pointer, aMap.getMaxZoomLevel() - 1));
    }

    /**
     * Resetting the flag lets the first camera stop after this reply apply the fit zoom again.
     * Nothing is returned here. The view reacts only to HttpEvents of the listed types.
     */
    private void startGetSignInfo(String corpId) {
        hasSetFitZoom = false;

        showProgressDialog("提示", "正在获取签到数据......");

        GetSignInfoRequest request = new GetSignInfoRequest();
        request.setType(1);
        request.setCorpId(corpId);
        request.setSt(startTimestamp);
        request.setEt(endTimestamp);
        request.setToken(ProviderFactory.getRegProvider().getString("token"));

        GetSignInfoHttpRequest httpRequest = new GetSignInfoHttpRequest(null, mContext);
        httpRequest.startGetSignInfo(request);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * The first call creates the overlay from signItems. Later calls clear the map and redraw
     * either the clusters or just the selected item, depending on showCluster.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

        if(clusterOverlay == null) {
            clusterOverlay = new ClusterOverlay(aMap, signItems, dp2px(getContext().getApplicationContext(), clusterRadius), mContext);
            clusterOverlay.showCluster = true;
            clusterOverlay.setOnClusterClickListener(this);
        } else {
            aMap.clear();
            if(clusterOverlay.showCluster) {
                clusterOverlay.changeClusterItems(signItems);
            } else {
                clusterOverlay.showSelectedItem();
            }

        }

        clusterOverlay.onCameraChangeFinish(cameraPosition);

        // The one-time fit runs 200 ms later. For example, with a maximum zoom of 19: a single
        // cluster seen at zoom 14 zooms in to 17, while several clusters at zoom 15 zoom out to
        // 14. In both cases that value becomes fitZoom.
        if(!hasSetFitZoom) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(clusterOverlay != null && clusterOverlay.showCluster
                            && clusterOverlay.mClusters!= null && clusterOverlay.mClusters.size() == 1
                            && aMap.getCameraPosition().zoom < aMap.getMaxZoomLevel() - 2) {
                        fitZoom = aMap.getMaxZoomLevel() - 2;
                        aMap.animateCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel() - 2), 50, null);
                    } else {
                        float zoom = aMap.getCameraPosition().zoom;
                        fitZoom = zoom - 1;
                        aMap.animateCamera(CameraUpdateFactory.zoomTo(fitZoom), 50, null);
                    }
                }
            }, 200);
            // Set before the runnable runs, so the camera stop caused by its animation does not
            // schedule another adjustment.
            hasSetFitZoom = true;
        }
    }

    @Override
    public void onMapLoaded() {
        if (mapLoadInterface != null) {
            mapLoadInterface.onMapLoaded();
        }
    }


    /**
     * Each staff member's latest record is inserted before the first entry with a larger numeric
     * id. For example, ids 7, 3, 5 give [7], then [3, 7], then [3, 5, 7]. An equal id goes after
     * the existing one.
     */
    @Override
    public void onClusterClick(final Marker marker, final List<ClusterItem> clusterItems) {

        showedSignInfos = new ArrayList<GetSignInfoResponse.SignInfo>();
        for (ClusterItem item : clusterItems) {
            SignItem signItem = (SignItem) item;
            GetSignInfoResponse.SignInfo info = signItem.getLatestSignInfo();
            int index = -1;
            for(int i=0; i<showedSignInfos.size(); i++) {
                GetSignInfoResponse.SignInfo tempSignInfo = showedSignInfos.get(i);
                if(Long.valueOf(info.id) < Long.valueOf(tempSignInfo.id)) {
                    index = i;
                    break;
                }
            }

            if(index != -1) {
                showedSignInfos.add(index, info);
            } else {
                showedSignInfos.add(info);
            }

        }

        // The header shows the area name of the record with the lowest id.
        GetSignInfoResponse.SignInfo firstSignInfo = showedSignInfos.get(0);
        signAddressNameTextView.setText(mContext.getText(R.string.icon_dingwei) + firstSignInfo.adname);


        if (signAdapter == null) {
            signAdapter = new SignAdapter(getContext(), R.layout.panel_data_item, showedSignInfos, corpId);
            signListView.setAdapter(signAdapter);
        } else {
            signAdapter.updateSignInfos(showedSignInfos);
        }

        // The map gets two shares of the space and the list one share, filling the rest.
        LayoutParams layoutParams = (LayoutParams)mapViewLayout.getLayoutParams();
        layoutParams.weight = 2;
        mapViewLayout.setLayoutParams(layoutParams);

        LayoutParams listLayoutParams = (LayoutParams)listViewContainer.getLayoutParams();
        listLayoutParams.height = LayoutParams.MATCH_PARENT;
        listLayoutParams.weight = 1;
        listViewContainer.setLayoutParams(listLayoutParams);
        listViewContainer.setVisibility(View.VISIBLE);
        selectedStaffViewContainer.setVisibility(View.GONE);
        signListView.setVisibility(View.VISIBLE);

        // Centres on the lowest-id record at fitZoom. The camera stop redraws the overlay in its
        // current mode.
        LatLng latLng = new LatLng(Double.valueOf(firstSignInfo.position[1]), Double.valueOf(firstSignInfo.position[0]));
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, fitZoom));
    }

    /**
     * Returns to a full-size map in cluster mode. The overlay must already exist, which a visible
     * close button implies here.
     */
    @OnClick(R.id.closeListButton)
    public void closeListClicked(View view) {
        listViewContainer.setVisibility(View.GONE);
        selectedStaffViewContainer.setVisibility(View.GONE);
        LayoutParams layoutParams = (LayoutParams)mapViewLayout.getLayoutParams();
        layoutParams.weight = 1;
        mapViewLayout.setLayoutParams(layoutParams);


        clusterOverlay.showCluster = true;
        clusterOverlay.refresh();
    }

    /**
     * Fills the single-staff panel. The logo comes from the local contact database, and the sign
     * count comes from staffSignInfoMap. info.time must match "yyyy-MM-dd HH:mm", or Joda's parser
     * throws.
     */
    public void selectedStaffContainer(GetSignInfoResponse.SignInfo info) {
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        Staff staff = contactAO.getSingleStaff(corpId, info.staffId);

        Tools.setStaffLogoView(staff, staffImageView);

        panelUserName.setText(info.name);

        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
        DateTime dt = formatter.parseDateTime(info.time);

        panelSendTime.setText(Tools.getFriendlyTimeStr(dt.getMillis(), 1));

        signAddressNameTextView.setText(mContext.getText(R.string.icon_dingwei) + "签到次数:" + staffSignInfoMap.get(info.staffId).signInfos.size());

    }

    /**
     * Goes back from the single-staff panel to the cluster's list, with the header restored to the
     * lowest-id record and the overlay back in cluster mode.
     */
    @OnClick(R.id.selectedStaffViewContainer)
    public void selectedStaffViewContainerClicked(View view) {
        LayoutParams layoutParams = (LayoutParams)mapViewLayout.getLayoutParams();
        layoutParams.weight = 2;
        mapViewLayout.setLayoutParams(layoutParams);

        LayoutParams listLayoutParams = (LayoutParams)listViewContainer.getLayoutParams();
        listLayoutParams.height = LayoutParams.MATCH_PARENT;
        listLayoutParams.weight = 1;
        listViewContainer.setLayoutParams(listLayoutParams);

        selectedStaffViewContainer.setVisibility(View.GONE);
        signListView.setVisibility(View.VISIBLE);

        GetSignInfoResponse.SignInfo firstSignInfo = showedSignInfos.get(0);
        signAddressNameTextView.setText(mContext.getText(R.string.icon_dingwei) + firstSignInfo.adname);

        clusterOverlay.showCluster = true;
        clusterOverlay.refresh();
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
    }

    /**
     * Uses the first geocoded address. An error code or an empty result list falls back to the
     * fixed point.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {

        if (resultCode == AMapException.CODE_AMAP_SUCCESS) {

            List<GeocodeAddress> geocodeAddressList = geocodeResult.getGeocodeAddressList();
            if (geocodeAddressList != null && geocodeAddressList.size() > 0) {
                GeocodeAddress geocodeAddress = geocodeAddressList.get(0);
                setCenterPoint(new LatLng(geocodeAddress.getLatLonPoint().getLatitude(), geocodeAddress.getLatLonPoint().getLongitude()));
            } else {
                setCenterPoint(QiWei.ZHENGZHOU_LAT_LNG);
            }
        } else {
            setCenterPoint(QiWei.ZHENGZHOU_LAT_LNG);
        }
    }
}
