// Stand-in for the GrowingIO marker annotation put on instrumented methods. It carries nothing.
package com.growingio.android.sdk.instrumentation;

public @interface Instrumented {
}
