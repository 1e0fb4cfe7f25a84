/*
 * Tests the message store on a cleared database in two ways. First, a chat message carrying image,
 * location and checksum fields is saved, read back through the latest-thirty query for its session
 * and corp, then removed by clearing that session. Second, a group result parsed from sync JSON is
 * passed through SyncGrpResult into the same MessageAO, which must yield the group session, its
 * stored info and its member list. The member lookup is checked against staff saved through
 * ContactAO beforehand, so that save comes first.
 */
package com.minevex.qiwei.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.message.ChatMessage;
import com.minevex.qiwei.database.message.GroupSessionInfo;
import com.minevex.qiwei.database.message.ReceiveGroupResultMessage;
import com.minevex.qiwei.http.models.CheckSuminfo;
import com.minevex.qiwei.service.SyncGrpResult;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageAOTest {

    private MessageAO messageAO;

    @Before
    public void setUp() {
        ProviderFactory.init(RuntimeEnvironment.getApplication());
        ProviderFactory.getConn().clearDatabase();
        messageAO = new MessageAO(ProviderFactory.getConn());
    }

    /** An image message as the sync stores it reads back whole in the chat; clearing the chat removes it. */
    @Test
    public void imageMessageReadsBackWholeUntilChatCleared() {
        // Fields are set directly, in the shape the sync stores them. sid and corpId form the pair
        // that the read and the delete below look the message up by.
        ChatMessage message = new ChatMessage();
        message.sid = "s1";
        message.corpId = "c1";
        message.uuid = "u1";
        message.suuid = "u1";
        message.uid = "7";
        message.msgType = 2;
        message.timestamp = 1000L;
        message.originImageUrl = "http://img/src.jpg";
        message.hasLocation = 1;
        message.address = "West Lake";
        // checkSum is a nested object, so it is created before srcCheckSum is set. Reading it back
        // shows the nested value survives storage.
        message.checkSum = new CheckSuminfo();
        message.checkSum.srcCheckSum = "abc";
        messageAO.saveMessage(message);

        List<ChatMessage> messages = messageAO.getLatestThirtyMessageBySidAndCorpId("s1", "c1");
        assertEquals(1, messages.size());
        ChatMessage read = messages.get(0);
        assertEquals("http://img/src.jpg", read.getOriginImageUrl());
        assertEquals("West Lake", read.getAddress());
        assertEquals(1, read.getHasLocation());
        assertEquals("abc", read.checkSum.srcCheckSum);

        // Deleting by the same sid and corp pair must leave the latest-thirty query empty.
        messageAO.deleteSessionMessageBySidAndCorpId("s1", "c1");
        assertTrue(messageAO.getLatestThirtyMessageBySidAndCorpId("s1", "c1").isEmpty());
    }

    /** A group from the message sync ("grpResultList") gives its session, its info and its members. */
    @Test
    public void groupResultBuildsSessionInfoAndMembers() throws Exception {
        Staff staff = new Staff();
        staff.setId("7");
        staff.setCorpId("c1");
        staff.setName("zhang");
        // Only staff 7 is saved, while the group lists attendees 7 and 8. The member list asserted
        // below holds one entry, this saved staff.
        new ContactAO(ProviderFactory.getConn()).saveStaff(staff);
        ReceiveGroupResultMessage result = ProviderFactory.getGson().fromJson(
                "{\"sid\":\"g1\",\"title\":\"team\",\"corpId\":\"c1\",\"from\":\"8\",\"authorPower\":1,"
                        + "\"createtime\":500,\"attendees\":[7,8]}", ReceiveGroupResultMessage.class);

        // dealData is given 0 as its first argument and writes through the MessageAO passed in, so
        // the reads below see its rows directly.
        new SyncGrpResult(result).dealData(0, messageAO);

        // The group session is looked up with its sid g1 and session type 1.
        assertEquals("team", messageAO.getSessionBySidAndSessionType("g1", 1).getTitle());
        GroupSessionInfo info = messageAO.getGroupSessionInfo("g1");
        assertEquals("8", info.getCreator());
        assertEquals(1, info.getAuthorPower());
        // createtime 500 in the JSON comes back as 500L from getCreateTime. The from value 8 comes
        // back as the creator, and authorPower 1 as the author power.
        assertEquals(500L, info.getCreateTime());
        List<Staff> members = messageAO.getAllStaffsOfGroupSession("g1", "c1");
        assertEquals(1, members.size());
        assertEquals("zhang", members.get(0).getName());
    }
}
