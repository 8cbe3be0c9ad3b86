/*
 * Runs the "mine" overlay page. Once bindViews receives the inflated layout, it shows the
 * login-dependent name, avatar and rebate amounts, shows an optional weipan entry configured in
 * preferences, and sends taps to other screens. isBound, true once rootView is set, gates
 * refreshUserInfo. MainTabsController uses TAG to recognize this tab and getRootView to layer the
 * overlay. Pages that need a login go through LoginActivity.loginTo.
 */
package com.sylavio.cc.activity.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.AboutActivity;
import com.sylavio.cc.activity.AccreditActivity;
import com.sylavio.cc.activity.EsActivity;
import com.sylavio.cc.activity.LoginActivity;
import com.sylavio.cc.activity.MessageActivity;
import com.sylavio.cc.activity.MyCouponsActivity;
import com.sylavio.cc.activity.ProfileActivity;
import com.sylavio.cc.activity.RebateRecordActivity;
import com.sylavio.cc.activity.SettingActivity;
import com.sylavio.cc.activity.withdrawals.WithdrawalActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.util.ActivityUtils;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.util.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

class MineTabController implements View.OnClickListener {
    /**
     * The canonical class name acts as the tab identifier and is compared with MainActivity's
     * current tab.
     */
    public static final String TAG = MineTabController.class.getCanonicalName();
    private TextView userNameView;
    private ImageView avatarView;//头像
    private View esMsgNumView;//新消息来个数
    private View msgNumView;
    private TextView disposeMoneyView;
    private TextView usableRebateView;//可提现
    private TextView totalRebateView;//总收益
    private Button rebateIncarnateButton;//提现
    private Button rebateRecordButton;//记录
    private TextView weipanTitleView;
    private View weipanView;
    private View rootView;
    private final MainActivity mainActivity;

