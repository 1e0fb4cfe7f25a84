/*
 * Holds the reply to adding an order. Its data pairs the new order number with a SubjectInfo
 * describing what was ordered. SubjectInfo is a public nested type that CorpGetSubjectsResposne
 * also uses as its base subject, so changing its fields affects both replies.
 */
package com.minevex.qiwei.http.models;

public class AddOrderResposne extends QiWeiResponse {

    public AddOrderResposneData getData() {
        return data;
    }

    public void setData(AddOrderResposneData data) {
        this.data = data;
    }

    /**
     * Stays null until set, so callers of getData must handle a reply without data.
     */
    private AddOrderResposneData data;

    /**
     * Groups the subject details and the order number returned for one order.
     */
    public static class AddOrderResposneData{

        private SubjectInfo subInfo;
        private String orderNO;

        public SubjectInfo getSubInfo() {
            return subInfo;
        }

        public void setSubInfo(SubjectInfo subInfo) {
            this.subInfo = subInfo;
        }

        public String getOrderNO() {
            return orderNO;
        }

        public void setOrderNO(String orderNO) {
            this.orderNO = orderNO;
        }
    }


    /**
     * Describes a purchasable subject. money is a double, so fractional amounts survive, while
     * traffic is an int. Unset fields read as null or 0.
     */
    public static  class SubjectInfo{
        private String subjectName;
        private String subjectBody;
        private double money;
        private  int traffic;

        public String getSubjectName() {
            return subjectName;
        }

        public void setSubjectName(String subjectName) {
            this.subjectName = subjectName;
        }

        public String getSubjectBody() {
            return subjectBody;
        }

        public void setSubjectBody(String subjectBody) {
            this.subjectBody = subjectBody;
        }

        public double getMoney() {
            return money;
        }

        public void setMoney(double money) {
            this.money = money;
        }

        public int getTraffic() {
            return traffic;
        }

        public void setTraffic(int traffic) {
            this.traffic = traffic;
        }
    }
}
