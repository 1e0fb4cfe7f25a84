/*
 * Tests the contact store, clearing the database before each test. It covers staff and their group
 * relations, corp member counts, starred staff, quick replies and the corps that may buy. Each
 * test writes rows the way the sync code does, then reads them back through the query methods.
 */
package com.minevex.qiwei.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.CorpGroupStaffRelation;
import com.minevex.qiwei.database.contact.CorpQuicklyReply;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.contact.StarStaff;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactAOTest {

    private ContactAO contactAO;

    @Before
    public void setUp() {
        ProviderFactory.init(RuntimeEnvironment.getApplication());
        ProviderFactory.getConn().clearDatabase();
        contactAO = new ContactAO(ProviderFactory.getConn());
    }

    /**
     * Builds a staff from JSON with Gson, as a contact sync receives it. It then fills in the
     * fields set locally: corp c1, the name as its pinyin and its first letter as short pinyin,
     * state 1, and the given resignation flag.
     */
    private Staff staff(String id, String name, int resignation) {
        Staff staff = ProviderFactory.getGson().fromJson(
                "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"phone\":\"138\",\"telephone\":\"0571\",\"gender\":1}",
                Staff.class);
        staff.setCorpId("c1");
        staff.setPinyin2(name);
        staff.setShortPinyin(name.substring(0, 1));
        staff.setResignation(resignation);
        staff.setState(1);
        return staff;
    }

    /** A staff saved as the contact sync saves it shows in its group; a deletion removes it. */
    @Test
    public void syncedStaffShowsInItsGroupUntilDeleted() throws Exception {
        CorpGroupStaffRelation relation = new CorpGroupStaffRelation();
        relation.setGroupId(11L);
        relation.setStaffId("7");
        relation.setPos(2);
        relation.setWork("engineer");
        // The relation is saved before the staff and supplies the group and the job title read
        // back below. Group 11 is queried with its id as text.
        contactAO.saveCorpGroupStaffRelation(relation);
        contactAO.saveStaff(staff("7", "zhang", 0));

        List<Staff> inGroup = contactAO.getStaffListByGroupId("11", "c1");
        assertEquals(1, inGroup.size());
        assertEquals("zhang", inGroup.get(0).getName());
        assertEquals("engineer", inGroup.get(0).getWork());
        // getTelphone returns the JSON's telephone field, not phone, which holds a different
        // value.
        assertEquals("0571", inGroup.get(0).getTelphone());

        contactAO.deleteStaff("7", "c1");
        assertTrue(contactAO.getCorpStaffs("c1", null).isEmpty());
    }

    /** A corp's member count is the number of its staff still in it. */
    @Test
    public void corpMembersCountsStaffStillInTheCorp() {
        Corp corp = new Corp();
        corp.setCorpId("c1");
        contactAO.insertCorp(corp);
        contactAO.saveStaff(staff("7", "zhang", 0));
        contactAO.saveStaff(staff("8", "li", 1));

        // The count runs only after both staff are saved. zhang has resignation 0 and li has 1, so
        // the corp's members come to 1.
        contactAO.updateCorpMembers();

        assertEquals(1, contactAO.getSingleCorp("c1").getMembers());
    }

    /** A star goes at the end of the starred list; unstarring removes it. */
    @Test
    public void starStaffIsCountedUntilUnstarred() {
        StarStaff starStaff = new StarStaff();
        starStaff.setStaffId("7");
        // The position is the current count, 0 here, so the new star lands after any existing
        // ones.
        starStaff.setPos(contactAO.getStarStaffCount());
        contactAO.insertStarStaff(starStaff);
        assertEquals(1, contactAO.getStarStaffCount());

        contactAO.deleteStarStaff("7");
        assertEquals(0, contactAO.getStarStaffCount());
    }

    /** The customer drawer lists a corp's quick replies, the most used first. */
    @Test
    public void quickRepliesMostUsedFirst() {
        for (String id : new String[]{"1", "2"}) {
            CorpQuicklyReply reply = new CorpQuicklyReply();
            reply.setCorpId("c1");
            reply.setReplyId(id);
            reply.setReplyText("reply " + id);
            contactAO.saveQuicklyReply(reply);
        }
        // Records a use of reply 2, so it sorts ahead of reply 1 even though reply 1 was saved
        // first.
        contactAO.addQuicklyReply("2");

        List<CorpQuicklyReply> replies = contactAO.getCorpQuicklyReplies("c1");
        assertEquals(2, replies.size());
        assertEquals("reply 2", replies.get(0).getReplyText());

        contactAO.deleteQuicklyReply("2");
        assertEquals(1, contactAO.getCorpQuicklyReplies("c1").size());
    }

    /** Only corps with the marketing power and the user's marketing role may buy. */
    @Test
    public void buyPowerNeedsCorpPowerAndRole() {
        Corp canBuy = new Corp();
        canBuy.setCorpId("c1");
        canBuy.setUserRoles(1);
        canBuy.setCorpPower(0x20);
        contactAO.insertCorp(canBuy);
        Corp noRole = new Corp();
        noRole.setCorpId("c2");
        // c2 has the same corp power but no roles set, so it must be left out of the list.
        noRole.setCorpPower(0x20);
        contactAO.insertCorp(noRole);

        List<Corp> corps = contactAO.getCorpListHaveBuyPower();
        assertEquals(1, corps.size());
        assertEquals("c1", corps.get(0).getCorpId());
    }
}
