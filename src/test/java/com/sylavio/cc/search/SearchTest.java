/*
 * Exercises the search screens against a BackendServer whose data is enlarged before each test.
 * moreData appends 25 goods and 25 activities with a shared title prefix, restarts the server on
 * that data and repoints the API base. openResults, tab, list, count, titles and scrollToEnd open
 * SearchResultActivity, locate each tab's list, count data rows and simulate paging, while filter
 * drives PopSreenActivity and feeds its result back. The tests cover paging, price filtering and
 * sorting, a cancelled filter, input checks, keyword history in preferences, coupon search,
 * CpCategoryActivity's history, a seller's list and a Parcel round trip.
 */
package com.sylavio.cc.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylavio.cc.AppTestBase;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.BuySearchActivity;
import com.sylavio.cc.activity.SearchProductAndCoupseActivity;
import com.sylavio.cc.activity.ShowActivityList;
import com.sylavio.cc.activity.search.CpCategoryActivity;
import com.sylavio.cc.activity.search.PopSreenActivity;
import com.sylavio.cc.activity.search.SearchResultActivity;
import com.sylavio.cc.activity.search.fragment.CpCategoryFragment;
import com.sylavio.cc.activity.search.fragment.CpResultFragment;
import com.sylavio.cc.activity.search.fragment.GoodsResultFragment;
import com.sylavio.cc.activity.search.fragment.TbResultFragment;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.cache.CacheLists;
import com.sylavio.cc.model.ActivityBean;
import com.sylavio.cc.model.DayliBean;
import com.sylavio.cc.model.DayliBeanNew;
import com.sylavio.cc.model.ProductItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import server.BackendServer;

/** Search results, filter, history and a seller's list against the stand-in server. */
public class SearchTest extends AppTestBase {

