/*
 * Shows the items a user has joined, each with a photo, the seller, either a card number with an
 * expiry date or a join date, and a button that reads view or install depending on a matching
 * download. A Timer task polls a local apks database and the system DownloadManager every second
 * off the main thread. It posts a map keyed by item url to a main-looper handler, which stores the
 * map and redraws the rows on screen. Edit mode shifts rows right to reveal select boxes, and
 * selection counts go to the hosting MyCouponsActivity, which the context must be.
 */
package com.sylavio.cc.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.MyCouponsActivity;
import com.sylavio.cc.adapter.absadapter.NotifyBaseAdapter;
import com.sylavio.cc.hub.OnNeedList;
import com.sylavio.cc.model.ApplyBean;
import com.sylavio.cc.model.DownloadBean;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityJoinAdapter extends NotifyBaseAdapter implements OnNeedList {

	private Context mContext;
	private LayoutInflater inflater;
	private List<ApplyBean> followData;
	private DisplayImageOptions imageOptions;
	/**
	 * Keyed by bean.url. Each handler message replaces the whole map.
	 */
	private Map<String, DownloadBean> mapDowns = new HashMap<String, DownloadBean>();
	private boolean editor = false;
	/**
	 * The horizontal shift applied to row content in edit mode, read from the activity the first
	 * time setEditor runs while it is still zero.
	 */
	private int paddingLeft = 0;
	/**
	 * The handler walks this list's children to redraw rows; when it is null, download updates are
	 * stored but no row is redrawn.
	 */
	final ListView listview;
	/**
	 * The number of selected items, kept alongside each bean's selected flag and reported to the
	 * activity.
	 */
	private int selectNum = 0;
	private Timer timer;

	public ActivityJoinAdapter(Context context, List<ApplyBean> followData,
			ListView listview) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		this.followData = followData;
		this.listview = listview;
		imageOptions = ImageLoaderUtils.createDisplayOptions(
				R.mipmap.default_180_162, true);
	}

	@Override
	public int getCount() {
		return followData.size();
	}

	@Override
	public Object getItem(int position) {
		return followData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_activity_join, parent,
					false);
			holder = new ViewHolder();
			holder.contentView = view.findViewById(R.id.contentView);
			holder.select = (ImageView) view.findViewById(R.id.select);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.endDate = (TextView) view.findViewById(R.id.end_date);
			holder.intro = (TextView) view.findViewById(R.id.intro);
			holder.photo = (ImageView) view.findViewById(R.id.photo);
			holder.viewActivity = (TextView) view
					.findViewById(R.id.view_activity);
			holder.lineXu = view.findViewById(R.id.line_xu);
			holder.lineBase = view.findViewById(R.id.line_base);
			// The top margin from the layout file, saved once per inflated row so the card branch
			// can restore it after the join-date branch has set it to 10dp.
			holder.baseTopMargin = ((RelativeLayout.LayoutParams) holder.lineBase
					.getLayoutParams()).topMargin;
			holder.seller = (TextView) view.findViewById(R.id.seller);
			holder.progressBar = (ProgressBar) view
					.findViewById(R.id.pb_progressbar);
			view.setTag(holder);
		} else
			holder = (ViewHolder) view.getTag();
		ApplyBean bean = followData.get(position);
		// Together these tags let the handler map a visible child back to its bean; the handler
		// skips any child without the position tag.
		view.setTag(R.string.tag1, bean);
		view.setTag(R.id.position, position);
		ImageLoader.getInstance().displayImage(bean.pic, holder.photo,
				imageOptions);
		holder.select.setSelected(bean.selected);
		holder.title.setText(bean.title);
		holder.seller.setText("商家：" + bean.sellerName);
		RelativeLayout.LayoutParams layoutParams;
		// An empty cardTitle shows the join date from applyTime seconds and gives lineBase a 10dp top margin.
		if (TextUtils.isEmpty(bean.cardTitle)) {
			holder.lineXu.setVisibility(View.GONE);
			holder.intro.setVisibility(View.GONE);
			holder.endDate.setText("参与日期："
					+ TimeUtils.formatSecondsWithPattern("yyyy-MM-dd", String.valueOf(bean.applyTime)));
			layoutParams = (RelativeLayout.LayoutParams) holder.lineBase
					.getLayoutParams();
			layoutParams.setMargins(0, CommerceHelper.dipToPx(holder.lineBase.getContext(), 10), 0, 0);
			holder.lineBase.setLayoutParams(layoutParams);
		} else {
			// Strips the full-width exclamation mark and writes the result back into the bean, so
			// later binds see the stripped title.
			bean.cardTitle = bean.cardTitle.replace("！", "");
			holder.lineXu.setVisibility(View.VISIBLE);
			holder.intro.setVisibility(View.VISIBLE);
			layoutParams = (RelativeLayout.LayoutParams) holder.lineBase
					.getLayoutParams();
			layoutParams.topMargin = holder.baseTopMargin;
			holder.lineBase.setLayoutParams(layoutParams);
			holder.intro.setText(Html.fromHtml("<font color='#434546'>"
					+ bean.cardTitle + "</font>：" + bean.cardNumber));
			holder.endDate.setText("有效期至："
					+ TimeUtils.formatMillisWithPattern("yyyy-MM-dd",
							bean.endDate * 1000L));
			holder.intro.setTag(bean);
		}
		// With no download data yet, or no url, the button falls back to the view style.
		if (!TextUtils.isEmpty(bean.url) && !mapDowns.isEmpty()) {
			invalideView(holder, mapDowns.get(bean.url));
		} else {
			setInstall(holder.viewActivity, false);
			holder.viewActivity.setVisibility(View.VISIBLE);
		}
		// Only rows whose select box does not match the mode are changed, so a recycled row
		// already in the right state keeps its translation.
		int visible = holder.select.getVisibility();
		if (editor && visible == View.GONE) {
			holder.select.setVisibility(View.VISIBLE);
			holder.contentView.setTranslationX(paddingLeft);
		} else if (!editor && visible == View.VISIBLE) {
			holder.contentView.setTranslationX(0);
			holder.select.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Bound to the main looper, so messages sent from the timer thread are handled on the UI
	 * thread, where views may be touched.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper(),
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message m) {
					// The map is replaced before the null checks, and a null payload becomes an
					// empty map, which puts every row in the plain view state.
					ActivityJoinAdapter.this.mapDowns = (Map<String, DownloadBean>) m.obj;
					if (listview == null)
						return true;
					if (mapDowns == null)
						mapDowns = new HashMap<String, DownloadBean>();
					int count = listview.getChildCount();
					for (int i = 0; i < count; i++) {
						View child = listview.getChildAt(i);
						Object tag = child.getTag(R.id.position);
						ApplyBean bean = (ApplyBean) child
								.getTag(R.string.tag1);
						// The loop stops at the first child that has no bean, and the children
						// after it keep their old state.
						if (bean == null)
							return true;
						DownloadBean downBean = mapDowns.get(bean.url);
						if (tag != null)
							invalideView((ViewHolder) child.getTag(), downBean);
					}
					return true;
				}
			});

	/**
	 * Sets the button and progress bar from one download state. Pending shows an empty bar,
	 * running shows its progress, and paused or failed show the view button. Successful shows
	 * install only when the local file still exists as a regular file, and any other status
	 * changes nothing.
	 */
	private void invalideView(ViewHolder tag, DownloadBean downBean) {
		if (downBean == null) {
			setInstall(tag.viewActivity, false);
			tag.viewActivity.setVisibility(View.VISIBLE);
			tag.progressBar.setVisibility(View.GONE);
		} else
			switch (downBean.getStatus()) {
			case DownloadManager.STATUS_PENDING:
				tag.viewActivity.setVisibility(View.GONE);
				tag.progressBar.setVisibility(View.VISIBLE);
				tag.progressBar.setProgress(0);
				break;
			case DownloadManager.STATUS_RUNNING:
				int progress = downBean.getProgress();
				// At 100 the label changes to install, but the button stays hidden and the bar
				// keeps its last value.
				if (progress == 100)
					setInstall(tag.viewActivity, true);
				else
					tag.progressBar.setProgress(progress);
				tag.viewActivity.setVisibility(View.GONE);
				tag.progressBar.setVisibility(View.VISIBLE);
				break;
			case DownloadManager.STATUS_PAUSED:
			case DownloadManager.STATUS_FAILED:
				setInstall(tag.viewActivity, false);
				tag.viewActivity.setVisibility(View.VISIBLE);
				tag.progressBar.setVisibility(View.GONE);
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				// getUrilocalpath must hold an absolute file URI, because URI.create and the File
				// constructor throw on other strings.
				File file = new File(URI.create(downBean.getUrilocalpath()));
				if (file.exists() && file.isFile()) {
					setInstall(tag.viewActivity, true);
					tag.viewActivity.setVisibility(View.VISIBLE);
					tag.progressBar.setVisibility(View.GONE);
				} else {
					setInstall(tag.viewActivity, false);
					tag.viewActivity.setVisibility(View.VISIBLE);
					tag.progressBar.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
	}

	/**
	 * isDown true gives the install label and selectors, and false gives the view label with the
	 * copy selectors.
	 */
	private void setInstall(TextView textView, boolean isDown) {
		if (isDown) {
			textView.setText("安装");
			textView.setTextColor(mContext.getResources().getColorStateList(
					R.color.install_font_selector));
			textView.setBackgroundResource(R.drawable.install_btn_selector);
		} else {
			textView.setText("查看");
			textView.setTextColor(mContext.getResources().getColorStateList(
					R.color.copy_font_selector));
			textView.setBackgroundResource(R.drawable.copy_btn_selector);
		}
	}

	/**
	 * Switching mode clears every selection and the count, tells the activity that not all items
	 * are selected, and redraws. Calling it with the current mode only loads paddingLeft.
	 */
	public void setEditor(boolean editor) {
		if (paddingLeft == 0)
			paddingLeft = ((MyCouponsActivity) mContext).getPaddingLeft();
		if (this.editor != editor) {
			for (ApplyBean bean : followData)
				bean.selected = false;
			selectNum = 0;
			((MyCouponsActivity) mContext).endSelectAll(false);
			this.editor = editor;
			notifyDataSetChanged();
		}
	}

	/**
	 * Moves the count by one per call and never below zero, then reports it. The activity is told
	 * all items are selected once the count reaches the list size, for example 3 of 3.
	 */
	public void setSelect(boolean isSelect, int position) {
		ApplyBean bean = followData.get(position);
		if (bean != null) {
			bean.selected = isSelect;
			if (isSelect)
				selectNum++;
			else if (selectNum > 0)
				selectNum--;
			((MyCouponsActivity) mContext).rePortSelectNum(selectNum);
			if (followData.size() == 0)
				((MyCouponsActivity) mContext).endSelectAll(false);
			else
				((MyCouponsActivity) mContext)
						.endSelectAll(followData.size() <= selectNum);
		}
	}

	public boolean isEditor() {
		return editor;
	}

	public void setSelectAll(boolean selected) {
		for (ApplyBean bean : followData) {
			bean.selected = selected;
		}
		// Selecting all sets the count to the list size, and clearing sets it to zero.
		selectNum = selected ? followData.size() : 0;
		((MyCouponsActivity) mContext).rePortSelectNum(selectNum);
		notifyDataSetChanged();
	}

	/**
	 * Removes every item whose applyId appears in ids.
	 */
	public void deleteActivitys(List<String> ids) {
		// Removal goes through the iterator, so the list can shrink while it is walked.
		Iterator<ApplyBean> iterator = followData.iterator();
		while(iterator.hasNext()){
			ApplyBean applyBean = iterator.next();
			if (ids.contains(applyBean.applyId))
				iterator.remove();
		}
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		View contentView, lineXu, lineBase;
		ImageView select, photo;
		TextView title, endDate, intro, seller, viewActivity;
		ProgressBar progressBar;
		int baseTopMargin;

		public ImageView getSelect() {
			return select;
		}
	}

	/**
	 * Runs on the Timer's own thread and reaches the adapter only through OnNeedList.
	 */
	private static class DownloadStatusTask extends TimerTask {
		private OnNeedList source;
		private DownloadManager downloadManager;

		public DownloadStatusTask(OnNeedList source) {
			this.source = source;
			downloadManager = (DownloadManager) source.getContext()
					.getSystemService(Context.DOWNLOAD_SERVICE);
		}

		@Override
		public void run() {

			// Works on a copy of the list taken at the start of each run.
			List<ApplyBean> list = source.getList() == null ? null
					: new ArrayList<ApplyBean>(source.getList());
			if (list == null || list.isEmpty())
				return;
			String ids = null;
			List<String> args = new ArrayList<String>();
			for (ApplyBean bean : list) {
				if (bean == null || TextUtils.isEmpty(bean.url))
					continue;
				// One placeholder per bean with a non-empty url. For example, three beans give
				// "?,?,?" and args holds the three values in the same order.
				ids = ids == null ? "?" : ids + ",?";
				args.add(bean.url);
			}
			if (ids == null)
				return;
			// Urls are bound as query arguments rather than written into the SQL text.
			String sql = "select * from apks where baseurl in (" + ids + ")";
			SQLiteDatabase db = null;
			// If the database cannot be opened or queried, the SQLite exceptions are swallowed and
			// no message is sent on this run; the next run tries again a second later.
			try {
				db = SQLiteDatabase.openDatabase(source.getContext()
						.getDatabasePath("downloadapks.db")
						.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				// A database below version 2 has its apks table dropped and recreated empty. An
				// exception inside is swallowed, and endTransaction then rolls back because the
				// transaction was not marked successful.
				if (db.needUpgrade(2)) {
					db.beginTransaction();
					try {
						db.execSQL("DROP TABLE IF EXISTS apks");
						db.execSQL("CREATE TABLE apks (_id INTEGER,downurl TEXT PRIMARY KEY,baseurl TEXT,localpath TEXT,createtime TEXT,lasttime TEXT,packagename TEXT,downloadid TEXT,version TEXT); ");
						db.setVersion(2);
						db.setTransactionSuccessful();
					} catch (Exception e) {
					} finally {
						db.endTransaction();
					}
				}
				Cursor cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
				if (cursor == null)
					return;
				// downIds keeps row order for the DownloadManager lookup, and mapPaths maps each
				// download id back to its base url.
				List<Long> downIds = new ArrayList<Long>();
				Map<Long, String> mapPaths = new HashMap<Long, String>();
				try {
					while (cursor.moveToNext()) {
						String baseurl = cursor.getString(cursor
								.getColumnIndex("baseurl"));
						long id = cursor.getLong(cursor
								.getColumnIndex("downloadid"));
						downIds.add(id);
						mapPaths.put(id, baseurl);
					}
				} finally {
					cursor.close();
				}
				// When no rows match, a null payload is sent, which the handler turns into an
				// empty map.
				if (source == null || downIds.isEmpty())
					source.getmHandler()
							.obtainMessage(101, null)
							.sendToTarget();
				else
					source.getmHandler()
							.obtainMessage(
									101,
									CommerceHelper
											.queryDownloadBeans(downloadManager,
													mapPaths, downIds))
							.sendToTarget();
			} catch (SQLiteCantOpenDatabaseException e) {
			} catch (SQLiteException e) {
			} finally {
				if (db != null)
					db.close();
			}
		}
	}

	/**
	 * 启动扫描 定时任务
	 */
	public void startScan() {
		// Any running timer is cancelled first, so only one scan runs at a time. The new one runs
		// at once and then every 1000 ms.
		stopScan();
		if (timer != null)
			timer.purge();
		timer = new Timer();
		timer.schedule(new DownloadStatusTask(this), 0, 1000);
	}

	/**
	 * 取消定时任务
	 */
	public void stopScan() {
		// Polling continues on the timer thread until this is called.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public List<ApplyBean> getList() {
		return followData;
	}

	@Override
	public Handler getmHandler() {
		return mHandler;
	}

	@Override
	public Context getContext() {
		return mContext;
	}
}
