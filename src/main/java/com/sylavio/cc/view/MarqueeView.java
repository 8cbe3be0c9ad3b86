/*
 * Draws a single line of text vertically centred and, when the text is wider than the view,
 * scrolls it right to left in a loop. A main-looper Handler drives the animation. Each message 0
 * moves the text by distance pixels through continueMarquee, redraws, and schedules the next tick
 * after speed ms while not paused. resume starts the ticks and pause removes them; the view begins
 * paused, so nothing moves until resume is called. onMeasure fixes the size, the start position
 * and the baseline that onDraw reads.
 */
package com.sylavio.cc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.sylavio.cc.util.CommerceHelper;

import org.json.JSONObject;

public class MarqueeView extends View {

	/**
	 * 默认的滚动速度
	 */
	public static final int DEFAULTSPEED = 50;

	/**
	 * 默认的滚动距离
	 */
	public static final int DEFAULTDISTANCE = 5;

	/**
	 * 默认字体大小
	 */
	public static final int DEFAULTTEXTSIZE = 14;
	/************************************
	 * 功能描述:跑马灯
	 *************************************/
	public static final int MARQUEE = 0;
	public static final int VERTICAL = 1;
	public static final int HORIZONTAL = 2;
	private int distance = DEFAULTDISTANCE;
	private NoticeText text = null;
	private Paint textPaint = null;

	/**
	 * 文本宽度
	 */
	private float textWidth = 0;
	/**
	 * 当前文本距离控件左侧的距离
	 */
	private int leftX = 0;

	/**
	 * 相邻两个文本之间的间隔
	 */
	private int columnSpace = 0;

	/**
	 * 控件的真实宽度
	 */
	private int realWidth = 0;

	/**
	 * 控件的真实高度
	 */
	private int realHeight = 0;
	/*
	 * 文本移动的速度
	 */
	private long speed = DEFAULTSPEED;
	/**
	 * 文本颜色
	 */
	private int textColor = Color.BLACK;

	/**
	 * 文本的底边线
	 */
	private float footerLine = 0;

	private boolean pause = true;

	/**
	 * True when the measured text fits inside the view. Such text is drawn still at x = 0, and
	 * ticks are spaced an extra 2000 ms apart.
	 */
	private boolean shortText = false;

	private boolean columnSpaceHasSet = false;

	private int scrollWay = HORIZONTAL;

	public class NoticeText {
		private String content;
		private String link;

		public NoticeText(JSONObject jsonObject) {
			// optString with a null fallback leaves content or link null when the key is absent.
			content = jsonObject.optString("notice_content", null);
			link = jsonObject.optString("link", null);
		}

		public NoticeText(String content, String link) {
			this.content = content;
			this.link = link;
		}

		public String getContent() {
			return content;
		}

		public String getLink() {
			return link;
		}
	}

