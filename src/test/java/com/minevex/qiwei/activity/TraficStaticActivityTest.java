package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minevex.qiwei.utils.MyDateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class TraficStaticActivityTest extends MarketScreens {

    /**
     * The traffic statistics open on this month (the ad sent to 3 customers used 30M of
     * the corp's traffic); an earlier month tapped shows that month's; the marketing results show
     * this month's ad with how many it reached and how many read it.
     */
    @Test
    public void statisticsAndResultsShowTheMonthsSends() throws Exception {
        sent(ME, "清明茶会", "名额有限");
        signIn(ME);
        String month = new SimpleDateFormat("yyyyMM").format(new Date());
        launch(TraficStaticActivity.class, "corpid", "7001");
        assertEquals(server.root() + "web/traffic/statistics?corpId=7001&month=" + month, loaded());
        assertTrue(page(loaded()).contains("发送 1 次，送达 3 人，用流量 30M，余 4970M"));
        host.click("market_result_date1");
        String earlier = MyDateUtils.getYear(-5) + (Integer.parseInt(MyDateUtils.getMonth(-5)) < 10 ? "0" : "") + MyDateUtils.getMonth(-5);
        assertTrue(loaded(), loaded().endsWith("&month=" + earlier));
        assertTrue(page(loaded()).contains("发送 0 次"));

        launch(ClientMarketResultActivity.class, "corpid", "7001");
        assertEquals(server.root() + "web/market/effects?month=" + month + "&corpId=7001", loaded());
        assertTrue(page(loaded()).contains("<tr><td>清明茶会</td><td>3</td><td>0</td></tr>"));
    }
}
