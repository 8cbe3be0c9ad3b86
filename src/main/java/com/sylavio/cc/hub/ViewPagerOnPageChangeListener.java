/*
 * Keeps an array of TextViews held in an ObjectHolder in step with a ViewPager: on page selection
 * the view at the page's index is selected and all others deselected.
 */
package com.sylavio.cc.hub;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

public class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
	private ObjectHolder<TextView[]> objectHolder;
	
	public ViewPagerOnPageChangeListener(
			ObjectHolder<TextView[]> objectHolder) {
		this.objectHolder=objectHolder;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// The array is read through the holder each time, so a later replacement applies; position
		// must be below its length.
		for(int i=0;i<objectHolder.getValue().length;i++) {	
			objectHolder.getValue()[position].setSelected(true);
			if(position!=i) {			
				objectHolder.getValue()[i].setSelected(false);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	
	
}
