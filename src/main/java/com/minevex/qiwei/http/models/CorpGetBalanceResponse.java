/*
 * Reply to a corp balance query. Its data groups the corp's balance figures. Every getter on the
 * nested data returns 0 for a figure the reply did not set, and getData returns null when no data
 * was set at all.
 */
package com.minevex.qiwei.http.models;

public class CorpGetBalanceResponse extends QiWeiResponse{
    private CorpGetBalanceResponseData data;

    public CorpGetBalanceResponseData getData() {
        return data;
    }

    public void setData(CorpGetBalanceResponseData data) {
        this.data = data;
    }

    /**
     * Only totalRecharge is a double. balance, staffCount, giftCount, minConsume and unsold are
     * ints, so they can hold only whole numbers.
     */
    public static class CorpGetBalanceResponseData{
        private int balance;
        /**
         * A double, so recharge totals can keep fractions such as 12.5, unlike balance.
         */
        private double totalRecharge;
        private int staffCount;
        private int giftCount;
        private int minConsume;
        private int unsold;

        public double getTotalRecharge() {
            return totalRecharge;
        }

        public void setTotalRecharge(double totalRecharge) {
            this.totalRecharge = totalRecharge;
        }

        public int getBalance() {
            return balance;
        }

        public void setBalance(int balance) {
            this.balance = balance;
        }

        public int getStaffCount() {
            return staffCount;
        }

        public void setStaffCount(int staffCount) {
            this.staffCount = staffCount;
        }

        public int getGiftCount() {
            return giftCount;
        }

        public void setGiftCount(int giftCount) {
            this.giftCount = giftCount;
        }

        public int getMinConsume() {
            return minConsume;
        }

        public void setMinConsume(int minConsume) {
            this.minConsume = minConsume;
        }

        public int getUnsold() {
            return unsold;
        }

        public void setUnsold(int unsold) {
            this.unsold = unsold;
        }
    }
}
