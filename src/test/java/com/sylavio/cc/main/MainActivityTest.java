/*
 * Drives the main screen against the backend through its tabs: the default cheap-goods list with
 * paging and pull to refresh, the coupon tab with its header and banners, banner taps, a retry
 * after the server is down, the signed-in user tab, stored push targets posted on the event bus,
 * location saving with the update check, and the home model's parcel round trip. The helpers
 * flatten list rows into their texts joined by |, so assertions can search for goods names and
 * prices without knowing the row layout. waitFor advances the main clock between checks, which the
 * screens' delayed loads need.
 */
package com.sylavio.cc.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.sylavio.cc.AppTestBase;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.GoodsDetailActivity;
import com.sylavio.cc.activity.ui.MainActivity;
import com.sylavio.cc.activity.ui.web.WebRedirectActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.eventbus.BusProvider;
import com.sylavio.cc.eventbus.IntPair;
import com.sylavio.cc.model.DayliHomeBean;
import com.sylavio.cc.view.pullLibrary.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

/** The main screen against the backend stand-in, opened as the splash opens it. */
public class MainActivityTest extends AppTestBase {

    /**
     * Set by open and torn down after each test; it stays null in tests that never open the
     * screen.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup drives the screen through its full start-up, so its first requests are sent from
        // here.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    /** The screen leaves the event bus when destroyed; a live one would take the next test's events. */
    @After
    public void closeScreen() {
        // The parcel test never opens a screen, and this null check keeps teardown from failing
        // there.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Lets the clock run too, for the screens' delayed starts. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        idleUntil(() -> {
            // Each poll advances the main looper by 100 ms, so posted delayed work becomes due
            // while the test waits for network callbacks.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return done.call();
        });
    }

    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A list with header or footer views wraps the real adapter, and unwrapping it gives
        // counts and positions of data rows only.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) {
            // Each text is followed by a | so that neighbouring texts cannot run together into a
            // false match.
            out.append(((TextView) v).getText()).append('|');
        }
        // Recurses depth first in child order, and the loop condition stops at once for views that
        // are not groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    private static String row(ListView list, int position) {
        // Passing null as the convert view makes the adapter build a fresh row, so the texts come
        // from that position's data alone.
        return texts(rows(list).getView(position, null, list));
    }

    private static ListView cabbageList(MainActivity activity) {
        // The pull-to-refresh wrapper holds the real ListView that takes the adapter and the
        // scroll position.
        return ((PullToRefreshListView) activity.findViewById(R.id.list_port_refresh)).getRefreshableView();
    }

    @Test
    public void defaultTabShowsTheFirstPageOfCheapGoods() throws Exception {
        MainActivity activity = open();
        ListView list = cabbageList(activity);
        // The list fills only after the first page arrives over the network, so counts are checked
        // after the wait.
        waitFor(() -> rows(list).getCount() > 0);
        // ten goods under 10 yuan, two a row
        assertEquals(5, rows(list).getCount());
        String first = row(list, 0);
        assertTrue(first, first.contains("良品铺子肉脯") && first.contains("￥9.9") && first.contains("不锈钢保温杯"));
        // The cheap-goods tab is the default one, which shows in its selected button.
        assertTrue(activity.findViewById(R.id.coupon_btn).isSelected());
    }

    @Test
    public void loadMoreAppendsPagesAndPullDownStartsOver() throws Exception {
        MainActivity activity = open();
        ListView list = cabbageList(activity);
        waitFor(() -> rows(list).getCount() > 0);
        // Selecting the last row scrolls to the end, which loads the next page.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> rows(list).getCount() > 5);
        // the five left: three more rows, the last one with one card
        assertEquals(8, rows(list).getCount());
        assertTrue(row(list, 0).contains("良品铺子肉脯"));
        // Page order is kept: the first page stays at the top and the second page's goods follow
        // it.
        assertTrue(row(list, 7).contains("手机支架"));
        PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.list_port_refresh);
        list.setSelection(list.getCount() - 1);
        // A further scroll to the end finds no more goods, so the list shows its no-data view and
        // keeps its 8 rows.
        waitFor(() -> pull.getNoDataView() != null);
        assertEquals(8, rows(list).getCount());
        // back at the top, a pull down starts over from the first page
        list.setSelection(0);
        // The test waits for the scroll back to the top to settle before the pull gesture.
        waitFor(() -> list.getFirstVisiblePosition() == 0);
        // A downward drag in four events, from y 100 to y 700.
        drag(pull, 100, 130, 400, 700);
        waitFor(() -> rows(list).getCount() == 5);
        assertEquals(5, rows(list).getCount());
        // Starting over clears the no-data view as well as the extra rows.
        assertNull(pull.getNoDataView());
    }

    private static void drag(View view, float... ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // The first point is a press, the last a release and every point between is a move;
            // with only two points there is no move.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share the down time t and are 20 ms apart, and x stays at 100 so only
            // vertical movement counts.
            MotionEvent ev = MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0);
            view.dispatchTouchEvent(ev);
            // Recycling returns the event to the pool once dispatch has finished with it.
            ev.recycle();
        }
    }

    @Test
    public void couponTabListsActivitiesWithItsHeader() throws Exception {
        MainActivity activity = open();
        // homepage_btn selects the coupon tab, and its list is waited for before use.
        activity.findViewById(R.id.homepage_btn).performClick();
        assertTrue(activity.findViewById(R.id.homepage_btn).isSelected());
        waitFor(() -> activity.findViewById(R.id.mListView) != null);
        PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.mListView);
        ListView list = pull.getRefreshableView();
        waitFor(() -> rows(list).getCount() > 0);
        assertEquals(8, rows(list).getCount());
        assertTrue(row(list, 0), row(list, 0).contains("天猫超市满99减50券") && row(list, 0).contains("天猫超市"));
        // Running texts over the whole ListView includes the header views that hold the category
        // names, unlike the unwrapped rows.
        String header = texts(list);
        assertTrue(header, header.contains("女装") && header.contains("数码"));
        // two banner pages from the server's recommend list
        assertEquals(2, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.DyviewPager)).getAdapter().getCount());
    }

    @Test
    public void bannerTapOpensItsTarget() throws Exception {
        MainActivity activity = open();
        // The banner pager is only looked up after the screen has created it.
        waitFor(() -> activity.findViewById(R.id.DyviewPager) != null);
        // Banner page views are found by ids equal to their positions, 0 and 1.
        View pager = activity.findViewById(R.id.DyviewPager);
        // the cabbage tab's first banner is a goods item, its second a page
        pager.findViewById(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        // The goods banner passes its goods id, g5, as the id extra.
        assertEquals("g5", next.getStringExtra("id"));
        pager.findViewById(1).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebRedirectActivity.class.getName(), next.getComponent().getClassName());
        // The page banner's link is the server root without the api14/ segment, followed by the
        // page path and the goods id.
        assertEquals(server.baseUrl().replace("api14/", "") + "page/goods?id=g8", next.getStringExtra("url"));
    }

    @Test
    public void retryAfterAFailureLoadsTheFirstPage() throws Exception {
        int port = Integer.parseInt(server.baseUrl().replaceAll(".*:(\\d+)/.*", "$1"));
        server.stop();
        MainActivity activity = open();
        View retry = activity.findViewById(R.id.rl_anew);
        // With the server gone, the first load fails and the screen shows its retry panel.
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        server = new BackendServer(port);
        // The retry tap reloads from the first page, giving the same five rows as a fresh start.
        activity.findViewById(R.id.tv_anew).performClick();
        ListView list = cabbageList(activity);
        waitFor(() -> rows(list).getCount() > 0);
        assertEquals(5, rows(list).getCount());
        assertTrue(row(list, 0).contains("良品铺子肉脯"));
    }

    @Test
    public void mineTabShowsTheSignedInUser() throws Exception {
        // Signing in before opening means the screen starts with a session, so the mine tab can
        // load the profile.
        ApiClient.login("13800000000", "123456");
        MainActivity activity = open();
        activity.findViewById(R.id.myView).performClick();
        TextView name = (TextView) activity.findViewById(R.id.nameView);
        waitFor(() -> "省钱达人".equals(name.getText().toString()));
        assertEquals("省钱达人", name.getText().toString());
        assertEquals("12.50", ((TextView) activity.findViewById(R.id.usable_rebate_money)).getText().toString());
        assertEquals("4.45", ((TextView) activity.findViewById(R.id.dispose_money)).getText().toString());
        assertEquals("2.95", ((TextView) activity.findViewById(R.id.total_rebate_price)).getText().toString());
        // Switching to the mine tab hides the search bar.
        assertEquals(View.GONE, activity.findViewById(R.id.mainSearch).getVisibility());
    }

    @Test
    public void storedPushOpensItsTargetOnTheBusEvent() throws Exception {
        MainActivity activity = open();
        // A pending push target is stored as JSON under GOTO before the bus event arrives.
        ConfigValues.getPrefs().edit().putString("GOTO", "{\"dailytopic_id\":\"g1\"}").apply();
        // Posting IntPair(1, 1011) makes the screen read GOTO, and the started activity is read
        // right after the post without idling.
        BusProvider.getBus().post(new IntPair(1, 1011));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("g1", next.getStringExtra("id"));
        // The stored target is removed once it is used, so it opens only once.
        assertNull(ConfigValues.getPrefs().getString("GOTO", null));
    }

    @Test
    public void locationFixIsSavedAndUpdateCheckRuns() throws Exception {
        // These preferences are set before the screen opens so that the update check runs on this
        // start.
        ConfigValues.getPrefs().edit().putBoolean("reviewed", true).remove("lastupdate_115").apply();
        open();
        // feedLocation pushes a fix into the location client the way the location library would
        // deliver one.
        LocationClient.feedLocation(new BDLocation(31.25, 121.5));
        // The location upload and the update check both answer asynchronously, so the wait covers
        // both.
        waitFor(() -> server.savedLocation() != null && ConfigValues.getPrefs().getString("TB_OPENWAY", null) != null);
        assertEquals("31.25", server.savedLocation().getString("lat"));
        assertEquals("121.5", server.savedLocation().getString("lon"));
        // the update check answered (auth/dailyapkup)
        assertEquals("1", ConfigValues.getPrefs().getString("TB_OPENWAY", null));
    }

    @Test
    public void homeDataKeepsItsAdsSellersAndKeywordsThroughAParcel() throws Exception {
        // Each array in the JSON fills its own list on the bean, and one item in each is enough to
        // check that every list survives.
        DayliHomeBean home = new DayliHomeBean(new org.json.JSONObject("{\"ad\":[{\"pic\":\"a.jpg\"}],"
                + "\"ad_block\":[{\"pic\":\"b.jpg\"}],\"ad_banner\":[{\"pic\":\"c.jpg\"}],"
                + "\"seller_top\":[{\"name\":\"三只松鼠\",\"pic\":\"s.jpg\"}],\"keyword\":[{\"name\":\"零食\"}]}"));
        Parcel parcel = Parcel.obtain();
        home.writeToParcel(parcel, 0);
        // The read position must go back to 0 before reading back what was just written.
        parcel.setDataPosition(0);
        // CREATOR rebuilds the bean from the parcel, which has to be read in the same order
        // writeToParcel wrote it.
        DayliHomeBean back = DayliHomeBean.CREATOR.createFromParcel(parcel);
        assertEquals("a.jpg", back.ads.get(0).picUrl);
        assertEquals("b.jpg", back.adBlocks.get(0).picUrl);
        assertEquals("c.jpg", back.adBanners.get(0).picUrl);
        assertEquals("三只松鼠", back.sellerTops.get(0).name);
        assertEquals("s.jpg", back.sellerTops.get(0).imageUrl);
        assertEquals("零食", back.keywords.get(0).name);
    }
}
