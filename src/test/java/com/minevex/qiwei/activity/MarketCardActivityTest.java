package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.junit.Test;

public class MarketCardActivityTest extends MarketScreens {

    /**
     * My own card and the team's are listed (a colleague's is not); my card's detail
     * shows its balance and QR code, a refresh brings the balance as it now is, and back in the
     * list the card holds it.
     */
    @Test
    public void myCardsAreListedAndOneIsRefreshed() throws Exception {
        signIn(ME);
        final Activity cards = launch(MarketCardActivity.class, "corpid", "7001");
        ListView list = list();
        tapRow(list, "林晓的专属营销卡");
        String rows = ContactSupport.rows(list);
        assertTrue(rows, rows.indexOf("我的专属营销卡") < rows.indexOf("林晓的专属营销卡") && rows.contains("青石通用营销卡"));
        assertFalse(rows, rows.contains("陈静"));

        waitForScreen(MarketCardDetialActivity.class);
        assertEquals("300", text("card_balance"));
        assertNotNull(((BitmapDrawable) ((ImageView) host.view("qrCodeImageView")).getDrawable()).getBitmap());
        synchronized (server.state()) {
            market().find("7001", "cards", "id", "k1").addProperty("balance", 260);
        }
        Menu menu = ((Toolbar) host.view("toolbar")).getMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return text("card_balance").equals("260");
            }
        });
        host.top().onBackPressed();
        waitForScreen(MarketCardActivity.class);
        assertEquals(260, ((MarketCardActivity.CardListData) list.getAdapter().getItem(1)).getData().getBalance());
    }
}
