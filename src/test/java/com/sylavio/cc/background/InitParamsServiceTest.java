/*
 * Checks the start-up service. Each action handed to startActionParams makes the service fetch one
 * piece of start-up data, which lands in the cache store or in the preferences. The packet action
 * adds a floating button to a running main screen. The start helper routes every action through
 * the recorded start intent, so the service receives exactly what startActionParams builds.
 */
package com.sylavio.cc.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.sylavio.cc.AppTestBase;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.ui.MainActivity;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.cache.Cache;
import com.sylavio.cc.api.cache.CacheStore;
import com.sylavio.cc.service.InitParamsService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start-up service fills hot search, the IM account and the pids, and tells the main screen of the packet. */
public class InitParamsServiceTest extends AppTestBase {

    /** Starts the service the way LoadingActivity does and runs the start request it recorded. */
    private static void start(Application app, String action) {
        // In Robolectric this call records a started-service intent, and nothing runs until that
        // intent is fed back in below.
        InitParamsService.startActionParams(app, action, null);
        // getNextStartedService takes the oldest recorded intent, so other service starts must not
        // be interleaved between the two calls.
        Robolectric.buildService(InitParamsService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void actionsFillHotSearchImAccountAndPids() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        start(app, InitParamsService.ACTION_HOT_SEARCH);
        start(app, InitParamsService.ACTION_ESNUMBER);
        start(app, InitParamsService.ACTION_PIDS);
        // The three actions finish asynchronously and in any order, so the wait covers a marker
        // from each: the CBP key for pids, key_esgroup for the IM account and the hot-key cache
        // entry.
        idleUntil(() -> ConfigValues.getPrefs().contains("TKID_CBPKEY") && ConfigValues.getPrefs().contains("key_esgroup")
                && CacheStore.loadCache(app, "cache_HotKeyJson", 0L) != null);

        Cache hot = CacheStore.loadCache(app, "cache_HotKeyJson", 0L);
        assertNotNull(hot);
        // The cached hot search is a JSON array of keywords, and the assertion message prints the
        // whole body on failure.
        assertTrue(hot.getContent(), hot.getContent().startsWith("[\"T恤\",\"坚果\""));
        assertTrue(ConfigValues.getPrefs().getString("key_esgroup", "").contains("service01"));
        // The pids action fills three separate keys, each with its own pid value.
        assertEquals("mm_0_0_1", ConfigValues.getPrefs().getString("TKID_DEFKEY", null));
        assertEquals("mm_0_0_2", ConfigValues.getPrefs().getString("TKID_SEARCHKEY", null));
        assertEquals("mm_0_0_3", ConfigValues.getPrefs().getString("TKID_CBPKEY", null));
    }

    @Test
    public void packetShowsTheFloatingAdOnTheMainScreen() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The packet action reaches the screen that is already set up, so the activity must be
        // running before the action starts.
        start(main.getApplication(), InitParamsService.ACTION_PACKET);
        idleUntil(() -> main.findViewById(R.id.packet_btn) != null);
        assertNotNull(main.findViewById(R.id.packet_btn));
        // Tearing the screen down stops it from taking later tests' messages.
        controller.pause().stop().destroy();
    }
}
