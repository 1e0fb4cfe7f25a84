// Stands in for the Alipay web payment screen (com.alipay), a billing service that no registry
// serves. It shows nothing and takes no money: it ends at once with RESULT_CANCELED (unpaid),
// unless a test's own call to AlipayUtil.setPaid(true) makes it answer RESULT_OK.
package com.alipay;

import android.app.Activity;
import android.os.Bundle;

public class AlipayWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(AlipayUtil.isPaid() ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
