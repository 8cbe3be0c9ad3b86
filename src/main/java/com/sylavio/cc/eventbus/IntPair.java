/*
 * Holds two int values fixed at construction and exposes them only through read-only getters.
 */
package com.sylavio.cc.eventbus;

/**
 * A pair of int values.
 */
public class IntPair {
    private int first = 0;
    private int second = 0;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public int getSecond() {
        return second;
    }

    public int getFirst() {
        return first;
    }
}
