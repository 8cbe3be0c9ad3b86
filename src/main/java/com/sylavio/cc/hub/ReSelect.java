/*
 * One-method callback contract; implementers decide what onReSelect does.
 */
package com.sylavio.cc.hub;

public interface ReSelect {

    /**
     * 重新选择
     */
    void onReSelect();
}
