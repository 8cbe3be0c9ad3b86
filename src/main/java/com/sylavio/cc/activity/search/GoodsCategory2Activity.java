/*
 * Shopping search screen with a search bar above a single fixed category fragment. onCreate takes
 * the keyword from the launching intent or from saved state, and uses it to decide whether the
 * soft keyboard starts hidden. The search button or Enter opens the result screen, writes the
 * keyword back into the input, and moves it to the front of the "buyHistory" list in preferences.
 * The result that comes back then decides whether the input regains focus and the keyboard.
 */
package com.sylavio.cc.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.activity.search.fragment.GoodsCategoryFragment;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.cache.CacheLists;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.view.InputWatcher;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

/**
 * 购物搜索
 */

public class GoodsCategory2Activity extends MyBasicActivity implements View.OnClickListener,
        View.OnKeyListener, Search {
    /**
     * Refers to the live screen. onDestroy clears it only if it still points at this object, so a
     * newer instance that set itself in its own onCreate is kept.
     */
    public static GoodsCategory2Activity instance;
    /**
     * Request code for the result screen; onActivityResult only reacts to results carrying it.
     */
    public static final int START_SEARCH = 1;
    private EditText actionbar_input;
    private TextView actionbar_cancel;

    private View actionbar_input_clear;
    private TextView mTv_search;
    /** 保存输入的搜索关键字 */
    private String mInputKey;


    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Saved under the same key onCreate reads from the intent, so after recreation the last
        // typed keyword wins over the original extra.
        state.putString("seachkey", mInputKey);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        mInputKey = getIntent().getStringExtra("seachkey");

        // Saved state overrides the intent extra; a saved key holding null leaves the keyword
        // null.
        if (savedInstanceState != null
                && savedInstanceState.containsKey("seachkey")) {
            mInputKey = savedInstanceState.getString("seachkey", null);
        }
        // A keyword already present means the keyboard starts hidden; an empty or null keyword
        // shows it for fresh input.
        if(!TextUtils.isEmpty(mInputKey)){
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }else{
            //只要有焦点就显示输入法
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        setContentView(R.layout.activity_category2,true);
        initView();
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the earlier fragment itself and a second add would stack a copy.
        if (savedInstanceState == null) {
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            // Position 3 is the same index the tabbed search screen uses for its fourth page.
            ft.add(R.id.fragment, GoodsCategoryFragment.getFragment(3));
            // The add goes through even if state was already saved, accepting that it may not
            // survive a restore.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) instance = null;
        super.onDestroy();
    }

    private void initView() {

        actionbar_input = (EditText) this.findViewById(R.id.actionbar_input);
        actionbar_input_clear = this.findViewById(R.id.actionbar_input_clear);
        mTv_search = (TextView) this.findViewById(R.id.actionbar_tv_search);
        actionbar_cancel = (TextView) this.findViewById(R.id.actionbar_cancel);

        this.findViewById(R.id.actionbar_back).setOnClickListener(this);
        actionbar_cancel.setOnClickListener(this);
        actionbar_input_clear.setOnClickListener(this);
        mTv_search.setOnClickListener(this);

        actionbar_input.setOnKeyListener(this);
        actionbar_input.setHint(getString(R.string.main_searchtxt));

        // After each edit, empty text shows only cancel, while any text hides cancel and shows
        // clear and search. The bar therefore offers exactly one of cancel or search.
        actionbar_input.addTextChangedListener(new InputWatcher(actionbar_input) {

            @Override
            public void afterTextChanged(Editable s) {
                actionbar_input_clear.setVisibility(s.length() == 0 ? View.GONE
                        : View.VISIBLE);
                mTv_search.setVisibility(s.length() == 0 ? View.GONE
                        : View.VISIBLE);
                actionbar_cancel.setVisibility(s.length() == 0 ? View.VISIBLE
                        : View.GONE);
            }
        });

        // Returning false leaves editor actions unconsumed, so they get the default handling.
        actionbar_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the search screen is handled, and its data intent is read
        // directly for the "showSoft" flag.
        if (requestCode == START_SEARCH && resultCode == Activity.RESULT_OK) {
            // When the flag is true, the field is made focusable, focused and the keyboard kept up
            // for another query. Otherwise the keyboard is hidden and focus cleared; the final
            // setFocusableInTouchMode(true) makes the field focusable again, so a tap can return
            // to it.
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
                // Empty text shows a toast and returns before the keyboard, search or history are
                // touched. Whitespace-only text still counts as input.
                mInputKey = actionbar_input.getText().toString();
                if (mInputKey.length() == 0) {
                    ToastUtils.showToastAtCenter("输入过短");
                    return;
                }
                CommerceHelper.hideKeyboard(this, actionbar_input);

                actionSearch(mInputKey);

                // Any existing copy is removed first, so the keyword appears once, at index 0,
                // before the whole list is stored back as JSON. Example: history [a, b, c] with
                // search b becomes [b, a, c].
                List<String> historys = CacheLists.loadConfigStringList("buyHistory");
                historys.remove(mInputKey);
                historys.add(0, mInputKey);
                ConfigValues.getPrefs().edit()
                        .putString("buyHistory", JSON.toJSONString(historys))
                        .apply();

                break;
            case R.id.actionbar_input_clear:
                // Clearing fires the text watcher, which hides clear and search and shows cancel
                // again.
                actionbar_input.setText("");
                actionbar_input.requestFocus();
                break;
            default:
                break;


        }

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down is acted on. Enter always reports handled, even when empty input only
        // shows the toast; other keys return false so the field still processes them.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean handle = true;
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    // Same flow as the search button, but the keyboard is hidden before the
                    // keyword is read.
                    if (actionbar_input.getText().length() > 0) {
                        CommerceHelper.hideKeyboard(this, actionbar_input);
                        mInputKey = actionbar_input.getText().toString();
                        actionSearch(mInputKey);
                        List<String> historys = CacheLists.loadConfigStringList("buyHistory");
                        historys.remove(mInputKey);
                        historys.add(0, mInputKey);
                        ConfigValues.getPrefs().edit()
                                .putString("buyHistory", JSON.toJSONString(historys))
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

    @Override
    public void actionSearch(String key) {
        // The keyword travels under "search". START_SEARCH routes the result screen's answer back
        // to onActivityResult.
        Intent i = new Intent(this, SearchResultActivity.class);
        i.putExtra("search", key);
        startActivityForResult(i, START_SEARCH);
        // Writing the keyword into the input also runs the text watcher, switching the bar to its
        // non-empty state.
        setKeyword(key);
    }

    protected void setKeyword(String key) {
        actionbar_input.setText(key);
        // Places the cursor after the last character; skipped for empty text.
        if(actionbar_input.getText()!=null && actionbar_input.getText().length()>0){
            actionbar_input.setSelection(actionbar_input.getText().length());
        }

    }

}
