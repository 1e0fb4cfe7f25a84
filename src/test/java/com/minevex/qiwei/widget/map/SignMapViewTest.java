/*
 * Checks that the sign-in panel's map gathers the day's sign-ins into one cluster, lists the
 * signers when the cluster is tapped, and clears them for another day. One StubServer serves the
 * class, reset before each test, with a fresh AppHost. signIn() saves a sign-in through the app's
 * own request and waits for its id. The test signs in as staff 10001, saves a nearby second
 * sign-in for staff 10003 through a StaffClient, and opens panel 2. It then reports the map
 * loaded, waits for the label and marker, taps the marker's screen point and reads the sign list.
 * Picking yesterday must leave no markers.
 */
package com.minevex.qiwei.widget.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.activity.PanelSupport;
import com.minevex.qiwei.activity.DynamicPanelActivity;
import com.minevex.qiwei.database.dynamicpanels.QianDaoLocation;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.SaveQianDaoRequest;
import com.minevex.qiwei.http.requests.SaveQianDaoHttpRequest;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StaffClient;
import com.minevex.qiwei.stub.StubServer;
import com.minevex.qiwei.utils.MyDateUtils;
import com.minevex.qiwei.widget.DateTimePickView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SignMapViewTest {

    private static StubServer server;
    private AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        host = new AppHost(server);
    }

    @After
    public void tearDown() {
        host.close();
    }

    private String text(String id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    /**
     * Called as a caller would (there is no caller in the tree): my sign-in is saved through the
     * app's request and answered with its id.
     */
    private long signIn(String name, String latitude, String longitude) throws Exception {
        // The address is the district followed by the place name.
        QianDaoLocation place = new QianDaoLocation();
        place.setName(name);
        place.setAddress("金水区" + name);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        SaveQianDaoRequest request = new SaveQianDaoRequest();
        // The token is read from the reg provider, so PanelSupport.signIn must have run first, as
        // the test does.
        request.setToken(ProviderFactory.getRegProvider().getString("token"));
        request.setCorpId("7001");
        request.setLocation(place);
        // Today's start and end timestamps put the sign-in in today's panel data, which the map
        // shows by default.
        request.setPanelDataStartTimestamp(MyDateUtils.getTodayStartTimestamp());
        request.setPanelDataEndTimestamp(MyDateUtils.getTodayEndTimestamp());
        // A one-element array lets the listener, an inner class, hand the response back.
        final HttpResponse[] answer = new HttpResponse[1];
        new SaveQianDaoHttpRequest(new HttpResponseHandlerListener() {
            public void onFinished(int httpType) {
            }

            public void onSuccess(int httpType, HttpResponse httpResponse) {
                answer[0] = httpResponse;
            }

            public void onFailure(int httpType, int httpStatusCode, String responseString) {
            }

            public void onStart(int httpType) {
            }
        }, RuntimeEnvironment.getApplication()).startSaveQianDao(request);
        // onFailure records nothing, so a failed save shows up here as a 30-second timeout.
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return answer[0] != null;
            }
        }, 30000));
        // Code 0 is asserted as success, and the response data is cast to Long as the new
        // sign-in's id.
        assertEquals(0, answer[0].getCode());
        return (Long) answer[0].getResponseData();
    }

    /**
     * The sign-in panel's map shows the day's sign-ins (mine, saved through the app,
     * and a colleague's) as one cluster; tapping it lists who signed; another day shows none and
     * everyone as not signed. The map cannot load its tiles here, so the test tells the view the
     * map has loaded, as AMap does.
     */
    @Test
    public void daysSignInsShowClusteredAndListWhoSigned() throws Exception {
        PanelSupport.signIn(host, server, "10001");
        // Both sign-ins are 0.0002 degrees apart in latitude and longitude, close enough that the
        // map shows them as one marker.
        assertTrue(signIn("花园路口", "34.7466", "113.6253") > 0);
        new StaffClient(server, "10003").call("qiandao/save", "{\"corpId\":\"7001\",\"location\":{\"name\":\"国贸中心\","
                + "\"address\":\"金水区花园路38号\",\"latitude\":\"34.7468\",\"longitude\":\"113.6255\"}}");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicPanelActivity.class)
                .putExtra(DynamicPanelActivity.CURRENT_PANEL_ID, 2L);
        DynamicPanelActivity panel = (DynamicPanelActivity) host.launch(intent);
        // The map view is found by walking the panel's view tree, not by id.
        SignMapView signMap = find(panel.getWindow().getDecorView());
        assertNotNull(signMap);
        signMap.onMapLoaded();
        // The label reads one person not signed while both sign-ins are shown.
        assertTrue(host.waitUntil(() -> text("rightTopTextView").equals("未签到：1人"), 30000));
        final AMap map = ((MapView) host.view("mapView")).getMap();
        assertTrue(host.waitUntil(() -> map.getMapScreenMarkers().size() == 1, 30000));

        Marker cluster = map.getMapScreenMarkers().get(0);
        // The marker's position is projected to screen pixels so the synthetic press and release
        // land on it.
        Point at = map.getProjection().toScreenLocation(cluster.getPosition());
        long now = SystemClock.uptimeMillis();
        host.view("mapView").dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        host.view("mapView").dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        // Waits until the sign list holds both signers' names.
        assertTrue(host.waitUntil(() -> signed().contains("林晓") && signed().contains("陈静"), 30000));

        host.click("leftTopTextView");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        ((DateTimePickView) host.view("dateTimePickView")).setSelectedItem(yesterday.get(Calendar.YEAR),
                yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DATE));
        host.click("selectTimeOk");
        // For yesterday no one has signed, so the label counts three not signed and no marker
        // remains.
        assertTrue(host.waitUntil(() -> text("rightTopTextView").equals("未签到：3人")
                && map.getMapScreenMarkers().isEmpty(), 30000));
    }

    /** The names the sign list (a cluster's signers) shows, or "" before it shows. */
    private String signed() {
        android.widget.ListView list = (android.widget.ListView) host.view("signListView");
        String rows = "";
        // The list and its adapter are checked on every pass because both are absent until a
        // cluster is tapped. The method then returns "".
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Passing null as the convert view builds each row fresh so its name field can be
            // read.
            android.view.View row = list.getAdapter().getView(i, null, list);
            rows += ((TextView) row.findViewById(com.minevex.qiwei.R.id.panelUserName)).getText() + " ";
        }
        return rows;
    }

    /**
     * Depth-first search through the view tree in child order. It returns the first SignMapView
     * found, or null if there is none.
     */
    private static SignMapView find(android.view.View v) {
        if (v instanceof SignMapView) {
            return (SignMapView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                SignMapView found = find(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
