/*
 * Groups ClusterItem points into clusters by on-screen pixel distance and draws one count marker
 * per cluster; when showCluster is false it instead draws one avatar marker per place for the
 * selected staff, with its own info window. Clustering runs on a two-thread executor while holding
 * the mClusters lock, then posts to a Handler that clears the map and redraws every cluster
 * marker. The constructor registers this object as the map's marker-click, info-window and
 * info-window-click handler. In non-cluster mode, currentSelectedItem must be set before
 * refresh(), and refresh() must run before showSelectedItem(), which reads the list refresh()
 * builds.
 */
package com.minevex.qiwei.widget.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.InfoWindowAdapter;
import com.amap.api.maps2d.AMap.OnInfoWindowClickListener;
import com.amap.api.maps2d.AMap.OnMarkerClickListener;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.minevex.qiwei.R;
import com.minevex.qiwei.http.models.GetSignInfoResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 点聚合图层，负责聚合元素并显示在地图上
 */

public class ClusterOverlay implements OnMarkerClickListener, InfoWindowAdapter, OnInfoWindowClickListener {
    private AMap mAMap;
    private Context mContext;
    private List<ClusterItem> mPoints;
    /**
     * Also serves as the lock for cluster passes, single adds, marker clicks and clear().
     */
    public List<Cluster> mClusters;
    /**
     * Pixel radius: a point joins the first cluster whose center is strictly closer than this.
     */
    private int mClusterSize;
    /**
     * Captured once in the constructor; each pass converts LatLng to screen points through it, so
     * results follow the camera at pass time.
     */
    private Projection mProjection;
    private ExecutorService executor;
    private ClusterClickListener mClusterClickListener;
    /**
     * Zoom at the last rebuild triggered by a camera change; starting at 0, the first change at
     * any other zoom rebuilds.
     */
    private float level = 0;
    /**
     * Chooses count markers (true) or per-place staff markers (false); refresh, marker clicks and
     * info windows all branch on it.
     */
    public boolean showCluster;

    /**
     * Source of the sign records that refresh() groups in non-cluster mode; must be non-null then.
     */
    public SignItem currentSelectedItem;
    public String corpId;
    /**
     * Filled by refresh() in non-cluster mode with SignItem objects; showSelectedItem() casts each
     * back to SignItem.
     */
    public List<ClusterItem> currentSelectedSubItems;
    /**
     * Drawn as the icon of every staff marker; recycled by clear(), so it must be replaced before
     * drawing again.
     */
    public Bitmap selectedStaffImage;


    /**
     * Starts with an empty point list.
     */
    public ClusterOverlay(AMap amap, int clusterSize, Context context) {
        this(amap, null, clusterSize, context);
    }

    /**
     * A null items list becomes an empty list; the list passed in is kept by reference, not
     * copied, and the first clustering pass starts at once.
     */
    public ClusterOverlay(AMap amap, List<ClusterItem> items, int clusterSize, Context context) {
        if (items != null) {
            mPoints = items;
        } else {
            mPoints = new ArrayList<>();
        }
        mContext = context;
        mClusters = new ArrayList<Cluster>();
        mAMap = amap;
        mAMap.setInfoWindowAdapter(this);
        mAMap.setOnInfoWindowClickListener(this);
        amap.setOnMarkerClickListener(this);
        mProjection = amap.getProjection();
        mClusterSize = clusterSize;
        executor = Executors.newFixedThreadPool(2);
        assignClusters();
    }

    /**
     * Keeps the caller's list by reference and rebuilds all clusters asynchronously.
     */
    public void changeClusterItems(List<ClusterItem> items) {
        if (items != null) {
            mPoints = items;
        } else {
            mPoints = new ArrayList<>();
        }
        assignClusters();
    }

    /**
     * 设置聚合点的点击事件
     */
    public void setOnClusterClickListener(ClusterClickListener clusterClickListener) {
        mClusterClickListener = clusterClickListener;
    }

    /**
     * Runs synchronously on the caller's thread: it adds one point and changes only the affected
     * marker instead of redrawing everything.
     */
    public void addClusterItem(ClusterItem clusterItem) {
        synchronized (mClusters) {
            mPoints.add(clusterItem);
            assignSingleCluster(clusterItem);
        }
    }

    /**
     * 将聚合元素添加至地图上
     */
    private void addClusterToMap() {
        // Removes every marker on the map, not just cluster markers, before redrawing.
        mAMap.clear();
        synchronized (mClusters) {
            for (Cluster cluster : mClusters) {
                addSingleClusterToMap(cluster);
            }
        }
    }

