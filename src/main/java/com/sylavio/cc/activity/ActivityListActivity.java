/*
 * Hosts a single CouponSubFragment in a list screen titled by the CategoryBean passed in the
 * intent as "category". On recreation it looks up the existing fragment by tag before building a
 * new one. onSaveInstanceState stores the fragment in the saved bundle under that same tag.
 */
package com.sylavio.cc.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.fragment.CouponSubFragment;
import com.sylavio.cc.model.CategoryBean;

public class ActivityListActivity extends MyBasicActivity {
    /**
     * Used both as the fragment transaction tag and as the key in the saved-state bundle.
     */
    public static final String TAG = ActivityListActivity.class.getCanonicalName();

    private CouponSubFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragmentlist);

        CategoryBean categoryBean = getIntent().getParcelableExtra("category");
        // Without a category, or with a null or empty title, the screen closes immediately and no
        // fragment is attached.
        if (categoryBean == null || TextUtils.isEmpty(categoryBean.title)) {
            finish();
            return;
        }

        setTitle(categoryBean.title);
        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the fragment manager may already hold the fragment under
        // TAG; reusing it keeps its state instead of creating a second one.
        fragment = (CouponSubFragment) fm.findFragmentByTag(TAG);

        if (fragment == null) {
            fragment = new CouponSubFragment();
            Bundle args = new Bundle();
            // The category title is passed under both "category" and "progress", and "loading" is
            // set to true; these arguments are set only on a newly created fragment.
            args.putString("category",categoryBean.title);
            args.putString("progress",categoryBean.title);
            args.putBoolean("loading",true);
            fragment.setArguments(args);
        }

        FragmentTransaction ft = fm.beginTransaction();
        // replace with the same tag makes sure the container holds only this fragment.
        // commitAllowingStateLoss lets the commit go through even if state has already been saved.
        ft.replace(R.id.fragmentcontent, fragment, TAG);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fragment is stored only while it is attached; putFragment needs it added to this
        // fragment manager.
        if (fragment != null && fragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, TAG, fragment);
        }
    }
}
