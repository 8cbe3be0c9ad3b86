/*
 * Checks the cache store on its own under the Robolectric runner, without AppTestBase. loadCache
 * returns null for an unknown key and the newest saved body for a known one. Its expired flag
 * depends on the maximum age passed in.
 */
package com.sylavio.cc.api.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cache store keeps a body per key in the greenDAO "cachesdb" and flags it once it is older than asked. */
@RunWith(RobolectricTestRunner.class)
public class CacheStoreTest {

    @Test
    public void returnsTheLatestBodyAndMarksItExpiredAfterItsAge() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing is saved yet for this key, so the lookup yields null rather than an empty Cache.
        assertNull(CacheStore.loadCache(context, "cache_tab_content", 0));

        CacheStore.saveCache(context, "cache_tab_content", "[1]");
        // The second save under the same key is the one the next load must return.
        CacheStore.saveCache(context, "cache_tab_content", "[2]");
        Cache fresh = CacheStore.loadCache(context, "cache_tab_content", 60000);
        assertEquals("[2]", fresh.getContent());
        assertFalse(fresh.isExpired());

        // Sleeping 30 ms makes the entry older than the 10 ms limit asked next, while the 60000 ms
        // limit above kept it fresh.
        Thread.sleep(30);
        Cache old = CacheStore.loadCache(context, "cache_tab_content", 10);
        assertEquals("[2]", old.getContent());
        assertTrue(old.isExpired());
        // A maximum age of 0 does not mark the entry expired, so 0 acts here as no limit rather
        // than as an instantly expiring age.
        assertFalse(CacheStore.loadCache(context, "cache_tab_content", 0).isExpired());
    }
}
