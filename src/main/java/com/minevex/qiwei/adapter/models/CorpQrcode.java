/*
 * Pairs a corp with an int expand value in public fields, with no logic.
 */
package com.minevex.qiwei.adapter.models;

import com.minevex.qiwei.database.contact.Corp;

public class CorpQrcode {

    public Corp corp;
    public int expand;

}
