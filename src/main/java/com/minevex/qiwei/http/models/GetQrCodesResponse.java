/*
 * Reply listing QR codes. Each entry pairs a qrCode string with the corpId it belongs to.
 */
package com.minevex.qiwei.http.models;

import java.util.LinkedList;

public class GetQrCodesResponse  extends QiWeiResponse {
    public LinkedList<QrCodeData> getData() {
        return data;
    }

    public void setData(LinkedList<QrCodeData> data) {
        this.data = data;
    }

    /**
     * Null until set. Entries keep the order in which they were added.
     */
    private LinkedList<QrCodeData> data;


    public static class QrCodeData{

        private String qrCode;
        private String corpId;

        public String getCorpId() {
            return corpId;
        }

        public void setCorpId(String corpId) {
            this.corpId = corpId;
        }

        public String getQrCode() {
            return qrCode;
        }

        public void setQrCode(String qrCode) {
            this.qrCode = qrCode;
        }
    }

}
