/*
 * Shows a coupon card taken from the launching intent, copies its card number to the clipboard,
 * and on the use button opens a web page, launches the target app, or downloads and installs it. A
 * download first checks the base URL's HTTP status, then looks in an APK content provider by base
 * URL and later by resolved URL to reuse a pending, running or finished system download. Otherwise
 * a hidden WebView follows redirects until a download starts, and that URL is queued on
 * DownloadManager and recorded in the provider with its id and time. A broadcast receiver matches
 * completion events against the stored id to open the installer, and a static fallback fetches the
 * file itself when the system downloader is missing or rejects the request.
 */
package com.sylavio.cc.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.activity.ui.web.WebRedirectActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.Modules;
import com.sylavio.cc.dialog.MyProgressDialog;
import com.sylavio.cc.hub.listener.CustomDownloadListener;
import com.sylavio.cc.model.CardInfoBean;
import com.sylavio.cc.model.DownloadBean;
import com.sylavio.cc.provider.ProviderInfo.ApkColumns;
import com.sylavio.cc.provider.ProviderUtils;
import com.sylavio.cc.util.ActivityUtils;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.Constants;
import com.sylavio.cc.util.DialogUtil;
import com.sylavio.cc.util.FileDownloader;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.NetWorkUtils;
import com.sylavio.cc.util.PackageUtils;
import com.sylavio.cc.util.StorageUtil;
import com.sylavio.cc.util.ToastException;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.util.UrlUtils;
import com.sylavio.cc.util.network.ConnectType;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;

