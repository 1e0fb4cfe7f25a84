package com.minevex.qiwei.activity;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.SignedIn;
import com.minevex.qiwei.adapter.models.ChatMessageListItem;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.service.SyncService;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.widget.PullToRefreshListView;
import com.minevex.qiwei.stub.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * For the chat tests: the app as a staff member left it after logging in (SignedIn's settings on an
 * emptied database and settings, as a log-out leaves them, so one test can be one staff, then
 * another), a message receive as SyncService runs it, and a chat opened as its callers open it.
 */
public final class ChatSupport {

    private ChatSupport() {
    }

    public static void logIn(StubServer server, String userId) {
        ProviderFactory.getConn().clearDatabase();
        ProviderFactory.getRegProvider().clear();
        SignedIn.as(server, userId);
    }

    /** One message receive, waited for until it is stored and every follow-up has settled. */
    public static void sync(AppHost host) throws Exception {
        final RegProvider reg = ProviderFactory.getRegProvider();
        final long before = reg.getLong("lastReceiveMessage", 0);
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(SyncService.SYNC_MESSAGE_NOW).setClass(app, SyncService.class));
        assertTrue("message receive", host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return reg.getLong("lastReceiveMessage", 0) != before && SyncService.isReceivingMessage == 0;
            }
        }, 20000));
        host.settle(300, 10000);
    }

    /** The main screen, once its sessions tab has listed the sessions. */
    public static MainActivity launchMain(AppHost host) throws Exception {
        final MainActivity main = (MainActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue("sessions listed", host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                ListAdapter sessions = main.sessionFragment.getListView().getAdapter();
                return sessions != null && sessions.getCount() > 0;
            }
        }, 15000));
        host.settle(300, 2000);
        return main;
    }

    public static ChatActivity openChat(AppHost host, Session session) throws Exception {
        Intent intent = new Intent();
        intent.setClass(RuntimeEnvironment.getApplication(), ChatActivity.class);
        Bundle data = new Bundle();
        data.putParcelable("session_extra", session);
        intent.putExtras(data);
        ChatActivity chat = (ChatActivity) host.launch(intent);
        host.settle(300, 10000);
        return chat;
    }

    /** The contents of the messages a chat screen's list shows, in order (its header left out). */
    public static List<String> shownContents(ChatActivity chat) {
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.chatListView)).getAdapter();
        List<String> contents = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ChatMessageListItem) {
                contents.add(((ChatMessageListItem) item).getMessage().getContent());
            }
        }
        return contents;
    }

    /** The list pulled down from its top and let go, as a finger does it. */
    public static void pullDown(AppHost host, PullToRefreshListView list) throws Exception {
        list.setSelection(0);
        host.step();
        list.scrollListBy(-10000);
        host.step();
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 2000, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 2000, 0));
    }

    public static Session session(String sid, int type, String corpId) {
        Session session = new Session();
        session.setSid(sid);
        session.setSessionType(type);
        session.setCorpId(corpId);
        return session;
    }
}
