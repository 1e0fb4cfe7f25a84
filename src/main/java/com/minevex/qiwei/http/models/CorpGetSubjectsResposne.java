/*
 * Reply listing the limits for buying subjects. Its data gives maxCount and one base subject. The
 * base subject is typed as AddOrderResposne.SubjectInfo, so it has the same name, body, money and
 * traffic fields as the subject returned when an order is added.
 */
package com.minevex.qiwei.http.models;

public class CorpGetSubjectsResposne  extends QiWeiResponse{
    private CorpGetSubjectsResposneData data;

    public CorpGetSubjectsResposneData getData() {
        return data;
    }

    public void setData(CorpGetSubjectsResposneData data) {
        this.data = data;
    }

    public static class CorpGetSubjectsResposneData{
        private int maxCount;
        /**
         * Null until set, so read it only after checking.
         */
        private AddOrderResposne.SubjectInfo baseSubject;

        public int getMaxCount() {
            return maxCount;
        }

        public void setMaxCount(int maxCount) {
            this.maxCount = maxCount;
        }

        public AddOrderResposne.SubjectInfo getBaseSubject() {
            return baseSubject;
        }

        public void setBaseSubject(AddOrderResposne.SubjectInfo baseSubject) {
            this.baseSubject = baseSubject;
        }
    }

}
