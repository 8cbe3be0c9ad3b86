/*
 * Single-method contract through which callers switch intercept disallowing on or off.
 */
package com.sylavio.cc.hub;

public interface DisallowIntercept {
    @SuppressWarnings("JavaDoc")
    void setDisallowIntercept(boolean t);
}
