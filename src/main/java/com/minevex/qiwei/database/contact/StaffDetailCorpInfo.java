/*
 * Gathers, for one corp, the data a staff detail page shows, with the staff's groups nested as
 * StaffDetailGroupInfo entries. Both classes implement Serializable so a whole object, list
 * included, can be written by Java serialization. The nested class must stay Serializable too, or
 * serializing the outer object fails with NotSerializableException. Neither class declares
 * serialVersionUID, so the JVM derives one from the class shape, and adding or changing fields
 * makes earlier serialized forms unreadable.
 */
package com.minevex.qiwei.database.contact;

import java.io.Serializable;
import java.util.List;

/**
 * What a staff detail page shows for one corp the staff is in: the staff's vpmn and fixed phone
 * there, the corp, the user's role in it, and the groups the staff belongs to.
 */
public class StaffDetailCorpInfo implements Serializable {

    private String vpmn;
    private String fixedPhone;
    private String corpName;
    private String corpLogoUrl;
    private String corpId;
    private int userRole;
    /**
     * Serialization also needs the concrete List assigned here to be serializable, as ArrayList
     * and LinkedList are. The field is null until a list is set.
     */
    private List<StaffDetailGroupInfo> groupInfos;

    public String getVpmn() {
        return vpmn;
    }

    public void setVpmn(String vpmn) {
        this.vpmn = vpmn;
    }

    public String getFixedPhone() {
        return fixedPhone;
    }

    public void setFixedPhone(String fixedPhone) {
        this.fixedPhone = fixedPhone;
    }

    public String getCorpName() {
        return corpName;
    }

    public void setCorpName(String corpName) {
        this.corpName = corpName;
    }

    public String getCorpLogoUrl() {
        return corpLogoUrl;
    }

    public void setCorpLogoUrl(String corpLogoUrl) {
        this.corpLogoUrl = corpLogoUrl;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public List<StaffDetailGroupInfo> getGroupInfos() {
        return groupInfos;
    }

    public void setGroupInfos(List<StaffDetailGroupInfo> groupInfos) {
        this.groupInfos = groupInfos;
    }

    /**
     * One group of the corp that the staff belongs to, with the staff's title there.
     */
    public static class StaffDetailGroupInfo implements Serializable {

        /**
         * The fields are plain values with no checks, so an empty name or a count of 0 is shown as
         * given.
         */
        private String groupName;
        private String work;
        private long parentId;
        private long groupId;
        private int membersCount;

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public String getWork() {
            return work;
        }

        public void setWork(String work) {
            this.work = work;
        }

        public long getParentId() {
            return parentId;
        }

        public void setParentId(long parentId) {
            this.parentId = parentId;
        }

        public long getGroupId() {
            return groupId;
        }

        public void setGroupId(long groupId) {
            this.groupId = groupId;
        }

        public int getMembersCount() {
            return membersCount;
        }

        public void setMembersCount(int membersCount) {
            this.membersCount = membersCount;
        }
    }
}
