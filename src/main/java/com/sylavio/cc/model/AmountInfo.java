/*
 * Plain holder for a labelled amount with its code and unit.
 */
package com.sylavio.cc.model;

public class AmountInfo {

	public String label;

	public String code;

	public double amount;

	public String unit;
}