	Handler handler = new Handler(Looper.getMainLooper(),
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if (msg.what == 0) {
						continueMarquee();
						if (!pause) {
							handler.sendEmptyMessageDelayed(0,
									speed + (shortText ? 2000 : 0));
						}
					}
					return true;
				}
			});

	public MarqueeView(Context context) {
		this(context, null);
	}

	public MarqueeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MarqueeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		if (textPaint == null) {
			textPaint = new Paint();
			setTextSizeSp(DEFAULTTEXTSIZE);
			textPaint.setColor(textColor);
			textPaint.setAntiAlias(true);
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		realWidth = getDefaultSize(getSuggestedMinimumWidth(),
				widthMeasureSpec);
		realHeight = getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		// Every measure pass restarts the text at the right edge. Unless setColumnSpace was
		// called, the gap between copies is one view width.
		leftX = realWidth;
		if (!columnSpaceHasSet) {
			columnSpace = realWidth;
		}
		getTextWidth();
		calculateFooter();
		setMeasuredDimension(realWidth, realHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (textWidth <= 0)
			return;
		if (scrollWay == HORIZONTAL) {
			if (textWidth <= realWidth) {
				float startX = 0;
				canvas.drawText(text.getContent(), startX, footerLine, textPaint);
			} else {
				canvas.drawText(text.getContent(), leftX, footerLine, textPaint);
				// A trailing copy is drawn once the first copy's right end has come inside the
				// view, placed columnSpace after it.
				if (leftX <= -textWidth + realWidth) {// 可以画第二个
					canvas.drawText(text.getContent(), leftX + textWidth
									+ columnSpace, footerLine, textPaint);
				}
			}
		}

	}

	/**
	 * 恢复Marquee，
	 * 
	 * @param delay
	 *            延迟时长，如果handler已经又消息了，则delay无效
	 */
	public void resume(long delay) {
		pause = false;
		// An already queued tick is kept, so repeated calls do not start extra tick chains.
		if (!handler.hasMessages(0))
			handler.sendEmptyMessageDelayed(0, delay);
	}

	public void pause() {
		pause = true;
		handler.removeMessages(0);
	}

	public boolean isPause() {
		return pause;
	}

	private void continueMarquee() {
		// Once the first copy has fully left the view it jumps to columnSpace, which is where
		// onDraw drew the trailing copy. Example: width 300, text 500, gap 300. The trailing copy
		// is drawn from leftX = -200 at x = 600, and at leftX = -500 the reset to 300 lands on it,
		// so the loop shows no jump.
		if (leftX <= -textWidth) {
			leftX = columnSpace;
		} else {
			leftX = leftX - distance;
		}
		invalidate();
	}

	/**
	 * 设置文本内容
	 * 
	 * @param noticeText
	 */
	public void setText(NoticeText noticeText) {
		this.text = noticeText;
		getTextWidth();
	}

	public void setText(String content, String link) {
		setText(new NoticeText(content, link));
	}

	public void setText(int contentId, String link) {
		setText(getContext().getString(contentId), link);
	}

	public String getText() {
		return text == null ? null : text.getContent();
	}

	/**
	 * 如果没有设置，两段文字的间隔默认为一个控件宽
	 * 
	 * @param space
	 *            间隔，单位：像素
	 */
	public void setColumnSpace(int space) {
		columnSpaceHasSet = true;
		this.columnSpace = space;
	}

	/**
	 * 
	 * @param sp
	 *            字号，单位：sp
	 */
	public void setTextSizeSp(int sp) {
		textPaint.setTextSize(CommerceHelper.spToPx(getContext(), sp));
		getTextWidth();
		calculateFooter();
	}

	/**
	 * 
	 * @param color
	 *            字体颜色
	 */
	public void setTextColor(int color) {
		textColor = color;
		textPaint.setColor(color);
	}

	/**
	 * 设置移动前的单位间隔时长
	 * 
	 * @param speed
	 */
	public void setTimeUnit(long speed) {
		this.speed = speed;
	}

	/**
	 * 设置每一次移动距离
	 * 
	 * @param distance
	 */
	public void setDistanceUnit(int distance) {
		this.distance = distance;
	}

	/**
	 * 设置滚动方式
	 * 
	 * @param scrollWay
	 *            {@link MarqueeView#VERTICAL VERTICAL},默认横向{@link MarqueeView#HORIZONTAL HORIZONTAL}
	 */
	public void setScrollWay(int scrollWay) {
		// Any other value, MARQUEE included, is ignored; onDraw only paints in HORIZONTAL mode.
		if (scrollWay == VERTICAL || scrollWay == HORIZONTAL) {
			this.scrollWay = scrollWay;
		}
	}

	private void getTextWidth() {
		if (text != null && !TextUtils.isEmpty(text.getContent())) {
			textWidth = textPaint.measureText(text.getContent());
			// 由短文本变为长文本时立即重新开始滚动
			if (shortText && textWidth > realWidth) {
				shortText = (textWidth <= realWidth);
				// The pending tick is dropped and one is sent at once. If the view is paused, it
				// moves a single step and schedules nothing more.
				handler.removeMessages(0);
				handler.sendEmptyMessage(0);
			} else {
				shortText = (textWidth <= realWidth);
			}
		} else {
			textWidth = 0;
		}
	}

	/**
	 * 计算文本的底边线
	 */
	private void calculateFooter() {
		// Runs from the constructor with a zero height and again on each measure. Example: height
		// 100, descent 4, top -15, bottom 5 gives baseline 50 - 4 = 46 and footerLine (5 + 15) / 2
		// + 46 = 56.
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// 控件竖直中线减去descent
		double baseline = (realHeight * 1.0 / 2.0 - fm.descent);
		// 文本总高度的一半加上baseline
		footerLine = (float) ((fm.bottom - fm.top) / 2f + baseline);
	}
}
