/*
 * Opens a trade page through the Baichuan trade SDK inside this activity's WebView, and shows the
 * rebate amount and rebate percentage passed in the launching intent. onCreate looks up the views,
 * reads the intent extras, stores the goods id in shared preferences and opens the trade page. A
 * logged-out user is sent to RebateLoginActivity after half a second, while a logged-in user gets
 * a one-time guide overlay a second later. Pending delayed tasks, the WebView and the stored goods
 * keys are released in onDestroy.
 */
package com.sylavio.cc.activity.ui.web;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.PopRebateActivity;
import com.sylavio.cc.activity.RebateLoginActivity;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.fragment.RebateFragment;
import com.sylavio.cc.hub.TBPayCallback;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.Constants;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.PackageUtils;
import com.sylavio.cc.util.UserManager;
import com.sylavio.cc.view.LayerComponent;
import com.sylavio.cc.view.guideview.GuideBuilder;
import com.sylavio.cc.view.guideview.GuideView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

public class AliSdkWebViewProxyActivity extends MyBasicActivity implements View.OnClickListener{
	public final static String TAG = RebateFragment.class.getCanonicalName();
	private WebView malWebview;
	/**
	 * Points at the most recently created page; onDestroy clears it only while it still refers to
	 * the same object, so destroying an older page does not wipe a newer one's reference.
	 */
	public static AliSdkWebViewProxyActivity instance;
	private ImageView mBackBtn;
	private TextView mTitleBar;
	private LinearLayout ll_pop,ll_pop_web;
	private ImageView rebate_button;
	private TextView rebate_goods,rebate_scale;

	private String price;
	private String rebate;
	private String id;
	GuideView guide;

