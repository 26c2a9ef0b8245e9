/*
 * Drives the real login and splash screens under Robolectric against the backend that AppTest
 * starts, checking which main screen each kind of account reaches, the user the app then holds,
 * and whether a saved login survives a restart and ends with logout. Each test stores isFirstOpen
 * as false first, so every splash start behaves as a later start of the app. login() stops at the
 * intent the login screen starts, so a test can check its target before opening it. restarted()
 * reuses freshProcess so that only what a new process would keep is left.
 */
package com.lansanix.hqpayrn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.prefs.SharedPrefs;
import com.lansanix.hqpayrn.merchant.ui.MerchantMainActivity;
import com.lansanix.hqpayrn.person.ui.PersonMainActivity;
import com.lansanix.hqpayrn.ui.LoginActivity;
import com.lansanix.hqpayrn.ui.Scanlist_Activity;
import com.lansanix.hqpayrn.ui.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login as merchant and as private user, the saved login on a later start, and logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    @Before
    public void consented() {
        SharedPrefs.Companion.getInstance().putBoolean("isFirstOpen", false);
    }

    /**
     * Unlike AppTest.logIn, this returns the started intent without opening it, so the main
     * screen's loading runs only if the caller opens the intent.
     */
    private Intent login(String account, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account_edit, account);
        type(login, R.id.login_pass_edit, password);
        click(login, R.id.login_login);
        return nextStarted(login);
    }

    @Test
    public void merchantLoginOpensTheMerchantMainScreenWithItsUser() throws Exception {
        Intent main = login("hqshop", "Admin@123");
        assertEquals(MerchantMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(AppContext2.getInstance().getUser().isMerchant());
        // 10001 is the merchant's account id in the backend's seed; MerchantMainTest looks up the
        // same id.
        assertEquals(10001, AppContext2.getInstance().getUser().getId());
        open(main);
        // getUser() is already filled by the login itself, but the money arrives only after the
        // main screen loads the user information, so the wait follows open(main).
        waitFor(() -> AppContext2.getInstance().getUserInfo().getMoney() == 12800.0);
        assertEquals("13900000001", AppContext2.getInstance().getUserInfo().getPhone());
    }

    @Test
    public void privateUserLogsInByNameAndByPhone() throws Exception {
        assertEquals(PersonMainActivity.class.getName(), login("zhangsan", "Pass1234").getComponent().getClassName());
        assertFalse(AppContext2.getInstance().getUser().isMerchant());
        // Logging out between the two logins makes the phone-number login start without a user;
        // the register name then shows that both logins reach the same account.
        AppContext2.getInstance().logout();
        assertEquals(PersonMainActivity.class.getName(), login("13800138000", "Pass1234").getComponent().getClassName());
        assertEquals("zhangsan", AppContext2.getInstance().getUser().getRegisterName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsTheHint() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account_edit, "hqshop");
        click(login, R.id.login_login);
        // The toast is read right after the click without waiting, so it comes from the screen's
        // own check of the empty password field.
        assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_pass_edit, "wrong");
        click(login, R.id.login_login);
        // The server's answer arrives on another thread, so the test waits until the latest toast
        // differs from the empty-password one, and then checks only a substring of it.
        waitFor(() -> !"请输入登录密码".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("密码"));
        // A failed login must leave no saved login behind.
        assertFalse(SharedPrefs.Companion.getInstance().isLoggedIn());
    }

    /** The app started again, as a new process, with the login saved. */
    private <T extends Activity> T restarted() throws Exception {
        // freshProcess clears the user, the request cache and CacheStore and rebinds the
        // preferences, so whatever still lets the splash see a login comes from the stored
        // preferences.
        freshProcess();
        return open(nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get()));
    }

    @Test
    public void afterARestartTheMerchantsCodeListAndThePersonsRedEnvelopeCheckKnowTheLogin() throws Exception {
        login("hqshop", "Admin@123");
        MerchantMainActivity merchant = restarted();
        click(merchant, R.id.erweima_main);
        Scanlist_Activity codes = open(nextStarted(merchant));
        GridView grid = codes.findViewById(R.id.gridview);
        // The merchant's payment-code list fills with its two codes only if the restarted app
        // still sends the saved login.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        AppContext2.getInstance().logout();
        login("zhangsan", "Pass1234");
        PersonMainActivity person = restarted();
        // The person's main screen shows zhb_true only once the check named in the test has run
        // with the restored login.
        waitFor(() -> person.findViewById(R.id.zhb_true).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aSavedLoginSkipsTheLoginScreenUntilLogout() throws Exception {
        login("zhangsan", "Pass1234");
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(later);
        assertEquals(PersonMainActivity.class.getName(), next.getComponent().getClassName());
        // The splash sets splashto to "1" when it forwards a saved login; MerchantMainTest relies
        // on the same extra.
        assertEquals("1", next.getStringExtra("splashto"));

        AppContext2.getInstance().logout();
        SplashActivity afterLogout = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After logout, the same splash start leads to the login screen instead.
        assertEquals(LoginActivity.class.getName(), nextStarted(afterLogout).getComponent().getClassName());
    }
}
