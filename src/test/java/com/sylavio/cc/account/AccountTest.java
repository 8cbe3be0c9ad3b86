/*
 * Drives the sign-in, registration, phone-binding, password-reset, authorisation and logout
 * screens against the test server, each built the way its caller starts it. The helpers type into
 * and click views by id. click asserts the view is enabled and then idles the main looper, so a
 * disabled button fails the test instead of silently doing nothing. Server answers are awaited
 * with idleUntil, which returns quietly on timeout, so each wait is followed by an assertion that
 * reports the failure. Verification codes are read back from the server's record of codes it sent.
 * Sign-in state is checked through ApiClient's static fields and UserManager.
 */
package com.sylavio.cc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sylavio.cc.AppTestBase;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.AccreditActivity;
import com.sylavio.cc.activity.BindPhoneActivity;
import com.sylavio.cc.activity.LoginActivity;
import com.sylavio.cc.activity.MessageActivity;
import com.sylavio.cc.activity.RebateLoginActivity;
import com.sylavio.cc.activity.SettingActivity;
import com.sylavio.cc.activity.rebateResetPwdActivity;
import com.sylavio.cc.activity.ui.MainActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.util.ToastException;
import com.sylavio.cc.util.UserManager;
import com.sylavio.cc.view.BlockadeAccountCustomDialog;

import org.robolectric.android.controller.ActivityController;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

/** Sign in and account screens against the backend stand-in, opened as their callers open them. */
public class AccountTest extends AppTestBase {

    /**
     * The cast fails if the id is not an EditText in this root.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void click(View root, int id) {
        assertTrue(root.findViewById(id).isEnabled());
        root.findViewById(id).performClick();
        // Runs only what the click posted on the main thread; answers from background requests
        // need idleUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The login screen swaps fragments in R.id.content as the user moves between forms, so callers
     * fetch this view again after each step instead of keeping it.
     */
    private static View content(Activity login) {
        return login.getFragmentManager().findFragmentById(R.id.content).getView();
    }

    /** The login screen that LoginActivity.loginTo starts from main for the target screen. */
    private LoginActivity loginTo(MainActivity main, Intent target) {
        // Request code 101; the target intent travels with the login intent so the login screen
        // can start it after sign-in.
        LoginActivity.loginTo(main, 101, target);
        // Popping the login intent here leaves the target screen as the next entry the caller
        // reads from main.
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    }

    @Test
    public void registerThenLoginOpensTheAskedForScreen() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent messages = new Intent(main, MessageActivity.class);
        final LoginActivity login = loginTo(main, messages);

        // On the login form the reg id switches to registration; on later forms the same id
        // submits each step.
        click(content(login), R.id.reg);
        final String phone = "13700000001";
        type(content(login), R.id.username, phone);
        click(content(login), R.id.send);
        // The server stores a code per phone only when the send request reaches it, so a non-null
        // code marks that request as done.
        idleUntil(() -> server.sentCode(phone) != null);
        type(content(login), R.id.code, server.sentCode(phone));
        click(content(login), R.id.reg);
        // Two back-stack entries mean both the registration form and the password step were
        // pushed, so the password field is now in content.
        idleUntil(() -> login.getFragmentManager().getBackStackEntryCount() == 2);
        type(content(login), R.id.passwd, "pass123");
        click(content(login), R.id.reg);
        idleUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(phone, ApiClient.currentUser.mobile);

