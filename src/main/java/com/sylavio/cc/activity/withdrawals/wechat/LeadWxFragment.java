/*
 * Loads a fixed web page into a MyWebView that has a JavaScriptObject bridge bound to this
 * fragment. Page titles from the chrome client replace the activity title, which starts as a
 * loading text. The button copies a fixed keyword to the clipboard and shows a toast. Two seconds
 * later it launches WeChat and pops the back stack. Of the bridge callbacks, only justSaveImage
 * does anything: it opens a one-item action sheet that loads the image through ImageLoader, saves
 * it as a JPEG and asks the media scanner to index it. The web view is resumed, paused and
 * destroyed along with the fragment.
 */
package com.sylavio.cc.activity.withdrawals.wechat;

import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.withdrawals.WithdrawalActivity;
import com.sylavio.cc.hub.JavaScriptObject;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.CustomToast;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.view.ActionSheetDialog;
import com.sylavio.cc.view.MyWebView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

@Instrumented
public class LeadWxFragment extends Fragment implements JavaScriptObject.JavaScriptListener
{

	private MyWebView mMyWebView;
	private ViewGroup layContent;
	private Button btn_openWx;    //点击去复制微信


	/**
	 * The callback consumes every message sent to it. postDelayed runnables bypass the callback
	 * and run directly on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			return true;
		}
	});


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (getActivity() != null)
			//先展示标题为"加载中"
			((WithdrawalActivity) getActivity()).setTitle("加载中...");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// With a null parent, the layout_* attributes on the layout's root element are not
		// applied.
		View view = inflater.inflate(R.layout.fragment_lead_wx, null);

		return view;

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initView(view);

	}

	private void initView(View view)
	{
		mMyWebView = (MyWebView) view.findViewById(R.id.my_webview);
		//容器ViewGroup
		layContent = (ViewGroup) view.findViewById(R.id.myrootview);
		btn_openWx = (Button) view.findViewById(R.id.btn_openWx);
		mMyWebView.loadUrl("https://api.shop.example/share/wxguide");
		CommerceHelper.setupWebView(getActivity(), mMyWebView, new JavaScriptObject(this), false);
		WebChromeClient chromeClient = new WebChromeClient()
		{
			/** 用于接收网页标题 */
			@Override
			public void onReceivedTitle(WebView view, String title)
			{
				super.onReceivedTitle(view, title);
				// Null titles are ignored. Titles that CommerceHelper.isCurrentPageUrl accepts are
				// not shown either; any other title replaces the activity title.
				if (title == null) return;

				if (!CommerceHelper.isCurrentPageUrl(view, title))
				{
					if (getActivity() != null)
						((WithdrawalActivity) getActivity()).setTitle(title);
				}
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
			{
				// Only the guide page's own https origin is granted geolocation. retain=false means
				// the grant is not remembered beyond this session.
				Uri originUri = Uri.parse(origin);
				boolean allow = "https".equals(originUri.getScheme()) && "api.shop.example".equals(originUri.getHost());
				callback.invoke(origin, allow, false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		};
		if (!(mMyWebView instanceof WebView))
		{
			mMyWebView.setWebChromeClient(chromeClient);
		}
		else
		{
			VdsAgent.setWebChromeClient((WebView) mMyWebView, chromeClient);
		}
		initListener();
	}

	private void initListener()
	{
		btn_openWx.setOnClickListener(new View.OnClickListener()
		{
			@Override
			@Instrumented
			public void onClick(View v)
			{
				VdsAgent.onClick(this, v);
				// A click that arrives after the fragment is detached does nothing, because
				// getActivity() would be null in copyKeyWord.
				if (!isAdded()) return;
				//复制关键词到剪切板
				copyKeyWord();
				//自定义toast
				CustomToast.showIconToast(getActivity(), "复制成功,2秒后将打开微信", R.mipmap.toast_icon_success);
				//封装一个延时操作,跳转到微信
				mHandler.postDelayed(new Runnable()
				{
					// This runs 2000 ms later, matching the two seconds the toast announces. It is
					// not cancelled when the page is left, so the isAdded check is what stops the
					// launch and the back-stack pop.
					@Override
					public void run()
					{
						//页面已离开时不再跳转
						if (!isAdded()) return;
						//跳转到微信
						openWx();
						//移除栈顶的Fragment

						getFragmentManager().popBackStack();
					}
				}, 2000);
			}
		});

	}

	@Override
	public void onResume()
	{
		VdsAgent.onFragmentResume(this);
		super.onResume();
		if (mMyWebView != null)
		{
			// The web view is resumed and paused together with the fragment, so its processing
			// stops while the page is not in front.
			mMyWebView.onResume();
		}
	}

	@Override
	public void onPause()
	{
		VdsAgent.onFragmentPause(this);
		super.onPause();
		if (mMyWebView != null)
		{
			mMyWebView.onPause();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The web view is taken out of its parent before destroy(). initView sets layContent and
		// mMyWebView together, so a null layContent means there is no web view to release.
		if (layContent != null)
		{
			layContent.removeView(mMyWebView);
			mMyWebView.removeAllViews();
			mMyWebView.destroy();
		}
	}


	/**
	 * 复制关键词到剪切板
	 */
	private void copyKeyWord()
	{
		//获取剪切板
		ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE); //gets an handle to the clipboard service.
		// This uses the older text-only clipboard call and replaces whatever was on the clipboard
		// with the fixed keyword.
		clipboard.setText("shop-services");
	}

	/**
	 * 调到微信
	 */
	private void openWx()
	{
		try
		{
			// If looking up or starting the launch intent throws, the catch block opens the
			// website in a browser instead.
			PackageManager packageManager = getActivity().getPackageManager();
			Intent intent = new Intent();
			intent = packageManager.getLaunchIntentForPackage("com.tencent.mm");
			startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://weixin.qq.com/"));
			startActivity(intent);

		}
	}

	/**
	 * JS注入方法
	 */
	@Override
	public void getCouponByActivityID(String acitivityId)
	{

	}

	@Override
	public void share(String params, String title, String des, String pic)
	{

	}

	@Override
	public String getWebTitle()
	{
		return null;
	}

	@Override
	public String getUrl()
	{
		return null;
	}

	@Override
	public void gotoCenterPageByProductID(String productId)
	{

	}

	@Override
	public void gotoRebateAliWebByGoodsId(String goodsId)
	{

	}

	@Override
	public void justSaveImage(final String imageUrl)
	{
		// The image is only saved after the user confirms in the action sheet.
		showDialog(imageUrl);
	}


	private void showDialog(final String imageUrl)
	{
		// The sheet can be dismissed by Back or an outside touch without saving; its single item
		// starts the download.
		ActionSheetDialog dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true).setCanceledOnTouchOutside(true);
		dialog.addSheetItem("保存到相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener()
		{
			@Override
			public void onClick(int which)
			{
				downloadImg(imageUrl);
			}
		}).show();
	}

