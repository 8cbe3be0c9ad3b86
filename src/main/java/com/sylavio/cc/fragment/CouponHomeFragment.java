/*
 * Configures the coupon home tab on top of WorthHomeFragment: its tag, analytics key prefix,
 * fallback category labels and the settings key for its category bar, building one
 * CouponSubFragment per category. It can also slide a short message banner into the top of its
 * root view.
 */
package com.sylavio.cc.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylavio.cc.fragment.abstracts.BaseFragment;
import com.sylavio.cc.util.ScreenUtils;

public class CouponHomeFragment extends WorthHomeFragment {
    public static final String TAG = CouponHomeFragment.class
            .getCanonicalName();

    public static BaseFragment getTabFragment() {
        return new CouponHomeFragment();
    }

    @Override
    public String getTagName() {
        return TAG;
    }

    @Override
    public String getUmengKey() {
        return "26couponrecom_tab_";
    }

    @Override
    protected String[] getDefaultCategory() {
        // Fallback tab labels, used when no categories come from the key returned by
        // getCategoriesKey.
        return new String[]{"推荐", "最新上线"};
    }

    @Override
    protected String getCategoriesKey() {
        return "coupon_bar";
    }

    @Override
    public Fragment getFragment(int position) {
        // Each tab page receives its category label and position, so position must be a valid
        // index into categories.
        Fragment fg = new CouponSubFragment();
        Bundle bm = new Bundle();
        bm.putString("category", categories[position]);
        bm.putInt("index", position);
        fg.setArguments(bm);
        return fg;
    }

    /**
     * Slides a 35dp green banner down over 1s, holds it for 1s, then slides it back up over 1s and
     * removes it, for 3s in all.
     */
    public void showInfo(final String msg) {
        View mainView = getView();
        // The root view's tag holds the id of the banner on screen, so a second call during those
        // 3 seconds is dropped.
        if (getActivity() == null || mainView == null || mainView.getTag() != null) {
            return;
        }

        TextView textView = new TextView(getActivity());
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(0xffa0d468);
        textView.setText(msg);
        textView.setId(ViewCompat.generateViewId());
        // The banner starts fully above the top edge, at -35dp, so the first animator reveals it.
        textView.setY(-ScreenUtils.dpToPx(35));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(35));

        ((RelativeLayout) mainView).addView(textView, params);
        mainView.setTag(textView.getId());

        AnimatorSet set = new AnimatorSet();

        // Animates no property and serves only as a 1s pause between the slide-in and the
        // slide-out.
        ValueAnimator delay = ValueAnimator.ofFloat(0f, 1f);
        ObjectAnimator translateToccot = ObjectAnimator.ofFloat(textView, View.Y, -ScreenUtils.dpToPx(35), 0);
        translateToccot.setDuration(1000);
        ObjectAnimator translateToy = ObjectAnimator.ofFloat(textView, View.Y, 0, -ScreenUtils.dpToPx(35));
        translateToy.setDuration(1000);
        delay.setDuration(1000);

        // The sequence is chained: the pause starts after the slide-in ends, and the slide-out
        // starts after the pause.
        set.play(delay).after(translateToccot);
        set.play(translateToy).after(delay);

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is fetched again because the fragment's view may have been destroyed
                // during the 3 seconds.
                ViewGroup mainView = (ViewGroup) getView();
                if (mainView == null || mainView.getTag() == null) {
                    return;
                }

                int id = (int) mainView.getTag();
                mainView.removeView(mainView.findViewById(id));
                // Clearing the tag lets the next showInfo call show a banner again.
                mainView.setTag(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        set.start();
    }

}
