package com.minevex.qiwei.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.Circle.CircleMessage;
import com.minevex.qiwei.database.Circle.CircleMessageContent;
import com.google.gson.Gson;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CircleAOTest {

    private CircleAO circleAO;
    private final Gson gson = ProviderFactory.getGson();

    @Before
    public void setUp() {
        ProviderFactory.init(RuntimeEnvironment.getApplication());
        ProviderFactory.getConn().clearDatabase();
        circleAO = new CircleAO(ProviderFactory.getConn());
    }

    /** The post as a circle sync sends it, stored as the handlers store it (content object as text). */
    private CircleMessage syncedPost(String text) {
        CircleMessage post = gson.fromJson("{\"id\":9,\"uid\":\"7\",\"type\":1,\"state\":0,\"createtime\":100,"
                + "\"content\":{\"text\":\"" + text + "\",\"images\":[\"http://img/1.jpg\"]}}", CircleMessage.class);
        post.setCorpId("c1");
        post.setContent(gson.toJson(post.getJsonObjectContent()));
        return post;
    }

    /** A synced post shows in the corp's circle with its text and pictures; deleting it removes it. */
    @Test
    public void syncedPostShowsInCircleUntilDeleted() {
        circleAO.saveCircle(syncedPost("hello"));

        List<CircleMessage> posts = circleAO.getCricleMessageList("c1", System.currentTimeMillis());
        assertEquals(1, posts.size());
        CircleMessageContent content = gson.fromJson(posts.get(0).getContent(), CircleMessageContent.class);
        assertEquals("hello", content.getText());
        assertEquals("http://img/1.jpg", content.getImages().get(0));

        circleAO.deleteCirclePost(9L);
        assertTrue(circleAO.getCricleMessageList("c1", System.currentTimeMillis()).isEmpty());
    }

    /** A modified post from a circle sync gets its new content; its staff-list copy is kept beside it. */
    @Test
    public void modifiedPostUpdatesContentAndStaffCopy() {
        circleAO.saveCircle(syncedPost("hello"));
        assertNull(circleAO.getStaffCircleMessage(9L));

        CircleMessage modified = syncedPost("edited");
        circleAO.updateCirclePostContent(modified);
        circleAO.saveStaffCircle(modified);

        assertTrue(circleAO.getCircleMessage(9L).getContent().contains("edited"));
        assertEquals(0, circleAO.getStaffCircleMessage(9L).getState());
    }
}
