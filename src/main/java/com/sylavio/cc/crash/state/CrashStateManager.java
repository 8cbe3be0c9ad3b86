package com.sylavio.cc.crash.state;

/**
 * Holds the start-up state of the trade SDK set by MyApp: 2 once its init succeeded, 3 when it
 * failed, 0 before either.
 */
public class CrashStateManager {

    private static final CrashStateManager instance = new CrashStateManager();

    private volatile int state = 0;

    private CrashStateManager() {
    }

    public static CrashStateManager getInstance() {
        return instance;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
