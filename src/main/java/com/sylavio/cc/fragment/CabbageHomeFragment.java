/*
 * Builds the tabbed bargain screen, with one tab per category and each tab page a price-list
 * fragment for that category. Categories come from a JSON string array stored in preferences under
 * cheap_bar, with a single default tab as the fallback. The tab hub ties the tab strip to the
 * pager. Page changes keep the tab strip scrolled and tell the root layout the current tab, and
 * the current tab index is saved and restored across state loss. Clicks from the root layout's
 * recommendation view are forwarded to the hub.
 */
package com.sylavio.cc.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.search.PageChangeListener;
import com.sylavio.cc.activity.search.TabHub;
import com.sylavio.cc.activity.search.TabSet;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.fragment.abstracts.BaseFragment;
import com.sylavio.cc.util.CollectionUtil;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.ScreenUtils;
import com.sylavio.cc.view.AutoScrollViewsPager;
import com.sylavio.cc.view.CbRecomRelativeLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class CabbageHomeFragment extends BaseFragment implements
        View.OnClickListener, TabSet.TabItemGenerate {
    public static final String TAG = CabbageHomeFragment.class
            .getCanonicalName();
    private HorizontalScrollView tabScrollView;
    private CbRecomRelativeLayout cb_root_layout;
    private TabHub tabHub;
    private LinearLayout tabWidget;
    /**
     * Filled by getCategories during initTabHub and indexed by getFragment for each tab position.
     */
    private String[] categories;

    public static BaseFragment getTabFragment() {
        return new CabbageHomeFragment();
    }

    @Override
    public String getTagName() {
        return TAG;
    }

    @Override
    public void onReSelect() {
        super.onReSelect();
        // Forwards a repeated tab selection to the hub, but only once the hub has been built.
        if (tabHub != null) {
            tabHub.onReSelect();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores a flag plus the current tab index. initTabHub reads the index only when the flag
        // is set, and uses tab 0 otherwise.
        if (outState != null) {
            outState.putBoolean("saveState", true);
            outState.putInt("saveTabid",
                    tabHub != null ? tabHub.getCurrentIndex() : 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_cabbagehome,
                container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTabHub(view, savedInstanceState);
    }

    private void initTabHub(View view,
                            @Nullable Bundle savedInstanceState) {
        categories = getCategories();
        cb_root_layout = (CbRecomRelativeLayout) view;
        tabWidget = (LinearLayout) view.findViewById(R.id.cb_tabWidget);
        tabScrollView = (HorizontalScrollView) view
                .findViewById(R.id.cb_tabScroll);
        AutoScrollViewsPager viewPager = (AutoScrollViewsPager) view
                .findViewById(R.id.cb_mViewPager);
        viewPager.setOffscreenPageLimit(4);
        TabSet tabSet = new TabSet(getActivity(), getChildFragmentManager(),
                this);
        tabSet.setWrapContent(true);
        tabSet.setPadding(CommerceHelper.dipToPx(getActivity(), 10.0F));
        tabHub = new TabHub(tabSet, viewPager, tabWidget, categories);
        tabHub.setUmeng_key("29cabbage_hometab_");

        tabHub.setOnPageChangeListener(new PageChangeListener() {
            @Override
            public void onPageSelected(int position, boolean userSwipe) {
                // Only swipes scroll the tab strip, while the root layout is told every newly
                // selected position.
                if (userSwipe) {
                    setTabSelect(position);
                }
                if (cb_root_layout != null) {
                    cb_root_layout.setTabId(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        int tabId = 0;
        if (savedInstanceState != null) {
            boolean isSave = savedInstanceState
                    .getBoolean("saveState", false);
            if (isSave) {
                // Clears the flag in this bundle after reading it, so the same saved index is not
                // applied again from it.
                savedInstanceState.putBoolean("saveState", false);
                tabId = savedInstanceState.getInt("saveTabid");
            }
        }
        cb_root_layout.setTabWidget(tabWidget);
        // Relies on categories having at least one entry, which getCategories ensures through the
        // default list.
        cb_root_layout.setCategory(categories[0]);
        cb_root_layout.setTabId(tabId);
        cb_root_layout.setRecommClickListener(this);
    }

    /**
     * Scrolls the strip so the chosen tab's left edge sits at the screen's middle when it starts
     * left of the middle or runs past the right edge.
     */
    private void setTabSelect(int pos) {
        View tableTag = tabWidget.getChildAt(pos);
        if (tableTag != null) {
            int left = tableTag.getLeft();
            int middle = ScreenUtils.getScreenWidth() / 2;
            int right = tableTag.getRight();
            int rightX = tabScrollView.getScrollX() + middle;
            int rightX_ = tabScrollView.getScrollX()
                    + tabScrollView.getWidth();

            // Example: screen width 1080 gives middle 540. With scrollX 0 and a 1080-wide strip, a
            // tab spanning 1200 to 1400 passes right > 1080, so the strip scrolls to 660 and the
            // tab starts at 540 on screen.
            if (left < rightX || right > rightX_) {
                int x = left - middle;
                tabScrollView.smoothScrollTo(x, 0);
            }
        }
    }

    protected String[] getCategories() {
        // The preference holds a JSON array of strings. Each element becomes one tab, in order.
        String category = ConfigValues.getPrefs().getString("cheap_bar", null);
        if (!TextUtils.isEmpty(category)) {
            List<String> categoryList = JSON.parseArray(category, String.class);
            if (!CollectionUtil.isEmpty(categoryList)) {
                categories = new String[categoryList.size()];
                for (int i = 0; i < categories.length; i++) {
                    categories[i] = categoryList.get(i);
                }
            }
        }
        // Falls back when the preference is absent, empty or parses to an empty list. An earlier
        // non-empty result stays in place in that case.
        if (categories == null || categories.length == 0) {
            categories = getDefaultCategory();
        }
        return categories;
    }

    @Override
    public Fragment getFragment(int tabPos) {
        // Each tab position maps to the category at the same index.
        return CabbagePriceFragment.getTabFragment(tabPos, categories[tabPos]);
    }

    protected String[] getDefaultCategory() {
        return new String[]{"推荐"};
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Marks the clicked view selected and enlarges its category label to 16sp before the hub
        // handles the click.
        v.setSelected(true);
        ((TextView) v.findViewById(R.id.category)).setTextSize(
                TypedValue.COMPLEX_UNIT_SP, 16);
        tabHub.onClick(v);
    }
}
