/*
 * Gives every screen in the app a shared action bar shell and common lifecycle behaviour. onCreate
 * adds the activity to ActivityStack and listens on the local broadcast manager for MyApp.LOGOUT,
 * and onDestroy undoes both. The setContentView chain wraps the caller's layout in
 * R.layout.activity_basebar and caches the bar's views, which the set and hide helpers then
 * change. Those helpers check each cached view for null, so they do nothing when the bar was never
 * built. onResume and onPause report to the analytics agent and log the subclass name.
 */
package com.sylavio.cc.activity.abstracts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylavio.cc.MyApp;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.ui.MainActivity;
import com.sylavio.cc.util.LogUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActionBarActivity extends FragmentActivity {

    private ImageView actionbar_left_second;
    private ImageView actionbar_right_second;

    //监听退出
    protected ExitListenerReceiver exitReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        exitReceiver = new ExitListenerReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyApp.LOGOUT);
        // The receiver is registered against the application context, so the matching
        // unregisterReceiver in onDestroy must use the same manager; each activity built on this
        // class gets its own receiver.
        LocalBroadcastManager.getInstance(MyApp.getContext()).registerReceiver(exitReceiver, intentFilter);
    }

    /**
     * 如果自己写bar时，使用此方法。
     * @param content
     * @param isSelf true 系统;false自定义
     */
    public void setContentView(int content, boolean isSelf) {
        // With isSelf true the layout goes straight to the framework without the bar wrapper, so
        // actionbar and the other bar fields stay null and the bar helpers become no-ops; false
        // takes the same path as setContentView(int).
        if (isSelf) {
            super.setContentView(content);
        } else {
            setContentView(content);
        }
    }

    @Override
    public void setContentView(int content) {
        // The layout is inflated with a null parent, so its root layout params are not applied
        // here; setContentView(View, int) supplies MATCH_PARENT params instead.
        View mView = LayoutInflater.from(this).inflate(content, null);
        setContentView(mView);
    }

    /**
     * Builds the final content: the caller's view is appended to the activity_basebar LinearLayout
     * with weight 1 so it fills the space the bar leaves, then the bar's child views are looked up
     * and cached for the helper methods.
     */
    protected void setContentView(View mView, int color){
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout _v = (LinearLayout) inflater.inflate(R.layout.activity_basebar, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        _v.addView(mView, params);
        // 1 is the sentinel for keeping the layout's own background, so a colour whose int value
        // is exactly 1 can never be applied through this path.
        if (color != 1)
            _v.setBackgroundColor(color);
        super.setContentView(_v);
        // These lookups only succeed after super.setContentView above has attached the wrapper;
        // bar helpers called before this point find null fields and do nothing.
        actionbar = findViewById(R.id.actionbar);
        divider = findViewById(R.id.divider);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        actionbar_left = (ImageView) findViewById(R.id.actionbar_left);
        actionbar_left_second = (ImageView) findViewById(R.id.actionbar_left_second);
        actionbar_right_second = (ImageView) findViewById(R.id.actionbar_right_second);
        actionbar_right = (ImageView) findViewById(R.id.actionbar_right);
        actionbar_right_txt = (TextView) findViewById(R.id.actionbar_right_txt);

        // 返回功能
        setBackAction(finishAction);
    }

    @Override
    public void setContentView(View view) {
        // 1 表示不设置背景色
        setContentView(view, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        LogUtils.logInfo("status:onResume=>" + this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        LogUtils.logInfo("status:onPause=>" + this.getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        // 解除广播
        LocalBroadcastManager.getInstance(MyApp.getContext()).unregisterReceiver(exitReceiver);
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }

    /**
     * Shared back-button listener: the analytics agent records the click first, then the activity
     * closes only when willFinish returns true.
     */
    protected View.OnClickListener finishAction = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            if (willFinish())
                finish();
        }

    };

    /**
     * 关闭之前是否执行操作，如一些清理工作，如无需请忽略 true继续返回;false不返回，只执行清理工作
     */
    protected boolean willFinish() {
        // Subclasses override this to run cleanup and return false to keep the activity open; this
        // default lets finishAction finish every time.
        return true;
    }

    protected void hideActionBar(boolean hide) {
        if (actionbar != null) {
            actionbar.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When any view holds focus, a touch that no child consumed closes the soft keyboard and
        // returns hideSoftInputFromWindow's result; super.onTouchEvent runs only when nothing is
        // focused.
        if (this.getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            return manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }


    /**
     * 退出当前activity
     **/
    private class ExitListenerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every open activity built on this class receives MyApp.LOGOUT, and all of them
            // except MainActivity finish, leaving MainActivity open.
            if (!(BaseActionBarActivity.this instanceof MainActivity)) {
                finish();
            }
        }

    }

    /**
     * These fields are filled by setContentView(View, int); they are null until then, and stay
     * null when the bar wrapper is skipped.
     */
    private View actionbar;
    private View divider;
    private TextView titleView;
    private ImageView actionbar_left;
    private ImageView actionbar_right;
    private TextView actionbar_right_txt;

    protected void setActionbarColor(int color) {
        if (actionbar != null) {
            actionbar.setBackgroundColor(color);
        }
    }

    protected void setDividerColor(int color) {
        if (divider != null) {
            divider.setBackgroundColor(color);
        }
    }

    protected void setDividerVisible(int visible) {
        if (divider != null) {
            divider.setVisibility(visible);
        }
    }

    /**
     * Bar and divider get the same colour, so the divider line blends into the bar.
     */
    protected void setActionbarDividerColor(int color) {
        setActionbarColor(color);
        setDividerColor(color);
    }

    protected void setBackAction(View.OnClickListener action) {
        setLeft(R.mipmap.icon_back2, action);
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (titleView != null) {
            titleView.setText(titleId);
        }
    }

    protected TextView getTitleView() {
        return titleView;
    }

    protected void setLeft(int src, View.OnClickListener onClickListener) {
        // A zero resource id is ignored rather than hiding the icon, so these setters can show or
        // retarget an icon but never hide it again.
        if (src != 0 && actionbar_left != null) {
            actionbar_left.setVisibility(View.VISIBLE);
            actionbar_left.setImageResource(src);
            actionbar_left.setOnClickListener(onClickListener);
        }
    }

    protected void setRight(int src, View.OnClickListener onClickListener) {
        if (src != 0 && actionbar_right != null) {
            actionbar_right.setVisibility(View.VISIBLE);
            actionbar_right.setImageResource(src);
            actionbar_right.setOnClickListener(onClickListener);
        }
    }

    /**
     * Looks up any view by id, not only bar views, and sets only horizontal padding; top and
     * bottom are forced to 0.
     */
    protected void setPadding(int id, int left, int right) {
        View view = findViewById(id);
        if (view != null) {
            view.setPadding(left, 0, right, 0);
        }
    }

    protected void setRightSecond(int src, View.OnClickListener onClickListener) {
        if (src != 0 && actionbar_right_second != null) {
            actionbar_right_second.setVisibility(View.VISIBLE);
            actionbar_right_second.setImageResource(src);
            actionbar_right_second.setOnClickListener(onClickListener);
        }
    }

    protected void setLeftSecond(int src, View.OnClickListener onClickListener) {
        if (src != 0 && actionbar_left_second != null) {
            actionbar_left_second.setVisibility(View.VISIBLE);
            actionbar_left_second.setImageResource(src);
            actionbar_left_second.setOnClickListener(onClickListener);
        }
    }

    protected void setRightTxt(String str, View.OnClickListener onClickListener) {
        // Empty or null text leaves the right text view untouched, so this cannot clear a label
        // that was set earlier.
        if (!TextUtils.isEmpty(str) && actionbar_right_txt != null) {
            actionbar_right_txt.setVisibility(View.VISIBLE);
            actionbar_right_txt.setText(str);
            actionbar_right_txt.setOnClickListener(onClickListener);
        }
    }

    protected void setRightText(String text) {
        if (!TextUtils.isEmpty(text) && actionbar_right_txt != null) {
            actionbar_right_txt.setVisibility(View.VISIBLE);
            actionbar_right_txt.setText(text);
        }
    }

    protected String getRightText() {
        if (actionbar_right_txt != null) {
            actionbar_right_txt.setVisibility(View.VISIBLE);
            // An empty label is returned as null rather than "", so callers test a single case.
            return actionbar_right_txt.getText().length() == 0 ? null : actionbar_right_txt.getText().toString();
        }
        return null;
    }

    protected void setRightTxtEnable(boolean enable) {
        if (actionbar_right_txt != null) {
            // Only toggles whether the label reacts to clicks; its visibility and text stay as
            // they are.
            actionbar_right_txt.setEnabled(enable);
        }
    }
}
