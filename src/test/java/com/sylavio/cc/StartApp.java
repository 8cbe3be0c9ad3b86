/*
 * Boots the app once in Robolectric and reports what a user would see at each step. The single
 * test builds the splash screen from the package's launcher intent and accepts any dialog and
 * permission request the splash raises. It then moves the main looper's clock forward in 100 ms
 * steps until start-up data arrives and the splash starts its next activity. It prints the
 * preferences and caches that start-up filled and builds the activity the splash handed over to.
 * For each screen, show lays it out at 480x800, prints its visible texts through collect and saves
 * a PNG.
 */
package com.sylavio.cc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ListView;
import android.widget.TextView;

import com.sylavio.cc.activity.LoadingActivity;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.cache.Cache;
import com.sylavio.cc.api.cache.CacheStore;
import com.sylavio.cc.util.ScreenUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The start command (README "Start", run by `mvn -q -Pstart test`): boots the app from its
 * launcher intent against the backend stand-in, answers the permission dialog as a user would,
 * follows the splash to the screen it hands over to, and prints each screen's visible texts and
 * writes its screenshot under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("backend stand-in at " + server.baseUrl());
        // Shows the application class, its database names and the class of the default
        // uncaught-exception handler, so the console records what the app's start-up set up.
        System.out.println("application " + app.getClass().getName() + ", databases "
                + Arrays.toString(app.databaseList()) + ", crash handler "
                + Thread.getDefaultUncaughtExceptionHandler().getClass().getName());

        // The splash is built with the same intent a launcher would send, so any action or
        // category it reads is the real one.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher intent: " + launch);
        // setup runs create, start and resume, so the splash's first dialog and any posted
        // start-up work already exist when the next lines look for them.
        final LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        show(splash, "1-splash");

        // the permission dialog and then the system's permission request, each answered "yes"
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is null when the splash opened none, and only a dialog still showing
        // is answered.
        if (dialog != null && dialog.isShowing()) {
            print("dialog", dialog.getWindow().getDecorView());
            System.out.println("click: " + ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText());
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs what the positive click posted, which may include the permission request read
            // just below.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Robolectric records a permission request instead of showing system UI; null means
        // nothing was asked.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        if (asked != null) {
            // The request also queued the system's permission screen as a started activity;
            // popping it here stops the later getNextStartedActivity from returning it in place of
            // the splash's handover.
            shadowOf(splash).getNextStartedActivity(); // the system's permission screen
            System.out.println("permissions asked and granted: " + Arrays.toString(asked.requestedPermissions));
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // Grants the permissions in the shadow package manager first so later checks pass,
            // then delivers a result with every entry granted, as the system would.
            splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }

        // Both waits also end when the latest dialog is no longer the one answered above (identity
        // check), because a new dialog means start-up took another path and waiting longer would
        // only run into the 15 s limit.
        runUntil(() -> ConfigValues.getPrefs().contains("tuia_banner") || ShadowDialog.getLatestDialog() != dialog);
        // peekNextStartedActivity leaves the handover intent queued, so it can still be taken
        // below.
        runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != dialog);
        if (ShadowDialog.getLatestDialog() != dialog) {
            print("dialog", ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
        System.out.println("start-up data: activeDevice=" + ConfigValues.getPrefs().getBoolean("activeDevice", false));
        // getString returns null for a missing key, which prints as null.
        for (String key : new String[]{"suspensionAd", "cheap_bar", "launch_list_json", "preference_weipan", "tuia_banner"}) {
            System.out.println("  pref " + key + " = " + ConfigValues.getPrefs().getString(key, null));
        }
        for (String key : new String[]{"cache_buy_hot_seller", "cache_tab_content"}) {
            Cache cache = CacheStore.loadCache(app, key, 0);
            System.out.println("  cache " + key + " = " + (cache == null ? null : cache.getContent()));
        }

        // This call consumes the handover intent; null means the splash started nothing within the
        // waits, and the run stops after the splash screenshot.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("handed over to: " + next + (splash.isFinishing() ? " (splash finished)" : ""));
        if (next == null) {
            return;
        }
        try {
            // The class named in the intent's component is loaded by reflection and built with
            // that intent, so its extras reach the new screen.
            Activity main = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            long end = SystemClock.uptimeMillis() + 4000;
            // The limit is on uptime, which runUntil advances 100 ms per step, so about 40 steps
            // (4000 / 100) let posts delayed by up to 4 s run before the screenshot.
            runUntil(() -> SystemClock.uptimeMillis() > end);
            show(main, "2-main");
            // the user scrolls the default tab's list past its banners to its first rows
            ListView list = findList(main.getWindow().getDecorView());
            if (list != null) {
                // Header views take positions 0 to n-1, so position n is the first data row; with
                // two banner headers this selects position 2.
                list.setSelection(list.getHeaderViewsCount());
                System.out.println("scrolled to the list's first row");
                show(main, "3-main-list");
            }
        } catch (Throwable e) {
            // Catching Throwable also covers class-loading and layout errors, so the splash output
            // already written is kept and the test still passes.
            System.out.println("the screen failed to open: " + e);
        }
    }

    /**
     * Lets time pass on the main looper (100 ms a step, so delayed posts run) while background
     * requests finish, until done or 15 s.
     */
    public static void runUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            // idleFor moves the looper clock as well as running due tasks, unlike idleUntil's
            // idle, so postDelayed work comes due; the sleep gives background threads real time to
            // answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // One last pass runs what the final step posted, even when the loop ended on the 15 s
        // real-time limit.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Prints the activity's visible texts and writes its 480x800 screenshot. The window gets the
     * status bar's inset first, as a device's window does, so fitsSystemWindows content sits below it.
     */
    static void show(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Insets must be applied before measuring, or fitsSystemWindows padding would be missing
        // from this layout pass.
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder().setInsets(WindowInsets.Type.statusBars(),
                Insets.of(0, ScreenUtils.getStatusBarHeight(), 0, 0)).build());
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // The same 480x800 size as the measure specs and the bitmap, so the drawing fills the
        // picture.
        decor.layout(0, 0, 480, 800);
        print(activity.getClass().getName(), decor);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Relative to the working directory; a repeated name overwrites the earlier file.
        File file = new File("target/start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    static void print(String screen, View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("screen " + screen + ": " + texts);
    }

    /**
     * Depth-first search returning the first shown ListView; for a non-group view the loop
     * condition fails at once and null is returned.
     */
    static ListView findList(View view) {
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    static void collect(View view, List<String> texts) {
        // isShown also checks the ancestors, so one hidden container prunes its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // getGlobalVisibleRect is false when the view lies entirely outside the window or is
        // clipped away, so rows scrolled off the screen are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