    private void addSingleClusterToMap(Cluster cluster) {
        LatLng latlng = cluster.getCenterLatLng();
        MarkerOptions markerOptions = new MarkerOptions();
        // Centers the icon on the cluster position.
        markerOptions.anchor(0.5f,0.5f)
                .icon(getBitmapDes(cluster.getClusterCount()))
                .position(latlng);
        Marker marker = mAMap.addMarker(markerOptions);
        cluster.setMarker(marker);
    }

    /**
     * 获取每个聚合点的绘制样式
     */
    private BitmapDescriptor getBitmapDes(int num) {
        // Renders a new view to a bitmap on each call, so every icon change rebuilds the image.
        TextView textView = new TextView(mContext);
        String tile = String.valueOf(num);
        textView.setText(tile);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Pixel padding on the right and bottom moves the centered count toward the top-left of
        // the background.
        textView.setPadding(0, 0, 13, 20);

        textView.setBackgroundResource(R.drawable.ic_cluster);

        return BitmapDescriptorFactory.fromView(textView);

    }

    // 更新Cluster的显示
    private void updateCluster(Cluster cluster) {
        Marker marker = cluster.getMarker();
        // A marker is null when the cluster has not yet been drawn.
        if (marker == null) {
            // Not drawn yet; addClusterToMap draws it with its current count.
            return;
        }
        marker.setIcon(getBitmapDes(cluster.getClusterCount()));
    }

