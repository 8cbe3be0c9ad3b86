/*
 * Callback receiving the previous and the new Direction when a direction changes.
 */
package com.sylavio.cc.view;

public interface DirectionListener {
	public void onDirectionChange(Direction oldDirection, Direction newDirection);
}
