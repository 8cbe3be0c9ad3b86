/*
 * Shows the user's coin balance above a three-tab pager of MoneyFragment lists: all, income and
 * expend. onCreate builds this screen only when UserManager reports a login. If there is no login,
 * no layout is set and money and indicatorViewPager stay null. setMoney reads
 * ApiClient.currentUser and can be called again to refresh the balance. onActivityResult moves the
 * pager back to the first tab for one request code.
 */
package com.sylavio.cc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.adapter.IndicatorFragmentAdapter;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.fragment.MoneyFragment;
import com.sylavio.cc.util.UserManager;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;

import java.util.ArrayList;
import java.util.List;

public class MoneyActivity extends MyBasicActivity {

    private TextView money;
    private IndicatorViewPager indicatorViewPager;
    /**
     * Pages are added in the same order as the tab labels below, so index 0 is the ALL list, 1 is
     * income and 2 is expend.
     */
    private List<Fragment> fragment = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (UserManager.isLoggedIn()) {
            setContentView(R.layout.activity_money);
            setTitle("收支明细");

            money = (TextView) findViewById(R.id.money);
            setMoney();

            ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
            Indicator indicator = (Indicator) findViewById(R.id.fragment_tabmain_indicator);

            indicator.setScrollBar(new ColorBar(getApplicationContext(), getResources().getColor(R.color.green), 5));

            int selectColor = getResources().getColor(R.color.green);
            // Unselected tab text is opaque black; selected text uses the green resource, and both
            // stay at size 16.
            int unSelectColor = 0xff000000;

            indicator.setOnTransitionListener(new com.shizhefei.view.indicator.transition.OnTransitionTextListener().setColor(selectColor, unSelectColor).setSize(16, 16));

            // With three pages and a limit of 3, every fragment is kept alive once created rather
            // than rebuilt when the user swipes between tabs.
            viewPager.setOffscreenPageLimit(3);

            indicatorViewPager = new IndicatorViewPager(indicator, viewPager);

            fragment.add(MoneyFragment.getFragment(MoneyFragment.ALL));
            fragment.add(MoneyFragment.getFragment(MoneyFragment.INCOME));
            fragment.add(MoneyFragment.getFragment(MoneyFragment.EXPEND));

            List<String> labels = new ArrayList<String>();
            labels.add(getResources().getString(R.string.money_tab0));
            labels.add(getResources().getString(R.string.money_tab1));
            labels.add(getResources().getString(R.string.money_tab2));

            IndicatorFragmentAdapter moneyTabAdapter = new IndicatorFragmentAdapter(MoneyActivity.this, labels, fragment, this.getSupportFragmentManager());

            indicatorViewPager.setAdapter(moneyTabAdapter);
        }
    }

    public void setMoney() {
        // Does nothing when no user is cached or the activity is finishing; otherwise the integral
        // value is wrapped in a colored font tag and rendered through Html.fromHtml.
        if (ApiClient.currentUser != null && !isFinishing()) {
            money.setText(Html.fromHtml("<font color='#f22f4a'>" + ApiClient.currentUser.integral + "</font> 金币"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2313 jumps straight back to tab 0, with no scroll animation.
        if (requestCode == 2313) {
            indicatorViewPager.setCurrentItem(0, false);
        }
    }
}
