/*
 * Shows the user's join history on two swipeable pages under a tab indicator. Each page is a
 * JoinHistoryFragment, one of type 1 and one of type 2, and both share one edit mode. The
 * title-bar button turns edit mode on by showing the select bar and calling setEditMode on the
 * visible fragment. Switching pages or deleting turns edit mode off again. The select-all and
 * delete buttons act on currentFragment, which looks up the fragments list by the indicator's
 * current position. setSelectedCount, setSelectAllState and getDeleteButtonWidth are public entry
 * points that update the bar's count and select-all state and report a delete-button width.
 */
package com.sylavio.cc.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.sylavio.cc.activity.base.BaseActivity;
import com.sylavio.cc.adapter.JoinHistoryPagerAdapter;
import com.sylavio.cc.fragment.JoinHistoryFragment;
import com.sylavio.cc.util.Tools;
import com.sylavio.cc.util.WebUtil;
import com.sylavio.dayli.R;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

public class JoinHistoryActivity extends BaseActivity {
	private ViewPager viewPager;
	private IndicatorViewPager indicatorHelper;
	private List<Fragment> fragments;
	private TextView deleteAllText;
	private TextView selectNumText;
	View selectLayout;
	TextView selectAllText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_joinhistory);
		setRightButton("编辑", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The select bar's visibility is the only edit-mode flag, so this button both
				// enters and leaves edit mode.
				if (selectLayout.getVisibility() == View.VISIBLE) {
					exitEditMode();
				} else {
					selectLayout.setVisibility(View.VISIBLE);
					currentFragment().setEditMode(true);
					setRightButtonText("取消");
				}
			}
		});
		setTitle(R.string.menu_mycoupon);
		initViews();
	}

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		selectLayout = findViewById(R.id.selectlayout);
		selectAllText = (TextView) findViewById(R.id.selectAll);
		selectNumText = (TextView) findViewById(R.id.selectnum);
		deleteAllText = (TextView) findViewById(R.id.deleteAll);
		Indicator tabIndicator = (Indicator) findViewById(R.id.fragment_tabmain_indicator);
		tabIndicator.setScrollBar(new ColorBar(getApplicationContext(), getResources().getColor(
				R.color.green), 5));
		int normalColorId = getResources().getColor(
				R.color.green);
		tabIndicator.setOnTransitionListener(new OnTransitionTextListener().setColor(normalColorId, Color.BLACK).setSize(
				16, 16));

		// With only two pages, a limit of 2 keeps both fragments alive while either is shown, so
		// the page-change listener can reset both.
		viewPager.setOffscreenPageLimit(2);
		fragments = new ArrayList<Fragment>();
		// The order must match tabNamesList and the type check in the delete handler, because
		// currentFragment picks a fragment by page position.
		fragments.add(JoinHistoryFragment.newInstance(1));
		fragments.add(JoinHistoryFragment.newInstance(2));

		indicatorHelper = new IndicatorViewPager(tabIndicator, viewPager);

		List<String> tabNamesList = new ArrayList<String>();
		tabNamesList.add(getResources().getString(R.string.tabcoupon));
		tabNamesList.add(getResources().getString(R.string.tabother));
		indicatorHelper.setAdapter(new JoinHistoryPagerAdapter(this, tabNamesList, fragments,
				getSupportFragmentManager()));
		viewPager.setCurrentItem(0);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Every fragment is reset, not just the new page, because the page being left may
				// still be in edit mode.
				selectLayout.setVisibility(View.GONE);
				setRightButtonText("编辑");
				for (Fragment fragment : fragments) {
					((JoinHistoryFragment) fragment).setEditMode(false);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		deleteAllText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1 pages delete through deleteCoupons and any other type through
				// deleteOthers; exitEditMode then resets the count shown to 0.
				if (1 == currentFragment().getType()) {
					currentFragment().deleteCoupons();
				} else {
					currentFragment().deleteOthers();
				}
				exitEditMode();
			}
		});
		selectAllText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentFragment().toggleSelectAll();
			}
		});
	}

	protected JoinHistoryFragment currentFragment() {
		// Takes the position from the indicator helper and casts, so every entry in fragments must
		// be a JoinHistoryFragment.
		return (JoinHistoryFragment) fragments.get(indicatorHelper.getCurrentItem());
	}

	// 删除按钮的宽度：按钮图片宽度加两侧边距
	public int getDeleteButtonWidth() {
		// Only element 0 of the array is used.
		int width[] = new int[] { 0, 0 };
		Bitmap bitmap;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decoding only fills outWidth and outHeight and normally
		// returns no bitmap, so the null check guards the recycle.
		options.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.mipmap.coupondelete_select, options);
		if (bitmap != null) {
			Tools.recycle(bitmap);
		}
		// The width is the image width plus WebUtil.dpToPx(this, 10) on each side. For example, a
		// 60-pixel image with dpToPx returning 20 gives 60 + 40 = 100.
		width[0] += options.outWidth;
		width[0] += WebUtil.dpToPx(this, 10) * 2;
		return width[0];
	}

	public void setSelectedCount(int count) {
		// The count sits inside a coloured font tag that Html.fromHtml renders. For example, count
		// 3 shows the 3 in #2abbb4 between the two fixed words.
		selectNumText.setText(Html.fromHtml("共"+"<font color='#2abbb4'>"+ count+"</font>" +"个"));
	}

	public void setSelectAllState(boolean selected) {
		selectAllText.setSelected(selected);
	}

	/**
	 * Only the visible fragment leaves edit mode here, unlike the page-change listener, which
	 * resets every fragment.
	 */
	public void exitEditMode() {
		setSelectedCount(0);
		selectLayout.setVisibility(View.GONE);
		currentFragment().setEditMode(false);
		setRightButtonText("编辑");
	}
}
