/*
 * Robolectric tests that drive the account-security screens end to end for a person account and a
 * merchant account, checking each result both in the UI and in the backend's recorded state. Most
 * tests log in through the real login screen, build an account-safe hub, then follow each screen
 * the previous one starts by typing into fields and clicking buttons. The private helpers wrap the
 * repeated steps: picking a verification way from a list, waiting for a captcha, catching the next
 * toast and drawing a gesture on the pattern view. The tests share global state through the app
 * context's session, the shadow toast record and the "success" preference, which marks the gesture
 * lock as on.
 */
package com.lansanix.hqpayrn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.ihsg.patternlocker.PatternLockerView;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.prefs.SharedPrefs;
import com.lansanix.hqpayrn.common.ui.DefaultPatternCheckingActivity;
import com.lansanix.hqpayrn.common.ui.ModifyLoginPassActivity;
import com.lansanix.hqpayrn.common.ui.ModifyWaySelectActivity;
import com.lansanix.hqpayrn.common.ui.PassSuccessActivity;
import com.lansanix.hqpayrn.merchant.ui.MerChantAccountSafeActivity;
import com.lansanix.hqpayrn.person.ui.PersonAccountSafeActivity;
import com.lansanix.hqpayrn.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;


/** Account security: login/pay password, phone, email and question changes, the gesture lock, password recovery. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest extends AppTest {


    /**
     * Builds and sets up a fresh login screen, fills account and password and presses login. It
     * returns the screen without waiting, so callers can either follow the screen it starts or,
     * after a wrong password, check that it started none.
     */
    private static LoginActivity loginScreen(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account_edit, account);
        type(login, R.id.login_pass_edit, password);
        click(login, R.id.login_login);
        return login;
    }

    /**
     * Opens the screen the login screen starts, then polls until the app context's user info has a
     * non-empty phone. That wait is what tells callers the account data has arrived; steps that
     * read user info straight after login depend on it.
     */
    private static void login(String account, String password) throws Exception {
        open(nextStarted(loginScreen(account, password)));
        waitFor(() -> !AppContext2.getInstance().getUserInfo().getPhone().isEmpty());
    }

    /**
     * Each call builds and sets up a new hub instance, so the hub reads the session and
     * preferences as they are at that moment instead of reusing an earlier screen.
     */
    private static <T extends Activity> T hub(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Enters the new pay password twice on the modify screen and waits for the stand-in to hold it. */
    private static void setPayPassword(Activity modify, String account, String password) throws Exception {
        type(modify, R.id.pp_e1, password);
        type(modify, R.id.pp_e2, password);
        click(modify, R.id.pp_b1);
        // Index 0 of the security record is the field compared with the pay password, here and at
        // the end of payPasswordMustBeSixMatchingDigits.
        waitFor(() -> security(account)[0].equals(password));
    }

    /** Taps row `row` of the verification-way list and returns the verify screen it opens. */

    private static Activity chooseWay(Activity waySelect, int row) throws Exception {
        // ListView creates row views only during layout, so the list is measured and laid out at a
        // fixed 480 by 800 before getChildAt is called; without this getChildAt would find no
        // rows. The row index counts only rows that fit in that height.
        ListView list = waySelect.findViewById(R.id.mp_lv);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The click goes to the ims_t2 view inside the row, not to the row itself.
        list.getChildAt(row).findViewById(R.id.ims_t2).performClick();
        return open(nextStarted(waySelect));
    }

    /**
     * Polls until the backend holds a captcha for the key, then reads it again. The key is the
     * account name even when recovery began from a phone number, as in
     * personResetsAForgottenPasswordThroughTheCaptcha.
     */
    private static String captcha(String key) throws Exception {
        waitFor(() -> backend.state().captcha(key) != null);
        return backend.state().captcha(key);
    }

    /**
     * Returns the backend's per-account security array; the tests read index 0 as the pay
     * password, 1 as the phone, 2 as the email and 5 as the third security answer.
     */
    private static String[] security(String name) {
        return backend.state().security(name);
    }

    private static String toastAfter(Activity activity, int button) throws Exception {
        // Clearing the toast record first means a toast left over from an earlier step cannot end
        // the wait, so the returned text comes from this click.
        ShadowToast.reset();
        click(activity, button);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Draws a pattern through the cells (0-8, row by row) on the screen's locker view. */
    private static void draw(Activity activity, int... cells) {
        // The fixed 300 by 300 layout gives each of the nine cells a 100-pixel square. Cell c is
        // touched at its centre, x = c % 3 * 100 + 50 and y = c / 3 * 100 + 50; for cell 5 that is
        // column 2, row 1, point (250, 150).
        PatternLockerView locker = activity.findViewById(R.id.patternLockerView);
        locker.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        locker.layout(0, 0, 300, 300);
        // All events share one timestamp, and only the first is a DOWN while later cells are
        // MOVEs, so the locker sees one unbroken stroke.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            locker.dispatchTouchEvent(MotionEvent.obtain(t, t, action, cells[i] % 3 * 100 + 50, cells[i] / 3 * 100 + 50, 0));
        }
        // The UP is sent at the last cell to end the stroke. Running the main looper two seconds
        // ahead then lets delayed work posted after a finished pattern, such as closing the
        // screen, happen before the test checks anything.
        int last = cells[cells.length - 1];
        locker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, last % 3 * 100 + 50, last / 3 * 100 + 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Reads the text line where the setting and checking screens show their prompts and error
     * messages.
     */
    private static String message(Activity activity) {
        return ((TextView) activity.findViewById(R.id.textMsg)).getText().toString();
    }

    // --- login password ---

    @Test
    public void personChangesLoginPasswordAndOnlyTheNewOneLogsIn() throws Exception {
        login("zhangsan", "Pass1234");
        PersonAccountSafeActivity safe = hub(PersonAccountSafeActivity.class);
        // The hub must show the logged-in phone masked: it keeps the number's first and last
        // digits and contains at least one asterisk. On failure, the assertion message lists every
        // text the screen shows.
        assertTrue(String.valueOf(screen(safe)), screen(safe).stream().anyMatch(t -> t.startsWith("138") && t.endsWith("8000") && t.contains("*")));
        click(safe, R.id.modify_login_t);
        ModifyLoginPassActivity modify = open(nextStarted(safe));
        type(modify, R.id.mpl_e1, "Pass1234");
        type(modify, R.id.mpl_e2, "Newpass99");
        type(modify, R.id.mpl_e3, "Newpass99");
        click(modify, R.id.mpl_btn);
        // A successful change makes the modify screen start the login screen and end the session.
        assertEquals(LoginActivity.class.getName(), nextStarted(modify).getComponent().getClassName());
        assertFalse(AppContext2.getInstance().isLoggedIn());

        // The old password is tried on a new login screen. The test waits for a toast that
        // mentions the password, then checks that no next screen was started.
        LoginActivity old = loginScreen("zhangsan", "Pass1234");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("密码"));
        assertNull(shadowOf(old).getNextStartedActivity());
        // login only returns once its wait sees a phone, so reaching the register-name check means
        // the new password was accepted for the same account.
        login("zhangsan", "Newpass99");
        assertEquals("zhangsan", AppContext2.getInstance().getUser().getRegisterName());
    }

    @Test
    public void merchantChangesLoginPasswordFromItsHub() throws Exception {
        login("hqshop", "Admin@123");
        MerChantAccountSafeActivity safe = hub(MerChantAccountSafeActivity.class);
        click(safe, R.id.mas_login);
        ModifyLoginPassActivity modify = open(nextStarted(safe));
        type(modify, R.id.mpl_e1, "Admin@123");
        type(modify, R.id.mpl_e2, "Shop@2024x");
        type(modify, R.id.mpl_e3, "Shop@2024x");
        click(modify, R.id.mpl_btn);
        // The intent that the modify screen starts is taken but not checked; this test judges the
        // change only by the later login with the new password.
        nextStarted(modify);
        login("hqshop", "Shop@2024x");
        assertTrue(AppContext2.getInstance().getUser().isMerchant());
    }

    @Test
    public void loginPasswordChecksMismatchWeaknessAndTheOldPassword() throws Exception {
        login("zhangsan", "Pass1234");
        // The modify screen is opened straight from an intent, with no hub as caller, because only
        // its local checks and the backend's old-password check are exercised.
        ModifyLoginPassActivity modify = open(new Intent(RuntimeEnvironmentHolder.context(), ModifyLoginPassActivity.class));
        type(modify, R.id.mpl_e1, "Pass1234");
        type(modify, R.id.mpl_e2, "Newpass99");
        // Each case changes one input: two different new entries, then a matching but refused new
        // password, then a wrong old password with valid new entries. Each case yields its own
        // toast.
        type(modify, R.id.mpl_e3, "Newpass98");
        assertEquals(modify.getString(R.string.register_login_pass_different), toastAfter(modify, R.id.mpl_btn));
        type(modify, R.id.mpl_e2, "123456");
        type(modify, R.id.mpl_e3, "123456");
        assertEquals(modify.getString(R.string.register_check_pass), toastAfter(modify, R.id.mpl_btn));
        type(modify, R.id.mpl_e1, "Wrong1234");
        type(modify, R.id.mpl_e2, "Newpass99");
        type(modify, R.id.mpl_e3, "Newpass99");
        assertEquals("原密码错误", toastAfter(modify, R.id.mpl_btn));
    }

    // --- pay password and phone after each verification way ---

    @Test
    public void personChangesPayPasswordAfterPayPasswordAndSms() throws Exception {
        login("zhangsan", "Pass1234");
        PersonAccountSafeActivity safe = hub(PersonAccountSafeActivity.class);
        click(safe, R.id.modify_pay_t);
        // On the person hub's pay-password list, row 0 opens the captcha screen whose second field
        // takes the current pay password. In the next test, row 1 opens the same kind of screen
        // with an ID number in that field.
        Activity verify = chooseWay(open(nextStarted(safe)), 0);
        // The captcha button is pressed before captcha() is called, because captcha() waits until
        // the backend has issued one for the account.
        click(verify, R.id.mci_b1);
        type(verify, R.id.mci_e1, captcha("zhangsan"));
        type(verify, R.id.mci_e2, "654321");
        click(verify, R.id.mci_b3);
        // The new pay password is entered on the screen that the verify screen starts.
        setPayPassword(open(nextStarted(verify)), "zhangsan", "246813");
    }

    @Test
    public void personChangesPayPasswordAfterSmsAndIdCard() throws Exception {
        login("zhangsan", "Pass1234");
        PersonAccountSafeActivity safe = hub(PersonAccountSafeActivity.class);
        click(safe, R.id.modify_pay_t);
        Activity verify = chooseWay(open(nextStarted(safe)), 1);
        click(verify, R.id.mci_b1);
        type(verify, R.id.mci_e1, captcha("zhangsan"));
        type(verify, R.id.mci_e2, "110101199003071234");
        click(verify, R.id.mci_b3);
        setPayPassword(open(nextStarted(verify)), "zhangsan", "246813");
    }

    @Test
    public void merchantChangesPayPasswordAfterSmsAndQuestions() throws Exception {
        login("hqshop", "Admin@123");
        MerChantAccountSafeActivity safe = hub(MerChantAccountSafeActivity.class);
        click(safe, R.id.mas_pay);
        Activity verify = chooseWay(open(nextStarted(safe)), 1);
        // The question screen fills msq_t1 once its questions have loaded. The test waits for that
        // before requesting the captcha and typing the three answers.
        waitFor(() -> ((TextView) verify.findViewById(R.id.msq_t1)).getText().length() > 0);
        click(verify, R.id.msq_b1);
        type(verify, R.id.msq_e0, captcha("hqshop"));
        type(verify, R.id.msq_e1, "北京");
        type(verify, R.id.msq_e2, "李华");
        type(verify, R.id.msq_e3, "实验小学");
        click(verify, R.id.msq_btn);
        setPayPassword(open(nextStarted(verify)), "hqshop", "135792");
    }

    @Test
    public void personChangesPhoneAfterIdCardAndQuestions() throws Exception {
        login("zhangsan", "Pass1234");
        PersonAccountSafeActivity safe = hub(PersonAccountSafeActivity.class);
        click(safe, R.id.modify_phone_t);
        // On the phone list, row 1 opens the question screen, where miq_e0 takes the ID number.
        Activity verify = chooseWay(open(nextStarted(safe)), 1);
        type(verify, R.id.miq_e0, "110101199003071234");
        type(verify, R.id.miq_e1, "上海");
        type(verify, R.id.miq_e2, "蓝色");
        type(verify, R.id.miq_e3, "旺财");
        click(verify, R.id.miq_btn);
        Activity modify = open(nextStarted(verify));
        type(modify, R.id.mpph_e1, "13700137000");
        click(modify, R.id.mpph_btn);
        // The change is polled first in the backend record and then in the app context's user
        // info, because both update after the click has returned.
        waitFor(() -> security("zhangsan")[1].equals("13700137000"));
        waitFor(() -> "13700137000".equals(AppContext2.getInstance().getUserInfo().getPhone()));
    }

    @Test
    public void personChangesPhoneAfterPayPasswordAndIdCard() throws Exception {
        login("zhangsan", "Pass1234");
        PersonAccountSafeActivity safe = hub(PersonAccountSafeActivity.class);
        click(safe, R.id.modify_phone_t);
        // On the same phone list, row 3 opens the screen that asks for the pay password and the ID
        // number.
        Activity verify = chooseWay(open(nextStarted(safe)), 3);
        type(verify, R.id.vpi_e1, "654321");
        type(verify, R.id.vpi_e2, "110101199003071234");
        click(verify, R.id.vpi_btn);
        Activity modify = open(nextStarted(verify));
        type(modify, R.id.mpph_e1, "13700137000");
        click(modify, R.id.mpph_btn);
        waitFor(() -> security("zhangsan")[1].equals("13700137000"));
    }

    @Test
    public void merchantChangesPhoneAfterPayPasswordAndQuestions() throws Exception {
        login("hqshop", "Admin@123");
        MerChantAccountSafeActivity safe = hub(MerChantAccountSafeActivity.class);
        click(safe, R.id.mas_phone);
        // On the merchant phone list, row 2 opens the question screen, and here miq_e0 takes the
        // pay password rather than an ID number.
        Activity verify = chooseWay(open(nextStarted(safe)), 2);
        waitFor(() -> ((TextView) verify.findViewById(R.id.miq_t1)).getText().length() > 0);
        type(verify, R.id.miq_e0, "123456");
        type(verify, R.id.miq_e1, "北京");
        type(verify, R.id.miq_e2, "李华");
        type(verify, R.id.miq_e3, "实验小学");
        click(verify, R.id.miq_btn);
        Activity modify = open(nextStarted(verify));
        type(modify, R.id.mpph_e1, "13900000009");
        click(modify, R.id.mpph_btn);
        waitFor(() -> security("hqshop")[1].equals("13900000009"));
    }

    // --- email and security questions ---

    @Test
    public void merchantChangesEmailAfterPayPasswordAndSms() throws Exception {
        login("hqshop", "Admin@123");
        MerChantAccountSafeActivity safe = hub(MerChantAccountSafeActivity.class);
        click(safe, R.id.mas_email);
        Activity verify = chooseWay(open(nextStarted(safe)), 0);
        click(verify, R.id.mci_b1);
        type(verify, R.id.mci_e1, captcha("hqshop"));
        type(verify, R.id.mci_e2, "123456");
        click(verify, R.id.mci_b3);
        Activity modify = open(nextStarted(verify));
        type(modify, R.id.mpe_e1, "shop@example.com");
        click(modify, R.id.mpe_btn);
        // Once the modify screen is finishing, the latest toast should confirm the new address and
        // index 2 of the record should hold it.
        waitFor(modify::isFinishing);
        assertEquals("邮箱已修改为 shop@example.com", ShadowToast.getTextOfLatestToast());
        assertEquals("shop@example.com", security("hqshop")[2]);
    }

    @Test
    public void personChangesSecurityQuestionsAfterPayPasswordAndQuestions() throws Exception {
        login("zhangsan", "Pass1234");
        PersonAccountSafeActivity safe = hub(PersonAccountSafeActivity.class);
        click(safe, R.id.modify_question_t);
        Activity verify = chooseWay(open(nextStarted(safe)), 3);
        waitFor(() -> ((TextView) verify.findViewById(R.id.miq_t1)).getText().length() > 0);
        type(verify, R.id.miq_e0, "654321");
        type(verify, R.id.miq_e1, "上海");
        type(verify, R.id.miq_e2, "蓝色");
        type(verify, R.id.miq_e3, "旺财");
        click(verify, R.id.miq_btn);
        Activity modify = open(nextStarted(verify));
        int[] spinners = {R.id.mq_s1, R.id.mq_s2, R.id.mq_s3};
        int[] answers = {R.id.mq_e1, R.id.mq_e2, R.id.mq_e3};
        // The toast record is cleared so this first click's toast is the one read. Submitting
        // before any question is chosen must give the select hint.
        ShadowToast.reset();
        click(modify, R.id.mq_btn);
        assertEquals(modify.getString(R.string.modify_question_select_hint), ShadowToast.getTextOfLatestToast());
        // The three spinners get positions 1, 2 and 3, each different and none at position 0, the
        // default that the first click refused as unselected.
        for (int i = 0; i < 3; i++) {
            ((Spinner) modify.findViewById(spinners[i])).setSelection(i + 1);
            type(modify, answers[i], "答案" + i);
        }
        click(modify, R.id.mq_btn);
        // Only the third answer, at index 5, is polled to confirm the save.
        waitFor(() -> "答案2".equals(security("zhangsan")[5]));
    }

    // --- refusals by the stand-in and by the code's own checks ---

    @Test
    public void wrongCaptchaOrAnswerIsRefusedWithTheServersMessage() throws Exception {
        login("zhangsan", "Pass1234");
        PersonAccountSafeActivity safe = hub(PersonAccountSafeActivity.class);
        click(safe, R.id.modify_pay_t);
        ModifyWaySelectActivity select = open(nextStarted(safe));
        Activity sms = chooseWay(select, 0);
        click(sms, R.id.mci_b1);
        String right = captcha("zhangsan");
        // Picking between two fixed values gives a code that is wrong whatever captcha was issued:
        // if the real one equals the first value, the second is typed.
        type(sms, R.id.mci_e1, right.equals("000000") ? "111111" : "000000");
        type(sms, R.id.mci_e2, "654321");
        assertEquals("验证码错误", toastAfter(sms, R.id.mci_b3));
        assertNull(shadowOf(sms).getNextStartedActivity());

        // The way-select screen from the first attempt is reused for a second row instead of being
        // reopened from the hub.
        Activity question = chooseWay(select, 3);
        type(question, R.id.miq_e0, "110101199003071234");
        type(question, R.id.miq_e1, "上海");
        // Only the second answer differs from the set accepted in
        // personChangesPhoneAfterIdCardAndQuestions, so that answer alone causes the refusal.
        type(question, R.id.miq_e2, "红色");
        type(question, R.id.miq_e3, "旺财");
        assertEquals("密保答案错误", toastAfter(question, R.id.miq_btn));
        assertNull(shadowOf(question).getNextStartedActivity());
    }

    @Test
    public void payPasswordMustBeSixMatchingDigits() throws Exception {
        login("zhangsan", "Pass1234");
        // The screen is opened directly with a code_key extra, skipping verification, because this
        // test only exercises the screen's own input checks.
        Activity modify = open(new Intent(RuntimeEnvironmentHolder.context(),
                com.lansanix.hqpayrn.common.ui.ModifyPayPassActivity.class).putExtra("code_key", "x"));
        type(modify, R.id.pp_e1, "12345");
        type(modify, R.id.pp_e2, "12345");
        // A five-digit entry is refused with the field's own hint text as the toast.
        assertEquals(((TextView) modify.findViewById(R.id.pp_e1)).getHint().toString(), toastAfter(modify, R.id.pp_b1));
        type(modify, R.id.pp_e1, "246813");
        type(modify, R.id.pp_e2, "246814");
        assertEquals(modify.getString(R.string.register_pay_pass_different), toastAfter(modify, R.id.pp_b1));
        type(modify, R.id.pp_e1, "123456");
        type(modify, R.id.pp_e2, "123456");
        assertEquals(modify.getString(R.string.register_check_pay_pass), toastAfter(modify, R.id.pp_b1));
        // After all three refusals, the backend still holds the account's existing pay password.
        assertEquals("654321", security("zhangsan")[0]);
    }

    // --- gesture lock ---

    @Test
    public void gestureIsSetAskedForOnReturnAndAWrongOneRefused() throws Exception {
        login("zhangsan", "Pass1234");
        // The controller is kept so the hub can later be paused, stopped, restarted and resumed,
        // as if the user had left the app and come back.
        ActivityController<PersonAccountSafeActivity> controller = Robolectric.buildActivity(PersonAccountSafeActivity.class).setup();
        PersonAccountSafeActivity safe = controller.get();
        click(safe, R.id.modify_gesture_t);
        Activity setting = open(nextStarted(safe));
        // Three cells are refused with a message that asks for at least four.
        draw(setting, 0, 1, 2);
        assertEquals("至少连接4个点，请重新绘制", message(setting));
        // The same pattern is drawn twice, the second time as confirmation. After that the setting
        // screen finishes and the "success" preference holds "success", the lock-on flag that
        // later tests check or set.
        draw(setting, 0, 1, 2, 5);
        draw(setting, 0, 1, 2, 5);
        assertTrue(setting.isFinishing());
        assertEquals("success", SharedPrefs.Companion.getInstance().getNonNullString("success", ""));

        ActivityManager am = (ActivityManager) safe.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow ActivityManager is set to report no running processes before the hub is
        // paused and stopped.
        shadowOf(am).setProcesses(Collections.emptyList());
        controller.pause().stop();
        // away for 11 s: the pause time the screen noted is moved back (its clock is the real one)
        java.lang.reflect.Field pauseTime = com.lansanix.hqpayrn.common.ui.TitleBarActivity.class.getDeclaredField("pauseTime");
        // setAccessible lets the test write the field reflectively regardless of its declared
        // access.
        pauseTime.setAccessible(true);
        pauseTime.setLong(safe, pauseTime.getLong(safe) - 11000);
        controller.restart().resume();
        // On resume after the long absence, the hub starts the checking screen with lock type 6,
        // the type also used to open the app lock in fiveWrongGesturesOnTheAppLockLogOut.
        Intent lock = nextStarted(safe);
        assertEquals("6", lock.getStringExtra("Locktype"));
        Activity checking = open(lock);
        draw(checking, 0, 3, 6, 7);
        // One wrong pattern leaves the screen open and reports the remaining attempts. The right
        // pattern then closes the screen and keeps the session.
        assertEquals("密码错误，还剩4次机会", message(checking));
        assertFalse(checking.isFinishing());
        draw(checking, 0, 1, 2, 5);
        assertTrue(checking.isFinishing());
        assertTrue(AppContext2.getInstance().isLoggedIn());
    }

    @Test
    public void withTheLockOnEachEditGoesThroughTheGestureAndItCanBeTurnedOff() throws Exception {
        login("zhangsan", "Pass1234");
        PersonAccountSafeActivity safe = hub(PersonAccountSafeActivity.class);
        click(safe, R.id.modify_gesture_t);
        Activity setting = open(nextStarted(safe));
        draw(setting, 4, 5, 8, 7);
        draw(setting, 4, 5, 8, 7);

        // With the lock on, the pay-password item first starts the checking screen with type 2.
        // Only after the right pattern does that screen start the way-select screen, with way_key
        // 15.
        click(safe, R.id.modify_pay_t);
        Intent check = nextStarted(safe);
        assertEquals("2", check.getStringExtra("Locktype"));
        Activity checking = open(check);
        draw(checking, 4, 5, 8, 7);
        Intent next = nextStarted(checking);
        assertEquals(ModifyWaySelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(15, next.getIntExtra("way_key", 0));

        // Tapping the gesture item while the lock is on opens a screen where drawing the current
        // pattern turns the lock off and clears the flag. After that, the login item starts its
        // modify screen directly.
        click(safe, R.id.modify_gesture_t);
        Activity off = open(nextStarted(safe));
        draw(off, 4, 5, 8, 7);
        assertEquals("", SharedPrefs.Companion.getInstance().getNonNullString("success", ""));
        click(safe, R.id.modify_login_t);
        assertEquals(ModifyLoginPassActivity.class.getName(), nextStarted(safe).getComponent().getClassName());
    }

    @Test
    public void eachLockTypeOpensItsMerchantScreenAfterTheGesture() throws Exception {
        login("hqshop", "Admin@123");
        MerChantAccountSafeActivity safe = hub(MerChantAccountSafeActivity.class);
        click(safe, R.id.mas_gesture);
        Activity setting = open(nextStarted(safe));
        draw(setting, 2, 4, 6, 7);
        draw(setting, 2, 4, 6, 7);
        // Each row holds a lock type, the expected class-name suffix, modify_key and way_key. For
        // type 7 the merchant flag is not checked.
        String[][] expected = {{"1", "ModifyLoginPassActivity", "0", "0"}, {"2", "ModifyWaySelectActivity", "1", "5"},
                {"3", "ModifyWaySelectActivity", "3", "21"}, {"4", "ModifyWaySelectActivity", "4", "21"},
                {"5", "ModifyWaySelectActivity", "2", "21"}, {"7", "merchant.ui.WithDrawActivity", "0", "0"}};
        for (String[] e : expected) {
            // The checking screen is started through the companion helper with the type string,
            // and the hub is used as the caller.
            DefaultPatternCheckingActivity.companion.start(safe, e[0]);
            Activity checking = open(nextStarted(safe));
            draw(checking, 2, 4, 6, 7);
            Intent next = nextStarted(checking);
            assertTrue(e[0], next.getComponent().getClassName().endsWith(e[1]));
            assertEquals(e[0], Integer.parseInt(e[2]), next.getIntExtra("modify_key", 0));
            assertEquals(e[0], Integer.parseInt(e[3]), next.getIntExtra("way_key", 0));
            assertTrue(e[0], e[0].equals("7") || next.getBooleanExtra("is_merchant_key", false));
        }
    }

    @Test
    public void fiveWrongGesturesOnTheAppLockLogOut() throws Exception {
        login("zhangsan", "Pass1234");
        PersonAccountSafeActivity safe = hub(PersonAccountSafeActivity.class);
        click(safe, R.id.modify_gesture_t);
        Activity setting = open(nextStarted(safe));
        draw(setting, 0, 1, 2, 5);
        draw(setting, 0, 1, 2, 5);
        // Type 6 opens the app-lock checking screen directly, without leaving and returning to the
        // app.
        DefaultPatternCheckingActivity.companion.start(safe, "6");
        Activity lock = open(nextStarted(safe));
        // The same wrong pattern is drawn five times. After the fifth attempt the screen shows its
        // failure message, starts the login screen and ends the session.
        for (int i = 0; i < 5; i++) {
            draw(lock, 8, 7, 6, 3);
        }
        assertEquals("认证失败", message(lock));
        assertEquals(LoginActivity.class.getName(), nextStarted(lock).getComponent().getClassName());
        assertFalse(AppContext2.getInstance().isLoggedIn());
    }

    @Test
    public void forgottenGestureLogsOutToTheLoginScreen() throws Exception {
        login("zhangsan", "Pass1234");
        // Writing the flag into preferences turns the lock on without drawing a pattern, so the
        // login item leads to the checking screen first.
        SharedPrefs.Companion.getInstance().putString("success", "success");
        PersonAccountSafeActivity safe = hub(PersonAccountSafeActivity.class);
        click(safe, R.id.modify_login_t);
        Activity checking = open(nextStarted(safe));
        click(checking, R.id.forget_gesture);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // texts gathers every text in the dialog's view tree; the dialog must contain the notice
        // that a forgotten gesture requires logging in again.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("忘记手势密码，需要重新登录"));
        clickConfirm(dialog);
        assertEquals(LoginActivity.class.getName(), nextStarted(checking).getComponent().getClassName());
        assertFalse(AppContext2.getInstance().isLoggedIn());
        // Confirming the dialog also clears the lock flag.
        assertEquals("", SharedPrefs.Companion.getInstance().getNonNullString("success", ""));
    }

    private static void clickConfirm(Dialog dialog) {
        // Idling the main looper runs work that the click posted, before the test reads the next
        // started screen.
        View submit = dialog.findViewById(R.id.g_submit);
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // --- password recovery ---

    @Test
    public void personResetsAForgottenPasswordThroughTheCaptcha() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The account field holds a phone number, yet the captcha is looked up below under the
        // account name.
        type(login, R.id.login_account_edit, "13800138000");
        click(login, R.id.login_find_pass);
        Activity type = open(nextStarted(login));
        click(type, R.id.forget_person);
        Activity one = open(nextStarted(type));
        click(one, R.id.register_get_code);
        type(one, R.id.et2, captcha("zhangsan"));
        click(one, R.id.find_btn);
        Activity three = open(nextStarted(one));
        type(three, R.id.et4, "Found4321");
        type(three, R.id.et5, "Found4321");
        click(three, R.id.find_pass_three_btn);
        // The success screen's intent is checked but the screen is not opened; logging in with the
        // new password then confirms the reset.
        Intent success = nextStarted(three);
        assertEquals(PassSuccessActivity.class.getName(), success.getComponent().getClassName());
        login("zhangsan", "Found4321");
    }

    @Test
    public void merchantWhoTypedNothingAtLoginResetsAForgottenPasswordThroughTheCaptcha() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_find_pass);
        Activity type = open(nextStarted(login));
        click(type, R.id.forget_merchat);
        Activity one = open(nextStarted(type));
        type(one, R.id.mfpo_account, "hqshop");
        click(one, R.id.mfpo_get);
        // The test waits for the sent-confirmation toast before the wrong-code attempt, so that
        // the toast caught by toastAfter belongs to the next-button press.
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(one, R.id.mfpo_code, "000000".equals(captcha("hqshop")) ? "111111" : "000000");
        assertEquals("验证码错误", toastAfter(one, R.id.mfpo_next));
        type(one, R.id.mfpo_code, captcha("hqshop"));
        click(one, R.id.mfpo_next);
        Activity two = open(nextStarted(one));
        type(two, R.id.mfpt_e1, "Shop@2025");
        type(two, R.id.mfpt_e2, "Shop@2026");
        // Mismatched entries are refused first. Matching entries then lead to the success screen,
        // whose button returns to the login screen.
        assertEquals(two.getString(R.string.register_login_pass_different), toastAfter(two, R.id.mfpt_b1));
        type(two, R.id.mfpt_e2, "Shop@2025");
        click(two, R.id.mfpt_b1);
        Activity success = open(nextStarted(two));
        click(success, R.id.pass_success_click);
        assertEquals(LoginActivity.class.getName(), nextStarted(success).getComponent().getClassName());
        login("hqshop", "Shop@2025");
        assertTrue(AppContext2.getInstance().getUser().isMerchant());
    }

    /** The application context, for intents of screens opened without a caller. */
    private static final class RuntimeEnvironmentHolder {
        /**
         * Delegates to Robolectric's RuntimeEnvironment, which holds the application that the
         * runner created for the current test.
         */
        static Context context() {
            return org.robolectric.RuntimeEnvironment.getApplication();
        }
    }
}
