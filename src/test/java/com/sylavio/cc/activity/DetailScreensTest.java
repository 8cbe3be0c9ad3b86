/*
 * Opens the goods, brand, worth-buy, card, activity and flash-sale screens with the intents their
 * callers build, and checks what they show and what joining does on the test server. Screens are
 * built by Robolectric and filled by background requests, so each test waits with idleUntil for a
 * known text and then asserts it. Joining is checked twice: by the screen's next started activity
 * or changed labels, and by joined, which asks the server's apply lists directly. Join taps wait
 * over 2 s first because the screen ignores quicker repeated clicks.
 */
package com.sylavio.cc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylavio.cc.AppTestBase;
import com.sylavio.cc.MyApp;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.ui.web.WebRedirectActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.model.ApplyBean;
import com.sylavio.cc.model.CardInfoBean;
import com.sylavio.cc.model.DayliDetailBean;
import com.sylavio.cc.view.pullLibrary.PullToRefreshListView;
import com.sylavio.cc.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The detail screens and joining, opened with the intents their callers build. */
public class DetailScreensTest extends AppTestBase {

    static String text(Activity activity, int id) {
        // String.valueOf turns a null text into "null" instead of throwing.
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /**
     * Asks the server synchronously for page 1 of both apply-list types (1 and 2) and reports
     * whether either contains the activity id; entries on later pages are not seen.
     */
    static boolean joined(String activityId) throws Exception {
        for (int type = 1; type <= 2; type++) {
            for (ApplyBean bean : ApiClient.getApplyList(1, type)) {
                if (activityId.equals(bean.activityId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the join button after CommerceHelper.allowClick's 2-second throttle has passed. */
    static void tapJoin(Activity detail) throws InterruptedException {
        // 2100 ms clears the 2000 ms throttle with 100 ms to spare; the throttle reads real time,
        // so the looper clock cannot stand in for it.
        Thread.sleep(2100);
        detail.findViewById(R.id.join_btn).performClick();
    }

    static Intent activityIntent(String activityId) {
        // as ui/MainActivity, MessageActivity and a page's host://activity_id= link open it
        Intent intent = new Intent(MyApp.getContext(), DetailActivity.class);
        intent.putExtra("activity_id", activityId);
        // REORDER_TO_FRONT is set as the callers set it.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    @Test
    public void goodsDetailShowsTheItemAndItsBrandOpensTheBrandPage() throws Exception {
        // as ui/MainActivity, BannerClickListener and MessageActivity open it
        Intent intent = new Intent(MyApp.getContext(), GoodsDetailActivity.class);
        intent.putExtra("id", "g2");
        GoodsDetailActivity goods = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
        // The title appears only after the detail request answers, so it marks the screen as
        // filled.
        idleUntil(() -> "三只松鼠坚果礼盒".equals(text(goods, R.id.title)));
        assertEquals("三只松鼠坚果礼盒", text(goods, R.id.title));
        assertEquals("89.0", text(goods, R.id.total_rebate_price));

        ListView themes = (ListView) goods.findViewById(R.id.themelist);
        // The theme list ends with the brand row, so the last position opens the brand page.
        int brandRow = themes.getAdapter().getCount() - 1;
        shadowOf(themes).performItemClick(brandRow);
        Intent brandIntent = shadowOf(goods).getNextStartedActivity();
        assertEquals(BrandDetailActivity.class.getName(), brandIntent.getComponent().getClassName());

        BrandDetailActivity brand = Robolectric.buildActivity(BrandDetailActivity.class, brandIntent).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) brand.findViewById(R.id.pull_refresh);
        // A count of 1 would be the header alone; more than 1 means the brand's goods have
        // arrived.
        idleUntil(() -> list.getRefreshableView().getAdapter() != null && list.getRefreshableView().getAdapter().getCount() > 1);
        assertEquals(1 + 1, list.getRefreshableView().getAdapter().getCount()); // header + g2, the brand's one item
        assertEquals("三只松鼠品牌特卖", text(brand, R.id.description));
    }

    @Test
    public void worthBuyDetailShowsTheItemOfItsId() throws Exception {
        // as activity/WebRedirectActivity.openDetail opens it
        Intent intent = new Intent(MyApp.getContext(), WorthBuyActivityDetailActivity.class);
        // The id selects the item; the extra is passed as the detail opener passes it.
        intent.putExtra("id", "g5");
        intent.putExtra("extra", "dayli");
        Activity worth = Robolectric.buildActivity(WorthBuyActivityDetailActivity.class, intent).setup().get();
        idleUntil(() -> "良品铺子肉脯".equals(text(worth, R.id.title)));
        assertEquals("良品铺子肉脯", text(worth, R.id.title));
        assertEquals("9.9", text(worth, R.id.tv_price));
    }

    @Test
    public void worthBuyDetailGivenAFullBeanShowsItsDescriptionAndBothImages() throws Exception {
        // A bean built from JSON, as a list would pass it, so the screen needs no detail request.
        DayliDetailBean bean = new DayliDetailBean(new JSONObject()
                .put("id", "g5").put("title", "良品铺子肉脯").put("time", "1700000000")
                .put("link", server.baseUrl() + "page/goods?id=g5")
                .put("description_link", server.baseUrl() + "page/goods?id=g5")
                .put("images", new JSONArray().put("http://img.example/1.jpg").put("http://img.example/2.jpg")));
        Intent intent = new Intent(MyApp.getContext(), WorthBuyActivityDetailActivity.class);
        intent.putExtra("bean", bean);
        Activity worth = Robolectric.buildActivity(WorthBuyActivityDetailActivity.class, intent).setup().get();
        // The web view's last loaded address is the bean's page address, and it is already set
        // when setup returns.
        assertEquals(server.baseUrl() + "page/goods?id=g5",
                shadowOf((WebView) worth.findViewById(R.id.web)).getLastLoadedUrl());

        // on the second image the pager keeps three pages, each with a view of its own
        ViewPager pager = (ViewPager) worth.findViewById(R.id.vp_ad);
        // Moving to the second page makes the pager keep its neighbours, so the child count of 3
        // shows each kept page added its own view.
        pager.setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, pager.getChildCount());
    }

    /** A download card as JoinTask hands it to CardActivity. */
    private Intent cardIntent(String appName, String goodsId) throws Exception {
        // The card's URL is the server's goods page, which the card's web view loads when use is
        // tapped.
        return new Intent(MyApp.getContext(), CardActivity.class).putExtra("item", new CardInfoBean(new JSONObject()
                .put("app_name", appName).put("url", server.baseUrl() + "page/goods?id=" + goodsId)));
    }

    /** Taps use, and waits for the page loader to open the card's download page. */
    private WebView useCard(CardActivity card, String goodsId) throws Exception {
        card.findViewById(R.id.btn_use).performClick();
        // The web view is a private field of CardActivity, read by reflection because no accessor
        // exposes it; it is set only once use is tapped.
        java.lang.reflect.Field loader = CardActivity.class.getDeclaredField("webView");
        loader.setAccessible(true);
        // Waits until the field is set and has loaded this card's page, so a view left from the
        // previous card does not count.
        idleUntil(() -> loader.get(card) != null && (server.baseUrl() + "page/goods?id=" + goodsId)
                .equals(shadowOf((WebView) loader.get(card)).getLastLoadedUrl()));
        return (WebView) loader.get(card);
    }

    @Test
    public void aCardDownloadGoesWithTheCardInUse() throws Exception {
        ActivityController<CardActivity> controller =
                Robolectric.buildActivity(CardActivity.class, cardIntent("com.example.first", "g1")).setup();
        useCard(controller.get(), "g1");
        // newIntent hands the second card to the same activity instance, as a reused screen would
        // get it.
        controller.newIntent(cardIntent("com.example.second", "g2"));
        WebView loader = useCard(controller.get(), "g2");
        // the second card's app is there by the time its download starts, so the download opens it
        PackageInfo second = new PackageInfo();
        second.packageName = "com.example.second";
        ShadowPackageManager packages = shadowOf(MyApp.getContext().getPackageManager());
        packages.installPackage(second);
        ComponentName launcher = new ComponentName("com.example.second", "com.example.second.Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);

        // Calls the download listener directly with an apk address; the empty strings and zero
        // length are the arguments a plain download would carry.
        shadowOf(loader).getDownloadListener().onDownloadStart(server.baseUrl() + "apk/second.apk", "", "", "", 0);
        // the mobile-data prompt, confirmed
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The launched component is the second card's app, not the first, so the download follows
        // the card now in use.
        assertEquals(launcher, shadowOf(controller.get()).getNextStartedActivity().getComponent());
    }

    @Test
    public void joiningAnActivityMarksItJoinedOnTheServer() throws Exception {
        ApiClient.login("13800000000", "123456");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, activityIntent("101")).setup().get();
        idleUntil(() -> "天猫超市满99减50券".equals(text(detail, R.id.title)));
        // Before joining, 100 remain; after one join the label reads 99.
        assertEquals("100份", text(detail, R.id.remain_num));
        // header, the three goods of 101's first page, footer
        assertEquals(5, ((ListView) detail.findViewById(R.id.list_daily)).getAdapter().getCount());

        tapJoin(detail);
        ShadowActivity shadow = shadowOf(detail);
        // peek leaves the intent queued, so the next line can take it and check its component.
        idleUntil(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(WebRedirectActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals("99份", text(detail, R.id.remain_num));
        assertTrue(joined("101"));
    }

    @Test
    public void withoutAPhoneTheJoinGoesToBindPhoneAndResumesOnItsResult() throws Exception {
        ApiClient.login("wx_user", "123456");
        // The account signed in here has no phone bound, so the join is expected to ask for one.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, activityIntent("106")).setup().get();
        idleUntil(() -> "屈臣氏美妆券".equals(text(detail, R.id.title)));

        tapJoin(detail);
        ShadowActivity shadow = shadowOf(detail);
        idleUntil(() -> shadow.peekNextStartedActivity() != null);
        ShadowActivity.IntentForResult bind = shadow.getNextStartedActivityForResult();
        assertNotNull(bind);
        assertEquals(BindPhoneActivity.class.getName(), bind.intent.getComponent().getClassName());
        // 9099 is the request code the join uses, and it routes the result back to the join below.
        assertEquals(9099, bind.requestCode);
        // startActivityForResult also queued a plain started intent; popping it stops the later
        // peek from seeing the binding screen again.
        shadow.getNextStartedActivity();

        // the phone gets bound (what BindPhoneActivity does), and its OK result repeats the join
        ApiClient.sendRegVoiceCode("13700000000");
        // Binds directly through ApiClient with the code the server recorded, doing what the
        // binding screen would.
        ApiClient.bindMobile("13700000000", server.sentCode("13700000000"));
        Thread.sleep(2100); // the result's repeated tap passes the click throttle
        // receiveResult finds the request code from the intent and calls onActivityResult, which
        // repeats the join.
        shadow.receiveResult(bind.intent, Activity.RESULT_OK, new Intent());
        idleUntil(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(WebRedirectActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(joined("106"));
    }

    @Test
    public void theRankListTappedBeforeTheFlashSaleArrivesOpensNothing() throws Exception {
        // With the server stopped the detail request fails, so the rank-list tap finds no item.
        server.stop(); // the detail request fails, so the screen has no item yet
        Intent intent = new Intent(MyApp.getContext(), TimeDetailActivity.class);
        intent.putExtra("activity_id", "201");
        TimeDetailActivity time = Robolectric.buildActivity(TimeDetailActivity.class, intent).setup().get();
        time.findViewById(R.id.rank_list).performClick();
        // Null means the tap started no activity.
        assertNull(shadowOf(time).getNextStartedActivity());
    }

    @Test
    public void flashSaleJoinsOnceAfterTheWeChatShareAndShowsTheRefusalAfter() throws Exception {
        ApiClient.login("13800000000", "123456");
        // as a page's host://flashsale_id=201/ link opens it (the coupon tab notice's page)
        Intent intent = new Intent(MyApp.getContext(), TimeDetailActivity.class);
        intent.putExtra("activity_id", "201");
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        TimeDetailActivity time = Robolectric.buildActivity(TimeDetailActivity.class, intent).setup().get();
        idleUntil(() -> "小米手环免费抢".equals(text(time, R.id.title)));
        // The join button shows its join label before any share.
        assertEquals("马上抢", text(time, R.id.join_btn));

        // the WeChat entry's success broadcast joins
        Intent shared = new Intent(WXEntryActivity.WX_RESULT).putExtra("type", 2);
        // The broadcast the share entry sends on success; type 2 is the value this screen joins
        // on.
        LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(shared);
        idleUntil(() -> "已参与".equals(text(time, R.id.join_btn)));
        assertEquals("已参与", text(time, R.id.join_btn));
        // A successful join opens the address screen and relabels the button.
        assertEquals(AddressActivity.class.getName(), shadowOf(time).getNextStartedActivity().getComponent().getClassName());
        assertTrue(joined("201"));

        // a second join is refused by the server, and the screen says so
        LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(shared);
        // String.valueOf keeps the check from failing on a null toast text while waiting.
        idleUntil(() -> "您已参与过该活动".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("您已参与过该活动", ShadowToast.getTextOfLatestToast());
    }
}
