/*
 * Robolectric tests of importing phone contacts as staff, run against a stub server. The PhoneBook
 * provider takes the place of the device's contacts, and each test reaches the importer from the
 * staff management screen. ImportContactActivity.selectedMap is static, so setUp empties it before
 * each test. One test imports a contact into a department and checks the SMS invite and the next
 * sync; the other checks that the non-contact rows select nobody.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.SignedIn;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.service.SyncService;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ImportContactActivityTest {

    /** The phone's address book: id, name, number. */
    private static final String[][] PHONE_BOOK = {
            {"1", "刘洋", "+86 139-0000-0011"},
            {"2", "陈静", "13800000003"},
            {"3", "快递", "95546"},
    };

    /** The device's contacts provider, holding PHONE_BOOK. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Nothing to set up; the data is the static PHONE_BOOK.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The contacts URI returns every entry with HAS_PHONE_NUMBER set to 1, so the importer
            // asks for numbers for each of them.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                for (String[] p : PHONE_BOOK) {
                    c.addRow(new Object[] {p[0], p[1], 1});
                }
                return c;
            }
            // Any other query is treated as a number lookup. A row is returned for the contact
            // whose id ends the selection, so a selection ending in "= 2" yields 13800000003. An
            // unmatched id gives an empty cursor.
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String[] p : PHONE_BOOK) {
                if (selection.endsWith("= " + p[0])) {
                    c.addRow(new Object[] {p[2]});
                }
            }
            return c;
        }

        /**
         * The remaining operations are no-ops; the tests only read from this provider.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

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
        // The selection map outlives activities, so leftovers from an earlier test would count as
        // already picked.
        ImportContactActivity.selectedMap.clear();
        // Registered under the contacts authority so that contact queries from the app reach
        // PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * A manager picks a phone contact that is not yet staff, picks a department and
     * imports; the invitation SMS screen offers the number; the imported staff joins the corp and
     * the department and comes back in the next sync.
     */
    @Test
    public void importedContactJoinsCorpAndIsInvited() throws Exception {
        // Signs in as 10002, who reaches the importer through staff management.
        SignedIn.start(host, server, "10002");
        Application app = RuntimeEnvironment.getApplication();
        MyTeamStaffManageActivity manage = (MyTeamStaffManageActivity) host.launch(
                new Intent(app, MyTeamStaffManageActivity.class));
        manage.onImportContactsClicked(null);
        host.settle(300, 10000);
        ImportContactActivity importer = (ImportContactActivity) host.top();
        ListView list = (ListView) importer.findViewById(R.id.contactList);

        // 陈静 and 快递 are in the phone book but must not be offered for import.
        assertTrue(ContactSupport.waitForRow(host, list, "刘洋"));
        String offered = ContactSupport.rows(list);
        assertFalse(offered, offered.contains("陈静"));
        assertFalse(offered, offered.contains("快递"));
        ContactSupport.clickRow(host, list, "刘洋");
        host.click("importButton");
        // After the contact is picked, the same list switches to departments, and 财务部 showing
        // means the list has loaded.
        assertTrue(ContactSupport.waitForRow(host, list, "财务部"));
        ContactSupport.clickRow(host, list, "销售部");
        host.click("importButton");
        assertTrue(host.waitForTop(SendSMSActivity.class, 30000));
        host.click("gotoSendSMSTextView");
        Intent sms = host.held().get(host.held().size() - 1);
        // The invite targets the normalised number: +86 139-0000-0011 loses its country code,
        // spaces and dashes and becomes 13900000011.
        assertEquals("smsto:13900000011", sms.getDataString());

        final RegProvider reg = ProviderFactory.getRegProvider();
        // lastReceiveMessage is read before the sync is started; a changed value shows the sync
        // has finished, and the wait gives up after 30 s.
        final long before = reg.getLong("lastReceiveMessage", 0);
        app.startService(new Intent(SyncService.SYNC_MESSAGE_NOW).setClass(app, SyncService.class));
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return reg.getLong("lastReceiveMessage", 0) != before;
            }
        }, 30000));
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        // The imported staff is found by phone number and must carry the phone book name in corp
        // 7001 and be in group 800101.
        String id = contactAO.getStaffByPhoneOrVpmn("13900000011").getId();
        assertEquals("刘洋", contactAO.getSingleStaff("7001", id).getName());
        assertTrue(contactAO.isStaffInGroup(800101, Long.parseLong(id)));
    }

    /**
     * The list's top (corp picker and search box) and its letter rows are not contacts:
     * tapping them selects nobody.
     */
    @Test
    public void theTopAndLetterRowsSelectNobody() throws Exception {
        SignedIn.start(host, server, "10002");
        MyTeamStaffManageActivity manage = (MyTeamStaffManageActivity) host.launch(
                new Intent(RuntimeEnvironment.getApplication(), MyTeamStaffManageActivity.class));
        manage.onImportContactsClicked(null);
        host.settle(300, 10000);
        ImportContactActivity importer = (ImportContactActivity) host.top();
        ListView list = (ListView) importer.findViewById(R.id.contactList);
        assertTrue(ContactSupport.waitForRow(host, list, "刘洋"));

        // The strip of picked contacts; its child count must not change.
        ViewGroup picked = (ViewGroup) importer.findViewById(R.id.joinContactContainer);
        int shown = picked.getChildCount();
        ListAdapter rows = list.getAdapter();
        // Taps row 0, the top row holding the corp picker and search box.
        list.performItemClick(rows.getView(0, null, list), 0, rows.getItemId(0));
        host.settle(300, 10000);
        // Taps the row found by 刘; neither tap may add anything to the selection.
        ContactSupport.clickRow(host, list, "刘");
        assertTrue(ImportContactActivity.selectedMap.isEmpty());
        assertEquals(shown, picked.getChildCount());
    }
}
