/*
 * A form item that captures one geographic location, shows it on a small AMap map and stores it as
 * JSON. On construction it inflates its layout, centres the map on the newest cached location and
 * asks for a fix. While it waits, a 60-second countdown drives the "locating" label. A successful
 * fix becomes orignItem. The first nearby cached place, or else the fix itself, becomes focusItem,
 * which the user can replace through a LocationPointsSelectView dialog. itemStatus holds the
 * locating, finished or failed state, which gates the two clickable labels and is reported to
 * sendStateChangListener. getContent and setContent convert focusItem to and from QianDaoLocation
 * JSON.
 */
package com.minevex.qiwei.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.WorkFlowItem;
import com.minevex.qiwei.database.DynamicPanelsAO;
import com.minevex.qiwei.database.dynamicpanels.LocationCache;
import com.minevex.qiwei.database.dynamicpanels.QianDaoLocation;
import com.minevex.qiwei.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;

/**
 * Acts as its own map LocationSource and location listener, so the activate and deactivate
 * callbacks create and destroy the location client.
 */
public class CreateLocationSelectItem extends CreateWorkflowItemBase implements View.OnClickListener, LocationSource, AMapLocationListener, LocationPointsSelectView.OnLocationPointSelectedListener {

    /**
     * Status codes for itemStatus. ITEM_STATE_DISABLE, declared further down, is shown but never
     * kept in itemStatus.
     */
    public static final int ITEM_STATE_LOCATION = 1;
    public static final int ITEM_STATE_FINISH = 2;
    public static final int ITEM_STATE_FAILED = 3;
    @Bind(R.id.item_keyTextView)
    TextView itemKeyTextView;
    @Bind(R.id.itemLocationSelect)
    TextView itemLocationSelect;
    @Bind(R.id.locationTextView)
    TextView locationTextView;
    @Bind(R.id.adjustLocationTextView)
    TextView adjustLocationTextView;
    /**
     * Picker dialog, created lazily by startSearchPoiItem once a fix exists. While it is null, the
     * adjust label does nothing.
     */
    private LocationPointsSelectView locationPointsSelectView;
    @Bind(R.id.itemLocationDetail)
    TextView itemLocationDetail;
    @Bind(R.id.miniMap)
    MapView miniMap;
    @Bind(R.id.item_getButton)
    TextAwesome itemGetButton;
    @Bind(R.id.item_valueTextView)
    TextView item_valueTextView;
    @Bind(R.id.locationContainer)
    LinearLayout locationContainer;



    /**
     * Told after every status change whether the item may be sent: true only when itemStatus is
     * ITEM_STATE_FINISH.
     */
    public SendStateChangListener sendStateChangListener;
    private Context context;
    private Activity parentActivity;

    private AMapLocationClient mlocationClient;//声明mlocationClient对象
    private AMapLocationClientOption mLocationOption;//声明mLocationOption对象
    private OnLocationChangedListener mListener;
    private AMap aMap;//地图控制器对象

    /**
     * Order matters here. init must run before the button listener and setCenterPoint, because it
     * binds the views and obtains aMap. A cached position only pre-centres the map; the real value
     * comes from startLocation, which proceeds only if the location client already exists.
     */
    public CreateLocationSelectItem(Context context, WorkFlowItem.ItemKeyValue itemKeyValue, Activity parentActivity, Bundle savedInstanceState, GetRemoteUrlListener listener) {
        super(context, 13, itemKeyValue, listener);
        this.context = context;
        this.parentActivity = parentActivity;
        init(savedInstanceState);
        itemGetButton.setOnClickListener(this);

        String remoteUrl = itemKeyValue.getRemoteUrl();
        if (TextUtils.isEmpty(remoteUrl))
            itemGetButton.setVisibility(GONE);
        else
            itemGetButton.setVisibility(VISIBLE);

        DynamicPanelsAO dynamicPanelsAO = new DynamicPanelsAO(ProviderFactory.getConn());
        LocationCache locationCache = dynamicPanelsAO.getLocationCacheLatest();
        if (locationCache != null) {
            // Cache coordinates are stored as strings, so a non-numeric value throws
            // NumberFormatException here.
            double latitude = Double.parseDouble(locationCache.getLatitude());
            double longitude = Double.parseDouble(locationCache.getLongitude());
            LatLng defaultPoint = new LatLng(latitude, longitude);
            setCenterPoint(defaultPoint);
        }
        startLocation();
    }

