package com.minevex.qiwei.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.SignedIn;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;

import java.util.function.BooleanSupplier;

/**
 * For the contact tests: list rows read and tapped as the screen shows them.
 */
public final class ContactSupport {

    private ContactSupport() {
    }

    /**
     * Signs in and starts the app (SignedIn.start), then waits until the first sync is stored (its
     * timestamp is written last), so the corps, groups and staff the test reads are there.
     */
    public static Activity signIn(AppHost host, StubServer server, String userId) throws Exception {
        Activity top = SignedIn.start(host, server, userId);
        final RegProvider reg = ProviderFactory.getRegProvider();
        if (!host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return reg.getLong("lastReceiveMessage", 0) != 0;
            }
        }, 30000)) {
            throw new IllegalStateException("the first sync was not stored");
        }
        return top;
    }

    /** The texts each row of the list shows (headers included), one row a line. */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts(adapter.getView(i, null, list), sb);
            sb.append('\n');
        }
        return sb.toString();
    }

    /** Taps the first row that shows text, as a finger on the list does. */
    static void clickRow(AppHost host, ListView list, String text) throws Exception {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            StringBuilder sb = new StringBuilder();
            texts(row, sb);
            if (sb.indexOf(text) >= 0) {
                list.performItemClick(row, i, adapter.getItemId(i));
                host.settle(300, 10000);
                return;
            }
        }
        throw new IllegalStateException("no row shows " + text + ":\n" + rows(list));
    }

    /**
     * Taps the sessions' row that shows row once it is listed, then the item that shows item in
     * the column list the row opens.
     */
    static void openColumnItem(AppHost host, MainActivity main, String row, String item) throws Exception {
        waitForRow(host, main.sessionFragment.getListView(), row);
        clickRow(host, main.sessionFragment.getListView(), row);
        clickRow(host, (ListView) ((ColumnListActivity) host.top()).findViewById(android.R.id.list), item);
    }

    static boolean waitForRow(AppHost host, final ListView list, final String text) throws Exception {
        return host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return rows(list).contains(text);
            }
        }, 30000);
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append(' ');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
