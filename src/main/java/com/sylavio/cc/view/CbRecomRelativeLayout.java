/*
 * Lazily builds one extra category tab inside this layout the first time it is drawn, styled from
 * the tab id and category set beforehand. The tab is inflated from a layout resource and sized to
 * the height of the first child of the supplied tab widget. The supplied fragment becomes its
 * click listener. setTabId can be called later to update selection and text size once the tab
 * exists.
 */
package com.sylavio.cc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.search.SelectTabLayout;
import com.sylavio.cc.fragment.CabbageHomeFragment;

public class CbRecomRelativeLayout extends RelativeLayout {
	private int tabId;
	private LinearLayout tabWidget;
	private String category;
	private View addTabView;
	private SelectTabLayout addBtn;
	private CabbageHomeFragment recommClickListener;
	private TextView showText;

	public CbRecomRelativeLayout(Context context) {
		super(context);
	}
	public CbRecomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CbRecomRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// addTabView doubles as the built-once flag, so the tab is inflated only on the first
		// draw.
		if (addTabView==null) {
			addRecom();
		}
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Requires setTabWidget with a widget holding at least one measured child, plus setCategory
	 * and setRecommClickListener, before the first draw, since their values are read only here.
	 */
	private void addRecom() {
		addTabView = View.inflate(getContext(), R.layout.adapter_category3, null);
		addBtn = (SelectTabLayout) addTabView.findViewById(R.id.categoryLayout);
		addBtn.setBackgroundColor(Color.WHITE);
		addBtn.setIndicatorType(SelectTabLayout.INDICATOR_FIX);
		showText = (TextView) addBtn.findViewById(R.id.category);
		// Tab id 0 means this tab is the selected one and gets 16sp text; any other id gets 14sp.
		showText.setTextSize(TypedValue.COMPLEX_UNIT_SP,tabId==0? 16:14);
		showText.setText(category);
		showText.setSingleLine();
		View childTab = tabWidget.getChildAt(0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, childTab.getMeasuredHeight());
		addBtn.setLayoutParams(params);
		addView(addTabView);
		addBtn.setOnClickListener(recommClickListener);
		addBtn.setClickable(true);
		addBtn.setTag(0);
		addBtn.setSelected(tabId == 0);
	}

	public void setTabId(int tabId) {
		this.tabId = tabId;
		// Before the first draw these views are null, so only the field is stored and addRecom
		// applies it when it builds the tab.
		if (addBtn != null) {
 			addBtn.setSelected(tabId == 0);
		}
		if (showText != null) {
			showText.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabId==0? 16:14);
		}
	}

	public void setTabWidget(LinearLayout tabWidget) {
		this.tabWidget = tabWidget;
	}

	public void setRecommClickListener(CabbageHomeFragment recommClickListener) {
		this.recommClickListener = recommClickListener;
	}

}
