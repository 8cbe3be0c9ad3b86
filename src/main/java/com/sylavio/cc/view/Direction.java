/*
 * Swipe direction values; toString gives a Chinese label for each direction and a fallback label
 * for UnDefineDirection.
 */
package com.sylavio.cc.view;

public enum Direction {
	UnDefineDirection,UpDirection,DownDirection,LeftDirection,RightDirection;

	
	@Override
	public String toString() {
		switch(this){
		case UpDirection:
			return "向上";
		case DownDirection:
			return "向下";
		case LeftDirection:
			return "向左";
		case RightDirection:
			return "向右";
		default:
			return "未知方向";
		}
	}
}