public class CardActivity extends MyBasicActivity implements View.OnClickListener {
	/**
	 * Card shown on screen; setInfo and every click handler read it, and onNewIntent replaces it
	 * only when the new intent carries a card.
	 */
	private CardInfoBean item;
	/**
	 * Set from the "cardlist" extra; decides both the label and the target of the btn_view button.
	 */
	private boolean comecard = false;
	private TextView card_title;
	private TextView card_date;
	private TextView card_num;
	private TextView card_intro;
	private View startApp;
	private TextView viewCardList;
	private ImageView icon;
	/**
	 * Download progress dialog for the system download; onStop dismisses and clears it, and the
	 * receiver opens the installer only while it is absent or hidden.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Shown while the download URL is resolved; dismissed on a 404, a dead activity, an existing
	 * pending or running download, a recent finished download, or when the WebView reports a
	 * download.
	 */
	private ProgressDialog loadingDialog;
	/**
	 * Created lazily on the first resolution and reused for later ones, so its listeners are
	 * attached only once.
	 */
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_success);
		Intent i = getIntent();
		// Without an intent or card extra, onCreate returns before views are bound or the receiver
		// is registered; onDestroy swallows the resulting unregister error.
		if (i == null) {
			return;
		} else {
			item = i.getParcelableExtra("item");
			if (item == null) {
				return;
			}
			comecard = i.getBooleanExtra("cardlist", false);
		}
		setTitle("优惠券");

		initView();
		setInfo();
		// Receives every completed system download; onReceive filters them by the stored
		// downloadid.
		registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	private void initView() {
		View shareButton = findViewById(R.id.copy);
		shareButton.setOnClickListener(this);
		card_title = (TextView) findViewById(R.id.title);
		card_date = (TextView) findViewById(R.id.date);
		card_num = (TextView) findViewById(R.id.card_num);
		card_intro = (TextView) findViewById(R.id.intro);
		startApp = findViewById(R.id.btn_use);
		viewCardList = (TextView) findViewById(R.id.btn_view);
		startApp.setOnClickListener(this);
		viewCardList.setOnClickListener(this);
		icon = (ImageView) findViewById(R.id.icon);
	}

	@Instrumented
	@Override
	protected void onNewIntent(Intent intent) {
		VdsAgent.onNewIntent(this, intent);
		super.onNewIntent(intent);
		setIntent(intent);
		// The "cardlist" flag is replaced even when the new intent has no card, in which case the
		// previous card stays on screen.
		CardInfoBean _item = intent.getParcelableExtra("item");
		comecard = intent.getBooleanExtra("cardlist", false);
		if (_item != null) {
			item = _item;
			// A null view here means onCreate returned early, so views are bound now before
			// setInfo uses them.
			if (card_title == null) {
				initView();
			}
			setInfo();
		}
	}

	@SuppressWarnings("deprecation")
	private void setInfo() {
		card_title.setText(item.cardTitle);
		card_date.setText(item.dateRange);
		card_num.setText(item.cardNumber);
		card_intro.setText(item.cardIntro);
		// A card marked "1" hides both action buttons; any other value, including null, shows
		// them.
		if ("1".equals(item.immediatelyUse)) {
			startApp.setVisibility(View.GONE);
			viewCardList.setVisibility(View.GONE);
		} else {
			startApp.setVisibility(View.VISIBLE);
			viewCardList.setVisibility(View.VISIBLE);
		}
		if (comecard)
			viewCardList.setText("活动详情");
		else
			viewCardList.setText("查看优惠券");
		ImageLoader.getInstance().displayImage(
				item.sellerIcon,
				icon,
				ImageLoaderUtils.createDisplayOptions(R.mipmap.ic_launcher,
						true));
		// Runs on each setInfo call, so the number is copied whenever a card is shown or replaced.
		CommerceHelper.copyToClipboard(this, "卡号已复制", item.cardNumber);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the field lets showDownloadDialog build a fresh dialog the next time it is
		// needed.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Instrumented
	@Override
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		default:
			break;
		case R.id.copy:
			CommerceHelper.copyToClipboard(this, "卡号已复制", item.cardNumber);
			break;
		case R.id.btn_view:
			if (comecard) {
				Intent intent = new Intent(this, DetailActivity.class);
				intent.putExtra("activity_id", item.activityId);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(intent, Constants.ACTIVITYOPENREQUESTCODE.REQUESTCODE_OPENDETAIL);
			} else {
				Intent intent = new Intent(this, MyCouponsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
			break;
		case R.id.btn_use:
			// The use event is recorded before the branch is chosen, and only for cards with an
			// activity id.
			if (null != item.activityId) {
				ApiClient.recordEventType1(this, item.activityId,
						Modules.use.toString(), "0");
			}
			// Branch order matters: an empty or "url"-prefixed app name opens item.url in a web
			// page; an installed app is launched; a missing WeChat package only shows a hint;
			// anything else starts a download.
			if (TextUtils.isEmpty(item.appName)
					|| item.appName.startsWith("url")) {
				Intent intent = new Intent(this, WebRedirectActivity.class);
				intent.putExtra("title", "优惠券兑换");
				intent.putExtra("url", item.url);
				startActivity(intent);
			} else if (PackageUtils.isPackageInstalled(item.appName)) {
				PackageUtils.launchApp(item.appName, this);
			} else if (!TextUtils.isEmpty(item.appName)
					&& item.appName.equals("com.tencent.mm")) {
				ToastUtils.showToastAtCenter("要打开微信才可以使用此券哦");
			} else {
				startDownload(item);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// 没有注册过的Receiver反注册会抛出异常
		}
	}

	/**
	 * Id returned by the last enqueue in addDownloadTask, -1 until then; only a completion for
	 * this id leads to the installer.
	 */
	private long downloadid = -1;
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtils.logWithTag("receive downloadFileByWebview action:" + action,
					"downloadapkmonitor");
			if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				long _downloadid = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// Completions of other downloads are ignored.
				if (downloadid == _downloadid) {
					if (mProgressDialog == null || !mProgressDialog.isShowing()) {
						DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
						DownloadManager.Query query = new DownloadManager.Query()
								.setFilterById(downloadid);
						Cursor c = dm.query(query);
						if (c != null) {
							// Only the first row of the id query is read; a null local URI leaves
							// nothing to install.
							if (c.moveToNext()) {
								DownloadBean bean = new DownloadBean(c);
								if (bean.getUrilocalpath() != null) {
									Intent installIntent = new Intent(
											Intent.ACTION_VIEW);
									installIntent.setDataAndType(
											Uri.parse(bean.getUrilocalpath()),
											"application/vnd.android.package-archive");
									try {
										startActivity(installIntent);
									} catch (ActivityNotFoundException e) {
										ToastUtils.showToastAtCenter("无法启动安装过程");
									}
								}

							}
							// The cursor is closed whether or not a row was found.
							c.close();
						}
					}
				}

			}
		}
	};

	private void startDownload(final CardInfoBean info) {
		// A null card or a null or empty URL is rejected before any dialog is shown.
		if (null == info || null == info.url || ("").equals(info.url)) {
			ToastUtils.showToastAtCenter("无效的下载地址");
			return;
		} else {
			LogUtils.logDebug("下载baseurl:"+info.url);
			// Indeterminate and cancelable by the user; later steps dismiss it on each exit path.
			loadingDialog = ProgressDialog.show(this, "", "下载地址解析中...",
					true, true);
			UrlUtils.checkUrlStatus(info.url, new UrlUtils.UrlStatusListener() {

				@Override
				public void onGetStatusCode(int status, String url) {
					// Only a 404 stops here; every other status code goes on to WebView
					// resolution.
					if (status == HttpURLConnection.HTTP_NOT_FOUND) {
						ToastUtils.showToastAtCenter("无效的下载地址");
						loadingDialog.dismiss();
					} else {
						setWebViewLoading(info);
					}
				}
			});

		}
	}

	private void setWebViewLoading(final CardInfoBean info) {
		// The status callback can arrive after the activity has closed, so only the dialog is
		// cleaned up then.
		if (ActivityUtils.isActivityDead(this)) {
			loadingDialog.dismiss();
		} else {
			// Looks up an earlier download by the original base URL.
			Cursor cursor = getContentResolver().query(
					ApkColumns.contentUri, null,
					"baseurl=?", new String[] { info.url }, null);
			try {
				// getInstallApkPath may throw ToastException, which skips the lookup and the
				// delete and goes straight to WebView resolution.
				File file = new File(StorageUtil.getInstallApkPath(info.appName));
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						long lasttime = cursor.getLong(cursor
								.getColumnIndex("lasttime"));
						long outdownloadid = cursor.getLong(cursor
								.getColumnIndex("downloadid"));
						DownloadManager dm = (DownloadManager) this
								.getSystemService(Context.DOWNLOAD_SERVICE);
						DownloadBean bean = null;
						try {
							bean = CommerceHelper.queryDownloadBean(dm,
									outdownloadid);
						} catch (SQLiteException e) {
							e.printStackTrace();
						}
						if (null != bean) {
							// Pending or running downloads reopen the progress dialog; a
							// successful one is installed directly if recent and its file exists;
							// every other case continues to a fresh resolution.
							switch (bean.getStatus()) {
							case DownloadManager.STATUS_PENDING:
							case DownloadManager.STATUS_RUNNING:
								loadingDialog.dismiss();
								showDownloadDialog(outdownloadid,
										info.appName);
								return;
							case DownloadManager.STATUS_SUCCESSFUL:
								// 三天(毫秒)以内第二次点击,直接弹出安装界面
								if (System.currentTimeMillis() - lasttime < 259200000L
										&& file.exists()) {
									loadingDialog.dismiss();
									PackageUtils.installApk(this, file.getAbsolutePath());
									return;
								}
							// A successful download that is too old or whose file is gone falls
							// through to the break with these states.
							case DownloadManager.STATUS_FAILED:
							case DownloadManager.STATUS_PAUSED:
							default:
								break;
							}
						}
					}
				}
				// Reached whenever no earlier return fired, so the APK at the install path is
				// removed before the URL is resolved again.
				if (file.exists()) {
					file.delete();
				}
			} catch (ToastException e) {
				// 出错时仍然通过WebView解析下载地址
			} catch (SQLiteException e) {
				// 出错时仍然通过WebView解析下载地址
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			if (null == webView) {
				webView = new WebView(this);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings()
						.setJavaScriptCanOpenWindowsAutomatically(true);
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						LogUtils.logDebug("下载redirecturl:"+url);
						view.loadUrl(url);
						return true;
					}
				});
				webView.setDownloadListener(new DownloadListener() {
					@Override
					public void onDownloadStart(String url,
							String userAgent, String contentDisposition,
							String mimetype, long contentLength) {
						loadingDialog.dismiss();
						// the listener is made once; the card in use now is the field, not this call's
						downloadFileByWebview(url, item);
					}
				});
			}

			// Also used on later calls, when the WebView and its listeners already exist.
			webView.loadUrl(info.url);
		}
	}

	/**
	 * Second lookup, now by the resolved download URL, so a URL already downloading or downloaded
	 * is reused even when the base URL differs.
	 */
	private void downloadFileByWebview(final String downurl, final CardInfoBean info) {
		LogUtils.logDebug("最终下载url:"+downurl);
		Cursor cursor = null;
		DownloadBean bean = null;
		DownloadManager dm = (DownloadManager) this
				.getSystemService(Context.DOWNLOAD_SERVICE);
		cursor = getContentResolver().query(ApkColumns.contentUri,
				null, "downurl=?", new String[] { downurl }, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				long outdownloadid = cursor.getLong(cursor
						.getColumnIndex("downloadid"));
				try {
				// A failing downloads database stops the flow with a toast; the finally block
				// still closes the cursor.
				bean = CommerceHelper.queryDownloadBean(dm, outdownloadid);
				} catch (SQLiteException e) {
					e.printStackTrace();
					ToastUtils.showToastAtBottom("系统下载功能异常");
					return;
				}
				if (null != bean) {
					// Records without a local path skip the status checks and lead to a new
					// download.
					if (bean.getUrilocalpath() != null) {
						File file = new File(URI.create(bean.getUrilocalpath()));
						switch (bean.getStatus()) {
						case DownloadManager.STATUS_RUNNING:
						case DownloadManager.STATUS_PENDING:
							showDownloadDialog(outdownloadid, info.appName);
							return;
						case DownloadManager.STATUS_SUCCESSFUL:
							// A successful download whose file is missing, or whose activity is
							// gone, breaks out and is downloaded again.
							if (file.exists() && file.isFile()&&!ActivityUtils.isActivityDead(this)) {
								PackageUtils.installApk(this,
										file.getAbsolutePath());
								return;
							}
							break;
						// Failed or paused downloads have their partial file deleted and then fall
						// into default.
						case DownloadManager.STATUS_FAILED:
						case DownloadManager.STATUS_PAUSED:
							if (file.exists()) {
								file.delete();
							}
						default:
							break;
						}
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// On mobile data the user must confirm first; if the activity is already dead no dialog
		// and no download happen. Any other connection type enqueues at once.
		if (NetWorkUtils.getConnectType(this) == ConnectType.CONNECT_TYPE_MOBILE) {
			if (!ActivityUtils.isActivityDead(this))
				DialogUtil.showConfirmDialog(CardActivity.this, "下载",
						"您还没有安装此软件,是否立即下载安装(下载过程中可能会占用部分手机流量)?",
						new DialogInterface.OnClickListener() {
							@Instrumented
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								VdsAgent.onClick(this, dialog, which);
								addDownloadTask(downurl, info);
							}
						});
		} else {
			addDownloadTask(downurl, info);
		}
	}

	private void addDownloadTask(final String downurl, CardInfoBean info) {
		// Proceeds only when one of the system downloads provider packages is installed; otherwise
		// the static fallback downloads the file itself.
		if (PackageUtils.isPackageInstalled("com.android.providers.downloads")
				|| PackageUtils
						.isPackageInstalled("com.android.providers.downloads.ui")) {
			int enabled;
			try {
				// Throws IllegalArgumentException when that package name is unknown, reported as a
				// missing downloader.
				enabled = getPackageManager().getApplicationEnabledSetting(
						"com.android.providers.downloads");
			} catch (IllegalArgumentException e1) {
				ToastUtils.showToastAtCenter("没有找到系统下载器");
				return;
			}
			switch (enabled) {
			// Default and enabled both count as usable.
			case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
			case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
				Uri uri = Uri.parse(downurl);
				ContentValues values = new ContentValues();
				// The baseurl column lets setWebViewLoading find this row again by the card's
				// original URL.
				values.put("downurl", uri.toString());
				values.put("baseurl",
						Uri.parse(info.url).toString());
				try {
					values.put("localpath",
							StorageUtil.getInstallApkPath(info.appName));
				} catch (ToastException e) {
					e.printStackTrace();
					ToastUtils.showToastAtBottom("添加下载失败,请检查SD卡!");
					break;
				}
				DownloadManager dm = (DownloadManager) this
						.getSystemService(Context.DOWNLOAD_SERVICE);
				DownloadManager.Request request = new DownloadManager.Request(
						Uri.parse(downurl));
				// Files go to the public "allfree" directory under the name from
				// getInstallApkName; the system notification and downloads UI are hidden, so
				// MyProgressDialog is the only progress view.
				request.setDestinationInExternalPublicDir("allfree", StorageUtil.getInstallApkName(info.appName));
				request.setTitle(getString(R.string.appname));
				request.setDescription("点击我,参与全民免费活动!");
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
				request.allowScanningByMediaScanner();
				request.setVisibleInDownloadsUi(false);
				request.setMimeType("application/vnd.android.package-archive");
				try {
				// Stored in the field the receiver compares against.
				downloadid = dm.enqueue(request);
				} catch (SecurityException e) {
					LogUtils.logError("SecurityException accur!!! "+downurl);
					// The product name used in the message is chosen by isDayliApp.
					String appName = PackageUtils.isDayliApp() ? "全民免费" : "省钱日报";
					String setPath = "\n设置路径:设置-->应用-->" + appName +"-->权限-->"+"存储空间";
					DialogUtil
					.showDialog(
							this,
							0,
							"使用券码",
							"尊敬的" + appName + "用户,为了使" + appName + "能正常使用,需要获取以下权限:\n"
									+"1,访问外置存储的权限\n"+setPath,
							"去打开", "", new DialogInterface.OnClickListener() {

								@Instrumented
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									VdsAgent.onClick(this, dialog, which);
									if(!ActivityUtils.isActivityDead(CardActivity.this)){
									Intent intent = new Intent(
											Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									intent.setData(Uri.parse("package:"
											+ getPackageName()));
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivityForResult(intent, 1);
									}
								}
							});
					return;
				}
				catch (IllegalArgumentException e) {
					downloadFileByWebview(CardActivity.this, info, downurl);
					break;
				}
				// The row is written only after a successful enqueue, with the id and time
				// setWebViewLoading reads later.
				values.put("downloadid", downloadid);
				values.put("lasttime",
						System.currentTimeMillis());
				// Upserted on downurl, so one resolved URL keeps a single row whose id and time
				// are replaced.
				ProviderUtils.upsert(
						this,
						ApkColumns.contentUri,
						values, "downurl");
				showDownloadDialog(downloadid, info.appName);
				break;
			// All disabled states lead to a dialog; if the settings screen opens, the activity
			// finishes, and if it can't open, the activity stays.
			case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
			case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED:
			case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
				DialogUtil
						.showDialog(
								CardActivity.this,
								"提示",
								"请启用系统下载功能(设置>应用管理,找到系统下载App,点击启用即可)",
								"启用下载", "取消下载",
								new DialogInterface.OnClickListener() {
					@Instrumented
					@Override
					public void onClick(DialogInterface dialog,
											int which) {
										VdsAgent.onClick(this, dialog, which);
										try {
											PackageUtils
													.openDownloadSettings(CardActivity.this);
										} catch (ActivityNotFoundException e) {
											return;
										}
										finish();
									}
								});
				break;
			// Any other enabled-state value only shows a toast.
			default:
				ToastUtils.showToastAtCenter("系统下载管理器非正常运行");
				break;

			}
		} else {
			
			downloadFileByWebview(CardActivity.this, info, downurl);
		}
	}

	/**
	 * Launches the app if it is installed and returns the launch result; otherwise returns true at
	 * once, before the WebView has loaded or any download has begun.
	 */
	public static boolean downloadFileByWebview(final Activity activity,
			final CardInfoBean info, final String downurl) {
		boolean startResult = true;
		if (PackageUtils.isPackageInstalled(info.appName)) {
			startResult = PackageUtils.launchApp(info.appName, activity);
		} else {
			WebView myWebView = new WebView(activity);
			myWebView.getSettings().setJavaScriptEnabled(true);
			myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
					true);
			myWebView.loadUrl(downurl);
			myWebView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			myWebView.setDownloadListener(new DownloadListener() {

				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					// A new horizontal dialog for each download start; it is first shown from
					// onStart.
					final ProgressDialog dialog = new ProgressDialog(activity);
					dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					dialog.setTitle("下载");
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(true);
					dialog.setProgress(100);
					// Saved in the "APK" cache path; for app name "com.example.app" the file name
					// is install_com.example.app.apk.
					final FileDownloader mDownloader = new FileDownloader(url,
							StorageUtil.getCachePath("APK") + "install_"
									+ info.appName + ".apk",
							new CustomDownloadListener() {

								@Override
								public void onStart() {
									if(!ActivityUtils.isActivityDead(activity)){

									VdsAgent.showDialog((ProgressDialog) dialog);
									}
								}

								@Override
								public void onProgress(double p) {
									if (!ActivityUtils.isActivityDead(activity)) {
										// The fraction is scaled to the 0–100 range, so p = 0.42
										// sets 42.
										dialog.setProgress((int) (p * 100));
									}
								}

								@Override
								public void onSuccess(String path) {
									// The installed-app record and the "install_" + appName
									// preference are saved even when the activity is gone; only
									// the dialog and installer need a live activity.
									CommerceHelper.saveInstalledApp(info.appName);
									ConfigValues
									.getPrefs()
									.edit()
									.putString("install_" + info.appName,
											path).apply();
									if (!ActivityUtils.isActivityDead(activity)) {
										dialog.dismiss();
										Intent intent = new Intent(
												Intent.ACTION_VIEW);
										intent.setDataAndType(Uri.fromFile(new File(path)),
												"application/vnd.android.package-archive");
										try {
											activity.startActivity(intent);
										} catch (ActivityNotFoundException e) {
											ToastUtils.showToastAtCenter("无法启动安装过程");
										}
									}
								}

								@Override
								public void onFailure(String reason) {
									// The reason string is used as a file path and deleted if such
									// a file exists; the failure toast is shown in every case.
									File file = new File(reason);
									if (file.exists()) {
										file.delete();
									}
									if (!ActivityUtils.isActivityDead(activity)) {
										dialog.dismiss();
									}
									ToastUtils.showToastAtCenter("下载失败");
								}
							});
					mDownloader.start();
				}
			});
		}
		return startResult;

	}

	/**
	 * Does nothing while a dialog is already showing and only clears the field when finishing; an
	 * existing hidden dialog is reused unless it is null or indeterminate, and only then is a new
	 * MyProgressDialog built for this id.
	 */
	private void showDownloadDialog(final long downloadid,
			final String appName) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			return;
		}
		if (isFinishing()) {
			mProgressDialog = null;
		} else {
			if (mProgressDialog == null || mProgressDialog.isIndeterminate()) {
				mProgressDialog = new MyProgressDialog(this, downloadid,
						appName);
			}

			VdsAgent.showDialog((ProgressDialog) mProgressDialog);
		}
	}

}
