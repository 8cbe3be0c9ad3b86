package com.sylavio.cc.eventbus;

import com.squareup.otto.Bus;

/**
 * Holds the shared event bus instance.
 */
public final class BusProvider {
    /**
     * A single Otto bus is created at class load, and every caller registers on and posts to this
     * one instance.
     */
    private static final Bus bus = new Bus();

    public static Bus getBus() {
        return bus;
    }
}
