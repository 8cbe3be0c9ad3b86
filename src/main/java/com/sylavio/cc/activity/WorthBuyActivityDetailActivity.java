/*
 * Shows the details of one deal item. It takes a full detail bean, a summary bean or a bare id
 * from the launching Intent, and fetches the full detail from DAYLI_DETAIL when only a summary or
 * id is present; the detail then fills a header image carousel, the price and seller text, tag
 * chips, a topic list, coupon lists and a WebView with the description page. Share data and a
 * classify value are read from the all_free_json query parameter of the item link. Tapping an
 * inner coupon starts a chain through login, the ACTIVITY_VIEW request and the background
 * JoinTask, which applies for the activity and routes the user by the returned playType. Scrolling
 * fades the title bar in over the first paddingHeight pixels, a value refreshed on every pre-draw
 * pass.
 */
package com.sylavio.cc.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.ShareDialogActivity;
import com.sylavio.cc.activity.ui.web.WebRedirectActivity;
import com.sylavio.cc.adapter.HeaderAdAdapter;
import com.sylavio.cc.adapter.InnerCoupseAdapter;
import com.sylavio.cc.adapter.OutCoupseAdapter;
import com.sylavio.cc.adapter.absadapter.AbsBaseAdapter;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiUrls;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.api.ResponseCallback;
import com.sylavio.cc.dialog.LoadingDialog;
import com.sylavio.cc.hub.OnScrollListener;
import com.sylavio.cc.model.ActivityBean;
import com.sylavio.cc.model.DayliBean;
import com.sylavio.cc.model.DayliDetailBean;
import com.sylavio.cc.model.DayliTopicBean;
import com.sylavio.cc.model.JoinResultBean;
import com.sylavio.cc.model.ShareBean;
import com.sylavio.cc.model.ShareInfo;
import com.sylavio.cc.model.enums.EsGroup;
import com.sylavio.cc.util.Constants;
import com.sylavio.cc.util.DialogUtil;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.CustomWebViewDownloadListener;
import com.sylavio.cc.util.TimeUtils;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.OpenBrowserWebViewClient;
import com.sylavio.cc.util.ScreenUtils;
import com.sylavio.cc.util.ToastException;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.util.UserManager;
import com.sylavio.cc.view.CustomScrollView;
import com.sylavio.cc.view.MyNoScrollListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WorthBuyActivityDetailActivity extends ShareDialogActivity implements View.OnClickListener, ViewTreeObserver.OnPreDrawListener{
	private static final int TYPE_CHANGE_AD = 0;
	/**
	 * Full detail of the item; it stays null until the Intent carries a DayliDetailBean or
	 * loadData succeeds, and several click handlers test it to know whether loading has finished.
	 */
	private DayliDetailBean goodbean;;
	/**
	 * Item id sent to DAYLI_DETAIL and to analytics; it is replaced by the id from the response
	 * after a successful load.
	 */
	private String goodid;
	
	private ImageView imgService,photo;
	private TextView title, tvPrice, tvOriginprice, tvGolink;
	private CustomScrollView scroll;
	private MyNoScrollListView themelist,lvInnerCoupse,lvOutCoupse;
	private WebView web;
	private TextView tvDetailtitle;
	private FlowLayout flFlowlayout;
	private View detailActionBar;
	private TextView favor;
	private TextView cometype;
	private LinearLayout ll_index_container;
	private ViewPager vpAd;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("goodbean", goodbean);
		outState.putString("goodid", goodid);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_worthbuyactivity,true);
		getIntentData();
		findView();
		initView();
	}
	
	/**
	 * A "bean" extra wins over an "id" extra. Only a DayliDetailBean becomes goodbean; any other
	 * DayliBean just supplies the id, the summary text and share data, and initView then loads the
	 * full detail. Share data embedded in the link is parsed after bean.share is applied, so a
	 * share found in the link replaces it.
	 */
	private void getIntentData() {
		if (getIntent().hasExtra("bean")) {
			bean = getIntent().getParcelableExtra("bean");
			if (bean instanceof DayliDetailBean) {
				goodbean = (DayliDetailBean) bean;
			}
			
			// load the share info.
			if (null != bean.share) {
				setShare(bean.share);
				// custom the share image.
				setSharePic(bean.share.pic);
			}
			loadSharefromUrl(bean.link);
			
			goodid = bean.id;
		} else if(getIntent().hasExtra("id")){
			goodid = getIntent().getStringExtra("id");
		}
		// activity_id is read whichever branch ran; it stays null when the extra is absent.
		activity_id = getIntent().getStringExtra("activity_id");
		// With neither an id nor a detail bean there is nothing to show, so the activity finishes;
		// finish() only schedules closing, and onCreate still goes on to findView and initView.
		if (TextUtils.isEmpty(goodid)
				&& null == goodbean) {
			finish();
		}
	}

	/**
	 * Carousel pages built by dealWithTheView; the page listener checks whether it is empty before
	 * doing any work.
	 */
	private List<ImageView> ivList = new ArrayList<ImageView>();
	private boolean isStopThread = false;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DayliBean bean = null;
	@Override
	protected void checkCode() {
		// Runs JoinTask with action 2, the apply step, which sends checkCodeValue when the
		// inherited item has not been applied for yet.
		new JoinTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
	}
	/**
	 * Half the screen width, set in onPreDraw; it is the scroll distance over which the title bar
	 * goes from transparent to opaque.
	 */
	private int paddingHeight = 0;
	/**
	 * Builds one ImageView per image URL, hands them to HeaderAdAdapter on vpAd, then adds
	 * indicator dots and the page listener. The dots and the listener use the real image count,
	 * not the number of views. An empty list makes no views.
	 */
	private void dealWithTheView(List<String> list) {
		ivList.clear();
		int size;
		ImageView iv;
		// Two images get a second pair of views: the pager keeps three pages, and they may not share one.
		for (int i = 0, max = (size = list.size()) == 2 ? 4 : size;i < max; i++) {
			iv = createImageView(list.get(i % size), i % size);
			ivList.add(iv);
		}
		HeaderAdAdapter adapter = new HeaderAdAdapter(this, ivList);
		vpAd.setAdapter(adapter);
		addIndicatorImageViews(size);
		setViewPagerChangeListener(size);

	}

	/**
	 * 设置轮播指示器View
	 * 
	 * @param size 指示点数量
	 */
	private void addIndicatorImageViews(int size) {
		ll_index_container.removeAllViews();

		for (int i = 0; i < size; i++) {
			ImageView iv = new ImageView(this);
			// 代表每个指示点的大小
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					CommerceHelper.dipToPx(this, 6),
					CommerceHelper.dipToPx(this, 6));
			if (0 != i) {
				// 设置左边距
				params.leftMargin = CommerceHelper.dipToPx(this, 7);
			}

			iv.setLayoutParams(params);
			// 设置默认背景
			iv.setBackgroundResource(R.drawable.xml_round_red);
			// Only the first dot starts enabled; the enabled state marks the dot of the current
			// page, and onPageSelected moves it.
			iv.setEnabled(false);
			if (i == 0) {
				iv.setEnabled(true);
			}
			// A single image gets no dots at all, so the container stays empty.
			if (size>1) {
				ll_index_container.addView(iv);
			}
		}
	}

	/**
	 * 对ViewPager页面事件监听
	 * 
	 * @param size 页面数量
	 */
	private void setViewPagerChangeListener(final int size) {
		// Maps the pager position back to an image with position % size. With 4 views over 2
		// images, page 3 lights dot 1.
		vpAd.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			/**
			 * 当页面跳转时调用
			 */
			@Override
			public void onPageSelected(int position) {
				// With no pages this returns before position % size is computed, which would
				// divide by zero when size is 0.
				if (null==ivList || ivList.size()<=0) {
					return;
				}
				// 获取当前页面在集合中的索引
				int index = position % size;

				// 改变圆点效果---注意非法内存引用的判断
				for (int i = 0; i < size; i++) {
					// The child count check covers the one-image case, where size is 1 but no dot
					// was added.
					if (null==ll_index_container || ll_index_container.getChildCount()<=i) {
						continue;
					}
					ll_index_container.getChildAt(i).setEnabled(false);

					if (i == index) {
						if (null==ll_index_container || ll_index_container.getChildCount()<=i) {
							continue;
						}
						ll_index_container.getChildAt(i).setEnabled(true);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	/**
	 * Makes a white-backed carousel page and starts an asynchronous image load of url into it,
	 * passing R.mipmap.resqure_750_246 to the display options.
	 */
	private ImageView createImageView(String url,final int index) {
		ImageView iv = new ImageView(this);
		iv.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		iv.setBackgroundColor(getResources().getColor(R.color.white));
		imageLoader.displayImage(url, iv, ImageLoaderUtils.createDisplayOptions(R.mipmap.resqure_750_246, false, ImageScaleType.EXACTLY,
				Bitmap.Config.ARGB_8888));
		return iv;
	}
	
	/**
	 * Must run before initView, which uses every field set here; it also wires the header buttons,
	 * the guide overlay and the buy link to onClick.
	 */
	private void findView() {
		ll_index_container = (LinearLayout) findViewById(R.id.ll_index_container);
		vpAd = (ViewPager) findViewById(R.id.vp_ad);
		imgService = (ImageView) findViewById(R.id.img_service);
		photo = (ImageView) findViewById(R.id.photo);

		title = (TextView) findViewById(R.id.title);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		web = (WebView) findViewById(R.id.web);
		tvGolink = (TextView) findViewById(R.id.tv_golink);
		seller = (TextView) findViewById(R.id.seller);
		seller_time = (TextView) findViewById(R.id.seller_time);
		tvGolink.setOnClickListener(this);
		tvOriginprice = (TextView) findViewById(R.id.tv_originprice);
		scroll = (CustomScrollView) findViewById(R.id.scroll);
		detailActionBar = findViewById(R.id.rl_detailTitle);
		tvDetailtitle = (TextView) findViewById(R.id.tv_detailtitle);
		flFlowlayout = (FlowLayout) findViewById(R.id.fl_flowlayout);
		themelist = (MyNoScrollListView) findViewById(R.id.themelist);
		favor = (TextView) findViewById(R.id.favor);
		cometype = (TextView) findViewById(R.id.cometype);
		upTopView = findViewById(R.id.upTagView);
		lvInnerCoupse = (MyNoScrollListView) findViewById(R.id.lv_innerCoupse);
		lvOutCoupse = (MyNoScrollListView) findViewById(R.id.lv_outCoupse);
		view = findViewById(R.id.view);
		lvGuide = (LinearLayout) findViewById(R.id.lv_guide);
		lvGuide.setOnClickListener(this);
		imgService.setOnClickListener(this);
		findViewById(R.id.favorBtn).setOnClickListener(this);
		findViewById(R.id.img_left).setOnClickListener(this);
		findViewById(R.id.img_right).setOnClickListener(this);
		findViewById(R.id.upTop).setOnClickListener(this);
	}
	private TextView seller_time;
	private TextView seller;
	private View upTopView,view;
	private LinearLayout lvGuide;
	private List<DayliTopicBean> topics = new ArrayList<DayliTopicBean>();
	/**
	 * Either fills the header from the summary bean and fetches the detail, or binds goodbean at
	 * once. In both cases it sets up the topic list adapter, the WebView client, the scroll fade,
	 * the pre-draw hook and the guide overlay.
	 */
	private void initView() {
		// Without a detail bean only the summary fields can be shown now; loadData fills in the
		// rest when the response arrives.
		if (null == goodbean) {
			if (null != bean) {
				title.setText(bean.title);
				seller.setText(bean.seller);
				// Example: seller "X" with note "Y" gives " Y | " followed by the formatted time;
				// with an empty seller the note is dropped and the text starts with " | ".
				seller_time.setText((TextUtils.isEmpty(bean.seller) ? "" : " "  + bean.sellerNote) + " | " + TimeUtils.formatSecondsSmart(bean.time));
				cometype.setText(bean.comeType);
				if (!TextUtils.isEmpty(bean.price)) {
					tvPrice.setText(""+bean.price);
				}else {
					tvPrice.setText(bean.noPriceText);
				}
				if (!TextUtils.isEmpty(bean.originPrice)) {
					tvOriginprice.setVisibility(View.VISIBLE);
					tvOriginprice.setText(""+bean.originPrice);
				}else {
					tvOriginprice.setVisibility(View.GONE);
				}
				// The strike-through flag is ORed into the paint flags, so setting it again keeps
				// the other flags.
				tvOriginprice.getPaint().setFlags(tvOriginprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			loadData();
		} else {
			service(goodbean);
			web.loadUrl(goodbean.descriptionLink);
			bindDataToView();
			dealWithTheView(goodbean.images);
		}
		// The wording depends on which field is set: an id gives the brand wording, a link alone
		// gives the "contained in" wording, and neither gives the category wording.
		themelist.setAdapter(new AbsBaseAdapter<DayliTopicBean>(this, topics, R.layout.layout_themelist) {

			@Override
			protected boolean onItemAdapter(AbsBaseAdapter.ViewHolder holder,
					DayliTopicBean item, int position) {
				if (!TextUtils.isEmpty(item.id)) {
					holder.getTextView(R.id.title).setText(Html.fromHtml("查看<font color='#f22f4a'>"+item.title+"</font>品牌中的其他商品"));
				}else if(!TextUtils.isEmpty(item.link)) {
					holder.getTextView(R.id.title).setText(Html.fromHtml("此商品包含在<font color='#f22f4a'>"+item.title+"</font>中"));
				}else {
					holder.getTextView(R.id.title).setText(Html.fromHtml("查看<font color='#f22f4a'>"+item.title+"</font>分类中的其他商品"));
				}
				return false;
			}
		});
		web.setWebViewClient(new OpenBrowserWebViewClient(true));
		web.setDownloadListener(new CustomWebViewDownloadListener(this));
		scroll.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScroll(float y) {
				// Example: with paddingHeight 540 and y 270, alpha is 127 and the bar color is
				// 0x7fffffff, half-transparent white; the title uses the same alpha over 0x3d4245.
				// Past paddingHeight alpha is clamped to 255 and the divider view shows; at the
				// top the divider hides.
				int  alpha = (int) (255*(y*1.0/paddingHeight));
				if(alpha > 255)
				{
					alpha = 255;
					view.setVisibility(View.VISIBLE);
				}	
				if(alpha == 0)
				{
					view.setVisibility(View.GONE);
				}
				// The hex string is parsed as a long because values from 0x80000000 up do not fit
				// a signed int; the cast back to int yields the ARGB color with its alpha byte.
				String hex = Integer.toHexString(alpha)+"ffffff";
				String hex1 = Integer.toHexString(alpha)+"3d4245";
				long v = Long.valueOf(hex,16);
				long v1 = Long.valueOf(hex1,16);
				detailActionBar.setBackgroundColor((int)v);
				tvDetailtitle.setTextColor((int) v1);
				// The back-to-top button appears only after scrolling one and a half screen
				// heights.
				if (y >= ScreenUtils.getScreenHeight() * 1.5) {
					upTopView.setVisibility(View.VISIBLE);
				}else {
					upTopView.setVisibility(View.GONE);
				}
				tvDetailtitle.setText("商品详情");
				
			}
		});
		// Keeps the title invisible until the first scroll event paints it with the fading color.
		tvDetailtitle.setTextColor(Color.TRANSPARENT);
		// Refreshes paddingHeight before every draw; the listener is removed in onDestroy.
		getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(this);
		themelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DayliTopicBean item = (DayliTopicBean) view.getTag(R.id.absadapter_id);
				// The click order differs from the label order. A link is followed first, then an
				// id opens BrandDetailActivity, and any other titled item opens
				// SearchProductAndCoupseActivity with its title as the search. An item with no
				// title closes the activity.
				if(!TextUtils.isEmpty(item.link)) {
					WebRedirectActivity.openWebview(view.getContext(), item.link, null);
				}else if (!TextUtils.isEmpty(item.id)) {
					Intent intent = new Intent(WorthBuyActivityDetailActivity.this, BrandDetailActivity.class);
					intent.putExtra("id", item.id);
					intent.putExtra("title", item.title);
					startActivity(intent);
				}else if (TextUtils.isEmpty(item.title)) {
					finish();
				}else {
					Intent intent = new Intent(WorthBuyActivityDetailActivity.this, SearchProductAndCoupseActivity.class);
					intent.putExtra("search", item.title);
					startActivity(intent);
				}
				
			}
		});
		
		// Shows the guide overlay only while the "guide" preference is unset, and marks it as seen
		// right away, so later openings never show it even if it was dismissed without a tap.
		if (!ConfigValues.getPrefs().getBoolean("guide", false)) {
			//第一次开启app
			lvGuide.setVisibility(View.VISIBLE);
		}
		ConfigValues.getPrefs().edit().putBoolean("guide", true).apply();
	}

	
	/**
	 * 
	 * 填充数据
	 */
	private void bindDataToView() {
		// Fills every detail view from goodbean; it is called once the detail is known, either
		// from the Intent or after loadData succeeds.
		if (null != goodbean) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			if (!TextUtils.isEmpty(goodbean.imageUrl)) {

				imageLoader.displayImage(goodbean.imageUrl, photo,
						ImageLoaderUtils.createDisplayOptions(R.mipmap.default_400_400, false, ImageScaleType.EXACTLY, Bitmap.Config.ARGB_8888));
			}
			
			seller.setText(goodbean.seller);
			seller_time.setText((TextUtils.isEmpty(goodbean.seller) ? "" : " "  + goodbean.sellerNote) + " | " + TimeUtils.formatSecondsSmart(goodbean.time));
			cometype.setText(goodbean.comeType);
			title.setText(goodbean.title);
			if (!TextUtils.isEmpty(goodbean.price)) {
				tvPrice.setText(""+goodbean.price);
			}else {
				tvPrice.setText(goodbean.noPriceText);
			}
			if (!TextUtils.isEmpty(goodbean.originPrice)) {
				tvOriginprice.setVisibility(View.VISIBLE);
				tvOriginprice.setText(""+goodbean.originPrice);
			}else {
				tvOriginprice.setVisibility(View.GONE);
			}
			tvOriginprice.getPaint().setFlags(tvOriginprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
			int pad = CommerceHelper.dipToPx(this, 5);
			params.setMargins(pad, pad, pad, pad);
			LayoutInflater inflater = LayoutInflater.from(this);
			// Each tag chip keeps its keyword in its view tag; onClick's tv_flag case reads it
			// back to open BuySearchActivity.
			for (int i = 0, max = goodbean.tags.size(); i < max; i++) {
				TextView child = (TextView) inflater.inflate(R.layout.layout_flagitem, null);
				String bean = goodbean.tags.get(i);
				child.setText(bean);
				child.setOnClickListener(this);
				child.setTag(bean);
				flFlowlayout.addView(child, params);
			}
			
			// Topic list order is the item's topics, then its seller as one extra entry, then its
			// brands. topics is the list the adapter holds, so it is refilled in place rather than
			// replaced.
			List<DayliTopicBean> list = new ArrayList<>(goodbean.topics);
			if (!TextUtils.isEmpty(goodbean.seller)) {
				list.add(new DayliTopicBean(goodbean.seller));
			}
			list.addAll(goodbean.brands);
			topics.clear();
			topics.addAll(list);
			
			// The coupon lists are only set up when there is at least one topic entry; otherwise
			// they keep their layout visibility.
			if (!topics.isEmpty()) {
				themelist.setVisibility(View.VISIBLE);
				((AbsBaseAdapter<?>)themelist.getAdapter()).notifyDataSetChanged();
				if (null != goodbean.outerCoupons && goodbean.outerCoupons.size() > 0 ) {
					lvOutCoupse.setVisibility(View.VISIBLE);
					OutCoupseAdapter outCoupseAdapter = new OutCoupseAdapter(this, goodbean.outerCoupons);
					lvOutCoupse.setAdapter(outCoupseAdapter);
				}else {
					lvOutCoupse.setVisibility(View.GONE);
				}
				if (null != goodbean.innerCoupons && goodbean.innerCoupons.size() > 0) {
					
					lvInnerCoupse.setVisibility(View.VISIBLE);
					InnerCoupseAdapter innerCoupseAdapter = new InnerCoupseAdapter(this, goodbean.innerCoupons);
					lvInnerCoupse.setAdapter(innerCoupseAdapter);
					lvInnerCoupse.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							
							// The tapped coupon's id becomes activity_id before login is checked,
							// so the analytics record below also carries this coupon's id.
							WorthBuyActivityDetailActivity.this.activity_id = goodbean.innerCoupons.get(position).id;
							if (UserManager.isLoggedIn()) {
								// getCouponByActivityID checks login again and then calls
								// viewActivity.
								getCouponByActivityID(goodbean.innerCoupons.get(position).id);
							} else {
								UserManager.loginForResult(WorthBuyActivityDetailActivity.this, Constants.ACTIVITYOPENREQUESTCODE.LOGINCODE2);
							}
							ApiClient.saveAnalysis(WorthBuyActivityDetailActivity.this,
									CommerceHelper.createStatRecord("1", activity_id, "daily", goodid));
						}
					});
				}else {
					lvInnerCoupse.setVisibility(View.GONE);
				}
				
			}
			// localfavor holds the ids favored on this device; the heart shows as selected when
			// this item is in the set.
			SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			Set<String> set = mSharedPreferences.getStringSet("localfavor", new HashSet<String>());
			favor.setSelected(set.contains(goodbean.id));
			favor.setText(""+goodbean.praiseCount+"");
		}
	}
	private String mLoadurl;
	private Thread mThread;

	@Override
	public boolean onPreDraw() {
		// Runs before every draw of the window, not only once; returning true lets the draw go
		// ahead.
		paddingHeight = ScreenUtils.getScreenWidth() / 2 ;
		return true;
	}
	
	/**
	 * Reads share data from the link's all_free_json query parameter after passing it through
	 * CommerceHelper.decodeShareJson. On any parse or decode failure the current share stays as it
	 * was.
	 */
	private void loadSharefromUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			String jsonstr = uri.getQueryParameter("all_free_json");
			if (!TextUtils.isEmpty(jsonstr)) {
				try {
					jsonstr = CommerceHelper.decodeShareJson(jsonstr);
					// JSONTokener.nextValue returns whatever value type the text starts with; a
					// value that is not an object causes the ClassCastException caught below.
					JSONObject json = (JSONObject) new JSONTokener(jsonstr).nextValue();

					if (null != json) {
						JSONObject item = json;
						if (null != item) {
							ShareBean share = new ShareBean(item.optJSONObject("share"));
							setShare(share);
							setSharePic(share.pic);
						}
					}
				} catch (ClassCastException e) {
				} catch (JSONException e) {
				} catch (ToastException e) {
				}
			}
		}
	}
	
	/**
	 * 加载数据时的等待对话框
	 */
	private LoadingDialog dialog;;
	private String mClassify;
	/**
	 * Replaces any open loading dialog, then requests DAYLI_DETAIL for goodid. The retry button of
	 * the failure dialog calls this method again, which is why an old dialog is dismissed first.
	 */
	private void loadData() {
		if (null != dialog) {
			dialog.dismissDialog();
			dialog = null;
		}
		dialog = LoadingDialog.show(this, "加载中...");
		CustomRequestParams param = new CustomRequestParams();
		param.put("id", goodid);
		ApiClient.request(ApiUrls.DAYLI_DETAIL, param, new ResponseCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				// The success path mirrors the else branch of initView. service runs first so
				// mClassify and mLoadurl are ready, followed by the share, the description page,
				// the views and the carousel.
				goodbean = new DayliDetailBean(response);
				service(goodbean);
				goodid = goodbean.id;
				loadSharefromUrl(goodbean.link);
				web.loadUrl(goodbean.descriptionLink);
				bindDataToView();
				dealWithTheView(goodbean.images);
			}

			@Override
			public void onFailure() {
				// No dialog is shown once the activity is finishing, since a dialog needs a live
				// window.
				if (!WorthBuyActivityDetailActivity.this.isFinishing()) {
					DialogUtil.showDialog(WorthBuyActivityDetailActivity.this, "加载失败", "无法获取商品详情，请重试", "重试", "取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadData();
						}
					});
				}
			}

			@Override
			public void onFinish() {
				// Clears the loading dialog reference so that a later loadData starts fresh.
				if (null != WorthBuyActivityDetailActivity.this.dialog) {
					WorthBuyActivityDetailActivity.this.dialog.dismissDialog();
					WorthBuyActivityDetailActivity.this.dialog = null;
				}

			}
		});
	}
	
	/**
	 * Parses all_free_json from the item link to read item.classify into mClassify, which picks
	 * the customer service group. A link without the parameter leaves both fields unchanged.
	 */
	private void service(DayliDetailBean detailBean) {
		if(null != detailBean) {
			JSONObject json = null;
			String jsonstr = Uri.parse(detailBean.link).getQueryParameter("all_free_json");
			if (!TextUtils.isEmpty(jsonstr)) {
				try {
					json = (JSONObject) new JSONTokener(CommerceHelper.decodeShareJson(jsonstr)).nextValue();
					if (null == json || !json.has("item")) {
						return;
					}
					mClassify = json.getJSONObject("item").optString("classify", null);
				} catch (ClassCastException e) {
					return;
				} catch (JSONException e) {
					return;
				} catch (ToastException e1) {
					return;
				} finally {
					// The finally block runs even after the early returns above, so mLoadurl is
					// set whenever the parameter exists. Example: "…?a=1&all_free_json=X" becomes
					// "…?a=1".
					mLoadurl = detailBean.link.replace("&all_free_json="+jsonstr, "");
				}
			}
			
		}
	}
	
	/**
	 * Runs one network step off the main thread, chosen by its single Integer argument: 2 applies
	 * for the activity, 3 claims the share reward, and 4 asks how to join. The outcome is stored
	 * in fields and handled on the main thread in onPostExecute; a ToastException is kept in error
	 * rather than thrown.
	 */
	private class JoinTask extends AsyncTask<Integer, Object, Boolean> {
		private int actionType = 1;
		private JoinResultBean result = null;
		private ToastException error;
		private double price;

		@Override
		protected Boolean doInBackground(Integer... params) {
			// Remembered so that onPostExecute can branch on the step that ran; any other value
			// does nothing and reports true.
			actionType = params[0];
			switch (params[0]) {
			case 2:
				try {
					// With no loaded item the step fails with error still null, which
					// onPostExecute treats as a cue to load the activity through viewActivity.
					if (null == item) {
						return false;
					}
					// An applyTime greater than 0 means the user has already applied, so no check
					// code is sent; otherwise checkCodeValue goes along.
					if (item.applyTime > 0) {
						result = ApiClient.applyActivity(item.activityId, null);
					} else {
						result = ApiClient.applyActivity(item.activityId,
								checkCodeValue);
					}
				} catch (ToastException e) {
					error = e;
					return false;
				}
				break;
			case 3:
				try {
					price = ApiClient.claimShareReward(item.activityId);
				} catch (ToastException e) {
					error = e;
					return false;
					
				}
				break;
			case 4:
				try {
					JSONObject json = ApiClient.applyForActivity(
							TextUtils.isEmpty(activity_id) ? item.activityId : activity_id, null);
					result = new JoinResultBean(json);
				} catch (ToastException e) {
					error = e;
					// Error 20061 still counts as success, with result left null; onPostExecute
					// then falls through to getCheckCode.
					if ( e.getErrorCode() != 20061 ){
						return false;
					}
				}
				break;
			default:
				break;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The activity may have closed while the request ran, and nothing is touched then.
			if (isFinishing()) {
				return;
			}
			// Inside this method, result is the Boolean outcome and this.result is the
			// JoinResultBean.
			switch (actionType) {
			case 2:
				if (result) {
					setJoinActivity();
					// After a successful apply the local counts are updated first. Then "url"
					// opens the returned page and "download" opens CardActivity with the result;
					// other play types only update the counts.
					if ("url".equals(this.result.playType)
							&& !TextUtils.isEmpty(this.result.url)) {
						Intent intent = new Intent(WorthBuyActivityDetailActivity.this,
								WebRedirectActivity.class);
						intent.putExtra("title", "参与活动");
						intent.putExtra("url", this.result.url);
						startActivity(intent);
					} else if ("download".equals(this.result.playType)) {
						Intent intent = new Intent(WorthBuyActivityDetailActivity.this,
								CardActivity.class);
						intent.putExtra("item", this.result);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}
				} else {
					if (null != error) {
						// Error 20044 sends the user to BindPhoneActivity with the BINDPHONEAC
						// request code; any other error is shown as a toast.
						if (error.getErrorCode() == 20044) {
							Intent intent = new Intent(WorthBuyActivityDetailActivity.this,
									BindPhoneActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivityForResult(intent, Constants.ACTIVITYOPENREQUESTCODE.BINDPHONEAC);
						} else {
							ToastUtils.showToastAtCenter(error.getMessage());
						}
					} else {
						// A null error means no item was loaded. Without an activity_id the page
						// closes; otherwise viewActivity fetches the activity, and that starts
						// this task again.
						if (TextUtils.isEmpty(activity_id)) {
							finish();
							return;
						}
						viewActivity();
					}
				}
				break;
			case 3:
				if (result) {
					// Coins are announced only if the server reported a positive reward and the
					// share carries a coin amount.
					if (0 < price && item.share.coin > 0) {
						ToastUtils.showToastAtCenter("获得" + item.share.coin + "金币");
					} else {
						ToastUtils.showToastAtCenter("分享成功");
					}
				} else {
					ToastUtils.showToastAtCenter(error.getMessage());
				}
				break;
			case 4:
				if (result) {
					// An installer result starts the download through CardActivity and stops
					// there.
					if (null != this.result
							&& "installer".equals(this.result.playType)) {
						CardActivity.downloadFileByWebview(WorthBuyActivityDetailActivity.this,
								this.result, 
								this.result.url);
						return;
					} else {
						// A "url" result with a non-empty url counts as joined and opens the page.
						// A null result or a "download" result calls getCheckCode instead.
						if (null != this.result
								&& !"download".equals(this.result.playType)) {
							if ("url".equals(this.result.playType)
									&& this.result.url != null
									&& !"".equals(this.result.url)) {
								setJoinActivity();
								Intent intent = new Intent(WorthBuyActivityDetailActivity.this,
										WebRedirectActivity.class);
								intent.putExtra("title", "参与活动");
								intent.putExtra("url", this.result.url);
								startActivity(intent);
							}
						} else {
							getCheckCode();
						}
					}
				} else {
					// Here error is always set, since step 4 returns false only from its catch.
					if (error.getErrorCode() == 20044) {
						Intent intent = new Intent(WorthBuyActivityDetailActivity.this,
								BindPhoneActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivityForResult(intent, Constants.ACTIVITYOPENREQUESTCODE.BINDPHONEAC);
					} else {
						ToastUtils.showToastAtCenter(error.getMessage());
					}
				}
				break;
			default:
				break;
			}
			super.onPostExecute(result);
		}

	}
	/**
	 * Entry point for joining by activity id. Empty ids are rejected with a toast; otherwise the
	 * id is stored and viewActivity runs once the user is logged in.
	 */
	public void getCouponByActivityID(String activityID) {
		if (TextUtils.isEmpty(activityID)) {
			ToastUtils.showToastAtCenter("活动不存在");
		} else {
			activity_id = activityID;
			if (UserManager.isLoggedIn()) {
				 viewActivity();
			} else {
				UserManager.loginForResult(this, Constants.ACTIVITYOPENREQUESTCODE.LOGINCODE2);
			}
		}
	}
	/**
	 * Starts action 4. The thread pool may refuse the task when it is full, and the user is then
	 * told to try again.
	 */
	private void getActivityType() {
		// join
		try {
			new JoinTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 4);
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
			ToastUtils.showToastAtCenter("系统繁忙，请稍后再试");
		}
	}
	/**
	 * Applies the join to the in-memory item only once: applyTime going from 0 to the current time
	 * in seconds marks it. It also returns RESULT_OK with the activity id to the caller.
	 */
	private void setJoinActivity() {
		if (null != item  && item.applyTime == 0) {
			item.applyTime = System.currentTimeMillis() / 1000;
			item.joinNum += 1;
			item.remainNum -= 1;
			Intent intent = new Intent();
			intent.putExtra("activity_id", item.activityId);
			setResult(Activity.RESULT_OK, intent);
		}
	}
	/**
	 * Loads the activity for activity_id with activity type "0" and picks the next step. Installer
	 * activities go to action 4, activities already applied for go straight to action 2, and the
	 * rest go to action 4 as well.
	 */
	private void viewActivity() {
		if (!TextUtils.isEmpty(activity_id)) {
			CustomRequestParams param = new CustomRequestParams();
			param.put("activity_id", activity_id);
			param.put("activity_type", "0");
			ApiClient.request(ApiUrls.ACTIVITY_VIEW, param,
					new ResponseCallback() {
						@Override
						public void onSuccess(JSONObject rootJson) {
							ActivityBean temp;
							temp = new ActivityBean(rootJson);
							// A response without an activityId keeps the previous item, if any.
							if (!TextUtils.isEmpty(temp.activityId)) {
								item = temp;
								activity_id = item.activityId;
							}
							if (item != null && "installer".equals(item.playType)) {
								
								if (item == null && TextUtils.isEmpty(activity_id)) {
									ToastUtils.showToastAtCenter("当前页错误,请重试");
									finish();
								}else {
									getActivityType();
								}
							} else {
								if (null != item && item.applyTime > 0) {
									new JoinTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
								} else {
									if (item == null && TextUtils.isEmpty(activity_id)) {
										ToastUtils.showToastAtCenter("当前页错误,请重试");
										finish();
									}else {
										getActivityType();
									}
								}
							}
						}

						@Override
						public void onFailure() {
							super.onFailure();
							ToastUtils.showToastAtCenter("无法获取活动详情");
						}
					});
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addOnPreDrawListener in initView so the window observer stops calling this
		// activity.
		getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upTop:
			// scrollTo takes x then y, so a y of 0 returns the content to the top.
			scroll.scrollTo(scroll.getHeight(), 0);
			break;
		case R.id.img_left:
			finish();
			break;
		case R.id.img_service:
			ShareBean shareInfo = getShare();
			// Customer service gets the share title and content when share data exists;
			// EsGroup.optGroup receives mClassify with EsGroup.def as the default.
			CommerceHelper.openCustomerService(this, null==shareInfo ? null : new ShareInfo(shareInfo.title, shareInfo.content), EsGroup.optGroup(mClassify, EsGroup.def));
			break;
		case R.id.img_right:
			// The share tap is recorded even when there is no share data and no dialog opens.
			ApiClient.saveAnalysis(this, CommerceHelper.createStatRecord("2", goodid, "share", "0"));
			if (null != getShare()) {
				showShareDialog();
			}
			break;
		case R.id.favorBtn:
			if (null == goodbean) {
				ToastUtils.showToastAtCenter("商品信息加载中，请稍后");
				return;
			}
			// Only an unfavored item is sent; tapping a selected heart again does nothing.
			if (!favor.isSelected()) {
				CustomRequestParams param = new CustomRequestParams();
				param.put("id", goodbean.id);
				ApiClient.request(ApiUrls.DAYLI_FAVOR, param, new ResponseCallback() {

					@Override
					public void onSuccess(JSONObject rootJson) {
						// Only a result of "1" counts as success; anything else, including a
						// missing field, leads to the same failure toast.
						if ("1".equals(rootJson.optString("result", "0"))) {
							SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(WorthBuyActivityDetailActivity.this);
							// 复制一份,不能直接修改SharedPreferences返回的集合
							Set<String> set = new HashSet<String>(mSharedPreferences.getStringSet("localfavor", new HashSet<String>()));
							set.add(goodbean.id);
							// commit writes synchronously, so the set is saved before the counter
							// is updated.
							mSharedPreferences.edit().putStringSet("localfavor", set).commit();
							goodbean.praiseCount++;
							favor.setSelected(true);
							favor.setText(""+goodbean.praiseCount);
						}else {
							onFailure();
						}
					}
					
					@Override
					public void onFailure() {
						ToastUtils.showToastAtCenter("收藏失败，请重试");
					}
				});
			}
			break;
		case R.id.tv_golink:
			// Before loading finishes there is no link to open, so the tap closes the page.
			if (null == goodbean) {
				finish();
				return;
			}
			CommerceHelper.openLink(this, goodbean.link);
			ApiClient.saveAnalysis(this, CommerceHelper.createStatRecord("2", goodid, "buy", "0"));
			break;
		case R.id.lv_guide:
			lvGuide.setVisibility(View.GONE);
			break;
		// Tag chips come from bindDataToView, and the keyword is carried in the view tag.
		case R.id.tv_flag:
			//关键字
			BuySearchActivity.open(this, (String) v.getTag());
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first dismisses the guide overlay; only a second press closes the page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (lvGuide.getVisibility() == View.VISIBLE) {
				lvGuide.setVisibility(View.GONE);
			}else {
				finish();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
