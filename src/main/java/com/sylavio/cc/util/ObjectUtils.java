/*
 * Null-tolerant equality: the same reference or two nulls are equal; otherwise lhs.equals(rhs)
 * decides.
 */
package com.sylavio.cc.util;

/**
 * Object工具类
 */
public class ObjectUtils {

    /**
     * a b 中间只要有一个为null时返回参数的a==b,否则a.equals(b)
     */
    public static boolean objectEquals(Object lhs, Object rhs) {
        return lhs == rhs || (lhs == null ? rhs == null : lhs.equals(rhs));
    }

}
