/*
 * Shows one image ad in a RelativeLayout, with a close button and an ad badge layered on top.
 * loadAd builds a request, and an AdLoader fetches a TmResponse. The image URL's suffix sends the
 * image either to the GIF view or to the web image view. When that image finishes loading, the
 * view becomes visible, copies tracking fields from the response and reports an exposure. Clicks
 * open the response's click URL in TmActivity and report a click once. destroy cancels the loader
 * and reporter and drops the views, so a later loadAd rebuilds everything from scratch.
 */
package com.db.ta.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.db.ta.sdk.util.AdErrorHandler;
import com.db.ta.sdk.util.AdUrlUtil;
import com.db.ta.sdk.http.AdRequest;
import com.db.ta.sdk.http.AdResponseListener;
import com.db.ta.sdk.http.ReportRequest;
import com.db.ta.sdk.http.TmResponse;
import com.db.ta.sdk.imageloader.GifView;
import com.db.ta.sdk.imageloader.ImageLoadCallback;
import com.db.ta.sdk.imageloader.WebImageView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class AppWallView extends RelativeLayout implements View.OnClickListener,
		TmViewControll {

	private WebImageView adWallImageView;
	private ImageView closeButton;
	private ImageView adIconView;
	private GifView gifView;

	private Context appContext;
	private AdRequest adRequest;
	private AdLoader adLoader;
	private AdReporter reporter;
	private TmResponse adResponse;
	private TmListener adListener;

	private String requestId;
	private String data1;
	private String data2;
	private String clickUrl;
	private String activityId;
	private String adslotId;

	/**
	 * Set after the first reported click and never reset, not even in destroy, so each instance
	 * reports at most one click event.
	 */
	private boolean clicked = false;

	@SuppressWarnings("unused")
	private int shape;

	public AppWallView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		appContext = context.getApplicationContext();

		readAttributes(context, attrs, defStyle);
		initViews(context);
	}

	public AppWallView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Reads the shape attribute with a default of 0 and recycles the TypedArray right away, as
	 * obtainStyledAttributes requires.
	 */
	private void readAttributes(Context context, AttributeSet attrs,
			int defStyle) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AppWallView, defStyle, 0);
		shape = a.getInt(R.styleable.AppWallView_shape, 0);
		a.recycle();
	}

	private void initViews(Context context) {
		// Guards against adding a second set of children when loadAd calls this again after
		// destroy has emptied the layout.
		if (getChildCount() == 0) {
			adWallImageView = new WebImageView(context);
			closeButton = new ImageView(context);
			adIconView = new ImageView(context);
			gifView = new GifView(context);
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);

			LayoutParams imageParams = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// Children stack in the order they are added: the image and GIF views fill the layout,
			// and the close button and badge are added later so they draw above them.
			addView(adWallImageView, imageParams);
			LayoutParams gifParams = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			addView(gifView, gifParams);
			gifView.setVisibility(View.GONE);

			LayoutParams params = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(ALIGN_PARENT_TOP);
			// -1 is RelativeLayout.TRUE, so this has the same effect as the one-argument addRule
			// form used for the top rule.
			params.addRule(ALIGN_PARENT_RIGHT, -1);
			addView(closeButton, params);
			closeButton.setImageResource(R.drawable.close);
			LayoutParams params1 = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params1.addRule(ALIGN_PARENT_BOTTOM);
			params1.addRule(ALIGN_PARENT_RIGHT, -1);
			addView(adIconView, params1);
			adIconView.setImageResource(R.drawable.ad_icon);
			adWallImageView.setOnClickListener(this);
			gifView.setOnClickListener(this);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					if (adListener != null) {
						adListener.onCloseClick();
					}
					// Hides the whole ad view, not just the button, once the listener has been
					// told.
					setVisibility(View.GONE);
				}
			});
			adWallImageView.setLoadCallback(new ImageLoadCallback() {
				@Override
				public void onLoadSuccess() {
					// The tracking fields must be copied before reportAdEvent(0) runs, because the
					// report reads them instead of reading adResponse.
					setVisibility(View.VISIBLE);
					if (adWallImageView != null)
						setVisibility(View.VISIBLE);
					if (adResponse != null) {
						// Appending the current millis makes each exposure's id distinct: for
						// example, request id "r1" at time 1234 gives "r1234".
						requestId = adResponse.getRequest_id()
								+ System.currentTimeMillis();
						data1 = adResponse.getData1();
						data2 = adResponse.getData2();
						clickUrl = adResponse.getClick_url();
						activityId = adResponse.getActivity_id();
						adslotId = adResponse.getAdslot_id();
					}
					// 0: exposure event
					reportAdEvent(0);
					if (adListener != null) {
						adListener.onReceiveAd();
						adListener.onAdExposure();
					}
				}

				@Override
				public void onLoadFailed() {
					if (adListener != null) {
						adListener.onLoadFailed();
					}
				}

			});
			gifView.setLoadCallback(new ImageLoadCallback() {
				@Override
				public void onLoadSuccess() {
					// Mirrors the static-image callback for GIFs, so either path produces the same
					// exposure report and listener calls.
					if (gifView != null)
						setVisibility(View.VISIBLE);
					if (adResponse != null) {
						requestId = adResponse.getRequest_id()
								+ System.currentTimeMillis();
						data1 = adResponse.getData1();
						data2 = adResponse.getData2();
						clickUrl = adResponse.getClick_url();
						activityId = adResponse.getActivity_id();
						adslotId = adResponse.getAdslot_id();
					}
					// 0: exposure event
					reportAdEvent(0);
					if (adListener != null) {
						adListener.onReceiveAd();
						adListener.onAdExposure();
					}
				}

				@Override
				public void onLoadFailed() {
					if (adListener != null) {
						adListener.onLoadFailed();
					}
				}
			});
		}
		// Runs even when the children already exist, so every call leaves the view hidden until an
		// image load succeeds.
		setVisibility(View.GONE);
	}

	@Override
	public void loadAd(int adType) {
		// The request is built only once and kept, so adType only takes effect on the first call
		// after construction or destroy.
		if (adRequest == null) {
			adRequest = new AdRequest.Builder(appContext)
					.setAdType(adType).build();
		}
		if (TextUtils.isEmpty(adRequest.getAppKey())
				|| TextUtils.isEmpty(adRequest.getAdslotId())) {
			// Thrown before any network work when the built request lacks an app key or slot id,
			// which is why callers must configure both first.
			throw new IllegalStateException("app_key or adslot_id not set");
		}
		// While a loader exists, later calls do nothing; only destroy clears it so another load
		// can start.
		if (adLoader == null) {
			if (adWallImageView == null || gifView == null) {
				initViews(getContext());
			}
			adLoader = new AdLoader(new TmResponse.Parser(), new AdResponseHandler() {

				@Override
				public void onResponse(AdResponseListener response) {
					if (response instanceof TmResponse) {
						adResponse = (TmResponse) response;
						String imgUrl = adResponse.getImg_url();
						if (!TextUtils.isEmpty(imgUrl)) {
							// The suffix check is case-sensitive, so a URL ending in ".GIF" goes
							// to the web image view.
							if(imgUrl.endsWith(".gif")){
								adWallImageView.setVisibility(View.GONE);
								gifView.setVisibility(View.VISIBLE);
								gifView.setGifUrl(AdUrlUtil.normalizeUrl(imgUrl));
							}else {
								adWallImageView.loadImage(AdUrlUtil.normalizeUrl(imgUrl),
										R.drawable.default_image_background);
							}
						}
						// The response flags decide whether the close button and the badge are
						// shown for this ad.
						if (adResponse.isAd_close_visible()) {
							closeButton.setVisibility(View.VISIBLE);
						} else {
							closeButton.setVisibility(View.GONE);
						}
						if (adResponse.isAd_icon_visible()) {
							adIconView.setVisibility(View.VISIBLE);
						} else {
							adIconView.setVisibility(View.GONE);
						}
					}
				}

				@Override
				public void onError(String errorCode) {
					AdErrorHandler.getInstance().handleError(errorCode);
					if(adListener != null){
						adListener.onFailedToReceiveAd();
					}
				}

				@Override
				public void onEmpty() {
					// An empty result keeps the view hidden and does not notify the listener.
					setVisibility(View.GONE);
				}
			}, appContext);
			adLoader.load(adRequest);
		}
	}

	@Override
	public void destroy() {
		if (adWallImageView != null) {
			adWallImageView.release(true);
			adWallImageView = null;
		}
		if(gifView != null){
			gifView = null;
		}
		// Removing all children is what lets initViews pass its child-count guard when the view is
		// reused.
		removeAllViews();
		if (adLoader != null) {
			adLoader.cancel();
			adLoader = null;
		}
		if (reporter != null) {
			reporter.cancel();
			reporter = null;
		}
		adRequest = null;
		adResponse = null;
	}

	@Override
	public void setAdListener(TmListener adListener) {
		this.adListener = adListener;
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// A click counts only when a response exists and the view is visible. The listener and
		// TmActivity are triggered on every such click, but the report is sent only on the first.
		if ((adResponse != null) && getVisibility() == View.VISIBLE) {
			if (adListener != null) {
				adListener.onAdClick();
			}
			TmActivity.start(getContext(),
					AdUrlUtil.normalizeUrl(adResponse.getClick_url()));
			if (!clicked) {
				// 1: click event, reported only once
				reportAdEvent(1);
				clicked = true;
			}

		}
	}

	/**
	 * Sends the event type as a string ("0" for exposure, "1" for click) along with the fields
	 * captured at load success. The reporter is created lazily, reused for later events, and
	 * ignores empty and error results.
	 */
	private void reportAdEvent(int eventAction) {
		ReportRequest reportRequest = new ReportRequest.Builder(appContext)
				.setEventType(eventAction + "").setData1(data1).setData2(data2).setAdslotId(adslotId)
				.setClickUrl(clickUrl).setActivityId(activityId).setRequestId(requestId).build();
		if (reporter == null) {
			reporter = new AdReporter(new TmResponse.Parser(), new ReportCallback() {

				@Override
				public void onEmpty() {
				}

				@Override
				public void onError(String errorCode) {
				}
			}, appContext);
		}
		reporter.report(reportRequest);
	}
}
