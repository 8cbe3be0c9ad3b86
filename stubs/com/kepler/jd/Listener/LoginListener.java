// Stand-in for the JD Kepler login listener: the result of a JD authorisation.
package com.kepler.jd.Listener;

public interface LoginListener<T> {
    void authSuccess(T result);

    void authFailed(int errorCode);
}
