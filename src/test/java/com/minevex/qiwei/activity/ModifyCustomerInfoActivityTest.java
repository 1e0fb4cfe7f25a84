/*
 * Robolectric tests of the customer edit screen, driven through helpers inherited from
 * MarketScreens. Each test signs in and launches the screen with customer id 95001 and corp id
 * 7001 as extras, then types into fields found by their id names and taps the 保存 button by its
 * text. Results are checked in three places: the latest alert's message, the server's record read
 * through market(), and the local Customer row read back through CustomerAO. Save outcomes are
 * polled for with waitFor before anything is asserted.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.CustomerAO;
import com.minevex.qiwei.database.customer.Customer;
import com.minevex.qiwei.widget.WorkflowCorpItem;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ModifyCustomerInfoActivityTest extends MarketScreens {

    /**
     * Builds a new CustomerAO and queries customer 95001 in corp 7001 on every call, so a polling
     * loop sees rows written by the sync rather than one object read once.
     */
    private static Customer local() {
        return new CustomerAO(ProviderFactory.getConn()).getAllCustomerByCustomerIdAndCorpId("95001", "7001");
    }

    /**
     * Casts the most recent dialog to AlertDialog, so callers read it only once the save has
     * finished; a ProgressDialog still on screen would fail the cast.
     */
    private static String alert() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /**
     * A customer's record is shown for editing; a mobile that is not all digits is
     * refused, the corrected details are saved on the server and the sync the screen starts
     * brings them into the local customer.
     */
    @Test
    public void editedDetailsAreSavedAndSynced() throws Exception {
        signIn(ME);
        launch(ModifyCustomerInfoActivity.class, ModifyCustomerInfoActivity.SELECTED_CUSTOMER_ID_EXTRA, "95001",
                ModifyCustomerInfoActivity.SELECTED_CORP_ID_EXTRA, "7001");
        // The fields are filled from the stored record before any edit is made.
        assertEquals("孙丽", text("customerNameEditText"));
        assertEquals("120", text("customerScoreEditText"));
        host.type("customerMobileEditText", "139-1111");
        host.clickText("保存");
        // "139-1111" holds a hyphen and is refused. The server's mobile still reading 13900000001
        // afterwards shows the refused save sent nothing.
        assertEquals("请输入正确的客户手机号码", alert());
        assertEquals("13900000001", market().customer("7001", "95001").info.get("mobile").getAsString());

        host.type("customerNameEditText", "孙丽华");
        host.type("customerMobileEditText", "13911112222");
        host.type("customerScoreEditText", "150");
        host.type("customerRemarkEditText", "爱喝红茶");
        host.clickText("保存");
        // The local row changes only after the server save and the sync that follows it, so the
        // test polls until the new name lands locally before it reads the alert or the stored
        // values.
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "孙丽华".equals(local().getCustomerName());
            }
        });
        assertEquals("客户信息已保存", alert());
        JsonObject stored = market().customer("7001", "95001").info;
        assertEquals("13911112222", stored.get("mobile").getAsString());
        assertEquals(150, stored.get("score").getAsInt());
        assertEquals("爱喝红茶", local().getRemark());
        assertEquals(0, local().getStatus());
    }

    /**
     * The customer is also a customer of 远帆科技, with no mobile there; picking that corp after
     * 青石贸易 shows an empty mobile, not the one of the 青石贸易 record.
     */
    @Test
    public void aCorpWithoutAMobileShowsNoneAfterOneWithAMobile() throws Exception {
        signIn(ME);
        // A second local row for the same customer under corp 7002 is built with mobile "0", which
        // the assertion below expects the screen to show as an empty field.
        Customer other = ProviderFactory.getGson().fromJson("{\"customerId\":\"95001\",\"customerName\":\"孙丽\","
                + "\"mobile\":\"0\",\"opCode\":1}", Customer.class);
        other.setCorpId("7002");
        new CustomerAO(ProviderFactory.getConn()).saveCustomer(other);
        launch(ModifyCustomerInfoActivity.class, ModifyCustomerInfoActivity.SELECTED_CUSTOMER_ID_EXTRA, "95001",
                ModifyCustomerInfoActivity.SELECTED_CORP_ID_EXTRA, "7001");
        assertEquals("13900000001", text("customerMobileEditText"));
        // Corps appear as WorkflowCorpItem children of corpsLinearLayout, and the loop clicks the
        // one whose corp id is 7002 wherever it sits.
        ViewGroup corps = (ViewGroup) host.view("corpsLinearLayout");
        for (int i = 0; i < corps.getChildCount(); i++) {
            if ("7002".equals(((WorkflowCorpItem) corps.getChildAt(i)).getCurrentCorp().getCorpId())) {
                corps.getChildAt(i).performClick();
            }
        }
        // Steps the host so the click is handled before the field is read.
        host.step();
        assertEquals("", text("customerMobileEditText"));
    }

    /**
     * The mobile cleared and saved is gone from the record: the call button is off, not
     * left dialling the old number.
     */
    @Test
    public void aClearedMobileSavedTurnsTheCallButtonOff() throws Exception {
        signIn(ME);
        launch(ModifyCustomerInfoActivity.class, ModifyCustomerInfoActivity.SELECTED_CUSTOMER_ID_EXTRA, "95001",
                ModifyCustomerInfoActivity.SELECTED_CORP_ID_EXTRA, "7001");
        host.type("customerMobileEditText", "");
        host.clickText("保存");
        // The wait ends at the first dialog that is not a ProgressDialog, which is the result
        // alert; alert() would fail its cast while the progress dialog is showing.
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return host.dialog() != null && !(host.dialog() instanceof ProgressDialog);
            }
        });
        assertEquals("客户信息已保存", alert());
        // The call button checks the saved record: with the mobile cleared it is disabled.
        assertFalse(host.view("customerTelButton").isEnabled());
    }
}