        // Signing out and repeating loginTo with the same target checks that a plain login also
        // opens the screen that was asked for.
        UserManager.logout(main);
        final LoginActivity again = loginTo(main, messages);
        type(content(again), R.id.username, phone);
        type(content(again), R.id.passwd, "pass123");
        click(content(again), R.id.login);
        idleUntil(again::isFinishing);
        assertTrue(UserManager.isLoggedIn());
        // After the login screen finishes, main starts the asked-for screen for a result; the
        // login intent was already popped inside loginTo, so this entry is the target.
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordStaysSignedOutWithTheServersMessage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 8007 is only the request code passed through; the started intent is built into the login
        // screen below.
        UserManager.loginForResult(main, 8007);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        type(content(login), R.id.username, "13800000000");
        type(content(login), R.id.passwd, "wrong");
        click(content(login), R.id.login);
        idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Repeated because idleUntil does not fail on timeout; this assertion reports a missing or
        // different message.
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void blockedAccountOpensTheBlockadeDialog() throws Exception {
        // This login screen holds its form in R.id.fragment rather than R.id.content.
        final RebateLoginActivity login = Robolectric.buildActivity(RebateLoginActivity.class).setup().get();
        View form = login.findViewById(R.id.fragment);
        type(form, R.id.username, "13900000000");
        type(form, R.id.passwd, "123456");
        click(form, R.id.login);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BlockadeAccountCustomDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BlockadeAccountCustomDialog);
        assertFalse(UserManager.isLoggedIn());
    }

    @Test
    public void refusedCodeRequestLeavesSendUsable() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(content(login), R.id.reg);
        type(content(login), R.id.username, "13800000000");
        click(content(login), R.id.send);
        idleUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        // Still enabled means the refusal did not start whatever state disables the send button.
        assertTrue(content(login).findViewById(R.id.send).isEnabled());
    }

    @Test
    public void blockedAnswerAfterLoginClosedShowsNoDialog() throws Exception {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        type(content(screen.get()), R.id.username, "13900000000");
        type(content(screen.get()), R.id.passwd, "123456");
        // AsyncTask's shared pool is a ThreadPoolExecutor on this platform, so its counters show
        // when the login task ends.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        idleUntil(() -> tasks.getActiveCount() == 0);
        // Recording the count only after the pool is idle makes the later rise by one belong to
        // the login request.
        long done = tasks.getCompletedTaskCount();
        // performClick without idling, so the screen is destroyed before the login answer can be
        // handled on the main thread.
        content(screen.get()).findViewById(R.id.login).performClick();
        // the user leaves before the answer comes
        screen.pause().stop().destroy();
        // Waits for the background request to finish and then runs its posted answer against the
        // destroyed screen.
        idleUntil(() -> tasks.getCompletedTaskCount() > done);
        assertFalse(ShadowDialog.getLatestDialog() instanceof BlockadeAccountCustomDialog);
        assertFalse(UserManager.isLoggedIn());
    }

    @Test
    public void emptyPhoneIsRefusedBeforeAnyRequest() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(content(login), R.id.passwd, "123456");
        click(content(login), R.id.login);
        // Checked straight after the click with no waiting, so the message comes from checks made
        // before any request.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // No dialog of any kind was opened by the refused attempt.
        assertNull(ShadowDialog.getLatestDialog());

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        type(bind.getWindow().getDecorView(), R.id.code, "1234");
        click(bind.getWindow().getDecorView(), R.id.ok);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // 25 steps of 20 ms give about half a second of real time with the looper idled, in which
        // an answer would have replaced the toast.
        for (int i = 0; i < 25; i++) { // any request sent would answer within this half second
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.isLoggedIn());
        assertFalse(bind.isFinishing());
    }

    @Test
    public void bindPhoneBindsTheNumberAndReturnsOk() throws Exception {
        // A direct, synchronous sign-in on the test thread, so the binding screen opens with a
        // session already in place.
        ApiClient.login("wx_user", "123456");
        final BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        View root = bind.getWindow().getDecorView();
        final String phone = "13600000000";
        type(root, R.id.username, phone);
        click(root, R.id.send);
        idleUntil(() -> server.sentCode(phone) != null);
        type(root, R.id.code, server.sentCode(phone));
        click(root, R.id.ok);
        // Finishing with RESULT_OK and the bound number in currentUser show the server accepted
        // both the code and the number.
        idleUntil(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals(phone, ApiClient.currentUser.mobile);
    }

    @Test
    public void resetPasswordChangesThePassword() throws Exception {
        RebateLoginActivity login = Robolectric.buildActivity(RebateLoginActivity.class).setup().get();
        // The forget link starts the reset screen; its intent is popped below to build that
        // screen.
        click(login.findViewById(R.id.fragment), R.id.forget);
        final rebateResetPwdActivity reset = Robolectric.buildActivity(rebateResetPwdActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        View root = reset.getWindow().getDecorView();
        final String phone = "13800000000";
        type(root, R.id.username, phone);
        click(root, R.id.send);
        idleUntil(() -> server.sentCode(phone) != null);
        type(root, R.id.code, server.sentCode(phone));
        type(root, R.id.passwd, "654321");
        click(root, R.id.reg);
        idleUntil(reset::isFinishing);
        // Signing in with the new password must not throw; the old one must throw ToastException
        // carrying the server's message.
        ApiClient.login(phone, "654321");
        try {
            ApiClient.login(phone, "123456");
            // AssertionError is not a ToastException, so it escapes the catch below and fails the
            // test.
            throw new AssertionError("the old password still signs in");
        } catch (ToastException expected) {
            assertEquals("用户名或密码错误", expected.getMessage());
        }
    }

    @Test
    public void rebateLoginTabTappedFirstKeepsTheLoginForm() {
        RebateLoginActivity login = Robolectric.buildActivity(RebateLoginActivity.class).setup().get();
        // Tapping the login tab while its form is already showing must not hide or replace that
        // form.
        click(login.getWindow().getDecorView(), R.id.tv_login);
        assertTrue(login.getFragmentManager().findFragmentById(R.id.fragment).isVisible());
    }

    @Test
    public void rebateRegisterTabHidesTheLoginFormAndRegisters() throws Exception {
        final RebateLoginActivity login = Robolectric.buildActivity(RebateLoginActivity.class).setup().get();
        // The login form is kept so that, after the register tab replaces it in R.id.fragment, it
        // can be checked as hidden.
        Fragment loginForm = login.getFragmentManager().findFragmentById(R.id.fragment);
        click(login.getWindow().getDecorView(), R.id.tv_register);
        assertTrue(loginForm.isHidden());

        // The register form now occupies R.id.fragment, so the view is fetched afresh.
        View form = login.getFragmentManager().findFragmentById(R.id.fragment).getView();
        final String phone = "13700000002";
        type(form, R.id.username, phone);
        click(form, R.id.send);
        idleUntil(() -> server.sentCode(phone) != null);
        type(form, R.id.code, server.sentCode(phone));
        click(form, R.id.reg);
        // On this screen the password step is the only back-stack entry, unlike the two on
        // LoginActivity.
        idleUntil(() -> login.getFragmentManager().getBackStackEntryCount() == 1);
        form = login.getFragmentManager().findFragmentById(R.id.fragment).getView();
        // The set-password title becomes visible on the password step, before the password is
        // typed.
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_set_password).getVisibility());
        type(form, R.id.passwd, "pass123");
        click(form, R.id.reg);
        idleUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(phone, ApiClient.currentUser.mobile);
    }

    @Test
    public void accreditShowsTaobaoAndJdNotAuthorisedAndLoginNotAvailable() {
        // Both authorisation rows start with their login labels; tapping the first row leaves its
        // label unchanged and tapping the second ends in a failure toast.
        AccreditActivity accredit = Robolectric.buildActivity(AccreditActivity.class).setup().get();
        assertEquals(accredit.getString(R.string.taobao_login),
                ((TextView) accredit.findViewById(R.id.managerTb)).getText().toString());
        assertEquals(accredit.getString(R.string.jd_login),
                ((TextView) accredit.findViewById(R.id.managerJd)).getText().toString());
        click(accredit.getWindow().getDecorView(), R.id.loginTbView);
        assertEquals(accredit.getString(R.string.taobao_login),
                ((TextView) accredit.findViewById(R.id.managerTb)).getText().toString());
        click(accredit.getWindow().getDecorView(), R.id.loginJdView);
        assertEquals("京东授权失败,请重试!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsTheSession() throws Exception {
        ApiClient.login("13800000000", "123456");
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        // Switches main to the tab that shows the user's name and rebate amount, which is checked
        // again after resume.
        main.findViewById(R.id.myView).performClick();
        // Paused as it would be when the settings screen covers it.
        mainScreen.pause();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting.getWindow().getDecorView(), R.id.logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm button posted, which clears the session.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ApiClient.accessToken);
        assertNull(ApiClient.currentUser);
        // The stored token is checked too, since a token left in preferences would sign the user
        // in again.
        assertNull(ConfigValues.getPrefs().getString("access_token", null));
        assertFalse(UserManager.isLoggedIn());
        assertTrue(setting.isFinishing());
        assertFalse(main.isFinishing());
        // back on the main screen, the mine tab shows nobody signed in
        mainScreen.resume();
        // Resuming main refreshes the shown tab from the now empty session.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.user_unlogin), ((TextView) main.findViewById(R.id.nameView)).getText().toString());
        assertEquals(" - ", ((TextView) main.findViewById(R.id.usable_rebate_money)).getText().toString());
    }
}