    /**
     * 对marker进行聚合
     */
    private void assignClusters() {
        // clear() shuts the pool down; recreating it lets the overlay cluster again afterwards.
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(2);
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // One pass at a time clears and fills the clusters (two passes that overlapped
                // on the pool's two threads each added their clusters to the same list).
                synchronized (mClusters) {
                mClusters.clear();
                for (ClusterItem mClusterItem : mPoints) {
                    LatLng latlng = mClusterItem.getPosition();
                    Point point = mProjection.toScreenLocation(latlng);
                    // Greedy grouping: each point joins the first existing cluster in range or
                    // starts a new one at its own position, so the result depends on mPoints
                    // order.
                    Cluster cluster = getCluster(point);
                    if (cluster == null) {
                        cluster = new Cluster(point, latlng);
                        mClusters.add(cluster);
                    }
                    // Keeps a point that appears twice in mPoints from being counted twice in the
                    // same cluster.
                    if (!cluster.contains(mClusterItem)) {
                        cluster.addClusterItem(mClusterItem);
                    }
                }
                }
                // Sent after the lock is released; the handler then takes the lock again to draw
                // the clusters.
                handler.sendEmptyMessage(0);
            }
        });

    }

    /**
     * Called from addClusterItem while the lock is held: an existing cluster only gets its count
     * icon refreshed, while a new cluster gets a marker at once.
     */
    private void assignSingleCluster(ClusterItem clusterItem) {
        LatLng latlng = clusterItem.getPosition();
        Point point = mProjection.toScreenLocation(latlng);
        Cluster cluster = getCluster(point);
        if (cluster != null) {
            cluster.addClusterItem(clusterItem);
            updateCluster(cluster);
        } else {
            Cluster newCluster = new Cluster(point, latlng);
            mClusters.add(newCluster);
            newCluster.addClusterItem(clusterItem);
            addSingleClusterToMap(newCluster);
        }

    }

    /**
     * 根据一个点获取是否可以依附的聚合点，没有则返回null
     */
    private Cluster getCluster(Point point) {
        // Linear scan that returns the first match in list order, not the nearest one; for
        // example, a point at (30,40) is 50 px from a center at (0,0) and joins only if
        // mClusterSize is above 50.
        for (Cluster cluster : mClusters) {
            Point poi = cluster.getCenterPoint();
            double distance = getDistanceBetweenTwoPoints(point.x, point.y, poi.x, poi.y);
            if (distance < mClusterSize) {
                return cluster;
            }
        }
        return null;
    }

    /**
     * 根据两点算出其间的距离
     */
    private double getDistanceBetweenTwoPoints(double x1, double y1, double x2, double y2) {
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * Must be called by the owner on camera events; it reclusters only when zoom changes, so pans
     * at the same zoom keep the old groups.
     */
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (showCluster) {
            float leveltemp = mAMap.getCameraPosition().zoom;
            if (leveltemp != level) {
                assignClusters();
                level = leveltemp;
            }
        }
    }

    /**
     * Created without a Looper, so it is bound to the thread that constructs the overlay; any
     * message triggers a full redraw.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            addClusterToMap();
        }

    };

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Non-cluster mode shows the info window itself and returns true so the map does not
        // handle the tap.
        if (!showCluster) {
            marker.showInfoWindow();
            return true;
        } else {
            if (mClusterClickListener != null) {
                synchronized (mClusters) {
                for (Cluster cluster : mClusters) {
                    // Finds the cluster that owns the tapped marker and passes its items to the
                    // listener.
                    if (marker.equals(cluster.getMarker())) {
                        mClusterClickListener.onClusterClick(marker, cluster.getClusterItems());
                        break;
                    }
                }
                }
                // Returning false lets the map's own click handling run as well.
                return false;
            }
        }
        return false;
    }

    /**
     * In cluster mode it only starts an async rebuild; otherwise it groups the selected sign
     * records and moves the camera, but draws nothing, because showSelectedItem() adds the
     * markers.
     */
    public void refresh() {
        mAMap.clear();
        if (showCluster) {
            assignClusters();
        } else {

            HashMap<String, SignItem> staffSignInfoMap = new HashMap<String, SignItem>();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (GetSignInfoResponse.SignInfo signInfo : currentSelectedItem.signInfos) {
                // Groups are keyed by place name (adname); each group's uid is the staffId of its
                // first record.
                SignItem signItem = staffSignInfoMap.get(signInfo.adname);
                if (signItem == null) {
                    List<GetSignInfoResponse.SignInfo> signInfos = new ArrayList<GetSignInfoResponse.SignInfo>();
                    signItem = new SignItem(signInfo.staffId, signInfos);
                }
                signItem.addSingInfo(signInfo);
                staffSignInfoMap.put(signInfo.adname, signItem);
                // position holds longitude at index 0 and latitude at index 1.
                builder.include(new LatLng(Double.valueOf(signInfo.position[1]), Double.valueOf(signInfo.position[0])));
            }
            currentSelectedSubItems = new ArrayList<ClusterItem>();
            for (SignItem item : staffSignInfoMap.values()) {
                currentSelectedSubItems.add(item);
            }
            // Fits all of the selected records on screen with 10 px padding.
            mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
        }
    }

    /**
     * Requires currentSelectedSubItems from a non-cluster refresh(); each entry is cast to
     * SignItem.
     */
    public void showSelectedItem() {
        for (ClusterItem item : currentSelectedSubItems) {
            SignItem signItem = (SignItem) item;
            GetSignInfoResponse.SignInfo signInfo = signItem.getLatestSignInfo();
            LatLng latlng = signItem.getPosition();
            MarkerOptions markerOptions = new MarkerOptions();
            // Builds one line per sign time, in the item's newest-first order, then the latest
            // record's place; two records give "t1\nt2\nplace".
            String snippet = "";
            for (GetSignInfoResponse.SignInfo tempSignInfo : signItem.signInfos) {
                snippet = snippet + tempSignInfo.time+"\n";
            }
            snippet = snippet+signInfo.adname;
            markerOptions.anchor(0.5f,0.5f)
                    .position(latlng)
                    .title(signInfo.name)
                    .snippet(snippet);
            // Each marker shows the same staff bitmap as a circle, sized by staff_logo_size.
            CircleImageView circleImageView = new CircleImageView(mContext);
            int logoSize = mContext.getResources().getDimensionPixelSize(R.dimen.staff_logo_size);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(logoSize, logoSize);
            circleImageView.setLayoutParams(layoutParams);
            circleImageView.setImageBitmap(selectedStaffImage);
            markerOptions.icon(BitmapDescriptorFactory.fromView(circleImageView));
            mAMap.addMarker(markerOptions);
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returns null in cluster mode, so cluster markers get no custom window; the cast requires
        // mContext to be an Activity.
        View infoWindow = null;
        if (!showCluster) {
            infoWindow = ((Activity) mContext).getLayoutInflater().inflate(R.layout.map_info_window, null);
            TextView titleTextView = (TextView) infoWindow.findViewById(R.id.title);
            TextView snippetTextView = (TextView) infoWindow.findViewById(R.id.snippet);
            titleTextView.setText(marker.getTitle());
            snippetTextView.setText(marker.getSnippet());
        }
        return infoWindow;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Tapping an open info window closes it.
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
        }
    }

    public void clear() {
        mAMap.clear();
        // assignClusters() recreates the pool if the overlay is used again.
        executor.shutdown();
        synchronized (mClusters) {
            if (mPoints != null) {
                // Because mPoints may be the list passed in by the caller, this empties the
                // caller's list too.
                mPoints.clear();
            }
            if (mClusters != null) {
                mClusters.clear();
            }
        }
        if (selectedStaffImage != null && !selectedStaffImage.isRecycled()) {
            // After recycling, the bitmap cannot be drawn, so selectedStaffImage must be set again
            // before showSelectedItem().
            selectedStaffImage.recycle();
        }
        if (currentSelectedSubItems != null) {
            currentSelectedSubItems.clear();
        }
        if (currentSelectedItem != null) {
            currentSelectedItem = null;
        }
    }
}
