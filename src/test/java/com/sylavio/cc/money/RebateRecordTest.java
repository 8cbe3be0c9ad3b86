/*
 * Opens the rebate record screen and checks its four pager pages. The first page lists three
 * rebates, and pages 1 to 3 each list one rebate whose orderStatus equals both the expected label
 * and the page title. Fragments are taken from the pager adapter by index, and their list views
 * are read through PullToRefreshListView. rows() strips header and footer rows and reports 0 while
 * no adapter is set, so the wait condition can be evaluated before loading ends.
 */
package com.sylavio.cc.money;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.sylavio.cc.AppTestBase;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.RebateRecordActivity;
import com.sylavio.cc.adapter.RebateRecordViewPagerAdapter;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.model.OrderItem;
import com.sylavio.cc.view.pullLibrary.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The four record tabs list the user's rebates by state. */
public class RebateRecordTest extends AppTestBase {

    @Test
    public void eachTabListsTheRebatesInItsState() throws Exception {
        ApiClient.login("13800000000", "123456");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), RebateRecordActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        RebateRecordActivity activity = Robolectric.buildActivity(RebateRecordActivity.class, in).setup().get();
        // Advancing the main looper 600 ms runs queued and delayed tasks before the fragments'
        // views are read below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.rb_mViewPager);
        RebateRecordViewPagerAdapter adapter = (RebateRecordViewPagerAdapter) pager.getAdapter();
        final ListView[] lists = new ListView[4];
        for (int i = 0; i < 4; i++) {
            Fragment f = adapter.getItem(i);
            lists[i] = ((PullToRefreshListView) f.getView().findViewById(R.id.mListView)).getRefreshableView();
        }
        // The wait covers only the first and last pages; the middle pages are asserted once this
        // returns.
        idleUntil(() -> rows(lists[0]) == 3 && rows(lists[3]) == 1);
        assertEquals(3, rows(lists[0]));
        // Index 0 is null because the first page is not checked against a state. states[1] to
        // states[3] are the expected status text and page title of pages 1 to 3.
        String[] states = {null, "处理中", "已到账", "已失效"};
        for (int i = 1; i < 4; i++) {
            assertEquals(1, rows(lists[i]));
            // The first data row is at the header count, so this is each page's only rebate.
            OrderItem item = (OrderItem) lists[i].getAdapter().getItem(lists[i].getHeaderViewsCount());
            assertEquals(states[i], item.orderStatus);
            assertEquals(states[i], adapter.getPageTitle(i).toString());
        }
    }

    /**
     * Returns the data rows of a list: 0 without an adapter, else the count minus headers and
     * footers. For example, 5 - 1 - 1 = 3.
     */
    static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
