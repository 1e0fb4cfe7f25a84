// Stands in for the app's wrapper of the Alipay payment SDK (com.alipay), a billing service that
// no registry serves. It takes no money: every payment answers unpaid, unless a test's own call to
// setPaid(true) says otherwise. Paid, the paying screen ends with RESULT_OK as after the web
// payment; unpaid, it stays open and says so.
package com.alipay;

import android.app.Activity;
import android.widget.Toast;

import com.minevex.qiwei.http.models.AddOrderResposne;

public class AlipayUtil {

    private static boolean paid;

    private Activity activity;

    public AlipayUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * For tests only: whether payments succeed from now on.
     */
    public static void setPaid(boolean paid) {
        AlipayUtil.paid = paid;
    }

    static boolean isPaid() {
        return paid;
    }

    public void PayForGoods(AddOrderResposne.AddOrderResposneData data) {
        if (paid) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            Toast.makeText(activity, "订单 " + data.getOrderNO() + " 未支付", Toast.LENGTH_SHORT).show();
        }
    }
}
