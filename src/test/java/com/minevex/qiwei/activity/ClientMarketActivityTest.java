/*
 * Exercises the corp draft list through the MarketScreens helpers and the shared stub server: two
 * drafts are saved as the signed-in user, the list screen is launched for corp 7001 in show type
 * 0, one draft is deleted through the long-press confirm dialog, and the other is tapped so its
 * preview intent can be read back.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ClientMarketActivityTest extends MarketScreens {

    /**
     * The drafts saved show in the corp's draft list; one long-pressed and confirmed is
     * deleted on the server and leaves the list (with no alert), the other opens its preview.
     */
    @Test
    public void draftsAreListedAndOneIsDeleted() throws Exception {
        // The preview screen is registered with the host so the intent a row tap sends shows up in
        // host.held(), where the last two assertions read its extras.
        host.hold(AdvertisementPreviewActivity.class.getName());
        signIn(ME);
        String tea = saveDraft("新茶到店", "新茶");
        String talk = saveDraft("紫砂讲座报名", "讲座");
        launch(ClientMarketActivity.class, "corpid", "7001", "showtype", 0);
        ListView list = list();
        waitForRow(list, "讲座", true);
        // The list order is not assumed: if the first row's text shows 新茶 that row is used (0),
        // otherwise the second (1).
        int row = ContactSupport.rows(list).split("\n")[0].contains("新茶") ? 0 : 1;
        // The listener is called directly with a fresh row view from the adapter, passing the row
        // index as both position and id, as a real long press would.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until no row shows 新茶, so the assertions below run only after the delete has come
        // back and the list has been refreshed.
        waitForRow(list, "新茶", false);
        assertFalse(market().ads.containsKey(tea));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(host.dialog());

        tapRow(list, "讲座");
        assertEquals(talk, host.held().get(0).getStringExtra(AdvertisementPreviewActivity.ADID_EXTRA));
        assertEquals(server.root() + "web/adv/preview?id=" + talk, host.held().get(0).getStringExtra(AdvertisementPreviewActivity.urlKey));
    }
}
