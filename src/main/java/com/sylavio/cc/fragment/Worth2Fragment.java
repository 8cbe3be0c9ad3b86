/*
 * Tab page that loads daily discount items at position 0 in a fixed category. Its request carries
 * the page, a last-time value from preferences and a last-visit time, and goes to the endpoint
 * chosen by getApi. It also turns its scrolling banner on or off from scroll-banner bus events.
 */
package com.sylavio.cc.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.sylavio.cc.R;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.eventbus.Event;
import com.sylavio.cc.eventbus.IntPair;
import com.sylavio.cc.fragment.abstracts.BaseFragment;
import com.sylavio.cc.model.DayliHomeBean;
import com.squareup.otto.Subscribe;

public class Worth2Fragment extends CabbagePriceFragment{
    public static final String TAG = Worth2Fragment.class
            .getCanonicalName();

    /**
     * The factory always builds position 0, so getParams, getApi and getImageResId take their
     * first-position branches.
     */
    public static BaseFragment getTabFragment() {
        Bundle args = new Bundle();
        args.putString("category", "推荐");
        args.putInt("position", 0);
        BaseFragment f = new Worth2Fragment();

        f.setArguments(args);
        return f;
    }

    private int mlastTime;
    private int mNewNum;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public String getTagName() {
        return TAG;
    }
    @Override
    public String getEventBase() {
        return "cbp_wh_";
    }

    @Override
    protected CustomRequestParams getParams() {
        // A new DayliHomeBean supplies the default last time, used when the preference is absent.
        DayliHomeBean dayliHomeBean = new DayliHomeBean();
        mNewNum = dayliHomeBean.newNum;
        mlastTime = dayliHomeBean.lastTime;
        CustomRequestParams params = new CustomRequestParams();

        // Sends getPage() plus one, so 0 becomes page 1.
        params.put("page", getPage() + 1);
        if (getPosition() == 0) {
            int lastTime = ConfigValues.getPrefs().getInt("cabbageprice_recommend_lasttime", mlastTime);
            if ("".equals(lastTime)) {
                params.put("lasttime", 0);
            } else {
                params.put("lasttime", lastTime);
            }
            params.put("ad_type", "1");
            params.put("orderby", getCategory());
        } else {
            params.put("orderby", getCategory());
        }
        // The last-visit time is stored per class and category and defaults to 0.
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


    @Subscribe
    @Override
    public void onSelect(IntPair pair) {
        // Only scroll-banner events matter. The banner runs when the event's second value equals
        // SELECT_WORTH.
        if (pair.getFirst() == Event.TYPE_SCROLLBANNER){
            SwitchScrollBanner(pair.getSecond() == Event.SELECT_WORTH);
        }
    }
}
