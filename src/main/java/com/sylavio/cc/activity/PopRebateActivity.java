/*
 * Shows a bottom-anchored popup with the reward a product earns. It reads the "rebate" and "price"
 * string extras, then shows the rebate amount and its whole-number percentage of the price. The
 * window spans the full width and wraps its content. Touching outside it does not close it; only
 * the two close views do, each with a scale-out exit animation.
 */
package com.sylavio.cc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class PopRebateActivity extends Activity {

    private TextView rebate_goods;
    private TextView rebate_scale;
    private ImageView pop_canacle;
    private LinearLayout pop_close;
    private LinearLayout mLayout;
    private TextView tv_rebate_money;
    private RelativeLayout rl_pop_record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside touches are ignored, so the popup closes only through pop_close or pop_canacle.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_pop_rebate);

        initAnimWindow();
        initView();
        initDatas();
    }

    private void initDatas() {
        String rebate = getIntent().getStringExtra("rebate");
        String price = getIntent().getStringExtra("price");

        rebate_goods.setText("¥" + rebate);
        // Both extras must parse as numbers, because Double.valueOf throws on null or non-numeric
        // text. The percentage is truncated: rebate "12.5" and price "100" give 0.125, so 12 and
        // "12.00%".
        double scale = Double.valueOf(rebate) / Double.valueOf(price);
        rebate_scale.setText((int)(scale * 100) + ".00%");
        tv_rebate_money.setText("购买本商品可获得"+(int)(scale * 100)+".00%的奖励");
    }

    private void initView() {
        rebate_goods = (TextView) findViewById(R.id.rebate_goods);
        rebate_scale = (TextView) findViewById(R.id.rebate_scale);
        tv_rebate_money = (TextView) findViewById(R.id.tv_rebate_money);

        rl_pop_record = (RelativeLayout) findViewById(R.id.rl_pop_record);
        pop_close = (LinearLayout) findViewById(R.id.pop_close);
        mLayout = ((LinearLayout)findViewById(R.id.pop_rebate_window));
        pop_canacle = (ImageView) findViewById(R.id.pop_canacle);

        pop_close.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
                // Calling overridePendingTransition right after finish applies the scale-out
                // animation to this exit.
                overridePendingTransition(R.anim.rebate_scale_out, 0);
            }
        });

        pop_canacle.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
                overridePendingTransition(R.anim.rebate_scale_out, 0);
            }
        });
    }


    private void initAnimWindow() {
        // Full width plus bottom gravity makes the dialog-style window sit as a sheet along the
        // bottom edge.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
    }
}