	private void downloadImg(final String imgUrl)
	{

		LogUtils.logDebug("============================" + imgUrl);
		// The application context outlives this page, so a save still completes after it is left.
		final Context context = getActivity().getApplicationContext();
		// 加载图片
		ImageLoader.getInstance().loadImage(imgUrl, new ImageLoadingListener()
		{

			@Override
			public void onLoadingStarted(String imageUri, View view)
			{
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{
				// A failed load gets the same failure toast as a failed file write.
				ToastUtils.showToastAtCenter("图片保存失败");
			}

			@Override
			public void onLoadingComplete(String url, View view, Bitmap bitmap)
			{
				File fileDir;
				// The name comes from the URL's String hashCode, so saving the same URL again
				// reuses the same name. For example, a hash of 12345 gives "12345.jpeg".
				String urlName = new HashCodeFileNameGenerator().generate(imgUrl) + ".jpeg";
				if (Build.VERSION.SDK_INT >= 8)
				{
					// The file goes into a folder named after the app inside the shared Pictures
					// directory.
					fileDir = ImageLoaderUtils.saveBitmapToDir(bitmap, urlName, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() +
							"/" + context.getResources().getString(R.string.app_name));
				}
				else
				{
					fileDir = ImageLoaderUtils.saveBitmapToDir(bitmap, urlName, StorageUtils.getOwnCacheDirectory(context, "chuizhicai/image/userSaveImage").getPath());
				}
				// saveBitmapToDir returning null is treated as a failed write, and the file is not
				// scanned.
				if (fileDir != null)
				{
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(fileDir);
					mediaScanIntent.setData(uri);
					// The broadcast asks the media scanner to index the new file, so it appears in
					// gallery apps.
					context.sendBroadcast(mediaScanIntent);//这里是发送广播更新
					ToastUtils.showToastAtCenter("图片保存成功");
				}
				else
				{
					ToastUtils.showToastAtCenter("图片保存失败");
				}
				// recycle frees the pixel memory once the file is written; the bitmap cannot be
				// drawn after this.
				bitmap.recycle();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view)
			{
			}
		});
	}


	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		VdsAgent.onFragmentHiddenChanged(this, hidden);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
	}
}
