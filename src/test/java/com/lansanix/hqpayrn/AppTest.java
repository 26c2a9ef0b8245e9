package com.lansanix.hqpayrn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.prefs.SharedPrefs;
import com.lansanix.hqpayrn.common.util.CacheStore;
import com.lansanix.hqpayrn.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.State;

/**
 * Base of the tests: the backend stand-in on a free port of 127.0.0.1, the app pointed at it, and
 * helpers that drive the real screens.
 */
public abstract class AppTest {
    protected static BackendServer backend;

    /** Each test starts the stand-in anew, from its seed: what one test changes there stays in it. */
    @Before
    public void startBackend() {
        backend = BackendServer.start(0);
        System.setProperty("backend.url", backend.baseUrl());
    }

    /**
     * As when a process ends: the app's calls still under way end in this test, not in the next
     * one's start, whose application builds on the same static client; its timers (a code's
     * countdown ticks for a minute) stop with it, and the next test starts them anew.
     */
    @After
    public void stopBackend() throws Exception {
        okhttp3.Dispatcher calls = HttpManager.getClient().dispatcher();
        for (long end = System.currentTimeMillis() + 3000; calls.runningCallsCount() > 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        calls.cancelAll();
        io.reactivex.schedulers.Schedulers.shutdown();
        backend.stop();
        System.clearProperty("backend.url");
    }

    /**
     * Each test is a new start of the app, but the static objects outlive it: bind the preferences
     * to the new application and empty what a new process would not hold.
     */
    @Before
    public void freshProcess() throws Exception {
        io.reactivex.schedulers.Schedulers.start();
        SharedPrefs.setInstance(null);
        SharedPrefs.companion.init(RuntimeEnvironment.getApplication());
        AppContext2.getInstance().getUser().clear();
        BaseRequest.companion.clearCache();
        Field values = CacheStore.class.getDeclaredField("values");
        values.setAccessible(true);
        ((Map<?, ?>) values.get(CacheStore.getInstance())).clear();
    }

    /**
     * Logs in through the login screen and returns the main screen that it opens, once the user's
     * information has loaded.
     */
    protected static <T extends Activity> T logIn(String account, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account_edit, account);
        type(login, R.id.login_pass_edit, password);
        click(login, R.id.login_login);
        T main = open(nextStarted(login));
        waitFor(() -> !AppContext2.getInstance().getUserInfo().getPhone().isEmpty());
        return main;
    }

    /** Plays WeChat Pay (WECHAT) or Alipay (ALIPAY): the channel tells the stand-in that its user paid the order. */
    protected static void channelPaid(String channel, String outTradeNo) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + "/channel-paid-notification/" + channel + "?outTradeNo=" + outTradeNo).openConnection();
        c.setRequestMethod("POST");
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            assertTrue(in.useDelimiter("\\A").next().contains("\"SUCCESS\""));
        }
    }

    /** Plays the push service: the newest push to the alias reaches the app's receivers as a message. */
    protected static void pushArrives(String alias) {
        List<State.Push> pushes = backend.state().pushesTo(alias);
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", pushes.get(pushes.size() - 1).messageExtras));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits for the activity to start another and returns that intent. */
    protected static Intent nextStarted(final Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the screen that an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts that a view tree shows, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /** What a screen shows: its views and those of its open dialogs. */
    protected static List<String> screen(Activity activity) {
        List<String> out = texts(activity.getWindow().getDecorView());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                    collect(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), out);
                }
            }
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.add(shown.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
