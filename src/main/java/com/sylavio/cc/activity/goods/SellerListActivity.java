/*
 * Hosts one list fragment chosen by the launching Intent: a "search" extra shows results for a
 * keyword and a "category" extra shows a category tab, and the title becomes the keyword or
 * category name. With neither extra, or an empty keyword, the activity closes at once. A fragment
 * already restored under TAG is reused instead of a new one being created, and onSaveInstanceState
 * stores it under the same tag.
 */
package com.sylavio.cc.activity.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.ActivityListActivity;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.fragment.CabbageCategoryFragment;
import com.sylavio.cc.fragment.CabbagePriceFragment;
import com.sylavio.cc.fragment.CabbageTbFragment;
import com.sylavio.cc.model.KeywordBean;

public class SellerListActivity extends MyBasicActivity {

    /**
     * Built from ActivityListActivity's canonical name, not this class's; it serves as both
     * fragment tag and saved-state key.
     */
    public static final String TAG = ActivityListActivity.class.getCanonicalName();

    private CabbagePriceFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragmentlist);
        FragmentManager fm = getSupportFragmentManager();
        // On recreation the fragment manager has already restored the fragment, so this finds it
        // and the branches below skip creating one.
        fragment = (CabbagePriceFragment) fm.findFragmentByTag(TAG);
        Intent intent = getIntent();

        // search is checked first, so when both extras are present the category is ignored.
        if (intent.hasExtra("search")) {
            String keyword = intent.getStringExtra("search");
            // A missing or empty keyword finishes the activity with no fragment attached.
            if (keyword == null || TextUtils.isEmpty(keyword)) {
                finish();
                return;
            }
            setTitle(keyword);
            if (fragment == null) {
                // The factory's result must be a CabbagePriceFragment, or this cast throws
                // ClassCastException.
                fragment = (CabbagePriceFragment) CabbageCategoryFragment.getTabFragment(keyword);
            }
        } else if (intent.hasExtra("category")) {
            KeywordBean item = intent.getParcelableExtra("category");
            // The category extra must hold a KeywordBean; it is read without a null check.
            setTitle(item.name);
            if (fragment == null) {
                fragment = (CabbagePriceFragment) CabbageTbFragment.getTabFragment(item.tabId, item.tabType);
            }
        } else {
            finish();
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragmentcontent, fragment, TAG);
        // commitAllowingStateLoss lets the transaction run even after state was saved, at the cost
        // of possibly losing it on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a fragment that is added can be put into the bundle.
        if (fragment != null && fragment.isAdded()) {
            FragmentManager fm = getSupportFragmentManager();
            fm.putFragment(outState, TAG, fragment);
        }
    }
}