    /** The stand-in's data plus 25 goods and 25 activities named "测试..", so a search has two pages. */
    @Before
    public void moreData() throws Exception {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()),
                StandardCharsets.UTF_8));
        JSONArray goods = data.getJSONArray("goods"), acts = data.getJSONArray("activities");
        for (int i = 1; i <= 25; i++) {
            // Each added entry is a copy of the first stock entry with a new id, title, price and
            // time, so it carries every other field of a real entry. The clone matters: without
            // it, every put would change one shared object, and the same instance would be added
            // 25 times.
            JSONObject g = (JSONObject) goods.getJSONObject(0).clone();
            g.put("id", "t" + i);
            g.put("title", "测试好物" + i);
            // Prices run from 1 to 25 and equal the number at the end of the title. prices() reads
            // the price back from the title, so the two must stay in step.
            g.put("price", i);
            // Times grow by 86400 per item, giving the 25 items a strict order.
            g.put("time", 1700000000 + i * 86400);
            goods.add(g);
            JSONObject a = (JSONObject) acts.getJSONObject(0).clone();
            a.put("activity_id", "ta" + i);
            a.put("id", "ta" + i);
            a.put("title", "测试券" + i);
            acts.add(a);
        }
        File file = File.createTempFile("search", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toJSONString().getBytes(StandardCharsets.UTF_8));
        // The server built by AppTestBase is stopped before its replacement starts. The
        // cc.server.data property is set only around the constructor and cleared in finally, so it
        // is read there and cannot affect servers started later.
        server.stop();
        System.setProperty("cc.server.data", file.getPath());
        try {
            server = new BackendServer(0);
        } finally {
            System.clearProperty("cc.server.data");
        }
        // The replacement server has its own address, so cc.api.base must be repointed or the app
        // would keep calling the stopped one.
        System.setProperty("cc.api.base", server.baseUrl());
    }

    private SearchResultActivity openResults(String keyword) throws Exception {
        // as GoodsCategory2Activity.actionSearch opens it
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchResultActivity.class);
        intent.putExtra("search", keyword);
        SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        // Returns only after each of the three tabs shows at least one data row, so every test
        // starts from loaded first pages.
        idleUntil(() -> count(activity, GoodsResultFragment.class) > 0 && count(activity, CpResultFragment.class) > 0
                && count(activity, TbResultFragment.class) > 0);
        return activity;
    }

    /**
     * Returns the first attached fragment of the given class, and fails the test with an
     * AssertionError instead of returning null when no such tab exists.
     */
    private static Fragment tab(SearchResultActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no tab " + type);
    }

    private static AbsListView list(SearchResultActivity activity, Class<?> type) {
        View root = tab(activity, type).getView();
        // The goods tab's list sits inside a StickyListHeadersListView and has to be unwrapped.
        // The ids of the other two tabs are cast to AbsListView directly.
        if (type == GoodsResultFragment.class) {
            return ((StickyListHeadersListView) root.findViewById(R.id.dayliStickyListHeaders)).getWrappedList();
        }
        return (AbsListView) root.findViewById(type == CpResultFragment.class ? R.id.cpStickyListHeaders : R.id.tbStickyListHeaders);
    }

    private static int count(SearchResultActivity activity, Class<?> type) {
        ListAdapter adapter = list(activity, type).getAdapter();
        // Counts data rows only: the adapter count minus header and footer views. For example, 22
        // adapter rows with one header and one footer give 20. A tab whose list has no adapter yet
        // counts as 0.
        return adapter == null ? 0 : adapter.getCount() - ((ListView) list(activity, type)).getHeaderViewsCount()
                - ((ListView) list(activity, type)).getFooterViewsCount();
    }

    private static List<String> titles(SearchResultActivity activity, Class<?> type) {
        ListView lv = (ListView) list(activity, type);
        List<String> titles = new ArrayList<>();
        // Data rows start after the headers in adapter positions, so the loop begins at the header
        // count and reads count() rows.
        for (int i = lv.getHeaderViewsCount(); i < lv.getHeaderViewsCount() + count(activity, type); i++) {
            Object item = lv.getAdapter().getItem(i);
            // An item is read as ActivityBean when it is one and as DayliBean otherwise, so any
            // other item type would throw a ClassCastException here.
            titles.add(item instanceof ActivityBean ? ((ActivityBean) item).title : ((DayliBean) item).title);
        }
        return titles;
    }

    /** The user touches the tab (beside its children) and scrolls its list to the end. */
    private static void scrollToEnd(SearchResultActivity activity, Class<?> type) {
        long now = SystemClock.uptimeMillis();
        // The down event reaches the fragment's root view before onScroll is called, which is the
        // order the helper's description gives for a user scroll.
        tab(activity, type).getView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -1, -1, 0));
        AbsListView lv = list(activity, type);
        // The fragment is the list's scroll listener. onScroll is given the last three of all
        // adapter rows as visible, so for total 23 it gets first 20, visible 3, total 23, which
        // presents the list as scrolled to its end.
        int total = lv.getAdapter().getCount();
        ((AbsListView.OnScrollListener) tab(activity, type)).onScroll(lv, total - 3, 3, total);
    }

    @Test
    public void keywordSearchListsOnlyMatchesInEachTabAndLoadsPage2() throws Exception {
        // The test expects pages of 20 rows. Each tab must show 20 rows first and all 25 added
        // items after one more page.
        SearchResultActivity activity = openResults("测试");
        for (Class<?> type : new Class<?>[]{CpResultFragment.class, GoodsResultFragment.class, TbResultFragment.class}) {
            assertEquals(type.getSimpleName(), 20, count(activity, type));
            scrollToEnd(activity, type);
            // Waits for the second page's 5 rows to be appended before reading the titles.
            idleUntil(() -> count(activity, type) == 25);
            List<String> titles = titles(activity, type);
            assertEquals(type.getSimpleName(), 25, titles.size());
            for (String title : titles) {
                // Every row must carry the keyword prefix, so no stock entry may slip into the
                // results.
                assertTrue(title, title.startsWith("测试"));
            }
        }
    }

    /** Opens the goods tab's filter, sets a price range (and the high-to-low sort) and confirms. */
    private static void filter(SearchResultActivity activity, String low, String high, boolean highToLow) {
        // The filter button only records a start-for-result. The helper therefore builds
        // PopSreenActivity from that recorded intent and later delivers its result by hand.
        tab(activity, GoodsResultFragment.class).getView().findViewById(R.id.fragment_imgbtn_screen).performClick();
        Intent popIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        PopSreenActivity pop = Robolectric.buildActivity(PopSreenActivity.class, popIntent).setup().get();
        ((EditText) pop.findViewById(R.id.et_low_screen)).setText(low);
        ((EditText) pop.findViewById(R.id.et_hig_screen)).setText(high);
        if (highToLow) {
            pop.findViewById(R.id.btn_hig_screen).performClick();
        }
        pop.findViewById(R.id.btn_sure).performClick();
        // Confirming must finish the pop-up. receiveResult then hands the pop-up's result code and
        // data to the search activity's onActivityResult.
        assertTrue(pop.isFinishing());
        shadowOf(activity).receiveResult(popIntent, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
    }

    private static List<Integer> prices(SearchResultActivity activity) {
        List<Integer> prices = new ArrayList<>();
        for (String title : titles(activity, GoodsResultFragment.class)) {
            // Stripping the title prefix leaves the price; for example, the item with price 7
            // yields 7. A stock goods title in the list would make parseInt throw.
            prices.add(Integer.parseInt(title.substring("测试好物".length())));
        }
        return prices;
    }

    @Test
    public void priceFilterNarrowsTheGoodsAndSortOrdersThem() throws Exception {
        SearchResultActivity activity = openResults("测试");
        filter(activity, "5", "10", false);
        // The range 5 to 10 is inclusive, so exactly six items remain: prices 5, 6, 7, 8, 9 and
        // 10, in ascending order.
        idleUntil(() -> count(activity, GoodsResultFragment.class) == 6);
        assertEquals(java.util.Arrays.asList(5, 6, 7, 8, 9, 10), prices(activity));
        // The second filter replaces the first: low 20 with no high bound leaves prices 20 to 25,
        // and the sort flag reverses their order.
        filter(activity, "20", "", true);
        // Waits until the list no longer starts with 5, the first price of the previous filter.
        idleUntil(() -> prices(activity).get(0) != 5);
        assertEquals(java.util.Arrays.asList(25, 24, 23, 22, 21, 20), prices(activity));
    }

    @Test
    public void closingTheFilterUnappliedKeepsTheLoadedPages() throws Exception {
        SearchResultActivity activity = openResults("测试");
        for (Class<?> type : new Class<?>[]{GoodsResultFragment.class, TbResultFragment.class}) {
            // Both the goods and the tb tabs have a filter button. Answering with RESULT_CANCELED
            // and no data is what closing the pop-up without applying delivers.
            tab(activity, type).getView().findViewById(R.id.fragment_imgbtn_screen).performClick();
            Intent popIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(popIntent, android.app.Activity.RESULT_CANCELED, null);
            // Paging must still reach 25 rows after the cancelled result, so the first page must
            // not have been reset.
            scrollToEnd(activity, type);
            idleUntil(() -> count(activity, type) == 25);
            assertEquals(type.getSimpleName(), 25, count(activity, type));
        }
    }

    @Test
    public void aPriceTooLongForANumberShowsTheErrorInsteadOfClosing() throws Exception {
        // as the goods tab's filter button opens it
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PopSreenActivity.class);
        intent.putExtra("GoodsSearchMsg", "测试");
        PopSreenActivity pop = Robolectric.buildActivity(PopSreenActivity.class, intent).setup().get();
        ((EditText) pop.findViewById(R.id.et_hig_screen)).setText("12345678901");
        pop.findViewById(R.id.btn_sure).performClick();
        assertEquals(View.VISIBLE, pop.findViewById(R.id.tv_screen_error_msg).getVisibility());
        assertFalse(pop.isFinishing());
    }

    @Test
    public void emptyKeywordIsRefusedAndSearchesAreKeptInHistory() throws Exception {
        SearchResultActivity activity = openResults("测试");
        EditText input = activity.findViewById(R.id.ed_input);
        input.setText("  ");
        server.stop(); // a request now would fail and say so
        activity.findViewById(R.id.tv_search).performClick();
        // Idles for half a second of wall time, so that a request wrongly started by the blank
        // input would have had time to fail and show its own toast.
        long until = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > until);
        assertEquals("输入关键字不能为空", ShadowToast.getTextOfLatestToast());
        // The coupon tab still holds its first page, so the refused search reloaded nothing.
        assertEquals(20, count(activity, CpResultFragment.class));
        // The server stays stopped. Each click must still record its keyword in the history,
        // whatever the request does.
        for (String keyword : new String[]{"T恤", "坚果"}) {
            input.setText(keyword);
            activity.findViewById(R.id.tv_search).performClick();
        }
        // buyHistory keeps the newest keyword first and the earlier one after it.
        assertEquals("坚果", CacheLists.loadConfigStringList("buyHistory").get(0));
        assertEquals("T恤", CacheLists.loadConfigStringList("buyHistory").get(1));
    }

    @Test
    public void buySearchOpenedWithAKeyKeepsTheEarlierHistory() throws Exception {
        // The history is a JSON string array stored under buyHistory. apply() updates the
        // in-memory preferences at once, so the activity sees the entry during setup.
        ConfigValues.getPrefs().edit().putString("buyHistory", "[\"T恤\"]").apply();
        // as WorthBuyActivityDetailActivity opens it with a tag's key
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), BuySearchActivity.class);
        intent.putExtra("seachkey", "坚果");
        Robolectric.buildActivity(BuySearchActivity.class, intent).setup();
        // The key passed in the seachkey extra goes in front, and the earlier entry is kept behind
        // it.
        assertEquals(java.util.Arrays.asList("坚果", "T恤"), CacheLists.loadConfigStringList("buyHistory"));
    }

    @Test
    public void aCouponSearchWithoutResultsClearsTheEarlierCoupons() throws Exception {
        // as SearchActivity opens it for a typed key
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchProductAndCoupseActivity.class);
        intent.putExtra("brandSearch", "测试");
        SearchProductAndCoupseActivity search = Robolectric.buildActivity(SearchProductAndCoupseActivity.class, intent).setup().get();
        ListView coupons = search.findViewById(R.id.listview_coupse);
        // Waits for the first answer to fill the coupon list, so the later empty list cannot
        // simply be the state before loading.
        idleUntil(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() > 0);
        EditText input = search.findViewById(R.id.ed_input);
        input.setText("没有这种券");
        // Fires the keyboard's search action on the field itself rather than clicking a button.
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // A search without matches must empty the list rather than leave the earlier coupons
        // showing.
        idleUntil(() -> coupons.getAdapter().getCount() == 0);
        assertEquals(0, coupons.getAdapter().getCount());
    }

    @Test
    public void couponSearchShowsTheHistoryOnItsFirstPageOnly() throws Exception {
        // This screen reads its history from the History key, not from buyHistory.
        ConfigValues.getPrefs().edit().putString("History", "[\"T恤\"]").apply();
        // as the main screen's search button opens it on the coupon tab
        CpCategoryActivity search = Robolectric.buildActivity(CpCategoryActivity.class).setup().get();
        ((ViewPager) search.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Idling after the page switch lets the pager attach the second fragment before the loop
        // inspects the views.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            View history = f.getView().findViewById(R.id.mHistory);
            View clear = f.getView().findViewById(R.id.clearhistory);
            // the 商家 page fills no history, so it shows none and has no 清除搜索历史 to tap
            int shown = ((CpCategoryFragment) f).getPosition() == 0 ? View.VISIBLE : View.GONE;
            // Only position 0 shows the history; the list, the clear control and the tag all
            // follow that one value.
            assertEquals(shown, history.getVisibility());
            assertEquals(shown, clear.getVisibility());
            assertEquals(shown, f.getView().findViewById(R.id.historytag).getVisibility());
        }
        // Exactly two pages are expected, so the loop checked one fragment of each kind.
        assertEquals(2, search.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void sellersListShowsThatSellersActivities() throws Exception {
        // as SearchActivity and CpCategoryFragment open a seller of type "1"
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ShowActivityList.class);
        // For this seller id the test expects exactly the two titles asserted below, in that
        // order.
        intent.putExtra("seller_id", "s2");
        intent.putExtra("seller_title", "京东自营");
        ShowActivityList activity = Robolectric.buildActivity(ShowActivityList.class, intent).setup().get();
        ListView lv = ((com.sylavio.cc.view.pullLibrary.PullToRefreshListView) activity.findViewById(R.id.mListView))
                .getRefreshableView();
        // Waits for at least one data row beyond the pull-to-refresh list's headers and footers.
        idleUntil(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
        List<String> titles = new ArrayList<>();
        // Reads only the data rows, skipping headers at the start and footers at the end.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            titles.add(((ProductItem) lv.getAdapter().getItem(i)).title);
        }
        assertEquals(java.util.Arrays.asList("京东自营家电券", "数码配件兑换码"), titles);
    }

    @Test
    public void aSearchGroupKeepsItsTitleAndItemsThroughAParcel() throws Exception {
        // a group as BuySearchActivity builds it from the search answer
        DayliBeanNew group = new DayliBeanNew(new org.json.JSONObject(
                "{\"title\":\"零食\",\"list\":[{\"id\":\"g5\",\"title\":\"良品铺子肉脯\"}]}"));
        // The parcel must be rewound to position 0 after writing, or createFromParcel would read
        // from the end of the written data.
        Parcel parcel = Parcel.obtain();
        group.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        DayliBeanNew back = DayliBeanNew.CREATOR.createFromParcel(parcel);
        assertEquals("零食", back.title);
        // Only the group title and the first nested item's id are checked after the round trip.
        assertEquals("g5", back.list.get(0).id);
    }
}
