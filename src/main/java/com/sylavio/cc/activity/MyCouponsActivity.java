/*
 * Shows the user's coupons in two tabs, each a CouponCodeFragment, inside an indicator-driven
 * ViewPager. A toolbar toggle switches tabs between browsing and editing. The toggle's own text
 * holds the mode: "编辑" starts editing on the current tab and shows the selection bar, and "完成"
 * ends it. The select-all and delete buttons act on the fragment at the pager's current index,
 * found through fragmentList. Switching page calls cancelEditor, which ends editing on every tab.
 * rePortSelectNum and endSelectAll are public hooks that update the selection bar.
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

import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.adapter.IndicatorFragmentAdapter;
import com.sylavio.cc.fragment.CouponCodeFragment;
import com.sylavio.cc.util.BitmapUtil;
import com.sylavio.cc.util.CommerceHelper;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyCouponsActivity extends MyBasicActivity {

    private IndicatorViewPager indicatorViewPager;
    private TextView selectNumTextView;
    private TextView selectAll;

    private List<Fragment> fragmentList;
    private View selectlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joinhistory);

        setRightTxt("编辑", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                TextView tv = (TextView) v;
                String yn = tv.getText().toString();
                // The label text is the only record of the mode, so it must stay in step with
                // setRightText in cancelEditor. Entering edit mode also logs an analytics event.
                if ("编辑".equals(yn)) {
                    MobclickAgent.onEvent(MyCouponsActivity.this,"26b_mycouponeditor");
                    //开始编辑
                    rePortSelectNum(0);
                    selectlayout.setVisibility(View.VISIBLE);
                    // Only the visible tab enters edit mode; the other tab stays in browse mode.
                    getCurrentFragment().setEditor(true);
                    tv.setText("完成");
                } else if ("完成".equals(yn)) {
                    //编辑完成
                    selectlayout.setVisibility(View.GONE);
                    getCurrentFragment().setEditor(false);
                    tv.setText("编辑");
                }
            }
        });
        setTitle(R.string.menu_mycoupon);
        initView();
    }

    private void initView() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        selectlayout = findViewById(R.id.selectlayout);
        selectAll = (TextView) findViewById(R.id.selectAll);
        selectNumTextView = (TextView) findViewById(R.id.selectnum);
        View deleteAll = findViewById(R.id.deleteAll);
        Indicator indicator = (Indicator) findViewById(R.id.fragment_tabmain_indicator);
        int selectedColor = getResources().getColor(R.color.green);
        indicator.setScrollBar(new ColorBar(
                getApplicationContext(), selectedColor,
                5));
        indicator.setOnTransitionListener(new com.shizhefei.view.indicator.transition.OnTransitionTextListener().setColor(
                selectedColor, Color.BLACK).setSize(16.0F, 16.0F));
        // There are only two pages, so a limit of 2 keeps both fragments alive while the user
        // switches between them.
        viewPager.setOffscreenPageLimit(2);

        fragmentList = new ArrayList<>();
        // This order must match tabNames, because getCurrentFragment indexes fragmentList by the
        // pager position.
        fragmentList.add(CouponCodeFragment.getFragment(CouponCodeFragment.FRAGMENT_CODE));
        fragmentList.add(CouponCodeFragment.getFragment(CouponCodeFragment.FRAGMENT_OTHER));

        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        List<String> tabNames = new ArrayList<String>();
        tabNames.add(getResources().getString(R.string.tabcoupon));
        tabNames.add(getResources().getString(R.string.tabother));
        indicatorViewPager.setAdapter(new IndicatorFragmentAdapter(this, tabNames, fragmentList, getSupportFragmentManager()));
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Changing tabs ends any edit session so a selection never carries over to the
                // other tab.
                cancelEditor();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        deleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                getCurrentFragment().deleteSelected();
            }
        });

        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The fragment receives the opposite of the button's current state, and then the
                // button flips itself to match.
                getCurrentFragment().setSelectAll(!selectAll.isSelected());
                selectAll.setSelected(!selectAll.isSelected());
            }
        });
    }

    protected CouponCodeFragment getCurrentFragment() {
        return (CouponCodeFragment) fragmentList.get(indicatorViewPager.getCurrentItem());
    }

    /**
     * Measures the delete-select icon without loading its pixels. inJustDecodeBounds fills
     * outWidth, and the result is that width plus 10dp on each side. For example, a 40px icon at
     * 3x density gives 40 + 30·2 = 100.
     */
    public int getPaddingLeft() {
        int[] sizes = new int[]{0, 0};
        BitmapFactory.Options opts = new BitmapFactory.Options();

        opts.inJustDecodeBounds = true;
        Bitmap tmpBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.coupondelete_select, opts);
        if (tmpBmp != null) {
            BitmapUtil.recycle(tmpBmp);
        }

        sizes[0] = sizes[0] + opts.outWidth + CommerceHelper.dipToPx(this, 10f) * 2;
        return sizes[0];
    }

    public void rePortSelectNum(int num) {
        // The count is shown inside a red font tag, so 3 renders as "共3个" with the 3 in red.
        selectNumTextView.setText(Html.fromHtml("共<font color='#f22f4a'>" + num + "</font>个"));
    }

    public void endSelectAll(boolean finish) {
        selectAll.setSelected(finish);
    }

    public void cancelEditor() {
        rePortSelectNum(0);
        selectlayout.setVisibility(View.GONE);
        for (Fragment fragment : fragmentList) {
            ((CouponCodeFragment) fragment).setEditor(false);
        }
        // Resetting the label to "编辑" lets the next tap start editing again.
        setRightText("编辑");
    }
}