	/**
	 * Used here only to post the delayed login and guide tasks; its callback consumes any plain
	 * message without acting on it.
	 */
	private Handler mHandler = new Handler(Looper.myLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			return true;
		}
	});
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_web_transaction);
		hideActionBar(true);
		setDividerVisible(View.GONE);
        instance = this;
        // initViews has to run before initData, which writes the title, rebate and percentage into
        // the views it looks up.
        initViews();
        initData();
		setWebView();
    }

	private void initViews() {

		malWebview = (WebView) findViewById(R.id.my_webview);
		rebate_goods=(TextView) findViewById(R.id.rebate_goods);
		rebate_scale=(TextView) findViewById(R.id.rebate_scale);
		rebate_button=(ImageView) findViewById(R.id.rebate_button);
		rebate_button.setOnClickListener(this);

		mBackBtn = (ImageView) findViewById(R.id.back_button);
		mBackBtn.setOnClickListener(this);
		mTitleBar = (TextView) findViewById(R.id.title_bar_title);
		ll_pop=(LinearLayout) findViewById(R.id.ll_pop);
		ll_pop_web=(LinearLayout) findViewById(R.id.ll_pop_web);
		ll_pop.setOnClickListener(this);

	}

	private void initData() {
		// Both callers, the rebate list and a rebate push, hand on the rebate and price as numbers.
		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		id= getIntent().getStringExtra("id");
		mTitleBar.setText(title);
		rebate =getIntent().getStringExtra("rebate");
		price=getIntent().getStringExtra("price");
		rebate_goods.setText("¥"+rebate);
		// The rebate share of price is truncated to a whole percent: rebate "2" and price "30"
		// give 0.0666..., times 100 is 6.66..., cast to 6, shown as "6.00%". A null extra throws
		// NullPointerException and non-numeric text throws NumberFormatException.
		Double rebate_double=Double.valueOf(rebate)/Double.valueOf(price);
		rebate_scale.setText((int)(rebate_double*100)+".00%");

		// The goods id is stored before the trade page opens and stays stored until onDestroy
		// calls clearGoodsID.
		saveGoodsId();
		openTbPage(url);
		// Logged-out users go to login with request code 8009 after 500 ms; onActivityResult then
		// either finishes the page or schedules the guide.
		if(!UserManager.isLoggedIn()){
			mHandler.postDelayed(new Runnable() {
				@Override public void run() {
					Intent intent = new Intent(AliSdkWebViewProxyActivity.this, RebateLoginActivity.class);
					AliSdkWebViewProxyActivity.this.startActivityForResult(intent, 8009);
				}
			}, 500);

		}else{
			loadGuide();
		}
	}

	private void setWebView() {
		CommerceHelper.setupWebView(this, malWebview, null, false);
		// Setting a default WebViewClient keeps followed links loading inside this WebView rather
		// than handing them to another app.
		malWebview.setWebViewClient(new WebViewClient());
	}

	/**
     * 直接打开页面进行交易
     */
    private void openTbPage(String url) {
        AlibcShowParams alibcShowParams;
		// The TB_OPENWAY preference picks the display mode: "h5" gives H5, any other stored value
		// gives Native, and no stored value falls back to H5.
		String openway = ConfigValues.getPrefs().getString("TB_OPENWAY", null);
		if(openway!=null){
			alibcShowParams =  new AlibcShowParams("h5".equals(openway)?OpenType.H5:OpenType.Native, false);
			LogUtils.logDebug("===================打开电商");
		}else{
			alibcShowParams =  new AlibcShowParams(OpenType.H5, false);
		}

        AlibcPage alibcPage = new AlibcPage(url);
        Map exParams = new HashMap();
        exParams.put("isv_code", "YOUR_ISV_CODE");
        exParams.put("package_", PackageUtils.getAppPackageName());
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("YOUR_TAOKE_PID",Constants.UNSET_KEY,null);

        // The open_tb_plugin_tag flag is set true just before the page, malWebview and the taoke
        // parameters are handed to AlibcTrade.show; TBPayCallback receives the outcome.
        ConfigValues.getPrefs().edit().putBoolean("open_tb_plugin_tag",true).apply();
        AlibcTrade.show(AliSdkWebViewProxyActivity.this, malWebview, null,null,alibcPage, alibcShowParams,
				alibcTaokeParams,exParams,new TBPayCallback());
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to CallbackContext first. Then a result code of 8009 closes this page,
		// and any other result code, including a cancelled login, schedules the guide.
		CallbackContext.onActivityResult(requestCode, resultCode, data);
		if(resultCode==8009){
			finish();
		}else{
			loadGuide();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Waits one second before showGuide, which itself shows the overlay at most once.
	 */
	private void loadGuide() {
		mHandler.postDelayed(new Runnable() {
			@Override public void run() {
				showGuide();
			}
		}, 1 * 1000);
	}

	@Override
	public void onBackPressed() {
		// Back first walks the WebView's history and leaves the page only when there is nothing
		// left to go back to.
		if (malWebview.canGoBack()) {
			malWebview.goBack();
		} else {
			finish();
		}
	}

    @Override
    protected void onDestroy() {
        AlibcTradeSDK.destory();
		// Removing callbacks here stops a pending login launch or guide task from running against
		// a destroyed page.
		mHandler.removeCallbacksAndMessages(null);
		if (instance == this) {
			instance = null;
		}

		// The WebView is blanked, its history cleared and it is detached from its parent before
		// destroy(), since a WebView should be out of the view tree when destroyed.
		if (malWebview != null) {
			malWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			malWebview.clearHistory();
			((ViewGroup) malWebview.getParent()).removeView(malWebview);
			malWebview.destroy();
			malWebview = null;
		}
		clearGoodsID();
        super.onDestroy();
    }

	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
		switch (view.getId()){
			case R.id.back_button:
				finish();
				break;
			case R.id.ll_pop:
			// The pop row and the rebate button both open PopRebateActivity with the price and
			// rebate strings exactly as received from the intent.
			case R.id.rebate_button:
				Intent pop_intent = new Intent(AliSdkWebViewProxyActivity.this, PopRebateActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("price", price);
				bundle.putString("rebate",rebate);
				pop_intent.putExtras(bundle);
				startActivity(pop_intent);
				break;
		}
	}

	private void showGuide() {

		// The flag is written before the guide is built, so the guide shows at most once per
		// preference store, even if building or showing it fails.
		if(!ConfigValues.getPrefs().getBoolean(Constants.guide144Key, false)){
			ConfigValues.getPrefs().edit().putBoolean(Constants.guide144Key,true).apply();
			// Posting with zero delay defers building the guide to a later pass of the main loop
			// instead of doing it inside the current callback.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					GuideBuilder builder = new GuideBuilder();
					// The guide targets ll_pop, the same row that opens the rebate popup when
					// clicked.
					builder.setTargetView(ll_pop).setAlpha(150).setTargetCorner(0).setTargetPadding(0).setOverlayTarget(false).setOutsideTouchable(false);
					builder.addComponent(new LayerComponent(-48,-150));
					guide=builder.createGuide();
					guide.setCheckLocationInWindow(true);
					guide.show(AliSdkWebViewProxyActivity.this);
				}
			}, 0);

		}

	}

	private void saveGoodsId() {
		ConfigValues.getPrefs().edit().putString("rebate_tb_commodity",id).apply();
		ConfigValues.getPrefs().edit().putString("goods_identification","2").apply();
	}

	private void clearGoodsID() {
		// Putting null under rebate_tb_commodity removes that key, just as remove() does for
		// goods_identification, so both keys are gone once the page closes.
		ConfigValues.getPrefs().edit().putString("rebate_tb_commodity",null).apply();
		ConfigValues.getPrefs().edit().remove("goods_identification").apply();
	}



}
