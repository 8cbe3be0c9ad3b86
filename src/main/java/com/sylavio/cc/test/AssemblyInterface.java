/*
 * A single-method contract: implementers receive a Context through init.
 */
package com.sylavio.cc.test;

import android.content.Context;

public interface AssemblyInterface {
    void init(Context context);
}
