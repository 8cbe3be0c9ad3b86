/*
 * Shows the rebate record pages in a ViewPager with a tab strip, for a signed-in user only.
 * Without ApiClient.currentUser the activity closes before any layout is set. The action bar
 * offers back, which hides the keyboard and finishes, and a customer-service button. That button
 * opens support with the screen title and this class's canonical name, and logs an analytics
 * event.
 */
package com.sylavio.cc.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.adapter.RebateRecordViewPagerAdapter;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.model.ShareInfo;
import com.sylavio.cc.model.enums.EsGroup;
import com.sylavio.cc.util.CommerceHelper;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.umeng.analytics.MobclickAgent;

public class RebateRecordActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Canonical class name, passed together with the title in the ShareInfo given to customer
     * service.
     */
    public static final String TAG = RebateRecordActivity.class.getCanonicalName();
    private ImageView mActionbarBack;
    private TextView mActionbarTitle;
    private ImageView mActionbarCustomerService;
    private SmartTabLayout mSmartTabLayout;
    private ViewPager mViewPager;
    private RebateRecordViewPagerAdapter mRebateRecordAdapter;


    /**
     * 必须登录后才能访问
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ApiClient.currentUser == null) {
            finish();
        } else {
            setContentView(R.layout.activity_rebate_record);

            initViews();
        }
    }

    /**
     * 初始化view
     */
    private void initViews() {
        mActionbarBack = (ImageView) findViewById(R.id.actionbar_left);
        mActionbarBack.setOnClickListener(this);
        mActionbarTitle = (TextView) findViewById(R.id.actionbar_title);
        mActionbarTitle.setText("返利记录");
        mActionbarCustomerService = (ImageView) findViewById(R.id.actionbar_customer_service);
        mActionbarCustomerService.setOnClickListener(this);
        mSmartTabLayout = (SmartTabLayout) findViewById(R.id.viewpager_tab);
        mViewPager = (ViewPager) findViewById(R.id.rb_mViewPager);

        // Called only after the pager and tab views are found, because the adapter step uses both.
        initAdapter();
    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        mRebateRecordAdapter = new RebateRecordViewPagerAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(mRebateRecordAdapter);
        // The tab strip is bound after the adapter is set, so its tabs come from the adapter's
        // pages.
        mSmartTabLayout.setViewPager(mViewPager);
        //ViewPager要一次性加载所有Fragment
        mViewPager.setOffscreenPageLimit(mRebateRecordAdapter.getCount());
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.actionbar_left:
                // The keyboard is hidden before finishing, so it isn't left open after this screen
                // closes.
                CommerceHelper.hideActivityKeyboard(this);
                finish();
                break;
            case R.id.actionbar_customer_service:
                // The title text and TAG describe where the request comes from, EsGroup.def picks
                // the default group, and the event name records the tap for analytics.
                CommerceHelper.openCustomerService(this, new ShareInfo(mActionbarTitle.getText().toString(), TAG), EsGroup.def);
                MobclickAgent.onEvent(this, "i_rebatelist_custom");
                break;
        }
    }
}
