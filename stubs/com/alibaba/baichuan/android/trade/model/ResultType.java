// Stand-in for the Alibaba Baichuan trade result type: added to cart, or paid.
package com.alibaba.baichuan.android.trade.model;

public enum ResultType {
    TYPECART, TYPEPAY
}