    MineTabController(@NonNull MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Ends with refreshWeipan, which may remove the weipan listener set just above if the
     * preference holds no valid entry.
     */
    public void bindViews(View view) {
        this.rootView = view;
        avatarView = (ImageView) view.findViewById(R.id.avatarView);
        userNameView = (TextView) view.findViewById(R.id.nameView);
        weipanTitleView = (TextView) view.findViewById(R.id.personal_weipan);
        msgNumView = view.findViewById(R.id.msg_num);
        esMsgNumView = view.findViewById(R.id.es_msg_num);
        usableRebateView = (TextView) view.findViewById(R.id.usable_rebate_money);
        disposeMoneyView = (TextView) view.findViewById(R.id.dispose_money);
        totalRebateView = (TextView) view.findViewById(R.id.total_rebate_price);
        //提现
        rebateIncarnateButton = (Button) view.findViewById(R.id.rebate_incarnate);
        rebateIncarnateButton.setOnClickListener(this);
        //提现记录
        rebateRecordButton = (Button) view.findViewById(R.id.rebate_record);
        rebateRecordButton.setOnClickListener(this);

        avatarView.setOnClickListener(this);
        userNameView.setOnClickListener(this);
        view.findViewById(R.id.my_tb_cart).setOnClickListener(this);
        view.findViewById(R.id.applyView).setOnClickListener(this);

        view.findViewById(R.id.feedbackView).setOnClickListener(this);
        view.findViewById(R.id.aboutView).setOnClickListener(this);
        view.findViewById(R.id.settingView).setOnClickListener(this);
        view.findViewById(R.id.messageView).setOnClickListener(this);//消息
        view.findViewById(R.id.mine_accredit_manager).setOnClickListener(this);
        weipanView = view.findViewById(R.id.weipanView);
        weipanView.setOnClickListener(this);

        view.findViewById(R.id.tb_order1).setOnClickListener(this);
        view.findViewById(R.id.tb_order2).setOnClickListener(this);
        view.findViewById(R.id.tb_order3).setOnClickListener(this);
        view.findViewById(R.id.tb_order4).setOnClickListener(this);

        refreshWeipan();
    }

    public View getRootView() {
        return rootView;
    }

    public boolean isBound() {
        return rootView != null;
    }

    public void refreshUserInfo()
    {
        // Calls that arrive before bindViews are ignored, because every view field is still null.
        if (!isBound()) {
            return;
        }

        esMsgNumView.setVisibility(CommerceHelper.getUnreadCount() > 0 ? View.VISIBLE : View.INVISIBLE);

        if (UserManager.isLoggedIn())
        {
            // This branch reads ApiClient.currentUser directly, so it relies on
            // UserManager.isLoggedIn implying that currentUser is set.
            userNameView.setText(ApiClient.currentUser.nickname);
            Drawable editImg = mainActivity.getResources().getDrawable(R.mipmap.personal_edit);
            if (editImg != null) {
                // setCompoundDrawables, unlike setCompoundDrawablesWithIntrinsicBounds, draws
                // nothing without bounds, so bounds are set to the image's intrinsic size.
                editImg.setBounds(0, 0, editImg.getIntrinsicWidth(), editImg.getIntrinsicHeight());
            }
            userNameView.setCompoundDrawables(null,null,editImg, null);
            // Any nonzero newNum shows the message badge through MainActivity.
            mainActivity.setMsgVisible(ApiClient.currentUser.newNum !=0?View.VISIBLE:View.INVISIBLE);
            ImageLoader.getInstance().displayImage(ApiClient.currentUser.avatar, avatarView, ImageLoaderUtils.createDisplayOptions(R.mipmap.personal_notlogin, false));
            // The avatar URL is kept as a tag on the image view.
            avatarView.setTag(ApiClient.currentUser.avatar);
            usableRebateView.setText(ApiClient.currentUser.usableRebate);
            disposeMoneyView.setText(ApiClient.currentUser.manageRebate);
            totalRebateView.setText(ApiClient.currentUser.sumRebate);
        } else {
            userNameView.setText(R.string.user_unlogin);
            userNameView.setCompoundDrawables(null,null,null, null);
            avatarView.setImageResource(R.mipmap.personal_notlogin);
            mainActivity.setMsgVisible(View.INVISIBLE);
            // Logged-out users see " - " in all three amount fields.
            usableRebateView.setText(" - ");
            disposeMoneyView.setText(" - ");
            totalRebateView.setText(" - ");
        }
    }

    /**
     * Does nothing before bindViews, since weipanView is still null then.
     */
    public void refreshWeipan() {
        if (weipanView != null) {
            // The "{}" default fails the substring test below and goes straight to the hide path.
            String weipanStr = ConfigValues.getPrefs().getString("preference_weipan", "{}");
            // This cheap substring test skips JSON parsing for strings that cannot hold both keys.
            if (weipanStr.contains("title") && weipanStr.contains("url")) {
                try {
                    JSONObject json = new JSONObject(weipanStr);
                    String title = json.optString("title", null);
                    String url = json.optString("url", null);
                    // optString falls back to null here, and TextUtils.isEmpty treats null and ""
                    // alike, so both values must be present and non-empty.
                    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
                        weipanView.setVisibility(View.VISIBLE);
                        weipanTitleView.setText(title);
                        weipanView.setTag(url);
                        weipanView.setOnClickListener(this);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Any failure ends here: the entry is hidden, its URL tag cleared and its listener
            // removed, so a tap cannot reach the weipanView case without a URL.
            weipanView.setVisibility(View.INVISIBLE);
            weipanView.setTag(null);
            weipanView.setOnClickListener(null);
        }

    }

    public void setMsgBadgeVisible(int visibility) {
        // This is safe to call before bindViews; the call is then ignored.
        if (msgNumView != null) {
            msgNumView.setVisibility(visibility);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.avatarView:
            case R.id.nameView: {
                // Logged-out users get the login screen with request code 8007, so the result
                // comes back to MainActivity; logged-in users open their profile.
                if (!UserManager.isLoggedIn()) {
                    Intent intent = new Intent(mainActivity, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    mainActivity.startActivityForResult(intent, 8007);
                } else {
                    Intent profileActivity = new Intent(mainActivity, ProfileActivity.class);
                    profileActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    mainActivity.startActivity(profileActivity);
                }
            }
            break;
            case R.id.messageView:
                if (ApiClient.currentUser!=null){
                    ApiClient.currentUser.newNum=0;
                }
                Intent intent= new Intent(mainActivity,MessageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                LoginActivity.loginTo(mainActivity, 101, intent);
                break;
            case R.id.rebate_incarnate: {
                MobclickAgent.onEvent(mainActivity, "33rebate_incarnate");
                startPage(WithdrawalActivity.class,true);
            }
            break;
            case R.id.rebate_record: {
                startPage(RebateRecordActivity.class,true);
            }
            break;
            case R.id.my_tb_cart:
                MobclickAgent.onEvent(mainActivity, "29tb_carts");
                ToastUtils.showToastAtCenter("正在前往" + mainActivity.getResources().getString(R.string.taobao_cart));
                CommerceHelper.openMyCarts(mainActivity);
                break;
            // The four order entries pass 1, 3, 4 and 0 to openMyOrders, in that order.
            case R.id.tb_order1:
                MobclickAgent.onEvent(mainActivity, "30tb_orders_1");
                CommerceHelper.openMyOrders(mainActivity, 1, false);
                break;
            case R.id.tb_order2:
                MobclickAgent.onEvent(mainActivity, "30tb_orders_2");
                CommerceHelper.openMyOrders(mainActivity, 3, false);
                break;
            case R.id.tb_order3:
                MobclickAgent.onEvent(mainActivity, "30tb_orders_3");
                CommerceHelper.openMyOrders(mainActivity, 4, false);
                break;
            case R.id.tb_order4:
                MobclickAgent.onEvent(mainActivity, "30tb_orders_4");
                CommerceHelper.openMyOrders(mainActivity, 0, false);
                break;
            case R.id.applyView:
                MobclickAgent.onEvent(mainActivity, "26b_mycoupon");
                startPage(MyCouponsActivity.class,true);
                break;
            case R.id.mine_accredit_manager:
                startPage(AccreditActivity.class,false);
                break;

            case R.id.feedbackView: {
                // The saved "reviewed" flag is passed as a "true" or "false" review query
                // parameter.
                boolean bEnableReview = ConfigValues.getPrefs().getBoolean("reviewed", false);
                EsActivity.openEs(mainActivity, "示例应用",
                        "http://api.app.example/share/question?im=yes&review=" + (bEnableReview ? "true" : "false"));
            }
            break;
            case R.id.settingView: {
                startPage(SettingActivity.class, false);
            }
            break;
            case R.id.aboutView: {
                startPage(AboutActivity.class, false);
            }
            break;
            case R.id.weipanView:
                MobclickAgent.onEvent(mainActivity, "35weipan");
                // The URL comes from the tag set by refreshWeipan.
                String url = (String) v.getTag();
                ActivityUtils.openWebPage(v.getContext(), url, true);
                break;

        }
    }

    /**
     * REORDER_TO_FRONT brings an existing instance of the page forward instead of stacking a new
     * one. With isLogin, the intent goes through loginTo with request code -1; otherwise it starts
     * directly.
     */
    void startPage(Class c,boolean isLogin){

        Intent in = new Intent(mainActivity, c);
        in.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (isLogin){
            // 此界面是登陆界面，要进入的页面必须登陆才能进入
            LoginActivity.loginTo(mainActivity, -1, in);
        }else{
            mainActivity.startActivity(in);
        }

    }

}
