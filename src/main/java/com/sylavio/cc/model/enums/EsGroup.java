/*
 * Enumerates customer-service groups, each carrying a display label that toString returns.
 * optGroup maps a label back to its constant by exact string comparison, so the lookup depends on
 * these labels staying unchanged.
 */
package com.sylavio.cc.model.enums;

public enum EsGroup {
    def("客服"),
    cou("优惠券"),
    baicai("白菜价"),
    des("值得买"),
    discover("发现");

    String mGroup;

    EsGroup(String group) {
        this.mGroup = group;
    }

    @Override
    public String toString() {
        return mGroup;
    }

    // Returns the group whose label equals the given text, or the fallback if none matches.
    public static EsGroup optGroup(String text, EsGroup fallback) {
        // A null text skips all comparisons; for example, optGroup(null, cou) returns cou, and
        // text equal to discover's label returns discover.
        if (text != null) {
            if (def.toString().equals(text)) {
                fallback = def;
            } else if (cou.toString().equals(text)) {
                fallback = cou;
            } else if (baicai.toString().equals(text)) {
                fallback = baicai;
            } else if (des.toString().equals(text)) {
                fallback = des;
            } else if (discover.toString().equals(text)) {
                fallback = discover;
            }
        }
        return fallback;
    }
}
