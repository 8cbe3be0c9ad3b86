package com.sylavio.cc.crash.state;

/**
 * Process-wide start-up state: 0 = not set, 2 = trade SDK ready, 3 = trade SDK failed.
 */
public class CrashStateManager {

    private static final CrashStateManager INSTANCE = new CrashStateManager();

    private volatile int state;

    public static CrashStateManager getInstance() {
        return INSTANCE;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
