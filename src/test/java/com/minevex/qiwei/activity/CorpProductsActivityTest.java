/*
 * Covers the corp product picker: tapping a product finishes the picker with it as the result, and
 * its cover is fetched from the stub server. The adapter keeps every product when it is handed the
 * same list instance again after that list has grown.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.minevex.qiwei.adapter.CorpProductListAdpater;
import com.minevex.qiwei.http.models.CorpProductsResponse;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.junit.Test;

public class CorpProductsActivityTest extends MarketScreens {

    /** The corp's products are listed; the one tapped goes back to the editor with its cover. */
    @Test
    public void theTappedProductIsPicked() throws Exception {
        signIn(ME);
        Activity picker = launch(CorpProductsActivity.class, "corpid", "7001");
        tapRow(list(), "青石茶具礼盒");
        // Tapping a product sets RESULT_OK, and the result intent carries the product as a
        // serializable extra.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        CorpProductsResponse.CorpProductsResponseData product = (CorpProductsResponse.CorpProductsResponseData)
                shadowOf(picker).getResultIntent().getSerializableExtra(CorpProductsActivity.SELECT_PRODUCT_INFO);
        assertEquals(501, product.getProductId());
        String cover = product.getCover().get(0);
        // The cover URL points at the stub server, and the next line fetches it to check that it
        // is served as JPEG.
        assertEquals(server.root() + "web/market/products/501.jpg", cover);
        assertEquals("image/jpeg", ((HttpURLConnection) new URL(cover).openConnection()).getContentType());
    }

    /** The list the adapter shows, handed to it again with a product added, shows them all. */
    @Test
    public void theSameListHandedAgainKeepsItsProducts() throws Exception {
        signIn(ME);
        launch(CorpProductsActivity.class, "corpid", "7001");
        waitForRow(list(), "青石茶具礼盒", true);
        CorpProductListAdpater adapter = (CorpProductListAdpater) list().getAdapter();
        ArrayList<CorpProductsResponse.CorpProductsResponseData> products = new ArrayList<CorpProductsResponse.CorpProductsResponseData>();
        // The same list instance is passed twice: once with one product, then again after a second
        // product is added to it, so the adapter must end with 2 items.
        products.add(adapter.getItem(0));
        adapter.updateDatas(products);
        products.add(adapter.getItem(0));
        adapter.updateDatas(products);
        assertEquals(2, adapter.getCount());
    }
}
