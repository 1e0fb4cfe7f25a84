/*
 * Models the reply to a corp product request: Gson fills a list of products, each with an id, a
 * name and a list of cover strings, and the getters hand these back.
 */
package com.minevex.qiwei.http.models;

import java.io.Serializable;
import java.util.ArrayList;

public class CorpProductsResponse extends QiWeiResponse {

    private ArrayList<CorpProductsResponseData> data;

    public ArrayList<CorpProductsResponseData> getData() {
        return data;
    }

    /**
     * A product; Serializable because the product picker returns it in an Intent.
     */
    public static class CorpProductsResponseData implements Serializable {

        /**
         * Gson leaves 0 here when the JSON has no productId key.
         */
        private long productId;
        private String name;
        private ArrayList<String> cover;

        public long getProductId() {
            return productId;
        }

        public String getName() {
            return name;
        }

        public ArrayList<String> getCover() {
            return cover;
        }
    }
}
