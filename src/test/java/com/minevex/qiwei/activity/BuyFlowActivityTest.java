package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alipay.AlipayWebActivity;
import com.google.gson.JsonObject;
import com.minevex.qiwei.http.models.GetCorpAvailableBalanceRequest;
import com.minevex.qiwei.http.models.GetCorpAvailableBalanceResponse;
import com.minevex.qiwei.http.requests.Answers;
import com.minevex.qiwei.http.requests.GetCorpAvailableBalanceHttpRequest;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BuyFlowActivityTest extends MarketScreens {

    /**
     * The purchase shows the corp's usable traffic and the package on sale; two of them
     * ordered and paid in the app make an order that stays unpaid (the billing service takes no
     * money), and the pay history says so; paid on the web, the order goes to the web payment.
     */
    @Test
    public void anOrderPlacedStaysUnpaid() throws Exception {
        host.hold(AlipayWebActivity.class.getName());
        signIn(ME);
        launch(BuyFlowActivity.class, "corp_id", "7001");
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return text("priceTextView").equals("￥99.00");
            }
        });
        assertEquals("4200M", text("balanceTextView"));
        assertEquals("含流量1000M", text("flowTextView"));
        host.clickText("＋");
        assertEquals("￥198.00", text("totalPriceTextView"));
        host.clickText("购买");
        waitForScreen(PaymentActivity.class);
        assertEquals("商品：营销流量包", text("goodsNameTextView"));

        host.click("payButton");
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().endsWith("未支付");
            }
        });
        JsonObject order = market().orders.get(0);
        assertEquals(2, order.get("count").getAsInt());
        assertFalse(order.get("paid").getAsBoolean());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(order.get("orderNO").getAsString()));
        String history = page(server.root() + "web/pay/history?corpId=7001");
        assertTrue(history, history.contains(order.get("orderNO").getAsString()) && history.contains("198.00")
                && history.contains("未支付") && !history.contains("已支付"));

        host.click("alipayWebLayout");
        host.click("payButton");
        waitForHeld(1);
        JsonObject web = market().orders.get(1);
        assertEquals(1, web.get("payType").getAsInt());
        assertEquals(web.get("orderNO").getAsString(), host.held().get(0).getStringExtra("order_no"));
        assertEquals("99.0", host.held().get(0).getStringExtra("goods_money_fee"));
    }

    /** The usable traffic of my marketing corps, asked for as a caller would (nothing in the app asks). */
    @Test
    public void availableBalanceIsAnswered() throws Exception {
        signIn(ME);
        Answers answers = new Answers();
        new GetCorpAvailableBalanceHttpRequest(answers, RuntimeEnvironment.getApplication())
                .startGetCorpAvailableBalance(new GetCorpAvailableBalanceRequest());
        GetCorpAvailableBalanceResponse.GetCorpBalanceResponseData data =
                (GetCorpAvailableBalanceResponse.GetCorpBalanceResponseData) answers.await(host, 52).getResponseData();
        assertEquals(4200, data.getAvailableBalance());
        assertEquals(420, data.getAvailableSendCount());
    }
}
