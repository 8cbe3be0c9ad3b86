/*
 * Tabbed shopping search screen: a grid of category tabs sits above a view pager, with a search
 * bar on top. initView builds the grid and pager from getCategorys and getPageCount. The grid's
 * tag holds the selected category name and is the shared state the adapter reads to mark the
 * active tab. A tab tap sets that tag and moves the pager; onPageSelected sets it from the pager
 * side, logs an analytics event and resizes the pager to the shown fragment. Subclasses override
 * the hint, categories, page count, icons, analytics prefix, fragment creation and search launch.
 */
package com.sylavio.cc.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.activity.search.fragment.BaseFragment;
import com.sylavio.cc.activity.search.fragment.FragmentPager;
import com.sylavio.cc.activity.search.fragment.GoodsCategoryFragment;
import com.sylavio.cc.adapter.absadapter.AbsBaseAdapter;
import com.sylavio.cc.adapter.absadapter.AbsBaseAdapter.ViewHolder;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.cache.CacheLists;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.ScreenUtils;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.view.InputWatcher;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.List;

public class GoodsCategoryActivity extends MyBasicActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener, View.OnKeyListener, Search,TabSet.TabItemGenerate {
    /**
     * Cleared in onDestroy only while it still refers to this object.
     */
    public static GoodsCategoryActivity instance;
    public static final int START_SEARCH = 1;
    private ViewPager viewPager;
    private GridView mCategoryTab;
    private EditText actionbar_input;
    private TextView actionbar_cancel;
    private View actionbar_input_clear;
    private TextView tv_search;
    /** 保存输入的搜索关键字 */
    private String mInputKey;
    /**
     * Fragment cache keyed by page position. getFragment fills it lazily, and onPageSelected scans
     * it to find the fragment for the new page.
     */
    protected SparseArray<Fragment> fragments = null;

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putString("seachkey", mInputKey);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        mInputKey = getIntent().getStringExtra("seachkey");

        if (savedInstanceState != null
                && savedInstanceState.containsKey("seachkey")) {
            // A saved keyword overrides the intent extra, even when the saved value is null.
            mInputKey = savedInstanceState.getString("seachkey", null);
        }
        // A non-empty keyword starts with the keyboard hidden; otherwise it is shown for typing.
        if(!TextUtils.isEmpty(mInputKey)){
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }else{
            //只要有焦点就显示输入法
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        setContentView(R.layout.activity_goodssearch,true);
        initView();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) instance = null;
        super.onDestroy();
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        mCategoryTab = (GridView) findViewById(R.id.mGridView_0);
        actionbar_input = (EditText) this.findViewById(R.id.actionbar_input);
        actionbar_input_clear = this.findViewById(R.id.actionbar_input_clear);
        tv_search = (TextView) this.findViewById(R.id.actionbar_tv_search);
        actionbar_cancel = (TextView) this.findViewById(R.id.actionbar_cancel);

        // One grid column per page. With two tabs the grid gets 70dp side margins, pulling both
        // tabs toward the middle.
        int count = getPageCount();
        mCategoryTab.setNumColumns(count);
        if(count==2) {
            // The cast requires the grid's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCategoryTab.getLayoutParams();
            int m = CommerceHelper.dipToPx(this, 70);
            params.setMargins(m, 0, m, 0);
            mCategoryTab.setLayoutParams(params);
        }

        this.findViewById(R.id.actionbar_back).setOnClickListener(this);
        actionbar_cancel.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        actionbar_input_clear.setOnClickListener(this);
        actionbar_input.setOnKeyListener(this);

        actionbar_input.setHint(getInputHint());
        // Empty text shows only cancel; any text shows clear and search and hides cancel.
        actionbar_input.addTextChangedListener(new InputWatcher(actionbar_input) {

            @Override
            public void afterTextChanged(Editable s) {
                actionbar_input_clear.setVisibility(s.length() == 0 ? View.GONE
                        : View.VISIBLE);
                tv_search.setVisibility(s.length() == 0 ? View.GONE
                        : View.VISIBLE);
                actionbar_cancel.setVisibility(s.length() == 0 ? View.VISIBLE
                        : View.GONE);
            }
        });

