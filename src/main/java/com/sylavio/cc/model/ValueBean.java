/*
 * Plain holder for two int values and a text label.
 */
package com.sylavio.cc.model;

public class ValueBean {
    public int first;
    public int second;
    public String label;
}
