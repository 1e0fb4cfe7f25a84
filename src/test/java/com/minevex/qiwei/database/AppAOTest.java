/*
 * Checks the local store of published posts. It saves three posts of two types through
 * saveAppInfo, reads one type back sorted and counted, then marks a post read.
 */
package com.minevex.qiwei.database;

import static org.junit.Assert.assertEquals;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.message.AppInfo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppAOTest {

    private AppAO appAO;

    @Before
    public void setUp() {
        ProviderFactory.init(RuntimeEnvironment.getApplication());
        ProviderFactory.getConn().clearDatabase();
        appAO = new AppAO(ProviderFactory.getConn());
    }

    /**
     * Builds a post from the given guid, type, send time and read flag, with a small JSON content
     * titled by the guid, and stores it.
     */
    private void save(String guid, int type, long sendtime, int isread) {
        AppInfo info = new AppInfo();
        info.setGuid(guid);
        info.setType(type);
        info.setSendtime(sendtime);
        info.setIsread(isread);
        info.setContent("{\"title\":\"" + guid + "\"}");
        appAO.saveAppInfo(info);
    }

    /** The publication list shows one type's posts newest first and counts the unread ones. */
    @Test
    public void postsOfATypeNewestFirstWithUnreadCount() {
        save("a", 22, 100, 1);
        save("b", 22, 200, 0);
        save("c", 21, 300, 0);

        List<AppInfo> papers = appAO.getAppInfoListByType(22);
        assertEquals(2, papers.size());
        assertEquals("b", papers.get(0).getGuid());
        // Only b counts here: a has read flag 1 and c is type 21. Marking b read drops the count
        // to 0.
        assertEquals(1, appAO.getNotReadAppCount(22));

        appAO.updateIsReadState("b");
        assertEquals(0, appAO.getNotReadAppCount(22));
    }
}
