/*
 * Reply giving a corp's available balance and how many sends that balance allows, both as ints.
 */
package com.minevex.qiwei.http.models;

public class GetCorpAvailableBalanceResponse  extends QiWeiResponse {
    /**
     * Has no access modifier, so other classes in this package can read and write it directly
     * without the accessors.
     */
    GetCorpBalanceResponseData data;

    public void setData(GetCorpBalanceResponseData data) {
        this.data = data;
    }

    public GetCorpBalanceResponseData getData() {
        return data;
    }

    /**
     * Both values are ints and read as 0 when the reply did not set them.
     */
    public static class GetCorpBalanceResponseData{
        private int availableBalance;
        private int availableSendCount;

        public int getAvailableBalance() {
            return availableBalance;
        }

        public void setAvailableBalance(int availableBalance) {
            this.availableBalance = availableBalance;
        }

        public int getAvailableSendCount() {
            return availableSendCount;
        }

        public void setAvailableSendCount(int availableSendCount) {
            this.availableSendCount = availableSendCount;
        }
    }
}