    /**
     * The empty default leaves the labels untouched. Both click flags start false, so the labels
     * ignore clicks until the first status change. miniMap.onCreate must receive the saved state
     * before getMap is used. The map then uses this object as its location source, with its own
     * location button hidden.
     */
    private void init(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        makeLayout(inflater);
        itemKeyTextView.setText(formatKey());
        setDefaultValue("");
        locationButtonState = false;
        locationTextView.setOnClickListener(this);
        adjustLocationState = false;
        adjustLocationTextView.setOnClickListener(this);

        miniMap.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = miniMap.getMap();
            aMap.setLocationSource(this);
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            aMap.setMyLocationEnabled(true);
        }
    }

    /**
     * The hosting screen must forward its lifecycle to these four methods for the MapView to work.
     */
    public void onResume() {
        miniMap.onResume();
    }

    public void onPause() {
        miniMap.onPause();
    }

    public void onDestroy() {
        miniMap.onDestroy();
    }

    public void saveInstanceState(Bundle outState) {
        miniMap.onSaveInstanceState(outState);
    }

    /**
     * Inflates into this view and then binds the fields through the generated ViewBinder; every
     * bound field is null before this runs.
     */
    protected void makeLayout(LayoutInflater inflater) {
        inflater.inflate(R.layout.create_work_log_location_widget, this);
        ButterKnife.bind(this);
    }

    /**
     * Expects a JSON array of strings and uses only its first element. For example, ["a","b"]
     * passes "a" to setContent. Empty input or an empty array changes nothing.
     */
    @Override
    public void setCustContent(String custContent) {
        if (!TextUtils.isEmpty(custContent)) {
            Type type = new TypeToken<LinkedList<String>>() {
            }.getType();
            LinkedList<String> result = ProviderFactory.getGson().fromJson(custContent, type);
            if (result != null && result.size() > 0) {
                setContent(result.get(0));
            }
        }
    }

    /**
     * Returns "" until a focus item exists. When the snippet lacks the fix's city name, the name
     * is prefixed with no separator: city "C" and snippet "S" give "CS".
     */
    @Override
    public String getContent() {
        String value = "";
        if (focusItem != null) {
            String snippet = focusItem.getSnippet();

            String cityName = null;
            if (orignItem != null) {
                cityName = orignItem.getCityName();
            }
            if (!TextUtils.isEmpty(cityName) && !snippet.contains(cityName)) {
                snippet = cityName + snippet;
            }
            QianDaoLocation location = new QianDaoLocation();
            location.setAddress(snippet);
            location.setName(focusItem.getTitle());
            location.setLatitude("" + focusItem.getLatLonPoint().getLatitude());
            location.setLongitude("" + focusItem.getLatLonPoint().getLongitude());
            Gson gson = ProviderFactory.getGson();
            value = gson.toJson(location, QianDaoLocation.class);
        }
        return value;
    }

    @Override
    public void setContent(String value) {
        super.setContent(value);
        setDefaultValue(value);
    }

    /**
     * Ignores empty text and "{}". Otherwise it restores a QianDaoLocation: it fills both labels
     * and the read-only text (name, newline, address) and recentres the map. It also rebuilds
     * focusItem with an empty id, plus the current fix's city data when there is a fix, so
     * getContent can round-trip the value.
     */
    @Override
    public void setDefaultValue(String defaultValue) {
        if (!TextUtils.isEmpty(defaultValue) && !defaultValue.equals("{}")) {
            Gson gson = ProviderFactory.getGson();
            QianDaoLocation derlocation = gson.fromJson(defaultValue, QianDaoLocation.class);

            itemLocationSelect.setText(derlocation.getName());
            itemLocationDetail.setText(derlocation.getAddress());
            // Latitude and longitude are strings in the JSON and are parsed here.
            Double latitude = Double.parseDouble(derlocation.getLatitude());
            Double longitude = Double.parseDouble(derlocation.getLongitude());
            LatLng defaultPoint = new LatLng(latitude, longitude);
            setCenterPoint(defaultPoint);

            focusItem = new PoiItem("", new LatLonPoint(latitude, longitude), derlocation.getName(), derlocation.getAddress());
            if (orignItem != null) {
                focusItem.setCityName(orignItem.getCityName());
                focusItem.setCityCode(orignItem.getCityCode());
            }

            String location = "";
            if (derlocation != null) {
                if (derlocation.getName() != null)
                    location = derlocation.getName();
                if (derlocation.getAddress() != null)
                    location = location + "\n" + derlocation.getAddress();

                item_valueTextView.setText(location);
            }
        }
    }

    private PoiItem focusItem;
    private PoiItem orignItem;

    /**
     * Every click is ignored while the item is disabled. The locate label reacts only in FINISH or
     * FAILED state, and the adjust label only in FINISH and once the picker exists. The get button
     * passes the item's needed keys and URL to the remote-URL listener.
     */
    @Override
    public void onClick(View view) {
        if (!isItemEnable()) {
            return;
        }
        switch (view.getId()) {
            case R.id.locationTextView:
                if (locationButtonState) {
                    startLocation();
                }
                break;
            case R.id.adjustLocationTextView:
                if (adjustLocationState&&locationPointsSelectView!=null) {
                    startSearchPoiItem(true);
                }
                break;
            case R.id.item_getButton:
                String remoteUrl = itemKeyValue.getRemoteUrl();
                if (!TextUtils.isEmpty(remoteUrl)) {
                    remoteUrlListener.onGetRemoteUrlClickListener(itemKeyValue.getRemoteNeedKeys(), itemKeyValue.getRemoteUrl(), this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called both by the picker and by onLocationChanged. setLocationInfo sets focusItem first,
     * which the next line relies on.
     */
    @Override
    public void onLocationPointSelected(PoiItem poiItem) {
        setLocationInfo(poiItem);
        LatLng poiLatLng = new LatLng(focusItem.getLatLonPoint().getLatitude(), focusItem.getLatLonPoint().getLongitude());
        setCenterPoint(poiLatLng);
    }

    /**
     * Falls back to the raw fix when nothing has been chosen, so it returns null before any fix.
     */
    public PoiItem getFocusItem() {
        return focusItem==null?orignItem:focusItem;
    }

    public void setFocusItem(PoiItem focusItem) {
        this.focusItem = focusItem;
    }

    public static final int ITEM_STATE_DISABLE = 4;
    private int itemStatus;
    private boolean locationButtonState;
    private boolean adjustLocationState;

    /**
     * Updates the two flags read by onClick, plus the labels. DISABLE is displayed without being
     * stored: itemStatus reverts to its previous value, so setItemEnable(true) can reapply the
     * earlier state. The listener receives true only when the stored status is FINISH, which also
     * holds after DISABLE if the prior status was FINISH.
     */
    private void setLocationStatus(int state) {
        int stateBak = itemStatus;
        itemStatus = state;
        if (itemStatus == ITEM_STATE_LOCATION) {
            locationButtonState = false;
            adjustLocationState = false;
            locationTextView.setText(R.string.str_locationing);
            adjustLocationTextView.setTextColor(Color.parseColor("#808080"));
        } else if (itemStatus == ITEM_STATE_FINISH) {
            locationButtonState = true;
            adjustLocationState = true;
            locationTextView.setText(R.string.str_refresh_locaton);
            adjustLocationTextView.setTextColor(Color.parseColor("#1170C4"));
        } else if (itemStatus == ITEM_STATE_FAILED) {
            locationButtonState = true;
            adjustLocationState = false;
            locationTextView.setText(R.string.str_failure_location);
            adjustLocationTextView.setTextColor(Color.parseColor("#808080"));
        } else if (itemStatus == ITEM_STATE_DISABLE) {
            itemStatus = stateBak;
            locationButtonState = false;
            adjustLocationState = false;
            locationTextView.setText(R.string.str_location_disable);
            adjustLocationTextView.setTextColor(Color.parseColor("#808080"));
        }

        if (sendStateChangListener != null) {
            if (itemStatus == ITEM_STATE_FINISH) {
                sendStateChangListener.changeSendState(true);
            } else {
                sendStateChangListener.changeSendState(false);
            }
        }
    }

    /**
     * Always stops first, so with a client it briefly passes through FAILED before LOCATION.
     * Without a client it only logs, so calls made before activate have no effect. countTimer is
     * reset to 60 before the timer starts, so the label counts down from 60.
     */
    private void startLocation() {//开启定位
        stopLocation();
        if (mlocationClient == null) {
            Log.d("startLocation", "mlocationClient is null");
        } else {
            countTimer = 60;
            localTimer.start();
            mlocationClient.startLocation();
            setLocationStatus(ITEM_STATE_LOCATION);
        }
    }

    private void stopLocation() {//关闭定位
        localTimer.cancel();
        if (mlocationClient == null) {
            Log.d("startLocation", "mlocationClient is null");
        } else {
            mlocationClient.stopLocation();
            setLocationStatus(ITEM_STATE_FAILED);
        }
    }

    /**
     * Uses the no-argument Handler constructor, so it binds to the looper of the constructing
     * thread; this view must be built on a thread with a looper. It acts only while in LOCATION
     * state: a positive value updates the label, and 0 marks the attempt as failed.
     */
    private Handler localHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int timer = msg.what;
            if (itemStatus == ITEM_STATE_LOCATION) {
                if (timer > 0) {
                    String locatoning = context.getString(R.string.str_locationing);
                    locatoning += "(" + timer + ")";
                    locationTextView.setText(locatoning);
                } else {
                    localTimer.cancel();
                    setLocationStatus(ITEM_STATE_FAILED);
                }
            }
        }
    };
    private int countTimer = 60;

    /**
     * Ticks about once a second for 60 seconds. Each tick posts the current countTimer and then
     * decrements it, so the posts run 60, 59, and so on. onFinish posts 0, which the handler turns
     * into FAILED.
     */
    private CountDownTimer localTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            localHandler.sendEmptyMessage(countTimer);
            countTimer--;
        }

        @Override
        public void onFinish() {
            localHandler.sendEmptyMessage(0);
        }
    };

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        localTimer.cancel();
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                setLocationStatus(ITEM_STATE_FINISH);
                String descAddress = amapLocation.getAddress();
                if (TextUtils.isEmpty(descAddress)) {
                    // Placeholder text used when the SDK returns no address (and below, no POI
                    // name), so the item always has a non-empty title and snippet.
                    descAddress = "未命名兴趣点地址";
                }

                String poilName = amapLocation.getPoiName();
                if (TextUtils.isEmpty(poilName)) {
                    poilName = "未命名兴趣点名称";
                }

                LatLonPoint orignPoint = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
                orignItem = new PoiItem("", orignPoint, poilName, descAddress);
                orignItem.setCityName(amapLocation.getCity());
                orignItem.setCityCode(amapLocation.getCityCode());

                // Creates the picker, or refreshes it with the new origin, without showing it;
                // this is what later enables the adjust label.
                startSearchPoiItem(false);

                PoiItem nearlyPoint = null;

                // use the first cached location within 300 of the current position
                DynamicPanelsAO dynamicPanelsAO = new DynamicPanelsAO(ProviderFactory.getConn());
                // Cache order decides which entry wins when several are near. Tools.getDistance
                // takes longitude before latitude for both points, and its result is made
                // non-negative before the comparison.
                for (LocationCache lc : dynamicPanelsAO.getAllLocationCache()) {
                    double la = Double.parseDouble(lc.getLatitude());
                    double lo = Double.parseDouble(lc.getLongitude());
                    double m = Tools.getDistance(amapLocation.getLongitude(), amapLocation.getLatitude(), lo, la);
                    if (m < 0)
                        m = -m;
                    if (m < 300) {
                        LatLonPoint point=new LatLonPoint(Double.parseDouble(lc.getLatitude()), Double.parseDouble(lc.getLongitude()));
                        nearlyPoint=new PoiItem(lc.getUid(), point, lc.getTitle(), lc.getAddress());
                        nearlyPoint.setCityName(amapLocation.getCity());
                        nearlyPoint.setCityCode(amapLocation.getCityCode());
                        break;
                    }
                }

                // A nearby cached place takes priority over the raw fix. Its uid becomes the
                // PoiItem id, while its city data comes from the fix.
                if(nearlyPoint==null){
                    setFocusItem(orignItem);
                }else {
                    setFocusItem(nearlyPoint);
                }

                // Goes through the same path as a manual pick, so the labels, the FINISH status
                // and the map marker all update.
                onLocationPointSelected(focusItem);

            } else {
                setLocationStatus(ITEM_STATE_FAILED);
            }
        } else {
            setLocationStatus(ITEM_STATE_FAILED);
        }
    }

    /**
     * Shows the dialog only when prepareToShow is true. Any exception during creation or display
     * is printed and swallowed.
     */
    private void startSearchPoiItem(boolean prepareToShow) {
        try {
            if (locationPointsSelectView == null) {
                locationPointsSelectView = new LocationPointsSelectView(context, orignItem);
                locationPointsSelectView.setCancelable(true);
                locationPointsSelectView.setLocationPointSelectedListener(this);
            } else {
                locationPointsSelectView.setPointInfo(orignItem);
            }
            if (prepareToShow)
                locationPointsSelectView.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Ignores null. It reads orignItem's city name, so it must only be called after a fix has set
     * orignItem. It uses the same city-prefix rule as getContent.
     */
    public void setLocationInfo(PoiItem item) {
        if (item != null) {
            focusItem = item;
            itemLocationSelect.setText(focusItem.getTitle());
            String snippetStr = focusItem.getSnippet();
            String cityName = orignItem.getCityName();
            if (!TextUtils.isEmpty(cityName) && !snippetStr.contains(cityName)) {
                snippetStr = cityName + snippetStr;
            }
            itemLocationDetail.setText(snippetStr);
            setLocationStatus(ITEM_STATE_FINISH);
        }
    }

    /**
     * Clears every overlay so that only one marker remains, then jumps without animation to zoom
     * level 16.
     */
    private void setCenterPoint(LatLng pointer) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(pointer);
        aMap.clear();
        aMap.addMarker(markerOptions);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pointer, 16));
    }

    /**
     * Implemented by the host to allow or block sending; hasSign is true only in FINISH.
     */
    public interface SendStateChangListener {
        void changeSendState(boolean hasSign);
    }


    private void destroyLocation() {
        deactivate();
        setLocationStatus(ITEM_STATE_DISABLE);
    }

    /**
     * When editable, it shows the map container and reapplies the stored status. When read-only,
     * it hides the container, shows the plain value text in black and shows the disabled label.
     */
    @Override
    public void setItemEnable(boolean editable) {
        super.setItemEnable(editable);
        changeLabelColor(editable);
        if (editable) {
            locationContainer.setVisibility(View.VISIBLE);
            item_valueTextView.setVisibility(GONE);
            setLocationStatus(itemStatus);
        } else {
            locationContainer.setVisibility(View.GONE);
            item_valueTextView.setVisibility(View.VISIBLE);
            item_valueTextView.setTextColor(getResources().getColor(R.color.black));
            setLocationStatus(ITEM_STATE_DISABLE);
        }
    }

    /**
     * Creates the client once, polling every 600000 ms (ten minutes) in high-accuracy mode and
     * reporting to this object, then starts a locate attempt. A later call reuses the existing
     * client.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(context);
            mLocationOption = new AMapLocationClientOption();
            //设置定位间隔,单位毫秒
            mLocationOption.setInterval(1000 * 60 * 10);
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
        }
        startLocation();

    }

    /**
     * Stops and destroys the client and drops the reference. The next activate builds a fresh
     * client, and until then startLocation only logs.
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    private void changeLabelColor(boolean editAble) {
        if (editAble)
            itemKeyTextView.setTextColor(getResources().getColor(R.color.edit_label));
        else
            itemKeyTextView.setTextColor(getResources().getColor(R.color.unedit_label));
    }

    /**
     * Overrides the key label colour set by changeLabelColor and also recolours the value text.
     */
    @Override
    public void setItemModifyTextColor(int textColor) {
        super.setItemModifyTextColor(textColor);
        itemKeyTextView.setTextColor(textColor);
        item_valueTextView.setTextColor(textColor);
    }

    @Override
    public void forceHideGetButton() {
        itemGetButton.setVisibility(View.GONE);
    }

    /**
     * While shown, the get button fades from opaque to transparent over 500 ms and back, repeating
     * forever; clearAnimation stops it.
     */
    @Override
    public void setRemoteProgreebarShow(boolean isShow) {
        AlphaAnimation alphanimation = new AlphaAnimation(1, 0);
        alphanimation.setDuration(500);
        alphanimation.setRepeatMode(Animation.REVERSE);
        alphanimation.setRepeatCount(Animation.INFINITE);
        if (isShow) {
            itemGetButton.startAnimation(alphanimation);
        } else {
            itemGetButton.clearAnimation();
        }
    }
}
