/*
 * Shows a top-anchored filter dialog for a search screen, with a price range and a two-option
 * sort, in one of two modes chosen by whether the launching intent carries the "GoodsSearchMsg" or
 * the "TbsearchMsg" extra. On creation the views are bound, the sort listener is registered, and
 * the last saved filter for that mode is restored from shared preferences. Confirming parses and
 * checks the range, then returns Sort, StartPrice and EndPrice in the launching intent with result
 * code 201 or 202. After that it writes the entered values back to preferences. Reset clears both
 * the fields and the saved values for the mode.
 */
package com.sylavio.cc.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.util.CommerceHelper;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class PopSreenActivity extends Activity implements View.OnClickListener {

	private EditText mEdLowScreen, mEdHigScreen, mEdInput;
	private TextView mTvCancel, mErroeMsg;
	private RadioButton mBtnLowScreen, mBtnHigScreen;
	private RadioGroup mRadioGroup;
	private Button mBtnReset, mBtnSure;
	/**
	 * Result code handed to setResult: 201 in goods mode and 202 in Tb mode, set in initView.
	 */
	private int RESULT_CANCEL = 0;
	/**
	 * Sort key sent back as the Sort extra; only the radio group listener sets it, and it is null
	 * when neither button is checked.
	 */
	private String sort = null;
	private String sSort = null;
	private String mKeyWord;
	private Intent mIntent;
	/**
	 * Parsed range from the last confirm, which savePopSreenState reads, so RequestScreenData must
	 * run first. Radio_State encodes the sort choice as 0 for none, 1 for the low button and 2 for
	 * the high button.
	 */
	private int lowPrice, highPrice, Radio_State;

	/**
	 * Animation resources passed to overridePendingTransition in onPause and onDestroy.
	 */
	private int inAnim, outAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touching outside the window closes it without calling setResult, so the caller receives
		// RESULT_CANCELED and no extras.
		setFinishOnTouchOutside(true);
		setContentView(R.layout.activity_popscreen);
		initAnimWindow();
		// initView must come before the restore: it sets mIntent, which the mode checks read, and
		// it registers the radio listener that rebuilds sort when a saved button is checked again.
		initView();
		ShowPopScreenState();

	}

	@SuppressWarnings("deprecation")
	private void initView() {
		mTvCancel = (TextView) findViewById(R.id.tv_cancel);
		mTvCancel.setOnClickListener(this);
		mEdInput = (EditText) findViewById(R.id.ed_input);
		mRadioGroup = (RadioGroup) findViewById(R.id.screen_radio);
		mBtnLowScreen = (RadioButton) findViewById(R.id.btn_low_screen);
		mBtnLowScreen.setOnClickListener(this);
		mBtnHigScreen = (RadioButton) findViewById(R.id.btn_hig_screen);
		mErroeMsg = (TextView) findViewById(R.id.tv_screen_error_msg);
		mBtnHigScreen.setOnClickListener(this);
		mEdLowScreen = (EditText) findViewById(R.id.et_low_screen);
		mEdHigScreen = (EditText) findViewById(R.id.et_hig_screen);
		mBtnReset = (Button) findViewById(R.id.btn_reset);
		mBtnReset.setOnClickListener(this);
		mBtnSure = (Button) findViewById(R.id.btn_sure);
		mBtnSure.setOnClickListener(this);

		mIntent = getIntent();
		// Any intent without the TbsearchMsg extra, including one with neither mode extra, gets
		// 201.
		RESULT_CANCEL = isTbsearch() ? 202 : 201;
		// Because of the else-if, goods mode wins for the labels and keyword when both extras are
		// present.
		if (isGoodsSearch()) {
			mKeyWord = mIntent.getStringExtra("GoodsSearchMsg");
			mEdInput.setText(mKeyWord);
			mBtnLowScreen.setText(R.string.screen_low_2_low);
			mBtnHigScreen.setText(R.string.screen_hegh_2_high);

		} else if (isTbsearch()) {
			mKeyWord = mIntent.getStringExtra("TbsearchMsg");
			mEdInput.setText(mKeyWord);
			mBtnLowScreen.setText(R.string.screen_low_2_price);
			mBtnHigScreen.setText(R.string.screen_hegh_2_heat);
		}

		// Returning false leaves the touch to the EditText's own handling, so focus and the
		// keyboard still appear; the listener only shows the cursor again.
		mEdLowScreen.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mEdLowScreen.setCursorVisible(true);
				return false;
			}
		});
		// 监听RadioGroup 选中事件
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					@Instrumented
					public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
						// Reports the change to the VdsAgent hook before handling it.
						VdsAgent.onCheckedChanged(this, group, checkedId);
						// An unchecked group reaches the default branch and sets sort to null.
						if (isGoodsSearch()) {
							// Goods mode maps the two buttons to "asc" and "desc", while Tb mode
							// below maps the same button ids to two other key strings, so one
							// button means a different sort in each mode.
							switch (checkedId) {
							case R.id.btn_low_screen:
								sort = "asc";
								break;
							case R.id.btn_hig_screen:
								sort = "desc";
								break;
							default:
								sort = null;
								break;
							}
						} else if (isTbsearch()) {
							switch (checkedId) {
							case R.id.btn_low_screen:
								sort = "total_sales_des";
								break;
							case R.id.btn_hig_screen:
								sort = "tk_total_sales_des";
								break;
							default:
								sort = null;
								break;
							}
						}
					}
				});

	}

	private void initAnimWindow() {
		int anim[] = new int[] { R.anim.scale_in, R.anim.scale_out };
		inAnim = anim[0];
		outAnim = anim[1];
		// Full width, content height, pinned to the top of the screen.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.TOP);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		// Cancel closes without setting a result and leaves the saved filters untouched.
		case R.id.tv_cancel:
			finish();
			CommerceHelper.hideActivityKeyboard(this);
			break;
		// Reset clears the saved filter for each active mode and the visible inputs but keeps the
		// dialog open. clearCheck fires the listener with no checked id, which sets sort to null.
		case R.id.btn_reset:
			if (isGoodsSearch()) {
				clearPopGoogsScreen();
			}
			if (isTbsearch()) {
				clearPopTbScreen();
			}

			mRadioGroup.clearCheck();
			mEdLowScreen.setText("");
			mEdHigScreen.setText("");
			break;
		// Order matters: RequestScreenData parses the fields into lowPrice and highPrice, and
		// savePopSreenState then stores them. The save runs even when validation fails and the
		// dialog stays open.
		case R.id.btn_sure:
			RequestScreenData();
			savePopSreenState();
			break;
		default:
			break;
		}

	}

	/**
	 * Persists the current inputs under the keys of each active mode. An empty field is stored as
	 * 0, which ShowPopScreenState shows as empty. A non-empty field stores the parsed number, so
	 * when only the low price is typed the high key still gets 0 rather than the 99999 sent to the
	 * caller.
	 */
	private void savePopSreenState() {
		if (isGoodsSearch()) {
			if (mEdLowScreen.getText().toString().isEmpty()) {
				ConfigValues.getPrefs().edit().putInt("goods_lowprice", 0)
						.apply();
			} else {
				ConfigValues.getPrefs().edit()
						.putInt("goods_lowprice", lowPrice).apply();
			}
			if (mEdHigScreen.getText().toString().isEmpty()) {
				ConfigValues.getPrefs().edit().putInt("goods_higprice", 0)
						.apply();
			} else {
				ConfigValues.getPrefs().edit()
						.putInt("goods_higprice", highPrice).apply();
			}

			// Encodes the checked button as 1 or 2, or 0 for none, matching the decoding in
			// ShowPopScreenState.
			if (mBtnLowScreen.isChecked()) {
				Radio_State = 1;
			} else if (mBtnHigScreen.isChecked()) {
				Radio_State = 2;
			} else {
				Radio_State = 0;
			}
			ConfigValues.getPrefs().edit()
					.putInt("radio_goods_state", Radio_State).apply();
		}
		// Tb mode repeats the same logic under the tb_ keys.
		if (isTbsearch()) {
			if (mEdLowScreen.getText().toString().isEmpty()) {
				ConfigValues.getPrefs().edit().putInt("tb_lowprice", 0).apply();
			} else {
				ConfigValues.getPrefs().edit()
						.putInt("tb_lowprice", lowPrice).apply();
			}
			if (mEdHigScreen.getText().toString().isEmpty()) {
				ConfigValues.getPrefs().edit().putInt("tb_higprice", 0).apply();
			} else {
				ConfigValues.getPrefs().edit()
						.putInt("tb_higprice", highPrice).apply();
			}

			if (mBtnLowScreen.isChecked()) {
				Radio_State = 1;
			} else if (mBtnHigScreen.isChecked()) {
				Radio_State = 2;
			} else {
				Radio_State = 0;
			}
			ConfigValues.getPrefs().edit()
					.putInt("tb_radio_state", Radio_State).apply();
		}
	}

	/**
	 * 显示保存的筛选数据
	 */
	private void ShowPopScreenState() {
		// ---导购
		if (isGoodsSearch()) {
			// The fallbacks are the field values, all still 0 at this point, so a missing key
			// behaves like a cleared filter. A stored 0 shows an empty field, so a price of 0
			// cannot be shown again.
			int savedLowPrice = ConfigValues.getPrefs().getInt("goods_lowprice",
					lowPrice);
			if (savedLowPrice == 0) {
				mEdLowScreen.setText("");
			} else {
				mEdLowScreen.setText(String.valueOf(savedLowPrice));
			}
			int savedHighPrice = ConfigValues.getPrefs().getInt("goods_higprice",
					highPrice);
			if (savedHighPrice == 0) {
				mEdHigScreen.setText("");
			} else {
				mEdHigScreen.setText(String.valueOf(savedHighPrice));
			}

			int savedRadioState = ConfigValues.getPrefs().getInt(
					"radio_goods_state", Radio_State);
			// Checking a button here fires the group listener, which restores sort for this mode;
			// state 0 clears the group and leaves sort null.
			if (savedRadioState == 0) {
				mBtnLowScreen.setChecked(false);
				mBtnHigScreen.setChecked(false);
				mRadioGroup.clearCheck();
			} else if (savedRadioState == 1) {
				mBtnLowScreen.setChecked(true);
				mBtnHigScreen.setChecked(false);
			} else if (savedRadioState == 2) {
				mBtnHigScreen.setChecked(true);
				mBtnLowScreen.setChecked(false);
			}

		}
		// ----淘宝
		if (isTbsearch()) {

			// Same restoration under the tb_ keys.
			int savedLowPrice = ConfigValues.getPrefs()
					.getInt("tb_lowprice", lowPrice);
			if (savedLowPrice == 0) {
				mEdLowScreen.setText("");
			} else {
				mEdLowScreen.setText(String.valueOf(savedLowPrice));
			}
			int savedHighPrice = ConfigValues.getPrefs().getInt("tb_higprice",
					highPrice);
			if (savedHighPrice == 0) {
				mEdHigScreen.setText("");
			} else {
				mEdHigScreen.setText(String.valueOf(savedHighPrice));
			}

			int savedRadioState = ConfigValues.getPrefs().getInt("tb_radio_state",
					Radio_State);
			if (savedRadioState == 0) {
				mBtnLowScreen.setChecked(false);
				mBtnHigScreen.setChecked(false);
				mRadioGroup.clearCheck();
			} else if (savedRadioState == 1) {
				mBtnLowScreen.setChecked(true);
				mBtnHigScreen.setChecked(false);
			} else if (savedRadioState == 2) {
				mBtnHigScreen.setChecked(true);
				mBtnLowScreen.setChecked(false);
			}

		}
	}

	/**
	 * 请求筛选数据
	 */
	private void RequestScreenData() {
		String low_price = mEdLowScreen.getText().toString();
		String hig_price = mEdHigScreen.getText().toString();
		Bundle mBundle = new Bundle();
		// Both fields are parsed before any branch runs, and an empty field counts as 0. Text that
		// is not an int, including a number out of int range, shows the error and returns without
		// finishing or setting a result.
		try {
			if (low_price.isEmpty()) {
				lowPrice = 0;
			} else {
				lowPrice = Integer.parseInt(low_price);
			}

			if (hig_price.isEmpty()) {
				highPrice = 0;
			} else {
				highPrice = Integer.parseInt(hig_price);
			}
		} catch (NumberFormatException e) {
			mErroeMsg.setVisibility(View.VISIBLE);
			mErroeMsg.setText(R.string.pop_screen_errormsg);
			return;
		}

		// 只有最低价
		if (!TextUtils.isEmpty(low_price) && TextUtils.isEmpty(hig_price)) {
			// An open upper bound is sent as 99999; for example, low 50 alone returns StartPrice
			// 50 and EndPrice 99999.
			highPrice = 99999;
			getSort();
			RequestFromScreenResult(mIntent, mBundle);

		} else if (TextUtils.isEmpty(low_price)
				&& !TextUtils.isEmpty(hig_price)) {
			// Only a high price is given, so the range starts at 0.
			lowPrice = 0;
			getSort();
			RequestFromScreenResult(mIntent, mBundle);

		} else if (TextUtils.isEmpty(low_price) && TextUtils.isEmpty(hig_price)) {
			// No prices are given, so both bounds stay 0 from the parse above.
			getSort();
			RequestFromScreenResult(mIntent, mBundle);

		} else if (!TextUtils.isEmpty(low_price)
				&& !TextUtils.isEmpty(hig_price)) {
			// Both prices require high to be strictly above low: 100 and 100 give a difference of
			// 0 and show the error, while 100 and 150 pass and hide it.
			if ((highPrice - lowPrice) <= 0) {
				mErroeMsg.setVisibility(View.VISIBLE);
				mErroeMsg.setText(R.string.pop_screen_errormsg);
			} else {
				mErroeMsg.setVisibility(View.GONE);
				getSort();
				RequestFromScreenResult(mIntent, mBundle);
			}

		}

	}

	/**
	 * 返回筛选数据
	 */
	private void RequestFromScreenResult(Intent intent, Bundle bundle) {
		// Puts the extras into the launching intent itself and returns it with the mode's result
		// code; Sort may be null when no button is checked.
		bundle.putString("Sort", sort);
		bundle.putInt("StartPrice", lowPrice);
		bundle.putInt("EndPrice", highPrice);
		intent.putExtras(bundle);
		this.setResult(RESULT_CANCEL, intent);
		finish();
		// The keyboard is hidden after finish is called, still within the same click.
		CommerceHelper.hideActivityKeyboard(this);
	}

	private void getSort() {
		if (mBtnLowScreen.isChecked() || mBtnHigScreen.isChecked()) {
			sSort = sort;
		} else {
			sSort = null;
		}

	}

	private boolean isGoodsSearch() {
		// The mode depends only on whether the key is present, so an extra whose value is null or
		// empty still selects it.
		if (mIntent.getExtras().containsKey("GoodsSearchMsg")) {
			return true;
		}
		return false;
	}

	private boolean isTbsearch() {
		if (mIntent.getExtras().containsKey("TbsearchMsg")) {
			return true;
		}
		return false;
	}

	/**
	 * 清空导购筛选的数据
	 */
	private void clearPopGoogsScreen() {
		// Resets the goods keys to 0, which ShowPopScreenState treats as no filter.
		ConfigValues.getPrefs().edit().putInt("goods_lowprice", 0).apply();
		ConfigValues.getPrefs().edit().putInt("goods_higprice", 0).apply();
		ConfigValues.getPrefs().edit().putInt("radio_goods_state", 0).apply();

	}

	/**
	 * 清空淘宝筛选的数据
	 */
	private void clearPopTbScreen() {
		// Same reset for the tb_ keys.
		ConfigValues.getPrefs().edit().putInt("tb_lowprice", 0).apply();
		ConfigValues.getPrefs().edit().putInt("tb_higprice", 0).apply();
		ConfigValues.getPrefs().edit().putInt("tb_radio_state", 0).apply();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Applies the scale animations to the transition away from this screen.
		overridePendingTransition(inAnim, outAnim);
	}

	@Override
	protected void onDestroy() {
		overridePendingTransition(inAnim, outAnim);
		super.onDestroy();
	}
}
