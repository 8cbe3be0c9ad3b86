/*
 * Opens the message list, finds the first message with msgType "4" and clicks its row. The test
 * checks that GoodsDetailActivity is started with the message's dataId as the "id" extra and that
 * the message is then marked read. The row is scrolled to and populated first, so a laid-out child
 * view can be passed to performItemClick.
 */
package com.sylavio.cc.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.sylavio.cc.AppTestBase;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.GoodsDetailActivity;
import com.sylavio.cc.activity.MessageActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.model.MessageInfo;
import com.sylavio.cc.view.pullLibrary.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The message centre, opened as the mine tab opens it, lists the stand-in's messages. */
public class MessageActivityTest extends AppTestBase {

    @Test
    public void typeFourMessageOpensItsGoodsScreen() throws Exception {
        ApiClient.login("13800000000", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.mListView)).getRefreshableView();
        idleUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());

        int position = list.getHeaderViewsCount();
        // Scans forward from the first data row; the list must hold at least one type-4 message.
        while (!"4".equals(((MessageInfo) list.getItemAtPosition(position)).msgType)) {
            position++;
        }
        MessageInfo item = (MessageInfo) list.getItemAtPosition(position);
        // setSelection followed by populateItems lays out children around the row, so getChildAt
        // can find it.
        list.setSelection(position);
        shadowOf(list).populateItems();
        // The child index is the position minus the first visible position. For example, position
        // 5 with first visible 3 is child 2.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(item.dataId, started.getStringExtra("id"));
        // isRead is read from the same item object fetched before the click, and must now be "1".
        assertEquals("1", item.isRead);
    }
}
