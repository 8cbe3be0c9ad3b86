/*
 * Routes banner and ad taps to a screen based on the runtime class of the view's tag. onClick
 * fires an analytics event and then hands the tag to the static dispatchClick, which callers can
 * also use directly. Each model type (AdBean, MerchanBean, CouponAd, Adblock, Ad, SellerNewBean)
 * has its own type codes. These choose between the activity detail screen, the goods detail
 * screen, a seller search list, a marketing page in MainActivity, or a plain URL. Activity and
 * goods openings first record a statistic through ApiClient.
 */
package com.sylavio.cc.hub;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.DetailActivity;
import com.sylavio.cc.activity.GoodsDetailActivity;
import com.sylavio.cc.activity.goods.SellerListActivity;
import com.sylavio.cc.activity.ui.MainActivity;
import com.sylavio.cc.api.Modules;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.model.Ad;
import com.sylavio.cc.model.Adblock;
import com.sylavio.cc.model.AdBean;
import com.sylavio.cc.model.CouponAd;
import com.sylavio.cc.model.MerchanBean;
import com.sylavio.cc.model.SellerNewBean;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.Constants;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.zxinsight.MarketingHelper;

public class BannerClickListener implements View.OnClickListener {
    /**
     * Null after the one-argument constructor; then it is filled from the view's R.id.mobclickid
     * tag on the first click.
     */
    private String mobclickId;
    /**
     * Passed into the statistic records built for goods clicks so they carry where the click came
     * from.
     */
    private final String sourceId;

    public BannerClickListener(@NonNull String sourceId, String mobclickId) {
        this.sourceId = sourceId;
        this.mobclickId = mobclickId;

    }

    public BannerClickListener(@NonNull String sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The id is read from a tag only while the field is null, so a listener shared by several
        // views keeps using the first view's id.
        if (mobclickId == null) {
            mobclickId = (String) v.getTag(R.id.mobclickid);
        }
        if (mobclickId != null) {
            MobclickAgent.onEvent(v.getContext(), mobclickId);
        }
        Activity activity = (Activity) v.getContext();
        Object tag = v.getTag();
        dispatchClick(activity, tag, sourceId);
    }


    /**
     * A tag of any other class, or a type code with no branch, opens nothing. Activity openings
     * use startActivityForResult with REQUESTCODE_OPENDETAIL so the caller's onActivityResult can
     * recognise the return from the detail screen.
     */
    public static void dispatchClick(Activity activity, Object tag, String sourceId) {
        if (tag instanceof AdBean) {
            AdBean ad = (AdBean) tag;
            // adType "0" opens the activity detail and "2" opens h5Link; any other value does
            // nothing.
            if ("0".equals(ad.adType)) {
                //活动 展现人数记录
                ApiClient.recordEventType1(activity, ad.activityId, Modules.banner.toString(), null);
                Intent intent = new Intent(activity, DetailActivity.class);
                intent.putExtra("activity_id", ad.activityId);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivityForResult(intent, Constants.ACTIVITYOPENREQUESTCODE.REQUESTCODE_OPENDETAIL);

            } else if ("2".equals(ad.adType)) {
                CommerceHelper.openUrl(activity, ad.h5Link);
            }

        } else if (tag instanceof MerchanBean) {
            MerchanBean merchan = (MerchanBean) tag;
            // Type "2" is a daily goods item; every other type, null included, opens the link.
            if ("2".equals(merchan.getType())) {
                ApiClient.saveAnalysis(activity, CommerceHelper.createStatRecord(sourceId, merchan.getDailyId(), Modules.banner.toString(), "0"));
                Intent intent = new Intent(activity, GoodsDetailActivity.class);
                intent.putExtra("id", merchan.getDailyId());
                // The "dayli" extra tells the goods screen the item came from a daily entry.
                intent.putExtra("extra", "dayli");
                activity.startActivity(intent);
            } else {
                CommerceHelper.openUrl(activity, merchan.getLink());
            }

        } else if (tag instanceof CouponAd) {

            CouponAd ad = (CouponAd) tag;
            if ("0".equals(ad.type)) {   //活动
                //活动 展现人数记录
                ApiClient.recordEventType1(activity, ad.activityId, Modules.banner.toString(), null);
                Intent intent = new Intent(activity, DetailActivity.class);
                intent.putExtra("activity_id", ad.activityId);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivityForResult(intent, Constants.ACTIVITYOPENREQUESTCODE.REQUESTCODE_OPENDETAIL);

            } else if ("2".equals(ad.type)) {
                CommerceHelper.openUrl(activity, ad.link);

            } else if ("5".equals(ad.type)) {
                // Type "5" fires this fixed marketing event in addition to the listener's own
                // event.
                MobclickAgent.onEvent(activity, "29_mw_banner");

                MarketingHelper helper = MarketingHelper.currentMarketing(activity);
                // 营销活动有效时在主页内打开，否则按链接打开
                if (helper.isActive(ad.marketingId)) {
                    // When the campaign is active but the host is not MainActivity, nothing is
                    // opened.
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).openMWH5(ad.marketingId);
                    }
                } else {
                    CommerceHelper.openUrl(activity, ad.link);
                }
            }

        } else if (tag instanceof Adblock) {
            Adblock ad = (Adblock) tag;
            if ("0".equals(ad.adType)) {
                //活动 展现人数记录
                ApiClient.recordEventType1(activity, ad.activityId, Modules.banner.toString(), null);
                Intent intent = new Intent(activity, DetailActivity.class);
                intent.putExtra("activity_id", ad.activityId);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivityForResult(intent, Constants.ACTIVITYOPENREQUESTCODE.REQUESTCODE_OPENDETAIL);

            } else if ("2".equals(ad.adType)) {
                CommerceHelper.openUrl(activity, ad.h5Link);
            }

        } else if (tag instanceof Ad) {
            Ad ad = (Ad) tag;
            // Same split as MerchanBean: type "2" goes to goods detail with a recorded statistic,
            // anything else opens the link.
            if ("2".equals(ad.type)) {
                ApiClient.saveAnalysis(activity, CommerceHelper.createStatRecord(sourceId, ad.dailyId, Modules.banner.toString(), "0"));
                Intent intent = new Intent(activity, GoodsDetailActivity.class);
                intent.putExtra("id", ad.dailyId);
                intent.putExtra("extra", "dayli");
                activity.startActivity(intent);

            } else {
                CommerceHelper.openUrl(activity, ad.link);

            }
        } else if (tag instanceof SellerNewBean){
            // Seller tags have no type code and no statistic; the seller name becomes the search
            // query of the list screen.
            SellerNewBean seller = (SellerNewBean) tag;
            Intent intent = new Intent(activity, SellerListActivity.class);
            intent.putExtra("search",seller.name);
            activity.startActivity(intent);
        }
    }

}
