/*
 * Exercises three stores that share the connection handed out by ProviderFactory. It checks that
 * the log-out reset empties the stored corps, that the web attachment cache returns a value by its
 * key, and that an advertisement saved as a draft appears in its corp's draft list. setUp clears
 * the database first, so each test starts with no rows.
 */
package com.minevex.qiwei.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.advertisement.Advertisement;
import com.minevex.qiwei.database.contact.Corp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseConnectionTest {

    @Before
    public void setUp() {
        ProviderFactory.init(RuntimeEnvironment.getApplication());
        ProviderFactory.getConn().clearDatabase();
    }

    /** The reset on log-out empties the stored data. */
    @Test
    public void resetEmptiesTheData() {
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        Corp corp = new Corp();
        corp.setCorpId("c1");
        contactAO.insertCorp(corp);

        // resetDatabase is called with null here. The test only checks that the corp inserted just
        // above is gone afterwards.
        ProviderFactory.getConn().resetDatabase(null);

        assertTrue(contactAO.getCorpList().isEmpty());
    }

    /** A web attachment the page caches reads back by its key. */
    @Test
    public void webCacheReadsBack() {
        SingleAttachmentAO attachmentAO = new SingleAttachmentAO(ProviderFactory.getConn());
        // The same key is used for the write and the read, and the assertion compares the stored
        // value exactly.
        attachmentAO.saveWebCached("k", "v");
        assertEquals("v", attachmentAO.getWebCached("k"));
    }

    /** A saved ad draft is listed among the corp's drafts. */
    @Test
    public void adDraftIsListed() {
        AdvertisementAO advertisementAO = new AdvertisementAO(ProviderFactory.getConn());
        Advertisement ad = new Advertisement();
        ad.setAdId("a1");
        ad.setCorpId("c1");
        ad.setTitle("spring");
        ad.setAdType(1);
        // Ad id, corp id, title and type are all set before saving. The draft list is queried by
        // the same corp id c1, and its first entry is expected to be this ad, which holds because
        // setUp left no other drafts.
        advertisementAO.saveAdvertisement(ad);

        assertEquals("spring", advertisementAO.getAllDrafsByCorpId("c1").get(0).getTitle());
    }
}
