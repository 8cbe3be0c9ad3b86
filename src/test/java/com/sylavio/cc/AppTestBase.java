package com.sylavio.cc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.sylavio.cc.activity.abstracts.ActivityStack;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.eventbus.BusProvider;
import com.squareup.otto.Bus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import server.BackendServer;

/** Starts the backend stand-in on a free port for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(0);
        System.setProperty("cc.api.base", server.baseUrl());
        ApiClient.accessToken = null;
        ApiClient.currentUser = null;
        // Each test starts as a new app process would: screens and bus subscribers that an earlier
        // test left behind in this JVM would count as running and would take its events.
        ActivityStack.getInstance().clear();
        for (String handlers : new String[]{"handlersByType", "producersByType"}) {
            Field field = Bus.class.getDeclaredField(handlers);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(BusProvider.getBus())).clear();
        }
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("cc.api.base");
        // Windows left open would be laid out again, in the next test's set-up, when a late
        // background answer (a request, a picture) touches their views.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (View window : new ArrayList<>(windows.getWindowViews())) {
            windows.removeView(window, true);
        }
    }

    /** Runs the main looper, letting background requests and tasks finish, until done or 15 s. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
