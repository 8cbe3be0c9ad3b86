/*
 * Declares one callback that runs a search for a keyword.
 */
package com.sylavio.cc.activity.search;

public interface Search {
	public void actionSearch(String keyword);
}
