/*
 * Contract each result tab must implement to receive keyword searches.
 */
package com.sylavio.cc.activity.search;

public interface SearchInterface {
	public void search(String keyword);
}
