/*
 * Reply whose data is a business card, typed as GetMarketCardResponse.MyBusinessCardInfo.
 */
package com.minevex.qiwei.http.models;

public class GetMarketCorpCardResponse  extends QiWeiResponse {
    private GetMarketCardResponse.MyBusinessCardInfo data;
    public GetMarketCardResponse.MyBusinessCardInfo getData() {
        return data;
    }

    public void setData(GetMarketCardResponse.MyBusinessCardInfo data) {
        this.data = data;
    }


}
