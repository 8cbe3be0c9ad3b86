/*
 * Declares getId for models that report an identifying string.
 */
package com.sylavio.cc.model;

/**是否拥有唯一的id标识*/
public interface Unique {
	public String getId();
}
