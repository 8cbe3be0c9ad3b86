package com.sylavio.cc.api;

/**
 * Where a click was made; sent as the "module" of a stat record.
 */
public enum Modules {
    banner, push, list, splash, coupon, next, search, use
}
