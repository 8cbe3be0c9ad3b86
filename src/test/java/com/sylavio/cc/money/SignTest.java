/*
 * Checks that signing in twice on one day adds coins only once. Two sign-in screens are opened for
 * the same logged-in user. The first click raises the coin total to 125, and the second click
 * leaves it at 125 while the note shows the streak text. open() builds the screen with the flag
 * its caller sets and returns once mark_0 has text. coins() reads integral from the my/profile
 * response.
 */
package com.sylavio.cc.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sylavio.cc.AppTestBase;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.SignActivity;
import com.sylavio.cc.api.ApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The daily sign-in screen, opened with the intent its caller (the old main screen) builds. */
public class SignTest extends AppTestBase {

    static Activity open() throws Exception {
        Intent signIntent = new Intent(RuntimeEnvironment.getApplication(), SignActivity.class);
        signIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        final Activity activity = Robolectric.buildActivity(SignActivity.class, signIntent).setup().get();
        // A non-empty mark_0 is taken as the screen having loaded its sign-in state.
        idleUntil(() -> ((TextView) activity.findViewById(R.id.mark_0)).getText().length() > 0);
        return activity;
    }

    static int coins() throws Exception {
        return ApiClient.requestJsonObject(null, "my/profile").getInt("integral");
    }

    @Test
    public void aSecondSignInOnTheSameDayAddsNothing() throws Exception {
        ApiClient.login("13800000000", "123456");
        // two screens opened before signing in (say, on two devices)
        Activity first = open();
        Activity second = open();
        final View firstBtn = first.findViewById(R.id.signBtn);
        final View secondBtn = second.findViewById(R.id.signBtn);
        // Both buttons start selected; each test step below waits for that state to turn off after
        // a click.
        assertTrue(firstBtn.isSelected() && secondBtn.isSelected());

        firstBtn.performClick();
        idleUntil(() -> !firstBtn.isSelected());
        assertEquals(125, coins());

        // The second screen was loaded before the first sign-in, so its button is still selected
        // when it is clicked.
        secondBtn.performClick();
        idleUntil(() -> !secondBtn.isSelected());
        assertFalse(secondBtn.isSelected());
        assertEquals(125, coins());
        assertEquals("您已连续签到1天，下次签到奖励5金币", ((TextView) second.findViewById(R.id.note)).getText().toString());
    }
}
