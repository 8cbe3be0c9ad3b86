/*
 * Hosts a single coupon-list fragment for the category passed in the intent. The category title is
 * used both as the screen title and as the fragment's "category" argument, and a missing category
 * or an empty title closes the activity at once.
 */
package com.sylavio.cc.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.fragment.CouponSubFragment;
import com.sylavio.cc.model.CategoryBean;

public class ActivityListFragmentActivity extends MyBasicActivity {
	private CouponSubFragment fragment;
	public static final String TAG = ActivityListFragmentActivity.class
			.getCanonicalName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragmentlist);
		CategoryBean category = getIntent().getParcelableExtra("category");
		if (category != null && !TextUtils.isEmpty(category.title)) {
			setTitle(category.title);
			FragmentManager manager = getSupportFragmentManager();
			// After recreation the fragment manager already holds the fragment under TAG, so it is
			// reused and keeps its original arguments instead of being rebuilt.
			fragment = (CouponSubFragment) manager.findFragmentByTag(TAG);
			if (fragment == null) {
				fragment = new CouponSubFragment();
				Bundle args = new Bundle();
				args.putString("category", category.title);
				fragment.setArguments(args);
			}
			FragmentTransaction ft = manager.beginTransaction();
			ft.replace(R.id.fragmentcontent, fragment, TAG);
			// Committed allowing state loss, so the replace is not rejected if state has already
			// been saved.
			ft.commitAllowingStateLoss();
		} else
			this.finish();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (fragment != null && fragment.isAdded())
			getSupportFragmentManager().putFragment(outState, TAG, fragment);
		
	}
}
