/*
 * Tab page for one category at one position. getParams builds a paged request, adding an ad type
 * only at position 0, with a last-visit time stored per category. getApi and getImageResId pick
 * the endpoint and header image by whether the position is 0.
 */
package com.sylavio.cc.fragment;

import android.os.Bundle;

import com.sylavio.cc.R;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.eventbus.Event;
import com.sylavio.cc.eventbus.IntPair;
import com.sylavio.cc.fragment.abstracts.BaseFragment;
import com.squareup.otto.Subscribe;

public class WorthFragment extends CabbagePriceFragment{
    public static final String TAG = WorthFragment.class
            .getCanonicalName();

    public static BaseFragment getTabFragment(int position, String category) {
        Bundle args = new Bundle();
        args.putString("category", category);
        args.putInt("position", position);
        BaseFragment f = new WorthFragment();

        f.setArguments(args);
        return f;
    }

    @Override
    public String getEventBase() {
        return "cbp_wh_";
    }

    @Override
    protected CustomRequestParams getParams() {
        CustomRequestParams params = new CustomRequestParams();

        // Sends getPage() plus one, so 0 becomes page 1.
        params.put("page", getPage() + 1);
        if (getPosition() == 0) {
            params.put("ad_type", "1");
            params.put("orderby", getCategory());
        } else {
            params.put("orderby", getCategory());
        }
        params.put("lastvisit", ConfigValues.getPrefs().getLong("lastvisit"+TAG+getCategory(), 0));
        return params;
    }
    @Override
    protected String getApi() {
        return getPosition() == 0 ? "activity/discountDaily" : "activity/getDailyTopicList";
    }

    @Override
    protected int getImageResId() {
        return getPosition() == 0 ? R.mipmap.pic_124 : -1;
    }


    /**
     * Turns the banner on only when a scroll-banner event selects the worth tab and ignores other
     * event types.
     */
    @Subscribe
    @Override
    public void onSelect(IntPair pair) {
        if (pair.getFirst() == Event.TYPE_SCROLLBANNER){
            SwitchScrollBanner(pair.getSecond() == Event.SELECT_WORTH);
        }
    }
}
