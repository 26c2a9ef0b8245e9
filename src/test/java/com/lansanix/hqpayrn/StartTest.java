/*
 * Runs the app's start-up under Robolectric. Each test builds the splash screen fresh, presses
 * buttons in the privacy dialog (found by its tag "privacy"), and checks which activity the press
 * starts through nextStarted, a helper inherited from AppTest like screen, open, click and type.
 * The consent is kept between activities: a second splash built in the same test skips the dialog.
 * The password-recovery test builds LoginActivity directly rather than going through the splash.
 */
package com.lansanix.hqpayrn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lansanix.hqpayrn.common.prefs.SharedPrefs;
import com.lansanix.hqpayrn.common.ui.WebViewActivity;
import com.lansanix.hqpayrn.merchant.ui.MerchantFindPassOneActivity;
import com.lansanix.hqpayrn.person.ui.FindPassOneActivity;
import com.lansanix.hqpayrn.ui.ForgetTypePassActivity;
import com.lansanix.hqpayrn.ui.LoginActivity;
import com.lansanix.hqpayrn.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: privacy consent on the first run, then the login screen, and the password recovery choice. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    /**
     * setup() drives a new SplashActivity through create, start and resume, so the dialog is
     * already shown on return. A second call in the same test sees whatever preferences the first
     * one left.
     */
    private SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void firstRunAsksConsentAndRefusingClosesTheApp() {
        SplashActivity splash = splash();
        // The consent dialog is recognised by the policy link text it puts on screen.
        assertTrue(screen(splash).contains("《隐私政策》"));
        clickPrivacy(splash, R.id.privacy_refuse);
        // Refusing must finish the splash activity itself; no next activity is looked for.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void agreeingLeadsToTheLoginScreenAndIsRemembered() throws Exception {
        SplashActivity splash = splash();
        clickPrivacy(splash, R.id.privacy_agree);
        // Agreeing must start LoginActivity. open turns that started intent into the activity
        // whose hint texts are then read.
        LoginActivity login = open(nextStarted(splash));
        assertTrue(screen(login).containsAll(java.util.Arrays.asList("请输入注册名或手机号", "请输入登录密码")));

        // A second splash in the same test must show no "privacy" fragment and go straight to
        // LoginActivity, which shows the agreement was remembered.
        SplashActivity later = splash();
        assertNull(later.getSupportFragmentManager().findFragmentByTag("privacy"));
        assertEquals(LoginActivity.class.getName(), nextStarted(later).getComponent().getClassName());
    }

    @Test
    public void eachLinkOpensItsPage() throws Exception {
        SplashActivity splash = splash();
        clickPrivacy(splash, R.id.privacy_policy);
        WebViewActivity page = open(nextStarted(splash));
        WebView web = page.findViewById(R.id.wv);
        // The policy link must open WebViewActivity, whose WebView loaded the full policy address.
        assertEquals("https://www.merchant-portal.example/privacyPolicy.html", shadowOf(web).getLastLoadedUrl());
        // The dialog is still there after the first link, so links open pages without dismissing
        // it. The agreement link is checked only by the ending of its "url_key" extra.
        clickPrivacy(splash, R.id.privacy_user_agreement);
        assertTrue(nextStarted(splash).getStringExtra("url_key").endsWith("/registrationAgreement.html"));
    }

    @Test
    public void forgotPasswordOffersPersonAndMerchantRecovery() throws Exception {
        // The first-open flag is set to false before LoginActivity is built directly, without the
        // splash.
        SharedPrefs.Companion.getInstance().putBoolean("isFirstOpen", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account_edit, "13800000001");
        click(login, R.id.login_find_pass);
        ForgetTypePassActivity forget = open(nextStarted(login));
        assertTrue(screen(forget).contains("忘记密码"));
        // Both recovery choices are pressed on the same ForgetTypePassActivity, one after the
        // other. Each is checked by the class name of the intent it starts.
        click(forget, R.id.forget_person);
        Intent person = nextStarted(forget);
        assertEquals(FindPassOneActivity.class.getName(), person.getComponent().getClassName());
        click(forget, R.id.forget_merchat);
        assertEquals(MerchantFindPassOneActivity.class.getName(), nextStarted(forget).getComponent().getClassName());
    }

    /**
     * Looks up the dialog by its tag; a missing dialog makes the isCancelable call throw
     * NullPointerException. The dialog must not be cancelable, so back presses and outside touches
     * cannot dismiss it. The view with the given id is clicked inside the dialog's window. The
     * main looper is then run until idle, so work the click posted, such as starting or finishing
     * an activity, has happened before the caller checks.
     */
    private static void clickPrivacy(SplashActivity splash, int id) {
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("privacy");
        assertFalse(dialog.isCancelable());
        dialog.getDialog().findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