        actionbar_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        return false;
                    }
                }
        );


        mCategoryTab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Reads the String tagged on the item view under absadapter_id and stores it as
                // the grid's tag. It then redraws so the footer marker moves, and finally moves
                // the pager, which fires onPageSelected if the page changes; that sets the same
                // tag again.
                CommerceHelper.hideKeyboard(GoodsCategoryActivity.this,actionbar_input);
                String type = (String) view.getTag(R.id.absadapter_id);
                parent.setTag(type);
                ((AbsBaseAdapter)mCategoryTab.getAdapter()).notifyDataSetChanged();
                viewPager.setCurrentItem(position);
            }
        });

        final List<String> categorys = getCategorys();
        // The first category is marked before the adapter is attached, so the first draw
        // highlights tab 0. getCategorys must return at least one entry.
        mCategoryTab.setTag(categorys.get(0));
        mCategoryTab.setAdapter(new AbsBaseAdapter<String>(this, categorys,
                R.layout.adapter_positions) {
            @Override
            protected boolean onItemAdapter(ViewHolder holder, String data, int pos) {
                TextView text = holder.findTextView(R.id.searchkey);
                text.setText(data);
                // The footer marker shows only where the tab text equals the grid's tag, so tabs
                // with identical names would all be marked.
                holder.findImageView(R.id.footer).setVisibility(data.equals(mCategoryTab.getTag())? View.VISIBLE : View.INVISIBLE);
                Drawable drawable = getTabIcon(pos);
                // With no icon the tab keeps plain text and only an error is logged.
                if (drawable == null) LogUtils.logError("error,icon is null");
                else {
                    // setCompoundDrawables needs bounds set first; here they come from the
                    // drawable's intrinsic size.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    text.setCompoundDrawables(null, drawable, null, null);
                }
                return false;
            }
        });

        // With an offscreen limit equal to the page count, every page stays attached instead of
        // being recreated when swiped away.
        viewPager.setOffscreenPageLimit(getPageCount());
        // The pager starts screen-tall; onPageSelected later shrinks or grows it to the selected
        // fragment's content height.
        setViewPagerHeight(ScreenUtils.getScreenHeight());
        // The pager's page count comes from the category list size, while the grid columns and
        // offscreen limit use getPageCount, so the two must agree. The activity is passed as the
        // TabSet.TabItemGenerate that supplies fragments.
        viewPager.setAdapter(new FragmentPager(getSupportFragmentManager(), categorys.size(),this));
        viewPager.setCurrentItem(0);
        // The listener is registered after page 0 is selected, so the first page triggers no
        // analytics event and no resize.
        viewPager.addOnPageChangeListener(this);

        GrowingIO.getInstance().trackEditText(actionbar_input);
    }

    protected String getInputHint(){
       return getString(R.string.main_searchtxt);
    }

    @Override
    public Fragment getFragment(int position) {
        // The cache is sized from getPageCount on first use; each position gets one fragment,
        // reused afterwards.
        if(fragments==null)  fragments = new SparseArray<>(getPageCount());

        Fragment fragment = fragments.get(position);
        if(fragment==null){
            fragment = GoodsCategoryFragment.getFragment(position);
            fragments.put(position, fragment);
        }


        return fragment;
    }

    protected Drawable getTabIcon(int pos) {
        Drawable drawable = null;
        // Positions 0 to 3 get icons; any other position returns null, which the tab adapter logs
        // and skips.
        switch (pos){
            case 0:
                drawable = getResources().getDrawable(R.mipmap.search_tab_classify);
            break;
            case 1:
                drawable = getResources().getDrawable(R.mipmap.search_tab_brand);
                break;
            case 2:
                drawable = getResources().getDrawable(R.mipmap.search_tab_shop);
                break;
            case 3:
                drawable = getResources().getDrawable(R.mipmap.search_tab_hot);
                break;

        }

        return drawable;
    }

    private List<String> categorys = null;
    protected List<String> getCategorys(){
        if(categorys==null){
            // Loaded once from the buytypes array and reused on later calls, including by
            // onPageSelected.
            categorys= Arrays.asList(getResources().getStringArray(R.array.buytypes));
        }
        return categorys;
    }


    /**
     * Used for the grid column count, the offscreen limit and the cache's initial size.
     */
    protected int getPageCount(){ return 4; }

    private void setViewPagerHeight(int height) {
        // The cast requires the pager's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        params.height = height;
        viewPager.setLayoutParams(params);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The event id is the prefix plus the 1-based page number; selecting index 2 sends
        // "29d_cp_buy_search_3".
        MobclickAgent.onEvent(GoodsCategoryActivity.this, getUmengKey()+(position + 1));

        mCategoryTab.setTag(getCategorys().get(position));
        ((AbsBaseAdapter)mCategoryTab.getAdapter()).notifyDataSetChanged();
        // Walks keys 0 up to the cache size, casting each cached fragment to BaseFragment. The one
        // whose getPosition equals the new page sets the pager height to its content height;
        // missing entries are skipped.
        for(int i=0; fragments!=null && i<fragments.size();i++){
            BaseFragment fragment = (BaseFragment) fragments.get(i);
            if(fragment!=null && fragment.getPosition()== position){
                setViewPagerHeight(fragment.getContentHeight());
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    protected String getUmengKey(){
        return "29d_cp_buy_search_";
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down is handled. Enter is always reported handled, even when empty input only
        // shows the toast; other keys pass through.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean handle = true;
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    if (actionbar_input.getText().length() > 0) {
                        CommerceHelper.hideKeyboard(this, actionbar_input);
                        mInputKey = actionbar_input.getText().toString();
                        actionSearch(mInputKey);
                        // This screen keeps its history under "History", apart from the
                        // single-page screen's "buyHistory". Removing first then inserting at 0
                        // keeps one copy at the front, so [a, b, c] searched for c becomes [c, a,
                        // b].
                        historys = CacheLists.loadConfigStringList("History");
                        historys.remove(mInputKey);
                        historys.add(0, mInputKey);
                        ConfigValues.getPrefs().edit()
                                .putString("History", JSON.toJSONString(historys))
                                .apply();
                    } else {
                        ToastUtils.showToastAtCenter("输入过短");
                    }
                    break;

                default:
                    handle = false;
            }
            return handle;
        }
        return false;
    }

    /**
     * Holds the list last loaded from preferences; it is reloaded before every update, so it
     * matches what is stored.
     */
    private List<String> historys = null;
    @Override
    public void actionSearch(String key) {
        Intent i = new Intent(GoodsCategoryActivity.this, SearchResultActivity.class);
        // The keyword travels under "search"; the coupon screen overrides this method to use a
        // different key.
        i.putExtra("search", key);
        startActivityForResult(i, START_SEARCH);
        setKeyword(key);

    }

    protected void setKeyword(String key) {
        // Setting the text runs the watcher, so the bar shows clear and search for the new
        // keyword.
        actionbar_input.setText(key);
        if(actionbar_input.getText()!=null && actionbar_input.getText().length()>0){
            // The cursor goes after the last character; skipped for empty text.
            actionbar_input.setSelection(actionbar_input.getText().length());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the search screen is handled, and its data intent is read
        // directly.
        if (requestCode == START_SEARCH && resultCode == Activity.RESULT_OK) {
            // When "showSoft" is true, focus and the keyboard come back for another query.
            // Otherwise the keyboard is hidden and focus cleared, and the final
            // setFocusableInTouchMode(true) leaves the field focusable so a tap reopens it.
            if(data.getBooleanExtra("showSoft",false)) {
                actionbar_input.setFocusable(true);
                actionbar_input.setFocusableInTouchMode(true);
                actionbar_input.requestFocus();
                this.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }else{
                this.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                actionbar_input.clearFocus();
                actionbar_input.setFocusable(false);
                actionbar_input.setFocusableInTouchMode(true);
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.actionbar_back:
            case R.id.actionbar_cancel:
                this.finish();
                break;
            case R.id.actionbar_tv_search:
                mInputKey = actionbar_input.getText().toString();
                // Empty text stops with a toast before the keyboard, search or history are
                // touched.
                if (mInputKey.length() == 0) {
                    ToastUtils.showToastAtCenter("输入过短");
                    return;
                }
                CommerceHelper.hideKeyboard(GoodsCategoryActivity.this, actionbar_input);
                mInputKey = actionbar_input.getText().toString();
                actionSearch(mInputKey);
                historys = CacheLists.loadConfigStringList("History");
                historys.remove(mInputKey);
                historys.add(0, mInputKey);
                ConfigValues.getPrefs().edit()
                        .putString("History", JSON.toJSONString(historys))
                        .apply();
                break;
            case R.id.actionbar_input_clear:
                // Clearing the text fires the watcher, bringing cancel back in place of search.
                actionbar_input.setText("");
                actionbar_input.requestFocus();
                break;


        }

    }


}
