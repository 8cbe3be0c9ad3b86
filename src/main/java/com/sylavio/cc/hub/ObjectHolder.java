/*
 * Mutable box for one value; setValue marks changed when a different reference, not an unequal
 * value, is stored.
 */
package com.sylavio.cc.hub;

public class ObjectHolder<T> {
	private T value;
	private boolean changed=false;

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		if(this.value!=value) {
			changed =true;
		}
		this.value = value;
	}

	public ObjectHolder(T value) {
		super();
		this.value = value;
	}
	
	
}
