/*
 * Shows a seller's fast-food items in a grid inside a scroll view, with a red tip line inserted
 * above the grid. onCreate reads the seller id and title from the launching intent and wires the
 * grid to the adapter. It then requests that seller's list and shows a loading dialog while the
 * request is out. A tap loads the item's image and passes along the on-screen bounds of its photo
 * view. The floating button scrolls the page back to the top, and the back key does the same while
 * that button is visible.
 */
package com.sylavio.cc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sylavio.cc.activity.base.BaseActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiUrl;
import com.sylavio.cc.api.RequestParams;
import com.sylavio.cc.dialog.LoadingDialog;
import com.sylavio.cc.model.FastFood;
import com.sylavio.cc.util.ImageOptionsUtil;
import com.sylavio.cc.util.LogUtil;
import com.sylavio.cc.view.FloatingButton;
import com.sylavio.cc.view.MyNoScrollGridView;
import com.sylavio.dayli.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ShowFastFoodList extends BaseActivity implements AdapterView.OnItemClickListener {
    private String sellerId;

    DisplayImageOptions imageOptions;
    /**
     * Items backing the grid; onItemClick indexes this list with the clicked row id, so row ids
     * must match positions in it.
     */
    ArrayList<FastFood> fastFoods = new ArrayList<>();
    private MyNoScrollGridView gridView;
    BaseAdapter adapter = new FastFoodAdapter(this);
    LoadingDialog loadingDialog;
    FloatingButton upTopButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fastfoodlist);
        Intent intent = getIntent();
        if (intent != null) {
            sellerId = intent.getStringExtra("seller_id");
            setTitleText(intent.getStringExtra("seller_title"));
        }
        imageOptions = ImageOptionsUtil.createOptions(R.mipmap.default_180_162, false, ImageScaleType.NONE);
        // The tip is added at index 0 of the scroll view's single child layout, so it sits above
        // all other content.
        LinearLayout rootView = (LinearLayout) ((ScrollView) findViewById(R.id.myscrollview)).getChildAt(0);
        rootView.addView(createTipView(), 0);

        upTopButton = FloatingButton.create(this, Color.BLACK);
        upTopButton.setCanScaleRollBack(true);
        upTopButton.setSmallValue(0.5);

        gridView = (MyNoScrollGridView) findViewById(R.id.cpcategoryTypeGridView);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(adapter);
        // Pauses image loading while the grid scrolls and while it flings (both flags true).
        gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        requestFoodList();
        loadingDialog = LoadingDialog.show(this, "载入中...");
        // The button starts hidden; while it stays gone, onKeyDown leaves the back key to the
        // default handling.
        upTopButton.setVisibility(View.GONE);
        upTopButton.setOnClickListener(new ScrollBackClickListener(this));
    }

    private View createTipView() {
        TextView textView = new TextView(this);
        textView.setText("*温馨提示: 到店可直接报序列号");
        textView.setTextColor(Color.RED);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setPadding(0, 20, 0, 20);
        textView.setGravity(Gravity.LEFT);
        return textView;
    }

    private void requestFoodList() {
        RequestParams params = new RequestParams();
        // sellerId is null here if the launching intent carried no seller_id extra.
        params.put("seller_id", sellerId);
        ApiClient.request(ApiUrl.FOOD_LIST, params, new FoodListCallback(this));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        LogUtil.d("onItemClick:position=" + i + "&id=" + l);
        MobclickAgent.onEvent(this, "b_couponshowimg");
        Rect rect = new Rect();
        // The photo's visible rectangle in screen coordinates is handed to the image listener
        // along with the image request.
        view.findViewById(R.id.photo)
                .getGlobalVisibleRect(rect);
        ImageLoader.getInstance().loadImage(fastFoods.get((int) l).imageUrl, new ImageLoadListener(this, rect));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the up-top button is visible, back is consumed and scrolls the page to the top
        // instead of leaving the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && upTopButton != null && upTopButton.getVisibility() == View.VISIBLE) {
            upTopButton.scrollToTop(new ScrollBackCallback(this));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
