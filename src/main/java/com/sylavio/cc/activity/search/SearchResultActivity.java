/*
 * Shows search results in three swipeable tabs under a search bar, starting from a keyword and
 * mode taken from the launching intent or from saved state. The mode, inputType, decides the first
 * tab, which history list records a new search, and how cancel and back close the screen.
 * Submitting a keyword records it, hides the keyboard, and passes it to the visible tab's fragment
 * through SearchInterface. Cancel also resets the saved price and sort filters that
 * PopSreenActivity restores.
 */
package com.sylavio.cc.activity.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.activity.search.fragment.CpResultFragment;
import com.sylavio.cc.activity.search.fragment.GoodsResultFragment;
import com.sylavio.cc.activity.search.fragment.TbResultFragment;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.cache.CacheLists;
import com.sylavio.cc.fragment.abstracts.TabLoadMoreFragment;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.ScreenUtils;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.view.InputWatcher;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SearchResultActivity extends MyBasicActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private TextView tvCancel, tvSearch;
    private EditText edInput;
    private ImageView imgInput_clear;
    private ViewPager mViewPager;

    /**
     * Set to 0 from brandSearch, 1 from search and 2 from category. In mode 2, cancel does not
     * finish the screen and back falls through to default handling.
     */
    private int inputType = 0;
    //搜索词
    private String mKeyWord;
    /**
     * Category handed to the third tab's fragment; it is read only from saved state.
     */
    private String mCategory;
    private TabHub tabHub;
    private List<String> historys = null;
    private Intent mIntent;
    private int START_POPWINDOW_ACTIVITY = 1;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so a recreated activity rebuilds the same tabs and keyword without reading the
        // intent extras again.
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt("inputType", inputType);
            outState.putString("mKeyWord", mKeyWord);
            outState.putString("mCategory", mCategory);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_result, true);
        mIntent = getIntent();
        // Saved state takes precedence on recreation; intent extras are read on first creation.
        if (savedInstanceState == null && mIntent != null) {
            // Only the first matching extra is used, checked in the order search, brandSearch,
            // category. With none of them, inputType stays 0 and the keyword stays null.
            if (mIntent.hasExtra("search")) {
                mKeyWord = mIntent.getStringExtra("search");
                inputType = 1;
            } else if (mIntent.hasExtra("brandSearch")) {
                mKeyWord = mIntent.getStringExtra("brandSearch");
                inputType = 0;
            } else if (mIntent.hasExtra("category")) {
                mKeyWord = mIntent.getStringExtra("category");
                inputType = 2;
            }
        } else if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("inputType")) {
                inputType = savedInstanceState.getInt("inputType", 0);
            }

            if (savedInstanceState.containsKey("mKeyWord")) {
                mKeyWord = savedInstanceState.getString("mKeyWord");
            }

            if (savedInstanceState.containsKey("mCategory")) {
                mCategory = savedInstanceState.getString("mCategory");
            }
        }

        initView();
        initSearchBar();


        LinearLayout tabWidget = (LinearLayout) findViewById(R.id.rs_tabWidget);
        mViewPager = (ViewPager) findViewById(R.id.rs_mViewPager);
        // A limit of 3 keeps all three tab pages alive while swiping.
        mViewPager.setOffscreenPageLimit(3);


        // Builds each tab's fragment on demand: tab 0 uses CpResultFragment, tab 2 uses
        // TbResultFragment with the category, and any other index uses GoodsResultFragment. Each
        // fragment gets whatever keyword is current when it is built.
        TabSet set = new TabSet(this, getSupportFragmentManager(), new TabSet.TabItemGenerate() {
            @Override
            public Fragment getFragment(int index) {
                TabLoadMoreFragment fragment = null;
                if (index == 0) {
                    fragment = CpResultFragment.getFragment(index, mKeyWord);

                } else if (index == 2) {
                    fragment = TbResultFragment.getFragment(index, mKeyWord);
                    ((TbResultFragment) fragment).setCategory(mCategory);
                } else
                    fragment = GoodsResultFragment.getFragment(index, mKeyWord);

                return fragment;
            }


        });
        // Maps mode to the starting tab: brandSearch (0) opens tab 0, while search (1) and
        // category (2) both open tab 1.
        set.setCurrentIndex(inputType == 2 ? 1 : inputType);
        set.setIndicatorType(SelectTabLayout.INDICATOR_FIX);
        set.setWrapContent(false);
        // Padding is the scale ratio times 2, truncated; for example, a ratio of 1.5 gives 3.
        set.setPadding((int) (ScreenUtils.getScaleRatio() * 2.0));
        tabHub = new TabHub(set, mViewPager, tabWidget, new String[]{"优惠券", "商品", "淘你喜欢"});

        tabHub.setUmeng_key("29result_s_tab_");
    }

    private void initSearchBar() {
        edInput.setOnEditorActionListener(this);

        // Prefills the keyword and puts the cursor at its end.
        if (!TextUtils.isEmpty(mKeyWord)) {
            edInput.setText(mKeyWord);
            edInput.setSelection(edInput.getText().length());
        }
        edInput.addTextChangedListener(new InputWatcher(edInput) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Empty input shows only cancel, while any text shows the clear icon and search
                // instead, so exactly one of cancel and search is visible.
                if (0 == s.length()) {
                    imgInput_clear.setVisibility(View.GONE);
                    tvCancel.setVisibility(View.VISIBLE);
                    tvSearch.setVisibility(View.GONE);
                } else {
                    imgInput_clear.setVisibility(View.VISIBLE);
                    tvSearch.setVisibility(View.VISIBLE);
                    tvCancel.setVisibility(View.GONE);
                }

            }
        });
        edInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch applies the same visibility rule as the watcher and moves the cursor to
                // the end. Returning false lets the EditText still take focus and open the
                // keyboard.
                edInput.setSelection(edInput.getText().length());
                edInput.setCursorVisible(true);
                if (edInput.getText().length() > 0) {
                    imgInput_clear.setVisibility(View.VISIBLE);
                    tvCancel.setVisibility(View.GONE);
                    tvSearch.setVisibility(View.VISIBLE);
                } else {
                    imgInput_clear.setVisibility(View.GONE);
                    tvCancel.setVisibility(View.VISIBLE);
                    tvSearch.setVisibility(View.GONE);
                }

                return false;
            }
        });
    }

    private void initView() {
        tvCancel = (TextView) this.findViewById(R.id.tv_cancel);
        tvSearch = (TextView) this.findViewById(R.id.tv_search);
        edInput = (EditText) this.findViewById(R.id.ed_input);
        imgInput_clear = (ImageView) this.findViewById(R.id.img_input_clear);
        tvCancel.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        imgInput_clear.setOnClickListener(this);
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_cancel:
                // Cancel first resets the saved price and sort values for both filter modes, so
                // the next filter dialog opens empty. Modes 0 and 1 then finish this screen and
                // the activity held in the matching static instance field, nulling that field;
                // mode 2 only resets and stays open.
                clearPopScreen();
                if (inputType == 0) {
                    // The keyboard is hidden explicitly only when no soft input state is set for
                    // this window.
                    if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
                        hideInputWindow(this);
                    }
                    finish();
                    if (GoodsCategoryActivity.instance != null) {
                        GoodsCategoryActivity.instance.finish();
                        GoodsCategoryActivity.instance = null;
                    }
                } else if (inputType == 1) {
                    if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
                        hideInputWindow(this);
                    }
                    finish();
                    if (GoodsCategory2Activity.instance != null) {
                        GoodsCategory2Activity.instance.finish();
                        GoodsCategory2Activity.instance = null;
                    }
                }

                break;
            case R.id.tv_search:
                RequestSearch();
                break;
            case R.id.img_input_clear:
                if (shouldExit()) {
                    edInput.setText("");
                    imgInput_clear.setVisibility(View.GONE);
                } else {
                    edInput.setText("");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // Back in modes 0 and 1 returns RESULT_OK with showSoft false and consumes the key; in
        // mode 2 the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && shouldExit()) {
            Intent intent = new Intent();
            intent.putExtra("showSoft", false);//是否弹出输入框
            setResult(Activity.RESULT_OK, intent);
            finish();
            b = true;
        } else
            b = super.onKeyDown(keyCode, event);
        return b;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            RequestSearch();
        }
        // Returning false even after a search lets the editor's default action handling continue.
        return false;
    }

    protected boolean shouldExit() {
        return inputType != 2;
    }

    public void hideInputWindow(Activity activity) {
        if (null != activity) {

            // peekDecorView is null before the window's views exist, and the token is null when
            // the view is not attached; in either case hiding is skipped.
            View v = activity.getWindow().peekDecorView();
            if (null != v && null != v.getWindowToken()) {

                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * 请求输入的搜索词进行搜索
     */
    private void RequestSearch() {
        MobclickAgent.onEvent(SearchResultActivity.this, "29result_s_search");
        // Whitespace is trimmed first, so a keyword of only spaces counts as empty and just shows
        // the toast.
        String keyword = edInput.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.showToastAtCenter("输入关键字不能为空");
        } else {
            if (inputType == 0) {
                //根据搜索结果
                historys = CacheLists.loadConfigStringList("History");
                historys.remove(keyword);
                historys.add(0, keyword);
                ConfigValues.getPrefs().edit().putString("History", JSON.toJSONString(historys)).apply();

            } else if (inputType == 1) {
                //根据搜索结果
                historys = CacheLists.loadConfigStringList("buyHistory");
                historys.remove(keyword);
                historys.add(0, keyword);
                ConfigValues.getPrefs().edit().putString("buyHistory", JSON.toJSONString(historys)).apply();
            }
            CommerceHelper.hideKeyboard(this, edInput);
            // Stored so onSaveInstanceState and any fragment built later use the new keyword. Only
            // the visible tab receives the search, and its fragment must implement SearchInterface
            // for the cast below.
            mKeyWord = keyword;
            ((SearchInterface) tabHub.getItem(mViewPager.getCurrentItem())).search(keyword);
        }
    }

    /**
     * Writes 0 to the six keys PopSreenActivity reads, which it treats as no price and no sort.
     */
    private void clearPopScreen() {
        //---导购
        ConfigValues.getPrefs().edit().putInt("goods_lowprice", 0).apply();
        ConfigValues.getPrefs().edit().putInt("goods_higprice", 0).apply();
        ConfigValues.getPrefs().edit().putInt("radio_goods_state", 0).apply();
        //---淘宝
        ConfigValues.getPrefs().edit().putInt("tb_lowprice", 0).apply();
        ConfigValues.getPrefs().edit().putInt("tb_higprice", 0).apply();
        ConfigValues.getPrefs().edit().putInt("tb_radio_state", 0).apply();
    }

}
