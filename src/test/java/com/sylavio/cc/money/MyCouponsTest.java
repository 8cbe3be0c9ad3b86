/*
 * Drives the coupons screen through a delete. Two coupons are applied through ApiClient after
 * login, the activity is built, and the second pager page is selected. Its list is checked before
 * and after an edit, select and delete sequence. Row counts are always taken minus header and
 * footer views, because PullToRefreshListView wraps the data adapter with extra rows. The last
 * checks read ApiClient.getApplyList again, so the removal shows both in the list and through
 * ApiClient.
 */
package com.sylavio.cc.money;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.sylavio.cc.AppTestBase;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.MyCouponsActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.model.ApplyBean;
import com.sylavio.cc.view.pullLibrary.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** My coupons from the mine tab: edit, select a row, delete. */
public class MyCouponsTest extends AppTestBase {

    @Test
    public void deletingASelectedCouponRemovesItFromTheListAndTheServer() throws Exception {
        ApiClient.login("13800000000", "123456");
        // Two applications, "101" then "102", give the list its two rows; the assertions below
        // expect the later one to come first.
        ApiClient.applyActivity("101", null);
        ApiClient.applyActivity("102", null);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), MyCouponsActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        final MyCouponsActivity activity = Robolectric.buildActivity(MyCouponsActivity.class, in).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        final ListView list = ((PullToRefreshListView) activity.getSupportFragmentManager().getFragments().get(1)
                .getView().findViewById(R.id.mListView)).getRefreshableView();
        // Header plus footer count, subtracted from every adapter count so only coupon rows are
        // compared. For example, one header, one footer and two coupons give 4 - 2 = 2.
        final int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
        idleUntil(() -> list.getAdapter().getCount() - extra == 2);
        assertEquals(2, list.getAdapter().getCount() - extra);

        // The action-bar text is tapped before any row is clicked, so the click happens with the
        // list already switched by that tap.
        activity.findViewById(R.id.actionbar_right_txt).performClick(); // 编辑
        // The first data row sits right after the headers, at index getHeaderViewsCount(); that
        // row is coupon "102".
        int position = list.getHeaderViewsCount(); // the newest first: a2
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        activity.findViewById(R.id.deleteAll).performClick();
        idleUntil(() -> list.getAdapter().getCount() - extra == 1);

        assertEquals(1, list.getAdapter().getCount() - extra);
        // The single remaining row is "101", so the clicked row "102" is the one that went.
        assertEquals("101", ((ApplyBean) list.getAdapter().getItem(list.getHeaderViewsCount())).activityId);
        // The list fetched again through ApiClient must also hold only "101".
        List<ApplyBean> left = ApiClient.getApplyList(1, 2);
        assertEquals(1, left.size());
        assertEquals("101", left.get(0).activityId);
    }
}
